/*
 * Shows one community's detail screen for the id passed in the intent extra "komID". It fetches
 * the details and the member list as two independent Retrofit calls using the stored session
 * token. The details fill the header, the "created ... ago" label, the join label and the rules
 * list; the members fill the counts, the stacked photos and the sliding member list. A 401 on the
 * details triggers a login and then reruns both loads. Join state lives only in the join label's
 * text, which onClick compares against localized strings to choose a join or leave POST sent
 * through Volley.
 */
package com.elvorix.mesjidku;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.com.stackimageview.customviews.StackImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.elvorix.mesjidku.adapter.adapterMemberKomunitas;
import com.elvorix.mesjidku.adapter.adapterPeraturanKomunitas;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.helper.VolleySingleton;
import com.elvorix.mesjidku.model.modelMemberKomunitas;
import com.elvorix.mesjidku.model.modelPeraturanKomunitas;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for clicks on the back button, the join card and the member count, and sends all of them
 * through the single onClick below.
 */
public class actDetilKomunitas extends AppCompatActivity implements View.OnClickListener {

    RoundedImageView imageKom;
    TextView namaKom, totalMemberKom, tanggalDibuatKom, totalPostKom, tentangKom, memberKom, txtJoin;
    RecyclerView.Adapter adapter, adapterMember;
    RecyclerView rvPeraturanKom, recyclerMember;
    StackImageView imgMember;
    /**
     * Holds the member photo URLs as plain objects so they can be handed to
     * StackImageView.setImageLists. It is rebuilt on each successful member load.
     */
    ArrayList<Object> imgMem;
    ImageButton btnBack;
    CardView btnJoin;
    SlidingUpPanelLayout sliding_layout;

    List<modelPeraturanKomunitas> listPeraturan;
    List<modelMemberKomunitas> listMember;
    private static final String TAG = "actDetilKomunitas";

