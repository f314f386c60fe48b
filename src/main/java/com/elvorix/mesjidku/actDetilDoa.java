/*
 * Loads one doa by its "id" extra from the doa detail endpoint, sending the stored session token,
 * and fills the title and the HTML body. onCreate wires the views, shows the full-screen loader
 * and calls loadData. A parsed reply replaces the provisional title and hides the loader. When the
 * reply's message reports an expired token, autoLogin asks function.login to sign in again and
 * repeats loadData only if that succeeds.
 */
package com.elvorix.mesjidku;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one doa or hadist. Opened with the "nama" extra (String, shown until the reply arrives)
 * and the "id" extra (int).
 */
public class actDetilDoa extends AppCompatActivity {

    /**
     * Supplies the token sent with every request; it is created before loadData runs because the
     * request reads it at call time.
     */
    SharedPrefManager sharedPrefManager;
    ImageButton btnBack;
    TextView txtNamaDoa, txtContentDoa;
    ProgressBar progressBar;
    Sprite loaderSprite;
    FrameLayout containerLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detil_doa);
        sharedPrefManager = new SharedPrefManager(actDetilDoa.this);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtNamaDoa = findViewById(R.id.txtNamaDoa);
        txtContentDoa = findViewById(R.id.txtContentDoa);
        txtNamaDoa.setText(getIntent().getStringExtra("nama"));

        progressBar = findViewById(R.id.loader);
        // The SpinKit Circle sprite replaces the ProgressBar's default indeterminate animation.
        loaderSprite = new Circle();
        containerLoader = findViewById(R.id.containerLoader);
        progressBar.setIndeterminateDrawable(loaderSprite);
        // The loader covers the screen from the start and is hidden only after loadData has
        // applied a reply that contains data.
        containerLoader.setVisibility(View.VISIBLE);

        loadData();
    }

    /**
     * Calls loadData again only when function.login reports true; a false result makes no request
     * and leaves the loader shown.
     */
    private void autoLogin() {
        function.login(actDetilDoa.this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean response) {
                if (response) {
                    loadData();
                }
            }
        });
    }

    private void loadData() {
        // The id falls back to 0 when the extra is absent; an id of 12 gives parentLink +
        // detailDoa + "12".
        String url = APIList.parentLink + APIList.detailDoa + getIntent().getIntExtra("id", 0);
        RetrofitClientScalars.getInstance().getApi()
                .basicGet(url, sharedPrefManager.getSPToken())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            JSONObject obj = new JSONObject(response.body().toString());
                            // This check comes before reading "data" so an expired-token reply
                            // leads to re-login instead of an exception; optString returns an
                            // empty string when "message" is missing, so the comparison cannot
                            // throw.
                            if (obj.optString("message").equals("Provided token is expired")) {
                                autoLogin();
                                return;
                            }
                            JSONObject data = obj.getJSONObject("data");
                            txtNamaDoa.setText(data.getString("doa_name"));
                            // Html.fromHtml turns the content's markup into styled text instead of
                            // showing the raw tags.
                            txtContentDoa.setText(Html.fromHtml(data.getString("content")));
                            containerLoader.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // A non-2xx reply has a null body and lands here too.
                            e.printStackTrace();
                        }
                    }

                    // Transport failures are ignored, so the loader stays visible and nothing is
                    // retried.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }
}
