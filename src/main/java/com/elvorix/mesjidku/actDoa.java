/*
 * Fetches a list of prayers from the server with a token-authenticated GET, keeps only the entries
 * of one doa_type, and shows them numbered in a RecyclerView. onCreate prepares the loader, the
 * list and the request URL, then calls readRecyclerViewData. The response callback fills listItem
 * and attaches the adapter. A response with success false and status 401 goes to autoLogin, which
 * runs the same request again after a successful login. The full-screen loader is hidden once the
 * list is shown or when the request fails at network level.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvorix.mesjidku.adapter.adapterDoa;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelDoa;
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

public class actDoa extends AppCompatActivity {
    ImageButton btnBack;

    ProgressBar progressBar;
    /**
     * SpinKit sprite installed as the progress bar's indeterminate drawable, so the loader draws a
     * spinning circle instead of the platform spinner.
     */
    Sprite loaderSprite;
    FrameLayout containerLoader;

    private static final String TAG = "actDoa";
    /**
     * Built once in onCreate and read by every call of readRecyclerViewData, including the retry
     * that autoLogin starts.
     */
    private String URL_DATA;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Created once in onCreate and only appended to by successful responses. The adapter receives
     * this same list.
     */
    private List<modelDoa> listItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doa);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.loader);
        loaderSprite = new Circle();
        containerLoader = findViewById(R.id.containerLoader);
        progressBar.setIndeterminateDrawable(loaderSprite);

        // Show the loader
        containerLoader.setVisibility(View.VISIBLE);


        URL_DATA = APIList.parentLink + APIList.doa_hadist;

        recyclerView = findViewById(R.id.recyclerDoa);
        // Tells the RecyclerView that content changes do not change its own size, so it can skip
        // relayout of its parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        listItem = new ArrayList<>();

        // Called last because the response callback uses recyclerView, listItem and
        // containerLoader, which must already be set.
        readRecyclerViewData();
    }

    private void readRecyclerViewData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray dataArray = obj.getJSONArray("data");
                                // Numbers only the kept entries. With types [other, Doa
                                // sehari-hari, Doa sehari-hari], the items get numbers 1 and 2,
                                // and skipped entries do not advance the count.
                                int countData = 0;
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataobj = dataArray.getJSONObject(i);

                                    // A missing doa_type, doa_name or id throws JSONException. The
                                    // catch below then drops the whole response and the loader
                                    // stays visible.
                                    if (dataobj.getString("doa_type").equalsIgnoreCase("Doa sehari-hari")) {
                                        countData++;
                                        modelDoa itemdoa = new modelDoa(
                                                dataobj.getString("doa_name"),
                                                countData,
                                                dataobj.getInt("id")
                                        );

                                        listItem.add(itemdoa);
                                    }

                                }

                                // The adapter is built only after the loop, so the list is shown
                                // all at once with every kept item.
                                adapter = new adapterDoa(listItem, actDoa.this);
                                recyclerView.setAdapter(adapter);

                                containerLoader.setVisibility(View.GONE); // The loader will disappear after loading all data
                            } else {
                                // Only status 401 leads to a retry. Any other unsuccessful
                                // response just leaves the loader on screen.
                                if (obj.getInt("status") == 401) {
                                   autoLogin();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this for connection problems and non-2xx HTTP codes. There
                        // is no retry here.
                        containerLoader.setVisibility(View.GONE);
                        Toasty.error(actDoa.this, "Koneksi bermasalah", Toasty.LENGTH_SHORT, true).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPrefManager sharedPrefManager = new SharedPrefManager(actDoa.this);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", sharedPrefManager.getSPToken());
                return headers;
            }
        };

        // A new RequestQueue is created on each call, including retries.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * On a failed login nothing further happens, so the loader stays visible.
     */
    private void autoLogin() {
        function.login(actDoa.this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean success) {
                if (success) {
                    readRecyclerViewData();
                }
            }
        });
    }
}
