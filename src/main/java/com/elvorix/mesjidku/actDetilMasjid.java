/*
 * Shows one mosque's detail screen: the mosque record, a map marker, upcoming sermons, cash
 * entries, upcoming activities and the mosque's community. Each of these is fetched by GET from
 * the API using the id passed in the starting Intent. onCreate binds the views, starts the map and
 * queues five requests, and onMapReady queues a sixth that places the marker. Every request sends
 * the stored token as Authorization, and a 401 status on the mosque record makes autoLogin repeat
 * all five loads after a successful login. The static loadData counter tallies six finished steps
 * and hides the loading overlay on the sixth, though the mosque response also hides it directly.
 */
package com.elvorix.mesjidku;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.com.stackimageview.customviews.StackImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvorix.mesjidku.adapter.adapterKas;
import com.elvorix.mesjidku.adapter.adapterKegiatan;
import com.elvorix.mesjidku.adapter.adapterKhutbah;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.helper.CustomMapView;
import com.elvorix.mesjidku.helper.VolleySingleton;
import com.elvorix.mesjidku.model.modelKas;
import com.elvorix.mesjidku.model.modelKegiatan;
import com.elvorix.mesjidku.model.modelKhutbah;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in onCreate hands the GoogleMap to
 * onMapReady once the map is ready.
 */
