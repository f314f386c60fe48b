/*
 * Loads one event from the event detail endpoint and fills its photo, name, formatted date, mosque
 * name and HTML description. When a notification id is given, it also fires a second request for
 * that notification and ignores the reply. onCreate shows the loader and starts both requests.
 * They do not depend on each other, and their callbacks run in whichever order the replies arrive.
 * A reply with success false and the expired-token message leads to autoLogin, which repeats both
 * requests once function.login succeeds. The loader is hidden only after the event data has been
 * applied.
 */
package com.elvorix.mesjidku;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Event detail screen. The event id comes from the "id" extra (a String), and an optional
 * "notif_id" extra names a notification to mark as seen.
 */
public class actDetilKegiatan extends AppCompatActivity {

    /**
     * Provides the token for both requests; it is read each time a request is built, not cached by
     * this screen.
     */
    SharedPrefManager sharedPrefManager;
    ImageButton btnBack;
    ImageView imageKegiatan;
    TextView txtNamaKegiatan, txtTanggalKegiatan, txtMasjidKegiatan, txtDescKegiatan;
    ProgressBar progressBar;
    Sprite loaderSprite;
    FrameLayout containerLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detil_kegiatan);
        sharedPrefManager = new SharedPrefManager(actDetilKegiatan.this);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imageKegiatan = findViewById(R.id.imageKegiatan);
        txtNamaKegiatan = findViewById(R.id.txtNamaKegiatan);
        txtTanggalKegiatan = findViewById(R.id.txtTanggalKegiatan);
        txtMasjidKegiatan = findViewById(R.id.txtMasjidKegiatan);
        txtDescKegiatan = findViewById(R.id.txtDescKegiatan);
        progressBar = findViewById(R.id.loader);
        loaderSprite = new Circle();
        containerLoader = findViewById(R.id.containerLoader);
        progressBar.setIndeterminateDrawable(loaderSprite);
        containerLoader.setVisibility(View.VISIBLE);

        loadData();
        // Started right after loadData has been enqueued, not after it finishes.
        if (getIntent().hasExtra("notif_id")) {
            seeNotif(getIntent().getStringExtra("notif_id"));
        }
    }

    /**
     * Runs when the server reports an expired token; after a successful login both requests are
     * repeated.
     */
    private void autoLogin() {
        // A false login result does nothing further, so the loader stays shown.
        function.login(actDetilKegiatan.this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean response) {
                if (response) {
                    loadData();
                    if (getIntent().hasExtra("notif_id")) {
                        seeNotif(getIntent().getStringExtra("notif_id"));
                    }
                }
            }
        });
    }

    /**
     * Requests the notification detail, which marks it as read; the reply is not shown.
     */
    private void seeNotif(String notifId) {
        // The notification id is appended as given; id "7" gives parentLink + detailListNotif +
        // "7".
        String url = APIList.parentLink + APIList.detailListNotif + notifId;
        RetrofitClientScalars.getInstance().getApi()
                .basicGet(url, sharedPrefManager.getSPToken())
                .enqueue(new Callback<String>() {
                    // Both the reply and a failure are ignored, so an unsuccessful request is
                    // neither reported nor retried.
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    private void loadData() {
        // Unlike actDetilDoa, the id is read as a String; if the extra is missing, getStringExtra
        // gives null and the URL ends in the text "null".
        String url = APIList.parentLink + APIList.detailKegiatan + getIntent().getStringExtra("id");
        RetrofitClientScalars.getInstance().getApi()
                .basicGet(url, sharedPrefManager.getSPToken())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body().toString());
                            // success is read with getBoolean, so a reply without that key throws
                            // and falls to the catch below.
                            if (json.getBoolean("success")) {
                                JSONObject data = json.getJSONObject("data");
                                // Picasso loads the photo asynchronously, and the text fields
                                // below are filled without waiting for it.
                                Picasso.get().load(data.getString("photo")).into(imageKegiatan);
                                txtNamaKegiatan.setText(data.getString("name"));
                                txtTanggalKegiatan.setText(function.getDate(data.getString("date")));
                                // optString with an empty default keeps a missing mosque name from
                                // throwing and leaves that line blank.
                                txtMasjidKegiatan.setText(data.optString("mesjid_name", ""));
                                txtDescKegiatan.setText(Html.fromHtml(data.getString("description")));
                                containerLoader.setVisibility(View.GONE);
                            } else if (json.getString("message").equals("Provided token is expired")) {
                                autoLogin();
                            }
                        } catch (Exception e) {
                            // A non-2xx reply has a null body and lands here too.
                            e.printStackTrace();
                        }
                    }

                    // Transport failures are dropped and the loader remains.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }
}
