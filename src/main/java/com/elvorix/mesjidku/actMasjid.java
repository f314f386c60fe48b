/*
 * An Android screen that shows mosques as markers on a Google map and as a list in a sliding-up
 * panel, filtered by the text in a search box. onCreate wires the views and starts the MapView,
 * whose onMapReady runs the first getMasjid. getMasjid fetches the whole list from the server with
 * the saved session token, keeps the entries whose name or address contain the search text, and
 * rebuilds the markers, the camera bounds and the list adapter. Each change to the search text
 * repeats that fetch. A separate one-shot network location fix moves the camera to the user. A
 * "success": false reply with status 401 logs in again through function.login and then retries
 * with the same filter. Tapping a marker's info window opens the detail screen.
 */
package com.elvorix.mesjidku;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.adapter.adapterInfoWindowMaps;
import com.elvorix.mesjidku.adapter.adapterMasjid;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.helper.MyBounceInterpolator;
import com.elvorix.mesjidku.model.modelMaps;
import com.elvorix.mesjidku.model.modelMasjid;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.github.clans.fab.FloatingActionMenu;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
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
 * Serves as its own map-ready callback, location listener and search-text listener, so the map,
 * the location fix and the search box all lead back into this activity's fields.
 */
public class actMasjid extends AppCompatActivity implements OnMapReadyCallback, LocationListener, SearchView.OnQueryTextListener {

    /**
     * Null until onMapReady runs; onLocationChanged and onQueryTextChange check for null before
     * using it, and getMasjid draws its markers on it.
     */
    private GoogleMap mMap;
    /**
     * Replaced by a new adapterMasjid after each successful fetch.
     */
    RecyclerView.Adapter adapter;
    RecyclerView recyclerViewMasjid;
    LinearLayout slideUpView;
    FrameLayout containerLoader;
    ImageButton btnBack;
    SlidingUpPanelLayout slidingLayout;
    ProgressBar progressBar;
    FloatingActionMenu btnTambahMasjid;
    SharedPrefManager sharedPrefManager;
    private static final String TAG = "actMasjid";
    Sprite loaderSprite;
    MapView mapMasjid;
    SearchView search;
    /**
     * Receives the same model objects as listMasjid, and is the list handed to the RecyclerView
     * adapter.
     */
    List<modelMasjid> list;
    MyBounceInterpolator interpolatorAnim;
    ArrayList<Marker> oldMarker = new ArrayList<>();
    Animation fromsmall, faded, bounce;
    private LocationManager locationManager;
    /**
     * Minimum time between network location updates, in milliseconds.
     */
    private static final long MIN_TIME = 400;
    /**
     * Minimum movement between network location updates, in metres.
     */
    private static final float MIN_DISTANCE = 1000;

    /**
     * Set in onCreate from the API base link plus the mosque path; every getMasjid call fetches
     * this one address.
     */
    String URL_DATA;
    ArrayList<modelMasjid> listMasjid;

    double myLat, myLong;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views, animations and listeners are set up before the map and location requests start,
        // because their callbacks use these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masjid);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fromsmall = AnimationUtils.loadAnimation(this, R.anim.fromsmall);
        faded = AnimationUtils.loadAnimation(this, R.anim.fade_scale_animation);
        bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // The bounce animation with this interpolator plays each time the panel settles expanded
        // or collapsed.
        interpolatorAnim = new MyBounceInterpolator(0.2, 20);
        bounce.setInterpolator(interpolatorAnim);

        btnTambahMasjid = findViewById(R.id.btnTambahMasjid);
        btnTambahMasjid.setAlpha(1f);
        progressBar = findViewById(R.id.loader);
        loaderSprite = new Circle();
        containerLoader = findViewById(R.id.containerLoader);
        sharedPrefManager = new SharedPrefManager(this);
        progressBar.setIndeterminateDrawable(loaderSprite);
        // The loader stays visible until a fetch ends, either in the JSON handling or in
        // onFailure.
        containerLoader.setVisibility(View.VISIBLE);
        slidingLayout = findViewById(R.id.sliding_layout);
        slideUpView = findViewById(R.id.slideUpView);
        recyclerViewMasjid = findViewById(R.id.recyclerViewMasjid);
        recyclerViewMasjid.setHasFixedSize(true);
        recyclerViewMasjid.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        URL_DATA = APIList.parentLink + APIList.masjid;
        mapMasjid = findViewById(R.id.mapMasjid);
        search = findViewById(R.id.searchHome);
        search.setOnQueryTextListener(this);
        listMasjid = new ArrayList<>();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Captured by the panel listener below, so the expanded button margin uses the screen
        // height measured at creation and not a later one.
        int displayheight = size.y;
        SlidingUpPanelLayout.LayoutParams paramsView = new SlidingUpPanelLayout.LayoutParams();
        // The panel content takes half the screen height; on a 1920 px tall display it is 960 px.
        paramsView.height = displayheight/2;
        slideUpView.setLayoutParams(paramsView);