public class actDetilMasjid extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "actDetilMasjid";

    // variable komunitas
    StackImageView imgMember;
    /**
     * These community views are filled only by the "komunitas" branch of loadRecyclerView; the
     * section is hidden when that request reports no success.
     */
    ImageView fotoKom;
    TextView namaKom;
    CardView btnDirect, btnDetailKom;
    LinearLayout layoutKomunitas;

    private GoogleMap mMap;
    /**
     * Static, so one value is shared by every instance of this screen, and onCreate resets it to 0
     * before queuing any request. It reaches 6 from: the two Picasso loads of the mosque image,
     * the khutbah, kas and kegiatan lists, and onMapReady. The overlay is hidden when the count
     * equals exactly 6.
     */
    private static int loadData;
    ImageButton btnBack;
    ProgressBar progressBar;
    Sprite loaderSprite;
    FrameLayout containerLoader;
    /**
     * imgMas and mImgMasjid both show the same "image" URL, cropped to different sizes.
     */
    RoundedImageView imgMas, picUstadz, mImgMasjid;
    CardView btnWa;
    TextView txtNamaUst, txtEmailUst, txtContactUst;
    TextView namaMas, descMas, alamatMas, mNamaMasjid;
    RecyclerView rvKhutbah, rvKas, rvKegiatan;
    /**
     * Each adapter is replaced by a new instance every time its list's response is processed.
     */
    RecyclerView.Adapter adapterKhutbah, adapterKas, adapterKegiatan;
    CustomMapView mapMasjid;
    /**
     * Filled by loadRecyclerView, which appends the kept items and then reverses the whole list
     * before creating a fresh adapter.
     */
    List<modelKhutbah> listKhutbah;
    List<modelKas> listKas;
    List<modelKegiatan> listKegiatan;

    /**
     * Mosque id taken from the "id" Intent extra and appended to every endpoint built in this
     * screen.
     */
    String idMasjid;
    /**
     * Mosque record URL, requested separately by loadMasjid for the text and images and by
     * onMapReady for the marker.
     */
    String URL_Data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detil_masjid);

        // Needed because the static counter keeps its value from an earlier instance; without the
        // reset, the overlay could be hidden too early or never.
        loadData = 0;
        imgMember = findViewById(R.id.imgMember);
        fotoKom = findViewById(R.id.fotoKom);
        namaKom = findViewById(R.id.namaKom);
        btnDirect = findViewById(R.id.btnDirect);
        btnDetailKom = findViewById(R.id.btnDetailKom);
        layoutKomunitas = findViewById(R.id.layoutKomunitas);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        progressBar = findViewById(R.id.loader);
        // The SpinKit Circle sprite animates the ProgressBar, and the overlay around it stays
        // visible until one of the hiding paths below runs.
        loaderSprite = new Circle();
        containerLoader = findViewById(R.id.containerLoader);

        idMasjid = getIntent().getStringExtra("id");
        URL_Data = APIList.parentLink + APIList.detailMasjid + idMasjid;

        listKhutbah = new ArrayList<>();
        listKas = new ArrayList<>();
        listKegiatan = new ArrayList<>();

        progressBar.setIndeterminateDrawable(loaderSprite);
        containerLoader.setVisibility(View.VISIBLE);

        btnWa = findViewById(R.id.btnWa);
        imgMas = findViewById(R.id.imgMasjid);
        picUstadz = findViewById(R.id.imgUstadzDM);
        txtContactUst = findViewById(R.id.notelpUstadzDM);
        txtEmailUst = findViewById(R.id.emailUstadzDM);
        txtNamaUst = findViewById(R.id.namaUstadzDM);
        namaMas = findViewById(R.id.namaMasjid);
        descMas = findViewById(R.id.descMasjid);
        alamatMas = findViewById(R.id.alamatMasjid);
        mNamaMasjid = findViewById(R.id.mNamaMasjid);
        mImgMasjid = findViewById(R.id.mImgMasjid);
        rvKhutbah = findViewById(R.id.rvKhutbah);
        rvKas = findViewById(R.id.rvKas);
        rvKegiatan = findViewById(R.id.rvKegiatan);
        // Size changes of the adapter content do not resize these RecyclerViews, which lets layout
        // skip remeasuring them.
        rvKhutbah.setHasFixedSize(true);
        rvKhutbah.setLayoutManager(new LinearLayoutManager(this));
        rvKas.setHasFixedSize(true);
        rvKas.setLayoutManager(new LinearLayoutManager(this));
        rvKegiatan.setHasFixedSize(true);
        // Activities are laid out in two vertical staggered columns, so cards of different heights
        // pack without gaps.
        rvKegiatan.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        mapMasjid = findViewById(R.id.mapsDetMasjid);
        // A MapView needs its lifecycle calls forwarded by the host. onCreate and onResume are
        // called here so the map draws, and getMapAsync then delivers the map to onMapReady.
        if (mapMasjid != null) { // pengecekan apakah map ada
            mapMasjid.onCreate(null);
            mapMasjid.onResume();
            mapMasjid.getMapAsync(this);
        }

        Log.d(TAG, "mesjid id: " + idMasjid);

        // All requests are asynchronous, so their responses can arrive in any order. Each handler
        // therefore updates only its own views and the shared counter.
        loadMasjid();

        String URL_Khutbah = APIList.parentLink + APIList.khutbahPerMasjid + idMasjid;

        String URL_Kas = APIList.parentLink + APIList.kasPerMasjid + idMasjid;

        String URL_Kegiatan = APIList.parentLink + APIList.kegiatanPerMasjid + idMasjid;

        String URL_Komunitas = APIList.parentLink + APIList.komunitasPerMasjid + idMasjid;

        // The community load does not add to loadData; only the khutbah, kas and kegiatan
        // responses count among these four.
        loadRecyclerView(URL_Komunitas, "komunitas");
        loadRecyclerView(URL_Khutbah, "khutbah");
        loadRecyclerView(URL_Kas, "kas");
        loadRecyclerView(URL_Kegiatan, "kegiatan");
    }

    /**
     * Fetches the mosque record and fills the name, description, address, two image views,
     * responsible-person card, WhatsApp button and directions button. On success=false it only
     * reacts to status 401.
     */
    private void loadMasjid() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_Data,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            boolean success = object.getBoolean("success");
                            if(success){
                                JSONObject data = object.getJSONObject("data");
                                final String name = data.getString("name");
                                String description = data.getString("description");
                                final String image = data.getString("image");

                                String city = data.getString("city");
                                String address = data.getString("address");
                                String lati = data.getString("latitude");
                                String longi = data.getString("longitude");

                                // onlyScaleDown shrinks images larger than 800x600 but leaves
                                // smaller ones at their own size. Only a successful load counts
                                // toward loadData.
                                Picasso.get().load(image).resize(800,600).centerCrop().onlyScaleDown().into(imgMas, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        loadData = loadData + 1;
                                        if(loadData == 6){
                                            containerLoader.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });

                                // Same image at 400x400 for the second view, which also adds one
                                // to the counter on success.
                                Picasso.get().load(image).resize(400,400).centerCrop().onlyScaleDown().into(mImgMasjid, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        loadData = loadData + 1;
                                        if(loadData == 6){
                                            containerLoader.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });

                                mNamaMasjid.setText(name);
                                namaMas.setText(name);
                                descMas.setText(description);
                                alamatMas.setText(address);


                                // The card is filled only when "responsible_person_name" is
                                // present. Otherwise the person views keep their layout defaults
                                // and btnWa gets no listener.
                                if(data.has("responsible_person_name")){
                                    Log.d(TAG, "tidak null");
                                    // The photo, email and contact keys are read with getString,
                                    // so if one is missing a JSONException skips the rest of this
                                    // response.
                                    Picasso.get().load(data.getString("responsible_person_photo")).resize(400,400).centerCrop().onlyScaleDown().into(picUstadz);
                                    txtNamaUst.setText(data.getString("responsible_person_name"));
                                    txtEmailUst.setText(data.getString("responsible_person_email"));
                                    txtContactUst.setText(data.getString("responsible_person_contact"));
                                    btnWa.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try{
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                // The whatsapp field is used as a complete URI. Any
                                                // exception, including no app to open it, is
                                                // swallowed, and the click does nothing.
                                                intent.setData(Uri.parse(data.getString("responsible_person_whatsapp")));
                                                startActivity(intent);
                                            }catch (Exception e){}
                                        }
                                    });
                                }

                                try {
                                    // Hides the overlay as soon as the mosque text is set,
                                    // whatever loadData holds, so the counter path matters mainly
                                    // when this response fails.
                                    containerLoader.setVisibility(View.GONE);
                                    btnDirect.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Only the text before the first comma of the
                                            // longitude is used. For example, latitude "1.5" and
                                            // longitude "2.5,3" give daddr=1.5,2.5. A longitude
                                            // without a comma is used whole.
                                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                    Uri.parse("http://maps.google.com/maps?daddr="+lati+","+longi.split(",")[0]));
                                            startActivity(intent);
                                        }
                                    });
                                }catch (Exception e){
                                    Log.d(TAG, "onResponse: "+ e);
                                }

                            }else{
                                // Only status 401 leads to autoLogin; any other status is ignored.
                                // A missing "status" key throws a JSONException, which is caught
                                // below.
                                int sts = object.getInt("status");
                                if(sts == 401){
                                    autoLogin();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the overlay is hidden and a toast asks for a refresh;
                // nothing is retried automatically.
                containerLoader.setVisibility(View.GONE);
                Toasty.error(actDetilMasjid.this, "Network error, please refresh", Toasty.LENGTH_SHORT, true).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // getHeaders runs when Volley sends the request, so the token is read from
                // preferences at that moment. Requests queued after autoLogin therefore carry the
                // newly stored token.
                SharedPrefManager sharedPrefManager = new SharedPrefManager(actDetilMasjid.this);
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("Authorization",sharedPrefManager.getSPToken());
                return params;
            }
        };
        // Every request of this screen goes through the one VolleySingleton queue.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Logs in again through function.login. On success it repeats loadMasjid and the four list
     * loads with freshly built URLs. On failure it does nothing, and the screen keeps what it
     * already shows.
     */
    private void autoLogin(){
        function.login(actDetilMasjid.this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean response) {
                if(response){

                    // onMapReady is not repeated here, so the marker depends on the map's own
                    // earlier request.
                    loadMasjid();

                    String URL_Khutbah = APIList.parentLink + APIList.khutbahPerMasjid + idMasjid;

                    String URL_Kas = APIList.parentLink + APIList.kasPerMasjid + idMasjid;

                    String URL_Kegiatan = APIList.parentLink + APIList.kegiatanPerMasjid + idMasjid;

                    String URL_Komunitas = APIList.parentLink + APIList.komunitasPerMasjid + idMasjid;

                    loadRecyclerView(URL_Komunitas, "komunitas");

                    loadRecyclerView(URL_Khutbah, "khutbah");

                    loadRecyclerView(URL_Kas, "kas");

                    loadRecyclerView(URL_Kegiatan, "kegiatan");
                }
            }
        });
    }

    /**
     * Fetches one per-mosque list and handles it in two passes: the first branch on type parses
     * and filters into the matching list, and the second reverses it and attaches a new adapter.
     * The "komunitas" type fills the community views instead.
     */
    public void loadRecyclerView(String url, final String type){
        // Reference time captured once per call and used only by the khutbah filter.
        Date this_date = new Date();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            boolean success = object.getBoolean("success");

                            if(success){
                                if(type == "khutbah"){
                                    JSONArray data = object.getJSONArray("data");

                                    for(int i=0; i<data.length();i++){
                                        JSONObject item = data.getJSONObject(i);
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = sdf.parse(item.getString("date"));

                                        // A khutbah dated today parses to midnight of today, which
                                        // is before this_date, so it is dropped. Only days after
                                        // today are kept.
                                        if(date.after(this_date)){

                                            modelKhutbah model_khutbah = new modelKhutbah(
                                                    item.getString("ustadz_id"),
                                                    item.getString("ustadz_name"),
                                                    item.getString("date")
                                            );
                                            listKhutbah.add(model_khutbah);
                                        }
                                    }
                                }else if(type == "kas"){
                                    // Cash entries sit one level deeper than the other lists,
                                    // under data.data.
                                    JSONObject kasData = object.getJSONObject("data");
                                    JSONArray data = kasData.getJSONArray("data");

                                    for(int i=0; i<data.length();i++){
                                        JSONObject item = data.getJSONObject(i);

                                        // getInt throws on a kas_value that is not numeric, which
                                        // abandons the whole response through the catch below.
                                        modelKas model_kas = new modelKas(
                                                item.getInt("kas_value"),
                                                item.getString("kas_date")
                                        );
                                        listKas.add(model_kas);
                                    }
                                }else if (type == "kegiatan"){
                                    JSONArray data = object.getJSONArray("data");

                                    for(int i=0; i<data.length();i++){
                                        JSONObject item = data.getJSONObject(i);
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        // A date that fails to parse throws ParseException. The
                                        // catch below handles it, so the adapter is never set for
                                        // that response.
                                        Date date = sdf.parse(item.getString("date"));

                                        // A date of today parses to midnight, so today is kept
                                        // by comparing the formatted dates; later days too.
                                        if(date.after(new Date()) || item.getString("date").equals(sdf.format(new Date()))){


                                        modelKegiatan model_kegiatan = new modelKegiatan(
                                                    item.getString("date"),
                                                    item.getString("photo"),
                                                    item.getString("name"),
                                                    item.getInt("mesjid_id"),
                                                    item.getString("description"),
                                                    item.getInt("id")
                                            );
                                            listKegiatan.add(model_kegiatan);
                                        }
                                    }
                                } else if(type == "komunitas"){
                                    // Collects each member's photo URL in server order for the
                                    // stacked image view.
                                    final ArrayList<Object> memberPhotos = new ArrayList<>();
                                    JSONObject jObj = object.getJSONObject("data");
                                    
                                    namaKom.setText(jObj.getString("name"));
                                    // The community image is loaded without resizing or a
                                    // callback, and it does not count toward loadData.
                                    Picasso.get().load(jObj.getString("image")).into(fotoKom);

                                    JSONArray members = jObj.getJSONArray("members");

                                    for(int j=0;j<members.length();j++){
                                        JSONObject member = members.getJSONObject(j);
                                        memberPhotos.add(member.getString("photo"));
                                    }

                                    // The community id is read from jObj at click time. If it is
                                    // missing, the stack trace is printed and no screen opens.
                                    btnDetailKom.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                Intent intent = new Intent(actDetilMasjid.this, actDetilKomunitas.class);
                                                intent.putExtra("komID", jObj.getString("id"));
                                                startActivity(intent);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }

                                        }
                                    });

                                    // StackImageView receives the plain list of member photo URLs
                                    // gathered above.
                                    imgMember.setImageLists(memberPhotos);
                                    // Shown again when a reload after a new login finds it.
                                    layoutKomunitas.setVisibility(View.VISIBLE);

                                }

                                // Reverses the order the server sent, attaches a new adapter, and
                                // counts the list as one finished step toward the six.
                                if(type == "khutbah"){
                                    Collections.reverse(listKhutbah);
                                    adapterKhutbah = new adapterKhutbah(listKhutbah, actDetilMasjid.this);
                                    rvKhutbah.setAdapter(adapterKhutbah);
                                    loadData = loadData + 1;
                                    if(loadData == 6){containerLoader.setVisibility(View.GONE);}
                                }else if(type == "kas"){
                                    Collections.reverse(listKas);
                                    adapterKas = new adapterKas(listKas, actDetilMasjid.this);
                                    rvKas.setAdapter(adapterKas);
                                    loadData = loadData + 1;
                                    if(loadData == 6){containerLoader.setVisibility(View.GONE);}
                                }
                                else if (type == "kegiatan"){
                                    Collections.reverse(listKegiatan);
                                    adapterKegiatan = new adapterKegiatan(listKegiatan, actDetilMasjid.this, R.layout.card_list_kegiatan);
                                    rvKegiatan.setAdapter(adapterKegiatan);
                                    loadData = loadData + 1;
                                    if(loadData == 6){containerLoader.setVisibility(View.GONE);}
                                }

                            }else {
                                // Only the community request reacts to success=false, by hiding
                                // the community section; the other lists are left empty.
                                if(type == "komunitas"){
                                    boolean suc = object.getBoolean("success");
                                    if(!suc){
                                        layoutKomunitas.setVisibility(View.GONE);
                                    }else{
                                        layoutKomunitas.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        } catch (Exception e){
                            // Any exception, whether JSON, parsing or a number, stops this
                            // response before its adapter is set or its step is counted.
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The headers are built the same way as in loadMasjid: a JSON content type and the
                // stored token as Authorization.
                SharedPrefManager sharedPrefManager = new SharedPrefManager(actDetilMasjid.this);
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("Authorization",sharedPrefManager.getSPToken());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Configures the map and fetches the mosque record again to place its marker and camera. The
     * lint check for location permission is suppressed for the call that shows the user's
     * location.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(this);
        mMap = googleMap;
        // Toolbar, location button, zoom controls and compass are all turned off, leaving gestures
        // as the only controls.
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        // The user's location dot is shown even though its button is hidden.
        mMap.setMyLocationEnabled(true);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The map style comes from the raw map_style resource.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_Data,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject object = obj.getJSONObject("data");

                            String name = object.getString("name");
                            String description = object.getString("description");
                            String image = object.getString("image");
                            String city = object.getString("city");
                            String address = object.getString("address");
                            String lati = object.getString("latitude");
                            String longi = object.getString("longitude");
                            // Uses the text before the first comma of the longitude, just as the
                            // directions URI does.
                            double lg = Double.parseDouble(longi.split(",")[0]);
                            // The marker drawable is drawn to a bitmap by getBitmap and then
                            // scaled to 100x100 pixels without filtering.
                            Bitmap mapMarker = Bitmap.createScaledBitmap(getBitmap(R.drawable.ic_marker_masjid), 100,100,false);

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(new LatLng(Double.parseDouble(lati), lg));
                            markerOptions.title(name);
                            markerOptions.snippet(address);
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mapMarker));

                            mMap.addMarker(markerOptions);

                            // Centers on the mosque at zoom 16, with no animation.
                            CameraPosition cameraPosition = CameraPosition.builder()
                                    .target(new LatLng(Double.parseDouble(lati), lg)) // latlng
                                    .zoom(16)
                                    .build();
                            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPrefManager sharedPrefManager = new SharedPrefManager(actDetilMasjid.this);
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("Authorization",sharedPrefManager.getSPToken());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        // Counted as soon as the request is queued, not when its response arrives, so the marker
        // can appear after the overlay is gone.
        loadData = loadData + 1;
        if(loadData == 6){containerLoader.setVisibility(View.GONE);}

    }

    /**
     * Draws any drawable at its intrinsic size into an ARGB_8888 bitmap, because
     * BitmapDescriptorFactory.fromBitmap takes a Bitmap rather than a Drawable.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        // A drawable without an intrinsic size reports -1, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        canvas.setBitmap(bitmap);
        // Bounds must be set before drawing, because a drawable's default bounds are empty and
        // would draw nothing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
