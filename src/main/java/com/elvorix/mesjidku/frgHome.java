/*
 * Builds the home dashboard: it binds the layout's views, then starts several independent requests
 * (profile, unread notification count, news, a daily prayer, upcoming activities and banners),
 * each sending the session token from SharedPrefManager and filling its own views from the JSON
 * reply. A separate location path runs in parallel: loadLocation finds a position and, after a 2 s
 * delay, passes it to loadMasjid, which pins the nearest mosque, and to getTime, which computes
 * today's prayer times and starts a repeating timer that redraws the next-prayer countdown through
 * setTime. The map is created 2 s after the view, and mMap stays null until onMapReady, so map
 * work is skipped until then. When a load gets a non-success reply, autoLogin logs in again and
 * repeats the loads. onPause and onResume stop and restart banner auto-play, location updates and,
 * through loadLocation, the countdown.
 */
package com.elvorix.mesjidku;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.elvorix.mesjidku.adapter.adapterBanner;
import com.elvorix.mesjidku.adapter.adapterBeritaHome;
import com.elvorix.mesjidku.adapter.adapterKegiatan;
import com.elvorix.mesjidku.adhan.AdhanHelper;
import com.elvorix.mesjidku.adhan.PrayerTimes;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.helper.CustomMapView;
import com.elvorix.mesjidku.model.modelBanner;
import com.elvorix.mesjidku.model.modelBerita;
import com.elvorix.mesjidku.model.modelDoa;
import com.elvorix.mesjidku.model.modelKegiatan;
import com.elvorix.mesjidku.model.modelMasjid;
import com.elvorix.mesjidku.retrofit.RetrofitClientRXJava;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.github.banner.MyBannerView;
import com.github.banner.listener.OnPagerListener;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.nex3z.notificationbadge.NotificationBadge;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import im.delight.android.location.SimpleLocation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public class frgHome extends Fragment implements OnMapReadyCallback, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag used for this fragment's debug log lines.
     */
    private static final String TAG = "frgHome";
    private static final long MIN_TIME = 400;
    private static final float MIN_DISTANCE = 1000;
    Location mapsLocation;

    TextView namaDoaHome, contentDoaHome;
    TextView tanggal, alamatMasjid;
    TextView namaMasjid, namaWaktu, jangkaWaktu;
    TextView lokasi;
    ProgressBar progressBar;
    FrameLayout containerLoader;

    Sprite loaderSprite;
    CardView layoutNotif;
    Context context;
    LinearLayout btnMasjid, btnJadwal, btnDoa, btnHadist, btnArah, btnQuran;
    public TextView txtMasjid, txtJadwal, txtKiblat, txtHadist, txtQuran, txtDoa, txtKegiatanAkanDatang, txtBeritaTerbaru, txtMasjidTerdekat;
    public TextView btnFullBerita;
    TextView namaUstadz, emailUstadz;
    ImageView fotoUstadz, imgMasjid, blurImage;
    SwipeRefreshLayout refreshHome;
    private List<modelBerita> listItemBerita;
    private CardView cardLogin;

    RecyclerView recyclerViewKegiatan;
    RecyclerView.Adapter adapterKegiatan;
    List<modelKegiatan> listKegiatan;
    String URL_Kegiatan;
    SharedPrefManager sharedPrefManager;

    String URL_DATA_Berita;
    private RecyclerView recyclerViewBerita;
    NotificationBadge badgeNotif;

    MyBannerView banner;
    CustomMapView mapMasjid;
    private GoogleMap mMap;
    FusedLocationProviderClient mFusedLocationClient;
    NestedScrollView scrollViewHome;
    Disposable disposable;

    //INIT SIMPLELOCATION
    private SimpleLocation simpleLocation;
    /**
     * Coordinates read from SimpleLocation in onCreateView. They stay 0.0 when location services
     * are off, yet loadLocation and getGMT still use them as a fallback position.
     */
    double latit, longit;
    double myLat, myLong;

    /**
     * Current time of day as parsed back through formatJam on each timer tick. Its date part is
     * the formatter's base day, the same day that setTime's prayer times get, so the two can be
     * compared directly.
     */
    Date jamSkrng;
    /**
     * Milliseconds from now until the next prayer, written by setTime. A value of 0 hides the
     * countdown text. The branch for an exact prayer time leaves the previous value in place.
     */
    long jangkaWak;
    /**
     * waktu is the prayer name shown in namaWaktu; descWaktu is set next to it to "Waktunya" at
     * the exact time and "Menuju Waktu" before one.
     */
    String waktu, descWaktu;
    private RecyclerView.Adapter adapterBerita;

    /**
     * Time-only formatter shared by the countdown and setTime. Parsing a time with no date fields
     * gives a Date on the formatter's base day, so every value it parses can be compared with the
     * others, whatever today's date is.
     */
    SimpleDateFormat formatJam = new SimpleDateFormat("HH:mm:ss");

    /**
     * Today's five prayer times as "HH:mm" strings. getTime writes them and the countdown timer
     * reads them on every tick.
     */
    String wakSubuh, wakZuhur, wakAzhar, wakMaghrib, wakIsya;


    /**
     * Binds every view, sets the banner size and today's date label, schedules the map, and then
     * starts all the data loads. Nothing here waits for a response, so the method returns the view
     * at once and each load fills its section later.
     */
    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_home, container, false);



        namaWaktu = v.findViewById(R.id.namaWaktu);
        jangkaWaktu = v.findViewById(R.id.jangkaWaktu);

        layoutNotif = v.findViewById(R.id.layoutNotif);
        layoutNotif.setOnClickListener(this);

        progressBar = v.findViewById(R.id.loader);
        loaderSprite = new Circle();
        cardLogin = v.findViewById(R.id.cardLogin);
        containerLoader = v.findViewById(R.id.containerLoader);
        // The loader overlay covers the screen from the start. Only the success callback in
        // loadBlurImage hides it again.
        containerLoader.setVisibility(View.VISIBLE);
        progressBar.setIndeterminateDrawable(loaderSprite);
        banner = v.findViewById(R.id.banner);

        sharedPrefManager = new SharedPrefManager(getContext());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        scrollViewHome = v.findViewById(R.id.scrollViewHome);
        refreshHome = v.findViewById(R.id.refreshHome);
        refreshHome.setOnRefreshListener(this);

        badgeNotif = v.findViewById(R.id.badgeNotif);
        // The badge starts cleared and hidden. handleResponseNotif shows it only when the server
        // reports unread items.
        badgeNotif.setNumber(0);
        badgeNotif.clear();
        badgeNotif.setVisibility(View.GONE);
        txtMasjid = v.findViewById(R.id.txtMasjid);
        txtJadwal = v.findViewById(R.id.txtJadwal);
        txtKiblat = v.findViewById(R.id.txtKiblat);
        txtHadist = v.findViewById(R.id.txtHadist);
        txtDoa = v.findViewById(R.id.txtDoa);
        txtQuran = v.findViewById(R.id.txtQuran);
        txtBeritaTerbaru = v.findViewById(R.id.txtBeritaTerbaru);

        txtMasjidTerdekat = v.findViewById(R.id.txtMasjidTerdekat);
        txtKegiatanAkanDatang = v.findViewById(R.id.txtKegiatanAkanDatang);

        //GET LAT-LONG POSITION
        simpleLocation = new SimpleLocation(getContext());
        // With location services off, the settings screen is opened and latit/longit keep 0.0. The
        // fallback in loadLocation then uses that point.
        if (!simpleLocation.hasLocationEnabled()) {
            SimpleLocation.openSettings(getContext());
        } else {
            latit = simpleLocation.getLatitude();
            longit = simpleLocation.getLongitude();
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;

        // The banner is 0.7 times the screen width in height. For example, width 1080 gives 1080 /
        // 2.0 = 540, and 540 × 1.4 = 756 px.
        LinearLayout.LayoutParams parmBanner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((1.4) * (width / 2.0)));
        banner.setLayoutParams(parmBanner);

        String[] Months = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember"};
        GregorianCalendar calendar = new GregorianCalendar();
        // Calendar.MONTH is zero-based, so index 0 picks "Januari" and index 11 picks "Desember".
        String month = Months[calendar.get(GregorianCalendar.MONTH)];
        int tgl = calendar.get(Calendar.DAY_OF_MONTH);
        int tahun = calendar.get(Calendar.YEAR);

        fotoUstadz = v.findViewById(R.id.fotoUstadz);
        namaUstadz = v.findViewById(R.id.namaUstadz);
        emailUstadz = v.findViewById(R.id.emailUstadz);
        lokasi = v.findViewById(R.id.lokasi);
        tanggal = v.findViewById(R.id.tanggal);

        // Shows day, month name and year, e.g. day 5 of month index 2 reads "5 Maret" followed by
        // the year.
        tanggal.setText(tgl + " " + month + " " + tahun);


        URL_Kegiatan = APIList.parentLink + APIList.kegiatan;

        recyclerViewKegiatan = v.findViewById(R.id.recyclerKegiatanHome);
        recyclerViewKegiatan.setHasFixedSize(false);
        recyclerViewKegiatan.setLayoutManager(new LinearLayoutManager(getContext()));

        listKegiatan = new ArrayList<>();

        mapMasjid = v.findViewById(R.id.mapMasjid);

        btnJadwal = v.findViewById(R.id.btnJadwal);
        btnMasjid = v.findViewById(R.id.btnMasjid);
        btnDoa = v.findViewById(R.id.btnDoa);
        btnHadist = v.findViewById(R.id.btnHadist);
        btnArah = v.findViewById(R.id.btnArah);
        btnFullBerita = v.findViewById(R.id.btnFullBerita);
        btnQuran = v.findViewById(R.id.btnQuran);

        btnMasjid.setOnClickListener(this);
        btnJadwal.setOnClickListener(this);
        btnDoa.setOnClickListener(this);
        btnHadist.setOnClickListener(this);

        btnArah.setOnClickListener(this);
        btnFullBerita.setOnClickListener(this);

        btnQuran.setOnClickListener(this);
        namaWaktu.setOnClickListener(this);
        jangkaWaktu.setOnClickListener(this);

        namaDoaHome = v.findViewById(R.id.namaDoaHome);
        contentDoaHome = v.findViewById(R.id.contentDoaHome);

        namaMasjid = v.findViewById(R.id.namaMasjid);
        alamatMasjid = v.findViewById(R.id.alamatMasjid);
        imgMasjid = v.findViewById(R.id.imgMasjid);
        blurImage = v.findViewById(R.id.blurImage);

        loadBlurImage();

        // The news row scrolls sideways and fills from the start, unlike the vertical activity
        // list above it.
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        llm.setStackFromEnd(false);
        llm.setReverseLayout(false);

        recyclerViewBerita = v.findViewById(R.id.recyclerviewBeritaHome);
        recyclerViewBerita.setLayoutManager(llm);
        URL_DATA_Berita = APIList.parentLink + APIList.berita;


        // The map starts 2 s after the view is built, with no saved state. Its onCreate and
        // onResume are called by hand here. getMapAsync then delivers the map to onMapReady, which
        // sets mMap; until that happens, every mMap check in this class skips its map work.
        if (mapMasjid != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapMasjid.onCreate(null);
                    mapMasjid.onResume();
                    mapMasjid.getMapAsync(frgHome.this::onMapReady);
                }
            }, 2000);
        }

        // When the view is first created, mMap is still null here, because the delayed getMapAsync
        // has not yet run.
        if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }

        //LOAD DATA INIT
        loadLocation();
        loadProfile();
        loadNotif();
        loadRecyclerviewData();
        loadDoa();
        loadKegiatan();
        loadBanner();

        return v;
    }

    /**
     * Takes the fused provider's last known fix and, after 2 s, uses it both to find the nearest
     * mosque and to set the prayer times. The delay gives the map time to become ready, since it
     * is also scheduled 2 s out. With a custom place saved, prayer times use that place, but the
     * mosque search still uses the device position.
     */
    @SuppressLint("MissingPermission")
    public void loadLocation() {
        mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {

                final Location location = task.getResult();


                // A null result means the provider has no cached fix. The position then falls back
                // to the SimpleLocation coordinates read in onCreateView, which are 0.0/0.0 when
                // location was off.
                if (location == null) {

                    // Only this fallback branch checks isAdded. A detached fragment would lose
                    // access to its context and views.
                    if (isAdded()) {
                        Location loc = new Location("gps");
                        loc.setLatitude(latit);
                        loc.setLongitude(longit);

                        new Handler().postDelayed(new Runnable() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void run() {

                                loadMasjid(loc);

                                if (mMap != null) {
                                    mMap.setMyLocationEnabled(true);
                                }

                                // Inside this block, loc is a new Location built from the saved
                                // custom place, and it shadows the fallback loc above. The custom
                                // coordinates are stored as strings, so Double.parseDouble throws
                                // on an empty or malformed value.
                                if (sharedPrefManager.getSPIsCustomPlace()) {
                                    Location loc = new Location("gps");
                                    loc.setLatitude(Double.parseDouble(sharedPrefManager.getSPLati()));
                                    loc.setLongitude(Double.parseDouble(sharedPrefManager.getSPLongi()));

                                    getTime(loc);
                                } else {
                                    // Without a custom place, the position in use is saved under
                                    // the keys "latitude" and "longitude" before the prayer times
                                    // are computed.
                                    sharedPrefManager.saveSPString("latitude", String.valueOf(loc.getLatitude()));
                                    sharedPrefManager.saveSPString("longitude", String.valueOf(loc.getLongitude()));

                                    getTime(loc);
                                }


                            }
                        }, 2000);
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            loadMasjid(location);

                            if (mMap != null) {
                                mMap.setMyLocationEnabled(true);
                            }

                            // This is the same choice as in the fallback branch, but here the
                            // device fix comes from the provider.
                            if (sharedPrefManager.getSPIsCustomPlace()) {
                                Location loc = new Location("gps");
                                loc.setLatitude(Double.parseDouble(sharedPrefManager.getSPLati()));
                                loc.setLongitude(Double.parseDouble(sharedPrefManager.getSPLongi()));

                                getTime(loc);
                            } else {
                                sharedPrefManager.saveSPString("latitude", String.valueOf(location.getLatitude()));
                                sharedPrefManager.saveSPString("longitude", String.valueOf(location.getLongitude()));

                                getTime(location);
                            }


                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Loads the local profile background, scales it down and center-crops it to 753×311, blurs it
     * with radius 25 and sampling 1, and places it in blurImage. A successful load is the signal
     * that lifts the full-screen loader.
     */
    private void loadBlurImage() {
        Picasso.get()
                .load(R.drawable.bg_profile_home)
                .resize(753, 311)
                .onlyScaleDown()
                .centerCrop()
                .transform(new BlurTransformation(getContext(), 25, 1))
                .into(blurImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        containerLoader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    /**
     * Fetches the banner list and hands it to the banner view. doInBackground only enqueues the
     * request, and all parsing happens in the Retrofit callback. imgBan is new on each call, so a
     * refresh replaces the banners rather than adding to them.
     */
    public void loadBanner() {
        final List imgBan = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (isAdded()) {

                    String URL_DATA = APIList.parentLink + APIList.banner;
                    RetrofitClientScalars.getInstance().getApi().basicGet(URL_DATA, sharedPrefManager.getSPToken())
                            .enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                    try {
                                        if (response.isSuccessful()) {
                                            // An exception anywhere in this parse, such as a
                                            // missing key, is caught by the empty catch below. In
                                            // that case the banner keeps whatever it showed
                                            // before.
                                            JSONObject obj = new JSONObject(response.body().toString());
                                            // true means data is present.
                                            Boolean success = obj.getBoolean("success");

                                            if (success) {

                                                JSONArray dataArray = obj.getJSONArray("data");

                                                for (int i = 0; i < dataArray.length(); i++) {

                                                    // Get data object
                                                    JSONObject jsonObject = dataArray.getJSONObject(i);
                                                    //Get API Response
                                                    int id = jsonObject.getInt("id");
                                                    String module_name = jsonObject.getString("module_name");
                                                    int module_id = jsonObject.getInt("module_id");
                                                    String created_at = jsonObject.getString("created_at");
                                                    String updated_at = jsonObject.getString("updated_at");
                                                    String foto = jsonObject.getString("image");

                                                    // Only "kegiatan-mesjid" entries carry a mosque id
                                                    // and keep their caption in "name". All other
                                                    // modules use "title" and get mosque id 0.
                                                    int id_masjid = module_name.equals("kegiatan-mesjid") ? jsonObject.getInt("mesjid_id") : 0;

                                                    String title = module_name.equals("kegiatan-mesjid") ? jsonObject.getString("name") : jsonObject.getString("title");
                                                    String desc = jsonObject.getString("description");

                                                    modelBanner mBanner = new modelBanner(foto, module_id, updated_at, title, created_at, desc, id, module_name, id_masjid);
                                                    imgBan.add(mBanner);
                                                }

                                                banner.setList(imgBan);

                                                banner.addBannerItem(new adapterBanner(getContext()));
                                                //set page listener
                                                banner.setPagerListener(new OnPagerListener() {
                                                    @Override
                                                    public void onPageSelected(Object item, int position, int realPosition) {
                                                        Log.e("Position move", "Position move : " + position);
                                                    }
                                                });
                                                //start auto play after the data is set
                                                banner.start();

                                            } else {
                                                // A reply with success false is retried through
                                                // autoLogin only when it also carries status 401.
                                                // Any other failure leaves the banner as it was.
                                                if (obj.has("status")) {
                                                    if (obj.getInt("status") == 401) {
                                                        autoLogin("loadData");
                                                    }
                                                }
                                            }
                                        } else {
                                            // A non-2xx HTTP reply is always treated as an expired
                                            // session and triggers a new login.
                                            autoLogin("loadData");
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    //Error response handling
                                    if (!isAdded()) return;
                                    // isAdded is checked first because getContext would be null
                                    // after the fragment is detached. Only network errors show a
                                    // toast; other failures are ignored.
                                    if (t instanceof IOException) {
                                        Toasty.error(getContext(), "Network error, please refresh", Toast.LENGTH_SHORT, true).show();
                                    }
                                }
                            });
                }

                return null;
            }
        }.execute();
    }

    /**
     * Logs in again through function.login, and on success repeats the loads named by method.
     * "loadData" reruns the profile, news, doa, activities, banner and location loads, but not the
     * notification count. "loadNotif" reruns only that count. A failed login does nothing.
     */
    private void autoLogin(String method) {
        function.login(getActivity(), new function.ApiCallback() {
            @Override
            public void onResponse(boolean success) {
                if (success) {
                    if (method.equals("loadData")) {
                        loadProfile();
                        loadRecyclerviewData();
                        loadDoa();
                        loadKegiatan();
                        loadBanner();
                        loadLocation();
                    } else if (method.equals("loadNotif")) {
                        loadNotif();
                    }
                }
            }
        });
    }

    /**
     * Stops banner auto-play, location updates and the countdown. onResume restarts all three, so
     * the two methods must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        banner.stopAutoPlay();
        simpleLocation.endUpdates();
        // timer is null until getTime has run once.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Guests have their email hidden and can tap the login card to open the login screen.
     * Signed-in users get no card click. Banner auto-play and location updates restart here, and
     * loadLocation refreshes the prayer times and the nearest mosque each time the fragment
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sharedPrefManager.getSPLoginType().equalsIgnoreCase("guest")) {
            emailUstadz.setVisibility(View.GONE);
            cardLogin.setOnClickListener(frgHome.this);
        } else {
            emailUstadz.setVisibility(View.VISIBLE);
            cardLogin.setOnClickListener(null);
        }
        banner.startAutoPlay();
        simpleLocation.beginUpdates();
        loadLocation();
    }

    public void loadNotif() {
        callEndpointNotif();
    }

    /**
     * Requests the notification list on a new thread and watches the result on the main thread, so
     * both handlers can update the badge directly. The map step passes the body through unchanged.
     */
    private void callEndpointNotif() {
        String URL_DATA = APIList.parentLink + APIList.listNotif;

        RetrofitClientRXJava.getInstance().getApi()
                .basicGetRXJava(URL_DATA, sharedPrefManager.getSPToken())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> result)
                .subscribe(
                        result -> handleResponseNotif(result),
                        throwable -> handleErrorNotif(throwable));
    }

    /**
     * Reads success and not_read from the reply. For example, not_read 3 shows the badge with 3,
     * and 0 or below clears and hides it. A 401 status triggers a new login that repeats only this
     * request. Any other failure hides the badge. A parse error is logged and leaves the badge
     * unchanged.
     */
    private void handleResponseNotif(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            Boolean success = obj.getBoolean("success");
            if (success) {
                int notRead = obj.getInt("not_read");
                if (notRead > 0) {
                    badgeNotif.setVisibility(View.VISIBLE);
                    badgeNotif.setNumber(notRead);
                } else {
                    badgeNotif.setNumber(0);
                    badgeNotif.clear();
                    badgeNotif.setVisibility(View.GONE);
                }
            } else if (obj.has("status") && obj.getInt("status") == 401) {
                autoLogin("loadNotif");
            } else {
                badgeNotif.setNumber(0);
                badgeNotif.clear();
                badgeNotif.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Log.d(TAG, "handleResponseNotif: " + e.toString());
        }
    }

    /**
     * Transport or HTTP errors from the Rx call are only logged. The badge keeps its last state.
     */
    private void handleErrorNotif(Throwable t) {
        //Error response handling
        Log.d(TAG, "handleErrorNotif: " + t.toString());
    }

    /**
     * Waits 1 s and then requests the signed-in profile to fill the photo, name and email. A
     * non-success reply triggers a new login and the full reload. Parse errors and transport
     * failures are dropped without effect.
     */
    private void loadProfile() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        if (isAdded()) {
                            String URL = APIList.parentLink + APIList.myProfile;
                            RetrofitClientScalars.getInstance().getApi().basicGet(URL, sharedPrefManager.getSPToken())
                                    .enqueue(new retrofit2.Callback<String>() {
                                        @Override
                                        public void onResponse(Call<String> call, Response<String> response) {
                                            try {
                                                if (response.isSuccessful()) {
                                                    JSONObject obj = new JSONObject(response.body().toString());
                                                    JSONObject datas = obj.getJSONObject("data");
                                                    Glide.with(getContext()).load(datas.getString("photo")).into(fotoUstadz);
                                                    // The key to display is chosen first. When "name"
                                                    // comes back as the text "null", the "username"
                                                    // field is shown instead. A missing "name" key
                                                    // throws, and the catch below swallows it.
                                                    namaUstadz.setText(datas.getString(datas.getString("name") == null || datas.getString("name").equals("null") ? "username" : "name"));
                                                    emailUstadz.setText(datas.getString("email"));
                                                } else {
                                                    autoLogin("loadData");
                                                }
                                            } catch (Exception e) {

                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<String> call, Throwable t) {
                                        }
                                    });
                        }

                        return null;
                    }
                }.execute();
            }
        }, 1000);

    }

    @Override
    public void onAttach(@NonNull Context contexts) {
        super.onAttach(contexts);
        // The context is kept so that getTime's Geocoder and the map and marker code can use it
        // from callbacks.
        context = contexts;
    }

    /**
     * Fetches the activity list, keeps only entries dated today or later, and installs a new
     * adapter on each successful reply. listKegiatan is cleared first, so repeated loads do not
     * stack entries.
     */
    private void loadKegiatan() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (isAdded()) {
                    RetrofitClientScalars.getInstance().getApi()
                            .basicGet(URL_Kegiatan, sharedPrefManager.getSPToken())
                            .enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    try {
                                        if (response.isSuccessful()) {
                                            listKegiatan.clear();
                                            JSONObject obj = new JSONObject(response.body().toString());
                                            JSONArray dataArray = obj.getJSONArray("data");
                                            for (int i = 0; i < dataArray.length(); i++) {
                                                JSONObject jsonObject = dataArray.getJSONObject(i);
                                                String nama = jsonObject.getString("name");

                                                // The date is parsed as yyyy-MM-dd in the default
                                                // zone, which is midnight of that day. Entries dated
                                                // today or later are listed.
                                                Date dat = new SimpleDateFormat("yyyy-MM-dd").parse(jsonObject.getString("date"));

                                                // A date equal to today parses to midnight, which is
                                                // before now, so the text comparison keeps it. For
                                                // example, with today formatted as D, an entry dated
                                                // D passes the second test and an entry dated the
                                                // day before fails both. A date that does not parse
                                                // throws, which ends the whole loop, and the adapter
                                                // is not replaced.
                                                if (dat.after(new Date()) || jsonObject.getString("date").equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
                                                    modelKegiatan mKegiatan = new modelKegiatan(
                                                            jsonObject.getString("date")
                                                            , jsonObject.getString("photo")
                                                            , jsonObject.getString("name")
                                                            , jsonObject.getInt("mesjid_id")
                                                            , jsonObject.getString("description"),
                                                            jsonObject.getInt("id")
                                                    );
                                                    listKegiatan.add(mKegiatan);
                                                }
                                            }

                                            adapterKegiatan = new adapterKegiatan(listKegiatan, getContext(), R.layout.card_list_kegiatan_home);
                                            recyclerViewKegiatan.setAdapter(adapterKegiatan);


                                        } else {
                                            autoLogin("loadData");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                }
                            });
                }

                return null;
            }
        }.execute();
    }

    /**
     * Fetches all doa and hadith entries, keeps those whose doa_type is "Doa sehari-hari" (case
     * ignored), and then asks getContentDoa for the text of one of them. The numbering j counts
     * only the matching entries, from 1 upward.
     */
    private void loadDoa() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (isAdded()) {
                    String URL = APIList.parentLink + APIList.doa_hadist;

                    final List<modelDoa> listDoa = new ArrayList<>();
                    RetrofitClientScalars.getInstance().getApi()
                            .basicGet(URL, sharedPrefManager.getSPToken())
                            .enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                    // A parse error abandons the whole reply. A non-success reply
                                    // triggers a new login and the full reload.
                                    if (response != null) {
                                        try {
                                            if (response.isSuccessful()) {
                                                JSONObject obj = new JSONObject(response.body().toString());
                                                JSONArray dataArray = obj.getJSONArray("data");
                                                int j = 0;
                                                for (int i = 0; i < dataArray.length(); i++) {

                                                    JSONObject jsonObject = dataArray.getJSONObject(i);
                                                    String typeDoa = jsonObject.getString("doa_type");

                                                    if (typeDoa.equalsIgnoreCase("Doa sehari-hari")) {
                                                        j++;

                                                        modelDoa mDoa = new modelDoa(jsonObject.getString("doa_name"), j, jsonObject.getInt("id"));
                                                        listDoa.add(mDoa);
                                                    }
                                                }

                                                // The last matching doa's id is sent to
                                                // getContentDoa. Nothing is requested when none
                                                // match.
                                                if (listDoa.size() > 0) {
                                                    getContentDoa(listDoa.get(listDoa.size() - 1).getId());
                                                }
                                            } else {
                                                autoLogin("loadData");
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                }
                            });
                }

                return null;
            }
        }.execute();
    }

    /**
     * Returns the UTC offset in hours, e.g. 7.0. The minutes are a fraction of an hour: "+0530"
     * gives 5.5. When l is null and no custom place is set, latit/longit are
     * used instead.
     */
    public double getGMT(LatLng l) {
        // A null argument with no custom place falls back to the SimpleLocation coordinates.
        if (l == null && !sharedPrefManager.getSPIsCustomPlace())
            l = new LatLng(latit, longit);
        Address loc = function.getAddressFromLatLng(l, getActivity());
        Log.d(TAG, "address: " + loc);

        String country = "";
        if (loc == null) {
            // With no address found, the country comes from the device configuration's locale.
            country = getResources().getConfiguration().locale.getCountry();
        } else {
            country = loc.getCountryCode();
        }

        String language = "in_ID";
        // The first available locale whose country matches supplies the language. If none matches,
        // the language stays "in_ID".
        for (Locale l1 : Locale.getAvailableLocales()) {
            if (country.equalsIgnoreCase(l1.getCountry())) {
                language = l1.getLanguage();
                break;
            }
        }
        Locale tempLocale = new Locale(language, country);
        Calendar calendarNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"), tempLocale);
        // The "Z" pattern prints the formatter's own time zone, which is the device default.
        // calendarNow supplies only the current instant, so the offset is the device zone's offset
        // at that moment.
        SimpleDateFormat rfcFormat = new SimpleDateFormat("Z");
        String rfcOffset = rfcFormat.format(calendarNow.getTime());
        // "+0700" gives 7.0 and "-0330" gives -3.5.
        return function.zoneOffsetHours(rfcOffset);
    }


    /**
     * Labels the place, computes today's five prayer times for the given coordinates, and restarts
     * the countdown that calls setTime. The label update is best effort: a geocoder IOException is
     * printed, and the prayer times are still computed.
     */
    @SuppressLint("MissingPermission")
    public void getTime(Location location) {

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> address = null;
        try {
            address = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (address != null && address.size() > 0) {
                Log.d(TAG, "getTime: " + address.get(0).toString());
                // The label uses the admin area, or the locality when there is no admin area,
                // followed by the country name.
                lokasi.setText((address.get(0).getAdminArea() == null ? address.get(0).getLocality() : address.get(0).getAdminArea()) + ", " + address.get(0).getCountryName());

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // AdhanHelper returns the times as Dates. They are formatted to "HH:mm" in the device
        // default zone, so they show as local clock times.
        PrayerTimes prayerTimes = AdhanHelper.getPrayerTimes(location.getLatitude(), location.getLongitude());
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        //GET TIME PRAYER
        wakSubuh = dateFormat.format(prayerTimes.fajr);
        wakZuhur = dateFormat.format(prayerTimes.dhuhr);
        wakAzhar = dateFormat.format(prayerTimes.asr);
        wakMaghrib = dateFormat.format(prayerTimes.maghrib);
        wakIsya = dateFormat.format(prayerTimes.isha);

        // The 10 s timer ticks every second and restarts itself in onFinish, so the countdown
        // refreshes about once a second for as long as it runs. Each call to getTime cancels the
        // previous timer and stores a new one in timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    Date date = new Date();
                    String strJam = formatJam.format(date);
                    // Formatting and then parsing again drops the date and keeps only hours,
                    // minutes and seconds. This puts now on the same base day as the prayer times
                    // in setTime.
                    jamSkrng = formatJam.parse(strJam);
                    setTime(jamSkrng, wakSubuh, wakZuhur, wakAzhar, wakMaghrib, wakIsya);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // The restart goes through the timer field, which holds this timer unless a later
                // getTime has replaced it.
                timer.start();
            }
        }.start();
    }

    //COUNTDOWN
    CountDownTimer timer;

    /**
     * Finds the next prayer after date and shows its name, its time and the time left as
     * "(-HH:mm:ss)". Each prayer string gets ":00" added and is parsed on the same base day as
     * date, so before, after and equals compare times of day only. The checks run in daily order,
     * so the first prayer still ahead wins.
     */
    public void setTime(Date date, String subuh, String duhur, String ashar, String maghrib, String isya) throws ParseException {

        Date dtSubuh = formatJam.parse(subuh + ":00"), dtDuhur = formatJam.parse(duhur + ":00"), dtAshar = formatJam.parse(ashar + ":00"), dtMaghrib = formatJam.parse(maghrib + ":00"), dtIsya = formatJam.parse(isya + ":00"), dtNowJam = null;

        // Equality needs the same second. A tick that lands on a prayer's first second shows
        // "Waktunya" for that prayer, and jangkaWak is not recomputed in this branch.
        if (date.equals(dtSubuh) || date.equals(dtDuhur) || date.equals(dtAshar) || date.equals(dtMaghrib) || date.equals(dtIsya)) {
            descWaktu = "Waktunya";
            if (date.equals(dtSubuh)) {
                dtNowJam = dtSubuh;
                waktu = "Subuh";
            } else if (date.equals(dtDuhur)) {
                dtNowJam = dtDuhur;
                waktu = "Dzuhur";
            } else if (date.equals(dtAshar)) {
                dtNowJam = dtAshar;
                waktu = "Ashar";
            } else if (date.equals(dtMaghrib)) {
                dtNowJam = dtMaghrib;
                waktu = "Maghrib";
            } else if (date.equals(dtIsya)) {
                dtNowJam = dtIsya;
                waktu = "Isya";
            }
        } else if (date.before(dtSubuh)) {
            dtNowJam = dtSubuh;
            waktu = "Subuh";
            // For example, date 11:58:30 with Dzuhur at 12:05 falls past Subuh into this chain at
            // Dzuhur: 12:05:00 − 11:58:30 gives 390000 ms.
            jangkaWak = dtNowJam.getTime() - date.getTime();
            descWaktu = "Menuju Waktu";
        } else if (date.before(dtDuhur)) {
            dtNowJam = dtDuhur;
            waktu = "Dzuhur";
            jangkaWak = dtNowJam.getTime() - date.getTime();
            descWaktu = "Menuju Waktu";
        } else if (date.before(dtAshar)) {
            dtNowJam = dtAshar;
            waktu = "Ashar";
            jangkaWak = dtNowJam.getTime() - date.getTime();
            descWaktu = "Menuju Waktu";
        } else if (date.before(dtMaghrib)) {
            dtNowJam = dtMaghrib;
            waktu = "Maghrib";
            jangkaWak = dtNowJam.getTime() - date.getTime();
            descWaktu = "Menuju Waktu";
        } else if (date.before(dtIsya)) {
            dtNowJam = dtIsya;
            waktu = "Isya";
            jangkaWak = dtNowJam.getTime() - date.getTime();
            descWaktu = "Menuju Waktu";
        } else if (date.after(dtIsya)) {
            waktu = "";
            jangkaWak = 0;
            dtNowJam = null;
        }

        // jangkaWak is always less than a day here, so it fits in an int. Tracing 390000 ms: hours
        // 390000 / 3600000 = 0, minutes 390000 / 60000 = 6, seconds (390000 − 360000) / 1000 = 30.
        int hours = Integer.parseInt(String.valueOf(jangkaWak)) / (1000 * 60 * 60);
        int minutes = Integer.parseInt(String.valueOf(jangkaWak - hours * (1000 * 60 * 60))) / (1000 * 60);
        int seconds = Integer.parseInt(String.valueOf(jangkaWak - ((hours * (1000 * 60 * 60)) + (minutes * (1000 * 60))))) / 1000;

        // Each part gets a leading "0" and then keeps its last two characters. So 6 becomes "06"
        // and 12 becomes "012", which gives "12". The example reads "(-00:06:30)".
        String jm = "0" + hours;
        String mn = "0" + minutes;
        String dt = "0" + seconds;

        String countMin = "(-" + jm.substring(jm.length() - 2) + ":" + mn.substring(mn.length() - 2) + ":" + dt.substring(dt.length() - 2) + ")";


        namaWaktu.setText(waktu);
        // When jangkaWak is 0, the time and countdown text is blank; otherwise the next prayer's
        // time is shown above the countdown.
        jangkaWaktu.setText(jangkaWak != 0 ? new SimpleDateFormat("HH:mm:ss").format(dtNowJam) + "\n" + countMin : "");
    }

    /**
     * Formats today's date with the given hour and minute as "HH:mm", e.g. 4 and 7 give "04:07".
     * Its own local formatter hides the formatJam field.
     */
    public String getPrayerDate(int hour, int minute) {
        SimpleDateFormat formatJam = new SimpleDateFormat("HH:mm");
        Date dtTemp = new Date();
        dtTemp.setHours(hour);
        dtTemp.setMinutes(minute);
        return formatJam.format(dtTemp);
    }

    /**
     * Fetches one doa by id, with the id appended to the detail path, and shows its name. The HTML
     * content is rendered through Html.fromHtml. A non-success reply goes to onFailure, which does
     * nothing, so the previous text stays.
     */
    public void getContentDoa(int id_doa) {
        String URL = APIList.parentLink + APIList.detailDoa + id_doa;
        RetrofitClientScalars.getInstance().getApi()
                .basicGet(URL, sharedPrefManager.getSPToken())
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response.body().toString());
                            JSONObject datas = obj.getJSONObject("data");
                            namaDoaHome.setText(datas.getString("doa_name"));
                            contentDoaHome.setText(Html.fromHtml(datas.getString("content")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    /**
     * Fetches the news list and installs a new horizontal adapter over a freshly created list on
     * each success. A non-success reply triggers a new login and the full reload. A JSON error
     * leaves the current adapter in place.
     */
    private void loadRecyclerviewData() {

        listItemBerita = new ArrayList<>();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (isAdded()) {
                    RetrofitClientScalars.getInstance().getApi()
                            .basicGet(URL_DATA_Berita, sharedPrefManager.getSPToken())
                            .enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    try {
                                        if (response.isSuccessful()) {

                                            JSONObject obj = new JSONObject(response.body().toString());
                                            JSONArray dataArray = obj.getJSONArray("data");

                                            for (int i = 0; i < dataArray.length(); i++) {

                                                // Get data object
                                                JSONObject jsonObject = dataArray.getJSONObject(i);

                                                //Get API Response
                                                String judul = jsonObject.getString("title");
                                                String tanggal = jsonObject.getString("created_at");
                                                String gambar = jsonObject.getString("image");
                                                // The description is not read from the reply; every
                                                // item gets the literal text "desc".
                                                String desc = "desc";
                                                String author = jsonObject.getString("author");
                                                int id_berita = jsonObject.getInt("id");

                                                // Create news item model
                                                modelBerita mBeritaModel = new modelBerita(judul, tanggal, gambar, desc, author, id_berita);
                                                listItemBerita.add(mBeritaModel);
                                            }

                                            //Create news adapter
                                            adapterBerita = new adapterBeritaHome(listItemBerita, getContext(), R.layout.card_list_berita_home);
                                            recyclerViewBerita.setAdapter(adapterBerita);
                                            adapterBerita.notifyDataSetChanged();
                                        } else {
                                            autoLogin("loadData");
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                }
                            });
                }

                return null;
            }
        }.execute();
    }

    /**
     * Fetches every mosque, picks the one closest to loc, and fills the mosque card with its name,
     * address and photo. When the map is ready, it also adds a marker and centers the camera on
     * that mosque at zoom 16. An empty list changes nothing.
     */
    void loadMasjid(final Location loc) {
        //LOAD NEAREST MASJID

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (isAdded()) {
                    String URL = APIList.parentLink + APIList.masjid;

                    final List<modelMasjid> listMasjid = new ArrayList<>();
                    RetrofitClientScalars.getInstance().getApi()
                            .basicGet(URL, sharedPrefManager.getSPToken())
                            .enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                                    JSONObject obj = null;
                                    try {
                                        obj = new JSONObject(response.body().toString());
                                        JSONArray dataArray = obj.getJSONArray("data");
                                        for (int i = 0; i < dataArray.length(); i++) {

                                            JSONObject jsonObject = dataArray.getJSONObject(i);
                                            // Only the part of the longitude field before the
                                            // first comma is parsed. A value without a comma is
                                            // used as it is.
                                            String[] lok = jsonObject.getString("longitude").split(",");

                                            double lat = Double.parseDouble(jsonObject.getString("latitude"));
                                            double longi = Double.parseDouble(lok[0]);

                                            String nama = jsonObject.getString("name");
                                            String alamat = jsonObject.getString("address");
                                            String foto = jsonObject.getString("image");
                                            String desc = jsonObject.getString("description");
                                            String id_masjid = jsonObject.getString("id");

                                            modelMasjid mMasjid = new modelMasjid(nama, alamat, desc, foto, lat, longi, id_masjid);
                                            listMasjid.add(mMasjid);
                                        }

                                        if (listMasjid.size() > 0) {
                                            // One-element arrays act as mutable holders for the
                                            // running minimum and its index.
                                            double minDistance[] = {Double.MAX_VALUE};
                                            int nearestIndex[] = {0};

                                            double latitude = loc.getLatitude();                   // latitude

                                            double longitude = loc.getLongitude();
                                            Location startPoint = new Location("");
                                            Location endPoint = new Location("");
                                            startPoint.setLongitude(longitude);
                                            startPoint.setLatitude(latitude);

                                            double distance;
                                            for (int i = 0; i < listMasjid.size(); i++) {
                                                modelMasjid m = listMasjid.get(i);
                                                endPoint.setLongitude(m.getLongi());
                                                endPoint.setLatitude(m.getLat());
                                                // distanceTo returns meters, and dividing by 1000
                                                // gives kilometers. Because of the <= test, a tie
                                                // goes to the later mosque: distances 2.4, 0.9 and
                                                // 0.9 km pick index 2.
                                                distance = (startPoint.distanceTo(endPoint) / 1000);

                                                if (distance <= minDistance[0]) {
                                                    minDistance[0] = distance;
                                                    nearestIndex[0] = i;
                                                }
                                            }

                                            modelMasjid masjid = listMasjid.get(nearestIndex[0]);

                                            // The map, and the maps SDK with it, comes 2 s after
                                            // the view; a list that arrives before it fills only
                                            // the card.
                                            if (mMap != null) {
                                                // The marker drawable is turned into a bitmap and
                                                // scaled to 100×100 px without filtering before it
                                                // becomes the icon.
                                                Bitmap bitmap = drawableToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.marker_masjid, null));
                                                Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                                                MarkerOptions mp = new MarkerOptions();
                                                mp.position(new LatLng(masjid.getLat(), masjid.getLongi()));
                                                mp.title(masjid.getNama());
                                                mp.snippet(masjid.getAlamat());
                                                mp.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                                                mMap.addMarker(mp);

                                                CameraPosition cam = CameraPosition.builder()
                                                        .target(new LatLng(masjid.getLat(), masjid.getLongi()))
                                                        .zoom(16)
                                                        .build();
                                                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cam));
                                            }

                                            namaMasjid.setText(masjid.getNama());
                                            alamatMasjid.setText(masjid.getAlamat());
                                            // The mosque photo is center-cropped into at most
                                            // 300×300, and scaled only down.
                                            Picasso.get()
                                                    .load(masjid.getFoto())
                                                    .resize(300, 300)
                                                    .onlyScaleDown()
                                                    .centerCrop()
                                                    .into(imgMasjid);

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                }
                            });
                }

                return null;
            }
        }.execute();
    }


    /**
     * Returns the drawable's own bitmap when it already has one. Otherwise it draws the drawable
     * onto a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        // Check if the drawable is already a bitmap drawable:

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Create a bitmap to draw the drawable. The bitmap size
        // will match the drawable intrinsic size (if defined)
        Bitmap bitmap;

        // Drawables with no intrinsic size, such as plain colors, report −1, and a 1×1 bitmap is
        // used instead.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Make sure the bitmap size is at least 1x1.

            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {

            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        // Draw the drawable to the bitmap and return it
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the full canvas, so the drawable fills the bitmap completely.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Stores the map that every mMap check waits for. It then turns on the my-location layer and
     * zoom controls, turns off the map toolbar, and applies the raw map_style style.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        //SHOW MAPS
        MapsInitializer.initialize(context);
        UiSettings mUiSettings = googleMap.getUiSettings();
        mUiSettings.setMapToolbarEnabled(false);
        mMap = googleMap;
        mMap.setMyLocationEnabled(true);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style));
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Sends each button to its screen by view id. The prayer name and countdown both open the
     * prayer schedule. The news link marks the news item in actHome's static bottom bar and asks
     * the host activity to switch tabs, so this branch requires actHome as the host.
     */
    @Override
    public void onClick(View v) {
        //ATUR BUTTON KLIK
        if (v.getId() == R.id.btnJadwal) {
            startActivity(new Intent(getContext(), actJadwalSholat.class));
        } else if (v.getId() == R.id.btnMasjid) {
            startActivity(new Intent(getContext(), actMasjid.class));
        } else if (v.getId() == R.id.btnDoa) {
            startActivity(new Intent(getContext(), actDoa.class));
        } else if (v.getId() == R.id.btnHadist) {
            startActivity(new Intent(getContext(), actHadist.class));
        } else if (v.getId() == R.id.btnArah) {
            startActivity(new Intent(getContext(), actArah.class));
        } else if (v.getId() == R.id.btnFullBerita) {
            actHome.bottomNav.getMenu().findItem(R.id.menu_berita).setChecked(true);
            ((actHome) getActivity()).tofrgBerita();
        } else if (v.getId() == R.id.btnQuran) {
            startActivity(new Intent(getContext(), actQuran.class));
        } else if (v.getId() == R.id.namaWaktu || v.getId() == R.id.jangkaWaktu) {
            startActivity(new Intent(getContext(), actJadwalSholat.class));
        } else if (v.getId() == R.id.layoutNotif) {
            startActivity(new Intent(getContext(), actListNotif.class));
        } else if (v.getId() == R.id.cardLogin) {
            // cardLogin has this listener only for guest sessions, as set in onResume.
            startActivity(new Intent(getActivity(), actLogin.class));
        }
    }


    /**
     * For each location result, after the same 2 s delay as loadLocation, updates the nearest
     * mosque and the prayer times from the latest fix. Unlike loadLocation, it does not check for
     * a saved custom place.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {

            Location mLastLocation = locationResult.getLastLocation();

            new Handler().postDelayed(new Runnable() {
                @SuppressLint("MissingPermission")
                @Override
                public void run() {

                    loadMasjid(mLastLocation);

                    if (mMap != null) {
                        mMap.setMyLocationEnabled(true);
                    }

                    getTime(mLastLocation);

                }
            }, 2000);

        }
    };

    /**
     * Shows the refresh spinner and starts every load again, including the notification count. The
     * spinner is hidden after a fixed 3 s, whether or not the requests have finished.
     */
    @Override
    public void onRefresh() {
        refreshHome.setRefreshing(true);
        loadProfile();
        loadNotif();
        loadRecyclerviewData();
        loadDoa();
        loadKegiatan();
        loadBanner();
        loadLocation();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshHome.setRefreshing(false);
            }
        }, 3000);
    }

    private void onErrorNotif(Throwable e) {
    }
}