        // Runs before the map starts, so the settings dialog or permission prompt can appear while
        // the map loads.
        createLocationRequest();

        btnTambahMasjid.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu with animation before the add-mosque screen opens.
                btnTambahMasjid.close(true);
                startActivity(new Intent(actMasjid.this, actTambahMasjid.class));
            }
        });

        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.d(TAG, "onPanelSlide: "+slideOffset);
                Log.d(TAG, "onPanelSlide: "+slideUpView.getHeight());
                // Hides the add button during any drag; onPanelStateChanged makes it visible again
                // only on EXPANDED or COLLAPSED, so other states leave it hidden.
                btnTambahMasjid.setAlpha(0f);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Requires the button's layout params to be RelativeLayout params, or this cast
                // throws ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnTambahMasjid.getLayoutParams();
                if(newState == SlidingUpPanelLayout.PanelState.EXPANDED){
                    // Integer division runs first: a panel height of 68 gives 68/25 = 2, then 20;
                    // a height of 60 also gives 20. Expanded on a 1920 px display, the margin is
                    // 20 + 960 = 980.
                    int topView = (actMasjid.this.slidingLayout.getPanelHeight()/25)*10;
                    layoutParams.bottomMargin = topView+displayheight/2;
                    btnTambahMasjid.setLayoutParams(layoutParams);
                    btnTambahMasjid.setAlpha(1f);
                    btnTambahMasjid.startAnimation(bounce);
                    Log.d(TAG, "onPanelStateChanged: expanded");
                }else if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED){
                    int topView = (actMasjid.this.slidingLayout.getPanelHeight()/25)*10;
                    // Collapsed, the margin is the same offset plus the panel height, for example
                    // 20 + 68 = 88, so the button stays above the collapsed panel.
                    layoutParams.bottomMargin = topView+actMasjid.this.slidingLayout.getPanelHeight();
                    btnTambahMasjid.setLayoutParams(layoutParams);
                    btnTambahMasjid.setAlpha(1f);
                    btnTambahMasjid.startAnimation(bounce);
                    Log.d(TAG, "onPanelStateChanged: collapse");
                }
            }
        });

        if (mapMasjid!= null){
            // Passing null restores no saved map state. onResume is called here so the map
            // renders; getMapAsync then calls onMapReady later.
            mapMasjid.onCreate(null);
            mapMasjid.onResume();
            mapMasjid.getMapAsync(this);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Uses the network provider. The first fix is consumed by onLocationChanged, which then
        // unregisters this listener. Without the location permission (asked for by
        // createLocationRequest) this opening gets no fix.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
        }
    }

    protected void createLocationRequest() {
        // This request is only used to check the device location settings below; no updates are
        // requested with it.
        LocationRequest mLocationRequest = LocationRequest.create();
        // Interval 10 s, fastest 5 s, high accuracy: the settings check asks whether the device
        // can meet this.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Runs only when the device settings already satisfy the request.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            // requestPermissions on Activity needs API 23, hence the lint suppression.
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                     //memeriksa izin secara manual saat runtime
                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(actMasjid.this, Manifest.permission.ACCESS_FINE_LOCATION) && PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(actMasjid.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Request code 2 is used when neither location permission is held. The
                        // storage branch below is reached only when at least one location
                        // permission is already granted.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    } else if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(actMasjid.this, Manifest.permission.READ_EXTERNAL_STORAGE) && PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(actMasjid.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Request code 3 is used when neither storage permission is held. When
                        // both location and storage are granted, nothing happens.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    }

            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only a resolvable failure shows a dialog; any other failure ends the check
                // silently.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Request code 1 is matched in onActivityResult, which re-runs this check
                        // whatever the user chose.
                        resolvable.startResolutionForResult(actMasjid.this,
                                1);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(this);
        // Disables the map toolbar, zoom, compass, my-location button and indoor maps, leaving
        // only the styled map and markers.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.setIndoorEnabled(false);

        // Drops any old entries before the first fetch.
        listMasjid.clear();
        // The map style comes from a raw JSON resource.
        mMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                        this, R.raw.map_style));

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The text typed so far filters the first load; an empty one loads every mosque.
        getMasjid(search.getQuery().toString(),googleMap);
    }
    /**
     * Fetches the full mosque list from the server on every call and filters it on the client by
     * param. The markers are drawn on mMap, while the camera is fitted on map.
     */
    public void getMasjid(String param, GoogleMap map){
        // The marker icon is decoded and scaled to 100×100 px once per call, and all markers of
        // that call share the bitmap.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.marker_masjid);
        Bitmap resizeBitmap = Bitmap.createScaledBitmap(icon, 100, 100, false);
        // Holds only this call's markers, used to fit the camera. The map itself is cleared inside
        // the response.
        List<Marker> markers = new ArrayList<>();

        // Sends the session token from shared preferences with every fetch.
        final Call<String> call = RetrofitClientScalars.getInstance().getApi().basicGet(URL_DATA, sharedPrefManager.getSPToken());
        // doInBackground only enqueues the Retrofit call; parsing, marker and list work all happen
        // in the callback.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> request = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Each getMasjid call enqueues its own call, so fast typing can have several
                // fetches in flight. Each one clears and redraws the map and lists with its own
                // filter.
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A non-2xx reply goes to onFailure as an HttpException. That is not an
                        // IOException, so it only hides the loader, with no toast.
                        if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                        // Both lists and the previous markers are cleared before parsing, so a
                        // failed parse or a "success": false reply leaves them empty; an error
                        // status leaves them as they were.
                        list.clear();
                        listMasjid.clear();
                        mMap.clear();

                        try {
                            // A body without a boolean "success" field throws JSONException, which
                            // is caught below and only hides the loader.
                            JSONObject jo = new JSONObject(response.body().toString());
                            boolean result = jo.getBoolean("success");
                            if (result) {
                                JSONArray dataArray = jo.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject obj = dataArray.getJSONObject(i);
                                    // Case-insensitive substring match on address or name. An
                                    // empty param matches every entry, and "raya" matches a name
                                    // such as "Masjid Raya".
                                    if(obj.getString("address").toLowerCase().contains(param.toLowerCase()) || obj.getString("name").toLowerCase().contains(param.toLowerCase())) {
                                        // Only the text before the first comma in "longitude" is
                                        // parsed; "latitude" is parsed whole. A non-numeric value
                                        // throws NumberFormatException, which leaves the entries
                                        // and markers added so far in place, with no camera move
                                        // or new adapter.
                                        String[] coordinate= obj.getString("longitude").split(",");
                                        double latitude=Double.parseDouble(obj.getString("latitude"));
                                        double longitude=Double.parseDouble(coordinate[0]);
                                        String nama = obj.getString("name");
                                        String alamat = obj.getString("address");
                                        String foto = obj.getString("image");
                                        String desc = obj.getString("description");
                                        String id = obj.getString("id");
                                        // The same model object goes into both lists.
                                        modelMasjid model = new modelMasjid(nama, alamat, desc, foto, latitude, longitude, id);
                                        listMasjid.add(model);
                                        list.add(model);

                                        MarkerOptions markerOptions = new MarkerOptions();
                                        markerOptions.position(new LatLng(latitude, longitude));
                                        markerOptions.title(nama);
                                        markerOptions.snippet(alamat);
                                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap));
                                        // The tag carries the data the info window adapter and the
                                        // info-window click listener read back from the marker.
                                        modelMaps infoWindowData = new modelMaps(nama, alamat, desc, foto, id,latitude,longitude);
                                        adapterInfoWindowMaps customInfoWindow = new adapterInfoWindowMaps(actMasjid.this);
                                        // The info window adapter applies to the whole map;
                                        // setting it for each marker replaces it with an equal new
                                        // one each time.
                                        mMap.setInfoWindowAdapter(customInfoWindow);
                                        Marker marker = mMap.addMarker(markerOptions);
                                        marker.setTag(infoWindowData);
                                        markers.add(marker);

                                    }
                                }
                                // The camera moves only when at least one entry matched; with no
                                // match it stays where it was.
                                if(markers.size()>0){
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    for(Marker marker:markers){
                                        builder.include(marker.getPosition());
                                    }
                                    LatLngBounds bounds = builder.build();
                                    // Zero padding fits the bounds exactly, so the outermost
                                    // markers sit at the map edges. The camera moves on map, while
                                    // markers are drawn on mMap.
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                                    map.animateCamera(cameraUpdate);
                                }
                                // A new adapter is built over list on each successful fetch, even
                                // when nothing matched, which leaves the list view empty.
                                adapter = new adapterMasjid(list, actMasjid.this);
                                recyclerViewMasjid.setAdapter(adapter);
                                containerLoader.setVisibility(View.GONE);
                            } else {
                                // Any other status in an unsuccessful reply just hides the loader.
                                // A missing "status" field throws JSONException and is caught
                                // below.
                                if (jo.getInt("status") == 401) {
                                    autoLogin(param,map);
                                }
                                containerLoader.setVisibility(View.GONE);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            containerLoader.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Only I/O failures, such as no connection or a timeout, show the toast.
                        if (t instanceof IOException) {
                            Toasty.error(actMasjid.this, "Network error, please refresh", Toast.LENGTH_SHORT, true).show();
                        }
                        containerLoader.setVisibility(View.GONE);
                    }
                });
                return null;
            }
        };
        request.execute();

        // Set on every call, each time replacing the listener with an equal one. It assumes each
        // marker's tag is a modelMaps, as set above.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                modelMaps infoWindowData= (modelMaps) marker.getTag();
                Intent intent = new Intent(actMasjid.this, actDetilMasjid.class);
                // Passes the tapped mosque's data to the detail screen under these extra keys, so
                // the detail screen opens without another fetch.
                intent.putExtra("id", infoWindowData.getId());
                intent.putExtra("namaMas", infoWindowData.getNama());
                intent.putExtra("alamatMas", infoWindowData.getAlamat());
                intent.putExtra("descMAs", infoWindowData.getDesc());
                intent.putExtra("fotoMas", infoWindowData.getFoto());
                intent.putExtra("latiMas", infoWindowData.getLat());
                intent.putExtra("longiMas", infoWindowData.getLongi());
                startActivity(intent);
            }
        });
    }

    /**
     * One login per 401 reply, and on success one refetch with the same filter and map. A refetch
     * that gets 401 again starts the same cycle. A failed login ends it, with the loader already
     * hidden.
     */
    private void autoLogin(String param, GoogleMap map) {
        function.login(this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean success) {
                if (success) {
                    getMasjid(param, map);
                }
            }
        });
    }

    /**
     * Draws the drawable at its intrinsic size onto an ARGB_8888 bitmap. A drawable with no
     * intrinsic size reports -1, and createBitmap then throws IllegalArgumentException.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChanged(Location location) {
        // Centres on the fix at zoom level 16.
        CameraUpdate myLoc = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16); //camera
        // If the map is not ready yet, this fix does not move the camera and the blue dot is not
        // enabled.
        if (mMap != null) {
            mMap.setMyLocationEnabled(true);
            mMap.animateCamera(myLoc);
        }
        // Unregisters after the first fix whether or not the map was ready, so the camera follows
        // the user only once per screen creation.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {}

    @Override
    public void onProviderDisabled(String s) {}

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling. Filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change to the text triggers a new server fetch filtered by the current text, once
        // the map is ready; onMapReady loads with the text typed before then.
        if (mMap != null) {
            getMasjid(newText, mMap);
        }
        // Returning true marks the change as handled, including when the map is not ready and
        // nothing is fetched.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the location-settings dialog. On OK the repeated check succeeds and
        // moves on to the permission prompts. On cancel it fails again, and the dialog is shown
        // again. Other result codes do nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                createLocationRequest();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                createLocationRequest();
            }
        }
    }
}
