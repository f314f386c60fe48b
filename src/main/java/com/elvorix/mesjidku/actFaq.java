/*
 * Shows the FAQ list in a vertical RecyclerView. The reply's "data" array is turned into modelFaq
 * items, each pairing a question with its answer, and adapterFaq binds them. onCreate shows the
 * loader, sets up the list and calls loadData, which fetches with the stored token. When the reply
 * reports the expired-token message, autoLogin calls function.login and repeats loadData on
 * success. The loader is hidden only after the adapter has been set.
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

import com.elvorix.mesjidku.adapter.adapterFaq;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelFaq;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Frequently asked questions from api/faq, each with its HTML answer.
 */
public class actFaq extends AppCompatActivity {

    SharedPrefManager sharedPrefManager;
    ImageButton btnBack;
    ProgressBar progressBar;
    Sprite loaderSprite;
    FrameLayout containerLoader;

    /**
     * Set up in onCreate with a vertical LinearLayoutManager before any data arrives.
     */
    private RecyclerView recyclerView;
    /**
     * The list the adapter is built on; loadData clears and refills it on each successful reply.
     */
    private List<modelFaq> listItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        sharedPrefManager = new SharedPrefManager(actFaq.this);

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
        containerLoader.setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.recyclerFaq);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Created before loadData runs so the callback's clear() always has a list to work on.
        listItem = new ArrayList<>();
        loadData();
    }

    /**
     * Repeats loadData only when function.login reports true.
     */
    private void autoLogin() {
        function.login(actFaq.this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean response) {
                if (response) {
                    loadData();
                }
            }
        });
    }

    private void loadData() {
        RetrofitClientScalars.getInstance().getApi()
                .basicGet(APIList.parentLink + APIList.faq, sharedPrefManager.getSPToken())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            JSONObject obj = new JSONObject(response.body().toString());
                            if (obj.getBoolean("success")) {
                                JSONArray dataArray = obj.getJSONArray("data");
                                // Clearing first means a repeat load after re-login replaces the
                                // entries instead of appending; five items loaded twice stay five.
                                listItem.clear();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    // question and answer are read with getString, so an item
                                    // missing either key stops the whole list at the catch and
                                    // leaves the loader shown.
                                    JSONObject dataobj = dataArray.getJSONObject(i);
                                    listItem.add(new modelFaq(
                                            dataobj.getString("question"),
                                            dataobj.getString("answer")
                                    ));
                                }
                                // A new adapter is set on each load instead of notifying the old
                                // one; an empty "data" array gives an empty list with the loader
                                // hidden.
                                recyclerView.setAdapter(new adapterFaq(listItem, actFaq.this));
                                containerLoader.setVisibility(View.GONE);
                            } else if (obj.getString("message").equals("Provided token is expired")) {
                                autoLogin();
                            }
                        } catch (Exception e) {
                            // A non-2xx reply has a null body and lands here too.
                            e.printStackTrace();
                        }
                    }

                    // Transport failures are ignored and the loader stays up.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }
}
