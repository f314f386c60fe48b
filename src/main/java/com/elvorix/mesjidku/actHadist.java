/*
 * Shows the hadith entries from the server's prayer list in a scrolling list, with a spinner
 * covering the screen until the data arrives. onCreate sets up the views and the URL, then calls
 * loadHadist. loadHadist sends an authorized Volley GET and keeps only the entries typed "Hadist",
 * numbering them from 1. It hands them to adapterHadist. A reply with status 401 runs autoLogin,
 * which calls loadHadist again if the login succeeds.
 */
package com.elvorix.mesjidku;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvorix.mesjidku.adapter.adapterHadist;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelHadist;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class actHadist extends AppCompatActivity {

    private static final String TAG ="actHadist" ;
    /**
     * Created only in the success path of loadHadist; until then the RecyclerView has no adapter.
     */
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    Sprite loaderSprite;
    FrameLayout containerLoader;
    /**
     * Created once in onCreate and only appended to, so a retry after a 401 fills the same list,
     * which is still empty because the 401 path adds nothing.
     */
    List<modelHadist> list;
    /**
     * Must be set before loadHadist runs, since the request reads it when it is built.
     */
    String URL_DATA;
    ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hadist);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar =findViewById(R.id.loader);
        // The Circle sprite replaces the bar's default indeterminate drawable, so the loader shows
        // a circle animation.
        loaderSprite = new Circle();
        containerLoader = findViewById(R.id.containerLoader);
        progressBar.setIndeterminateDrawable(loaderSprite);
        // Made visible before the request starts so the list area is covered while it is empty.
        containerLoader.setVisibility(View.VISIBLE);
        URL_DATA = APIList.parentLink + APIList.doa_hadist;

        recyclerView =findViewById(R.id.recyclerHadist);
        // The item count changes, but the RecyclerView's own size does not depend on its contents,
        // so layout passes can be skipped.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        loadHadist();
    }

    private void loadHadist() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws if "success" is missing, which lands in the catch
                            // below with the loader still showing.
                            boolean is_success = jsonObject.getBoolean("success");
                            if (is_success){
                                JSONArray data = jsonObject.getJSONArray("data");
                                // Counts only the kept entries. For example, types "Doa",
                                // "Hadist", "HADIST" give numbers 1 and 2 to the second and third
                                // entries.
                                int no=0;
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject o = data.getJSONObject(i);
                                    String tipe = o.getString("doa_type");

                                    // The match ignores case, so "hadist" and "HADIST" are kept
                                    // too.
                                    if (tipe.equalsIgnoreCase("Hadist")){
                                        no++;
                                        String nama = o.getString("doa_name");
                                        int id = o.getInt("id");
                                        modelHadist model = new modelHadist(nama,no,id);
                                        list.add(model);
                                    }
                                }
                                // The adapter is rebuilt over the whole list each time a reply
                                // succeeds.
                                adapter = new adapterHadist(list,actHadist.this);
                                recyclerView.setAdapter(adapter);
                                // The loader is hidden here and on a network or HTTP error; a
                                // 401 reply leaves it showing while the login runs.
                                containerLoader.setVisibility(View.GONE);
                            } else if (jsonObject.getInt("status")==401){
                                // Reached only when "success" is false and "status" is 401. getInt
                                // throws if "status" is absent, and that also ends in the catch.
                                autoLogin();
                            }
                        }
                        catch (JSONException e)
                        {
                            // On a malformed reply the loader stays visible and nothing is listed.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this for network failures and for non-2xx HTTP replies, so
                        // the loader is cleared on both.
                        containerLoader.setVisibility(View.GONE);
                        Toasty.error(actHadist.this, "Koneksi bermasalah", Toasty.LENGTH_SHORT, true).show();
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read each time the headers are built, so a request retried after
                // autoLogin sends whatever token is stored at that moment.
                SharedPrefManager sharedPrefManager = new SharedPrefManager(actHadist.this);
                Map<String,String> headers  = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // The stored token goes in unchanged, with no scheme prefix added here.
                headers.put("Authorization",sharedPrefManager.getSPToken());
                return headers;
            }

        };
        // A new request queue is created for every call, including each retry.
        Volley.newRequestQueue(this).add(stringRequest);
    }
    /**
     * If the login reports failure, nothing more happens and the loader keeps covering the screen.
     */
    private void autoLogin() {
        function.login(this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean status) {
                if (status) {
                    loadHadist();
                }
            }
        });
    }
}
