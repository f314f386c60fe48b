/*
 * Shows one speaker's profile and schedule, loaded by the id passed in the launching intent.
 * onCreate builds the request URL and binds the views, then calls loadUstadzInfo. That method
 * sends a GET with the stored token through the shared Retrofit client. Its callback fills in the
 * name, notes and photo, sets up the video button, and turns the "agenda" array into list items
 * for the RecyclerView. Every error path ends in a toast.
 */
package com.elvorix.mesjidku;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvorix.mesjidku.adapter.adapterAgendaUstadz;
import com.elvorix.mesjidku.model.modelAgendaUstadz;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The list and adapter are fields, so the callback fills the same list that onCreate created.
 */
public class actDetailUstadz extends AppCompatActivity {

    RoundedImageView pictUstadz;
    TextView namaUstadz, statusUstadz;
    CardView btnYT;
    SharedPrefManager sharedPrefManager;
    String idUstadz, url_detail;
    private static final String TAG = "actDetailUstadz";
    List<modelAgendaUstadz> list;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerAgenda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ustadz);
        idUstadz = getIntent().getStringExtra("idUstadz");
        Log.d(TAG, "id ustadz: "+idUstadz);
        // The parts are joined as plain strings. If the "idUstadz" extra is missing, the id is
        // null and the URL ends in the text "null".
        url_detail = APIList.parentLink+APIList.detailUstadz+idUstadz;
        sharedPrefManager = new SharedPrefManager(actDetailUstadz.this);
        pictUstadz = findViewById(R.id.pictUstadz);
        namaUstadz = findViewById(R.id.namaUstadz);
        statusUstadz = findViewById(R.id.statusUstadz);
        btnYT = findViewById(R.id.btnYT);

        list = new ArrayList<>();
        recyclerAgenda = findViewById(R.id.recyclerAgenda);
        recyclerAgenda.setLayoutManager(new LinearLayoutManager(actDetailUstadz.this));
        // The RecyclerView's own size does not depend on its contents, so adding the adapter later
        // does not re-measure the layout.
        recyclerAgenda.setHasFixedSize(true);

        // Must run after the views and the list are set up, because the callback writes to both.
        loadUstadzInfo(url_detail);
    }

    void loadUstadzInfo(final String url){
        Call<String> call = RetrofitClientScalars.getInstance().getApi()
                .basicGet(url, sharedPrefManager.getSPToken());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx status is sent to onFailure as an HttpException. HTTP errors and
                // network failures then share the same toast and log.
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                try {
                    JSONObject json = new JSONObject(response.body().toString());
                    final JSONObject data;
                    Log.d(TAG, "onResponse: "+json.toString());
                    modelAgendaUstadz model;
                    // When "success" is false nothing is shown and no message appears; the screen
                    // keeps its empty layout.
                    if (json.getBoolean("success")){
                        data = json.getJSONObject("data");
                        namaUstadz.setText(data.getString("name"));
                        Log.d(TAG, "onResponse: "+data.getString("name"));
                        statusUstadz.setText(data.getString("notes"));
                        Glide.with(actDetailUstadz.this).load(data.getString("image")).override(400, 400).centerCrop().into(pictUstadz);
                        // The click listener is attached only when the "youtube" key exists.
                        // Without it, tapping the card does nothing.
                        if (data.has("youtube") && data.get("youtube") != null){
                            btnYT.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent;
                                    try {
                                        intent = new Intent(Intent.ACTION_VIEW);
                                        // The link is read from the captured data object when the
                                        // button is clicked. Any exception, such as no app being
                                        // able to open the URI, is caught and ignored.
                                        intent.setData(Uri.parse(data.getString("youtube")));
                                        startActivity(intent);
                                    }catch (Exception e){}
                                }
                            });
                        }
                        JSONArray agenda = data.getJSONArray("agenda");
                        for (int i=0; i<agenda.length(); i++){
                            JSONObject object = agenda.getJSONObject(i);
                            Log.d(TAG, "tipe: "+object.getString("type"));
                            // Items of type "khutbah" get the fixed label "Khutbah" instead of
                            // their "name". "mesjid_name" falls back to an empty string when the
                            // key is absent. A missing "id", "date", "type" or "mesjid_id" throws
                            // and stops the loop.
                            model = new modelAgendaUstadz(object.getInt("id"), object.getString("type").equals("khutbah") ? "Khutbah" : object.getString("name"), object.getString("date"), object.getString("type"), object.getInt("mesjid_id"), object.has("mesjid_name") && object.get("mesjid_name") != null ? object.getString("mesjid_name"):"");
                            // The list is not cleared here, so each successful load adds to the
                            // entries already in it.
                            list.add(model);
                        }
                        // The adapter is created only after the loop finishes. A JSON error
                        // part-way through leaves the RecyclerView without an adapter.
                        adapter = new adapterAgendaUstadz(list, actDetailUstadz.this);
                        recyclerAgenda.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(actDetailUstadz.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(actDetailUstadz.this, t.toString(), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onFailure: "+t.toString());
            }
        });
    }

    /**
     * Takes a View so it can act as a click handler; it only delegates to the normal back
     * navigation.
     */
    public void actionBack(View view){
        onBackPressed();
    }
}