    /**
     * The community id, read once in onCreate. It is appended to both GET URLs and sent as
     * community_id in the join and leave body, so it must be set before any load or click.
     */
    String komID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detil_komunitas);

        imageKom = findViewById(R.id.imageKom);
        namaKom = findViewById(R.id.namaKom);
        memberKom = findViewById(R.id.memberKom);
        memberKom.setOnClickListener(this);
        totalMemberKom = findViewById(R.id.totalMemberKom);
        tanggalDibuatKom = findViewById(R.id.tanggalDibuatKom);
        totalPostKom = findViewById(R.id.totalPostKom);
        tentangKom = findViewById(R.id.tentangKom);
        rvPeraturanKom = findViewById(R.id.rvPeraturanKom);
        recyclerMember = findViewById(R.id.recyclerMember);
        imgMember = findViewById(R.id.imgMember);
        btnJoin = findViewById(R.id.btnJoin);
        btnJoin.setOnClickListener(this);
        txtJoin = findViewById(R.id.txtJoin);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        sliding_layout = findViewById(R.id.sliding_layout);

        // When the extra is missing this is null, and null is concatenated into the URLs and the
        // POST body.
        komID =  getIntent().getStringExtra("komID");

        imgMem = new ArrayList<>();
        listPeraturan = new ArrayList<>();
        listMember = new ArrayList<>();

        // Untuk Recycler View
        rvPeraturanKom.setHasFixedSize(true);
        recyclerMember.setHasFixedSize(true);

        rvPeraturanKom.setLayoutManager(new LinearLayoutManager(this));
        recyclerMember.setLayoutManager(new LinearLayoutManager(this));
        // Both loads are asynchronous, so their responses can arrive in either order. Neither
        // depends on the other's result.
        loadMember();
        loadDetailKom();
    }

    /**
     * Builds the URL from the base link, the detail path and komID. Results go into the views
     * inside the Retrofit callback, which Retrofit on Android delivers on the main thread.
     */
    private void loadDetailKom(){
        String url = APIList.parentLink + APIList.detailKomunitas + komID;
        SharedPrefManager spManager = new SharedPrefManager(this);
        // The stored token is sent as it is, with no prefix added.
        Call<String> call = RetrofitClientScalars.getInstance().getApi().basicGet(url, spManager.getSPToken());

        // The AsyncTask only calls enqueue, which returns at once. The request itself runs on
        // Retrofit's own executor.
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // For a non-2xx status Retrofit leaves body() null, so toString throws
                            // here and the catch below shows the exception text.
                            JSONObject jsonObj = new JSONObject(response.body().toString());

                            if (jsonObj.getBoolean("success")) {

                                JSONObject data = jsonObj.getJSONObject("data");
                                JSONArray regulations = data.getJSONArray("regulations");
                                // The value is not kept. Because getJSONArray throws when the key
                                // is absent, a response without "members" skips all of the view
                                // updates below.
                                data.getJSONArray("members");

                                Glide.with(actDetilKomunitas.this).load(data.getString("image")).into(imageKom);
                                namaKom.setText(data.getString("name"));
                                tentangKom.setText(data.getString("about"));
                                totalPostKom.setText(data.getInt("total_post") + " Total Post");

                                // format tanggal = tahun-bulan-tanggal, jamterbit-menit-detik
                                Date date = new Date();
                                // This pattern is used both to print the current time and to parse
                                // created_at. Both timestamps therefore have second precision and
                                // are read in the device's default time zone.
                                DateTimeFormatter formatter = DateTimeFormat.forPattern("yyy-MM-dd HH:mm:ss");
                                SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");

                                String createdAt = data.getString("created_at");
                                String strCurrentTime = sdf.format(date);

                                DateTime createdTime = formatter.parseDateTime(createdAt);
                                // Now is printed with the same pattern and parsed back, so both
                                // values are DateTime objects built the same way and can be
                                // compared.
                                DateTime currentTime = formatter.parseDateTime(strCurrentTime);

                                // Counts whole elapsed days. A created_at later than now gives a
                                // negative count, which falls into the final branch.
                                Days days = Days.daysBetween(createdTime, currentTime);

                                int jmlHari = days.getDays();
                                String waktuDibuat=null;

                                // The branches pick the largest unit using integer division. For
                                // example, 400 days gives 1 year, 364 days gives 12 months
                                // (364/30), 20 days gives 2 weeks and 3 days gives 3 days.
                                if(jmlHari>=365){
                                    int jmlTahun = jmlHari/365;
                                    waktuDibuat = function.getString(actDetilKomunitas.this, R.string.dibuat) + " " + jmlTahun + " " +
                                            function.getString(actDetilKomunitas.this, R.string.tahun_lalu);
                                }
                                else if(jmlHari>=30){
                                    int jmlBulan = jmlHari/30;
                                    waktuDibuat = function.getString(actDetilKomunitas.this, R.string.dibuat) + " " + jmlBulan + " " +
                                            function.getString(actDetilKomunitas.this, R.string.bulan_lalu);
                                }
                                else if(jmlHari>=7){
                                    int jmlMinggu = jmlHari/7;
                                    waktuDibuat = function.getString(actDetilKomunitas.this, R.string.dibuat) + " " + jmlMinggu + " " +
                                            function.getString(actDetilKomunitas.this, R.string.minggu_lalu);
                                }
                                else if(jmlHari<7){
                                    waktuDibuat = function.getString(actDetilKomunitas.this, R.string.dibuat) + " " + jmlHari + " " +
                                            function.getString(actDetilKomunitas.this, R.string.hari_lalu);
                                }

                                tanggalDibuatKom.setText(waktuDibuat);

                                // The label text set here is the only join state the screen keeps,
                                // because onClick reads it back. A value other than these three
                                // strings leaves the label as it is in the layout.
                                if(data.getString("is_joined").equals("true")){
                                    txtJoin.setText(function.getString(actDetilKomunitas.this, R.string.keluar_komunitas));
                                }
                                else if(data.getString("is_joined").equals("false")){
                                    txtJoin.setText(function.getString(actDetilKomunitas.this, R.string.join_komunitas));
                                }
                                else if(data.getString("is_joined").equals("pending")){
                                    txtJoin.setText(function.getString(actDetilKomunitas.this, R.string.menunggu_persetujuan));
                                }

                                // Rules are numbered from 1 in array order, so the first
                                // regulation gets number 1.
                                for(int i=0;i<regulations.length();i++){
                                    JSONObject obj = regulations.getJSONObject(i);
                                    modelPeraturanKomunitas md = new modelPeraturanKomunitas(
                                            obj.getString("description"),
                                            obj.getString("title"),
                                            (i+1)
                                    );

                                    listPeraturan.add(md);
                                }

                                // A new adapter is built over the shared list on each successful
                                // load rather than notifying an existing one.
                                adapter = new adapterPeraturanKomunitas(listPeraturan, actDetilKomunitas.this);
                                rvPeraturanKom.setAdapter(adapter);
                            }
                            else{
                                // Only a 401 in the JSON "status" field triggers a new login. Any
                                // other failure just shows the server's message.
                                if(jsonObj.getInt("status") == 401){
                                    autoLogin();
                                }
                                else{
                                    Toast.makeText(actDetilKomunitas.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                    Log.d(TAG, "error gan detail: " + jsonObj.getString("message"));
                                }
                            }
                        }
                        catch (Exception e){
                            Toast.makeText(actDetilKomunitas.this, e.toString(), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "error gan detail: " + e.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toast.makeText(actDetilKomunitas.this, t.toString(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "error gan detail: " + t.toString());
                    }
                });

                return null;
            }
        }.execute();
    }

    /**
     * On a successful login both loads run again, so they pick up the new token that
     * function.login is expected to store. A failed login does nothing further.
     */
    private void autoLogin() {
        function.login(actDetilKomunitas.this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean status) {
                if(status){
                    loadMember();
                    loadDetailKom();
                }
            }
        });
    }

    /**
     * Fetches the member array for komID. It fills both the stacked photo view and the list in the
     * sliding panel, and sets the two count labels.
     */
    public void loadMember(){
        SharedPrefManager spManager = new SharedPrefManager(actDetilKomunitas.this);
        String url = APIList.parentLink + APIList.loadMember + komID;
        String token = spManager.getSPToken();
        Call<String> call = RetrofitClientScalars.getInstance().getApi().loadMember(url, token);

        new AsyncTask<Void, Void , Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.body().toString());
                            if(jsonObj.getBoolean("success")){
                                JSONArray arr = jsonObj.getJSONArray("data");
                                // A rerun after autoLogin replaces the members shown, not adds to them.
                                imgMem.clear();
                                listMember.clear();
                                // Each member supplies username, role and photo; whatsapp is
                                // optional and becomes an empty string when absent. The photo URL
                                // also goes into imgMem so the photo stack and the list stay in
                                // the same order.
                                for(int i=0; i<arr.length();i++){
                                    JSONObject obj = arr.getJSONObject(i);
                                    modelMemberKomunitas member = new modelMemberKomunitas(
                                            obj.getString("username"),
                                            obj.getString("role"),
                                            obj.getString("photo"),
                                            0,
                                            obj.has("whatsapp")?obj.getString("whatsapp"):""
                                    );
                                    imgMem.add(obj.getString("photo"));
                                    listMember.add(member);
                                }
                                // Both labels show the array length. For example, 12 members gives
                                // "12 " followed by each localized suffix.
                                totalMemberKom.setText(arr.length() + " " + function.getString(actDetilKomunitas.this, R.string.total_member));
                                memberKom.setText(arr.length() + " " + function.getString(actDetilKomunitas.this, R.string.anggota));
                                // The photo stack is given the complete list once, after the loop
                                // has finished.
                                imgMember.setImageLists(imgMem);
                                adapterMember = new adapterMemberKomunitas(listMember, actDetilKomunitas.this);
                                recyclerMember.setAdapter(adapterMember);
                            }
                            else{
                                Toast.makeText(actDetilKomunitas.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                Log.d(TAG, "error gan member: " + jsonObj.getString("message"));
                            }
                        }
                        catch (Exception e){
                            Toast.makeText(actDetilKomunitas.this, e.toString(), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "error gan member: " + e.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toast.makeText(actDetilKomunitas.this, t.toString(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "error gan member: " + t.toString());
                    }
                });

                return null;
            }
        }.execute();
    }


    @Override
    public void onClick(View v) {
        // Join handling compares the label text with the localized strings, so it relies on the
        // label having been set by loadDetailKom or by an earlier click.
        if(v.getId() == R.id.btnBack){
            onBackPressed();
        }
        else if(v.getId() == R.id.btnJoin){
            // The label switches to pending at once, without waiting for the server's reply. A
            // pending label matches neither branch, so further taps do nothing.
            if(txtJoin.getText().toString().equals(function.getString(this, R.string.join_komunitas))){
                String url = APIList.parentLink + APIList.joinKomunitas;
                action(url);
                txtJoin.setText(function.getString(actDetilKomunitas.this, R.string.menunggu_persetujuan));
            }
            else if(txtJoin.getText().toString().equals(function.getString(this, R.string.keluar_komunitas))){
                // The leave request is queued in the Volley singleton before finish() closes the
                // screen, so it is sent after the activity ends. Its response toast still uses
                // this activity as its context.
                String url = APIList.parentLink + APIList.unjoinKomunitas;
                action(url);
                txtJoin.setText(function.getString(actDetilKomunitas.this, R.string.join_komunitas));
                finish();
            }
        }else if(v.getId() == R.id.memberKom){
            // Tapping the member count slides the panel holding the member list fully open.
            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * Sends a POST to the given join or leave URL with a JSON body holding community_id and the
     * raw session token as Authorization. The server's message is shown as a success or error
     * toast depending on its "success" flag.
     */
    public void action(String url){
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
            new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);

                        if (jsonObj.getBoolean("success")) {
                            Toasty.success(actDetilKomunitas.this, jsonObj.getString("message"), Toast.LENGTH_SHORT, true).show();
                        }
                        else {
                            Toasty.error(actDetilKomunitas.this, jsonObj.getString("message"), Toast.LENGTH_SHORT, true).show();
                        }
                    } catch (Exception e) {
                        Toasty.error(actDetilKomunitas.this, e.toString(), Toast.LENGTH_SHORT, true).show();
                    }
                }
            },
            new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are built when Volley asks for them, so the token is whatever
                    // SharedPrefManager holds at send time rather than at click time.
                    SharedPrefManager spManager = new SharedPrefManager(actDetilKomunitas.this);
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    headers.put("Authorization", spManager.getSPToken());
                    return headers;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // If building the JSON or encoding it fails, the exception is swallowed and a
                    // null body is returned, so the POST is sent with no body.
                    byte[] body = null;
                    try {
                        JSONObject params = new JSONObject();
                        params.put("community_id", komID);
                        final String requestBody = params.toString();
                        if (requestBody != null) {
                            body = requestBody.getBytes("utf-8");
                        }
                    } catch (Exception e) {
                    }
                    return body;
                }
            };

        // Queueing on the app-wide singleton keeps the request independent of this activity's
        // lifetime, which the leave path depends on after finish().
        VolleySingleton.getInstance(this).addToRequestQueue(mStringRequest);
    }


}
