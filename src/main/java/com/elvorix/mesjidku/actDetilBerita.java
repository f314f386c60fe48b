/*
 * Shows one news article, found by the "id" extra in the launching intent. loadData sends a Volley
 * GET with the stored token as the Authorization header, then fills the image, title, date, author
 * and an HTML description shown in a WebView. If the server reports an expired token, autoLogin
 * runs the login helper and, on success, repeats loadData. When the screen was opened with a
 * "notif_id" extra, seeNotif also sends a GET for that notification and discards the reply. It
 * does this on start and again after each successful re-login.
 */
package com.elvorix.mesjidku;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class actDetilBerita extends AppCompatActivity {

    SharedPrefManager sharedPrefManager;
    ImageButton btnBack;
    RoundedImageView imageBerita;
    TextView txtTitle, txtDate, txtEditor;
    WebView txtDesc;
    ProgressBar progressBar;
    Sprite loaderSprite;
    FrameLayout containerLoader;
    private static final String TAG = "actDetilBerita";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detil_berita);
        sharedPrefManager = new SharedPrefManager(actDetilBerita.this);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imageBerita = findViewById(R.id.imageBerita);
        txtTitle = findViewById(R.id.txtTitle);
        txtDate = findViewById(R.id.txtDate);
        txtDesc = findViewById(R.id.txtDesc);
        txtEditor = findViewById(R.id.txtEditor);
        progressBar = findViewById(R.id.loader);
        loaderSprite = new Circle();
        containerLoader = findViewById(R.id.containerLoader);
        // The Circle sprite replaces the ProgressBar's default spinner drawable.
        progressBar.setIndeterminateDrawable(loaderSprite);
        // The loader stays visible until a successful response or a network or HTTP error hides
        // it. On another failure message, it stays shown.
        containerLoader.setVisibility(View.VISIBLE);
        loadData();
        // Runs alongside loadData, not after it. The two requests are independent and either can
        // finish first.
        if (getIntent().hasExtra("notif_id")) {
            seeNotif(getIntent().getStringExtra("notif_id"));
        }
    }

    private void autoLogin(){
        // If login fails, the callback does nothing: the loader stays visible and no retry
        // happens.
        function.login(actDetilBerita.this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean success) {
                if (success){
                    loadData();
                    if (getIntent().hasExtra("notif_id")) {
                        seeNotif(getIntent().getStringExtra("notif_id"));
                    }
                }
            }
        });
    }

    private void seeNotif(String notifId){
        String url = APIList.parentLink + APIList.detailListNotif + notifId;
        Call<String> call = RetrofitClientScalars.getInstance().getApi()
                .basicGet(url, sharedPrefManager.getSPToken());
        // doInBackground only enqueues the call, and Retrofit delivers the result to the callback.
        // The body is parsed and then dropped, and onFailure ignores errors, so the only effect is
        // the request itself.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A non-2xx status goes to the empty onFailure, so HTTP errors are also
                        // silent.
                        if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response.body().toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
                return null;
            }
        }.execute();
    }

    private void loadData() {
        // The id extra is appended as-is. If it is missing, the URL ends in "null".
        String url_getData = APIList.parentLink+APIList.detailBerita+getIntent().getStringExtra("id");
        StringRequest req = new StringRequest(Request.Method.GET, url_getData, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    if (json.getBoolean("success")){
                        JSONObject data = json.getJSONObject("data");
                        Picasso.get().load(data.getString("image")).into(imageBerita);
                        txtTitle.setText(data.getString("title"));
                        txtDate.setText(data.getString("created_at"));
                        txtDesc.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                        // Only bare "<p>" and "</p>" tags are removed, so "<p>a</p><p>b</p>"
                        // becomes "ab". Paragraph tags that carry attributes stay in place.
                        String originalData = data.getString("description").replaceAll("<p>", "").replaceAll("</p>", "");
                        // Each pair of spaces becomes one in a single pass. Three spaces become
                        // two, and four also become two.
                        String newData = originalData.replaceAll("  ", " ");
                        // Outside base64, loadData reads the text as URL-encoded, so "%" and "#"
                        // are escaped to keep them in the text.
                        txtDesc.loadData(newData.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");
                        txtEditor.setText(data.getString("author"));
                        containerLoader.setVisibility(View.GONE);
                    }else if(json.getString("message").equals("Provided token is expired")){
                        autoLogin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors, including non-2xx replies, hide the loader and show a fixed
                // "connection problem" toast.
                containerLoader.setVisibility(View.GONE);
                Toasty.error(actDetilBerita.this, "Koneksi bermasalah", Toasty.LENGTH_SHORT, true).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type","application/json; charset=UTF-8");
                header.put("Authorization", sharedPrefManager.getSPToken());
                return header;
            }
        };

        // A new RequestQueue is created on each call, so a repeat after autoLogin uses a separate
        // queue.
        RequestQueue requestQueue = Volley.newRequestQueue(actDetilBerita.this);
        requestQueue.add(req);
    }
}
