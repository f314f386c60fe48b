/*
 * Shows today's prayer schedule (fajr to isha, plus imsak and sunrise) for either the device
 * position or a user-picked place, and lets each time's bell flag be toggled in shared
 * preferences. onStart connects a GoogleApiClient. onConnected then chooses coordinates in a fixed
 * order: the stored custom place, then the last fused location, then the SimpleLocation fix read
 * in onResume. It reverse-geocodes them for an area name, hands both to loadData, and starts fused
 * updates that feed onLocationChanged. loadData computes the times through AdhanHelper and keeps
 * them as HH:mm strings in the wak fields, which the bell handlers and a self-restarting
 * CountDownTimer read. Places are picked in frgChangeLocationJadwal inside the sliding panel, and
 * loadDataAfterChangeLocation loads a picked place and saves it so later fused updates and
 * reconnections use it instead of the device position.
 */
package com.elvorix.mesjidku;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvorix.mesjidku.adhan.AdhanHelper;
import com.elvorix.mesjidku.adhan.PrayerTimes;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import es.dmoral.toasty.Toasty;

import im.delight.android.location.SimpleLocation;

import io.realm.Realm;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the GoogleApiClient callbacks to learn when the fused location API can be queried,
 * and a LocationListener whose onLocationChanged is also handed to the fused API as a method
 * reference.
 */
public class actJadwalSholat extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    ImageButton btnBack;
    public SlidingUpPanelLayout slideup;

    ImageButton btnChangeLocation;

    ProgressBar progressBar;
    /**
     * Request code given to the Play services error dialog; onActivityResult reacts only to code
     * 1, so this result is not handled here.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    Sprite loaderSprite;
    public FrameLayout containerLoader;

    SharedPrefManager sharedPrefManager;

    TextView mSubuh;
    TextView mZuhur;
    TextView mAshar;
    TextView mMaghrib;
    TextView mIsya;

    TextView txtWaktuImsak;
    TextView txtWaktuSyuruq;

    ImageView belSubuh;
    ImageView belDzuhur;
    ImageView belAshar;
    ImageView belMaghrib;
    ImageView belIsya;
    ImageView belImsak;
    ImageView belSyuruq;

    TextView mTempat;
    TextView mTanggal;
    TextView mDesc;
    TextView mJangka;
    TextView mWaktu;

    Handler handler;

    // location request to get user's lat and long
    private LocationRequest locationRequest;
    private static final String TAG = actJadwalSholat.class.getSimpleName();
    private Location location;
    /**
     * Last position read from SimpleLocation in onResume; onConnected falls back to it when the
     * fused API has no last location.
     */
    private double lat, lng;
    private GoogleApiClient googleApiClient;
    /**
     * Both are 5000 ms. startLocationUpdates uses them as interval and fastest interval, while
     * createLocationRequest uses UPDATE_INTERVAL as its fastest interval beside a 10 s interval.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private static final long FASTEST_INTERVAL = 5000;

    private SimpleLocation simpleLocation;
    /**
     * The single refresh timer: loadData cancels and replaces it on each load, and onDestroy
     * cancels it.
     */
    CountDownTimer timer;

    String URL_DATA;
    String descWaktu = "";
    String waktu = "";
    /**
     * Used in onTick to cut the current time to hours and minutes; parsing its own output yields a
     * Date on the epoch day, so 14:07:33 becomes 14:07 with the date part dropped.
     */
    SimpleDateFormat formatJam = new SimpleDateFormat("HH:mm");
    Date subuh, zuhur, ashr, maghrib, isya;
    Date jamSkrng;
    long jangkaWaktu = 0;

    /**
     * Numbers 0 to 4 for the five prayers in daily order, subuh first.
     */
    int idSubuh = 0;
    int idZuhur = 1;
    int idAshar = 2;
    int idMaghrib = 3;
    int idIsya = 4;

    /**
     * Coordinates of the latest load or fix, written by loadData, onLocationChanged and
     * onConnected.
     */
    LatLng currentLatLng;

    /**
     * HH:mm strings set by loadData from the computed schedule; the timer copies them into the
     * views and each bell handler checks its own string before arming.
     */
    String wakSubuh;
    String wakAzhar;
    String wakZuhur;
    String wakMaghrib;
    String wakIsya;
    String wakImsak;
    String wakSyuruq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jadwal_sholat);
        subuh = new Date();
        zuhur = new Date();
        ashr = new Date();
        maghrib = new Date();
        isya = new Date();
        // SimpleLocation supplies both the GPS-enabled check and the fallback fix used in
        // onResume.
        simpleLocation = new SimpleLocation(this);

        // Built here but connected only in onStart; its onConnected callback starts the first
        // schedule load.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        btnBack = findViewById(R.id.btnBack);
        slideup = findViewById(R.id.sliding_layout);
        btnChangeLocation = findViewById(R.id.btnChangeLocation);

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
        // The loader stays visible and touch stays disabled until loadData hides it and calls
        // function.enableTouch, which it does on both its success and its error path.
        containerLoader.setVisibility(View.VISIBLE);
        function.disableTouch(this);

        sharedPrefManager = new SharedPrefManager(this);
        belSubuh = findViewById(R.id.belSubuh);
        belDzuhur = findViewById(R.id.belDzuhur);
        belAshar = findViewById(R.id.belAshar);
        belMaghrib = findViewById(R.id.belMaghrib);
        belIsya = findViewById(R.id.belIsya);
        belImsak = findViewById(R.id.belImsak);
        belSyuruq = findViewById(R.id.belSyuruq);

        String[] namaBulan = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
                "Agustus", "September", "Oktober", "November", "Desember"};

        GregorianCalendar gc = new GregorianCalendar();

        // Calendar.MONTH is zero-based, so 0 picks Januari and 11 Desember; the header shows day,
        // month name and year from the device clock.
        String bulan = namaBulan[gc.get(Calendar.MONTH)];
        int tanggal = gc.get(Calendar.DATE);
        int tahun = gc.get(Calendar.YEAR);

        // Realm.init must run before any Realm instance is obtained.
        Realm.init(this);

        mSubuh = findViewById(R.id.txtSubuh);
        mZuhur = findViewById(R.id.txtZuhur);
        mAshar = findViewById(R.id.txtAzhar);
        mMaghrib = findViewById(R.id.txtMaghrib);
        mIsya = findViewById(R.id.txtIsya);

        txtWaktuImsak = findViewById(R.id.txtWaktuImsak);
        txtWaktuSyuruq = findViewById(R.id.txtWaktuSyuruq);

        mTempat = findViewById(R.id.tempatJadwal);
        mTanggal = findViewById(R.id.tanggalJadwal);
        mTanggal.setText(tanggal + " " + bulan + " " + tahun);

        // Both calls dereference the bell views, so they come after those views are looked up
        // above.
        notifClick();
        setSRCnotif();
    }

    /**
     * method to create location request
     */
    protected void createLocationRequest() {
        // Checks whether the device location settings satisfy a high-accuracy request (10 s
        // interval, 5 s fastest); the request itself is only used for this check and is not
        // registered for updates.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(10000); // 10 seconds
        mLocationRequest.setFastestInterval(UPDATE_INTERVAL); // 5 seconds
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build());

        result.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Each pair is requested only when both permissions of the pair are missing,
                // because of the &&; holding either one of the two skips that request.
                if (ContextCompat.checkSelfPermission(actJadwalSholat.this, Manifest.permission
                        .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(actJadwalSholat.this, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Location permissions use request code 2 and storage permissions code 3;
                    // storage is only asked once location is not both missing.
                    requestPermissions(new String[]{Manifest.permission
                                    .ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                } else if (ContextCompat.checkSelfPermission(actJadwalSholat.this, Manifest.permission
                        .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(actJadwalSholat.this, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission
                                    .READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                } else {
                    // With the permissions in place the bell listeners are bound again and the
                    // stored on states are reapplied to the icons.
                    notifClick();
                    setSRCnotif();
                }

            }
        });

        result.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only a resolvable failure is acted on: it opens the system dialog to turn
                // location on with request code 1, which onActivityResult answers by running this
                // check again. Other failures, and a failed launch of the dialog, are dropped
                // silently.
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                        resolvableApiException.startResolutionForResult(actJadwalSholat.this, 1);
                    } catch (IntentSender.SendIntentException sendIntentException) {
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Connecting leads to onConnected and the first load. onPause disconnects, so each return
        // to the screen runs onConnected again and reloads the schedule.
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With GPS off the user is sent to the location settings and this screen is finished.
        if (!simpleLocation.hasLocationEnabled()) {
            Toast.makeText(actJadwalSholat.this, "Turn on your GPS", Toast.LENGTH_SHORT).show();
            SimpleLocation.openSettings(actJadwalSholat.this);
            finish();
        }


        // lat and lng are read right after updates begin and may still be 0; onConnected counts a
        // zero in either coordinate as no fix.
        simpleLocation.beginUpdates();

        lat = simpleLocation.getLatitude();
        lng = simpleLocation.getLongitude();

        Log.e("Location ", "Lat : " + lat + "\nLong : " + lng);

        // A false result here only adds a toast; checkPlayServices itself has already shown a
        // dialog or finished the screen.
        if (!checkPlayServices()) {
            Toast.makeText(actJadwalSholat.this, "You need to install Google Play Services to use the App properly", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops both location sources while paused, and disconnects the client only if it is
        // connected.
        simpleLocation.endUpdates();
        if ((googleApiClient != null) && (googleApiClient.isConnected())) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this::onLocationChanged);
            googleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh timer restarts itself, so it is stopped with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
     * system dialog and returns false; any other error finishes the activity and also returns
     * false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                Dialog errorDialog = googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                if (errorDialog != null) {
                    errorDialog.show();
                }
            } else {
                finish();
            }

            return false;
        }
        return true;
    }

    /**
     * Only switches icons on: a bell whose stored flag is false keeps whatever image it already
     * has. Each flag is read through a new SharedPrefManager.
     */
    private void setSRCnotif() {
        if (new SharedPrefManager(this).getSPIsSubuh()) {
            belSubuh.setImageResource(R.drawable.ic_bell_on);
        }
        if (new SharedPrefManager(this).getSPIsZuhur()) {
            belDzuhur.setImageResource(R.drawable.ic_bell_on);
        }
        if (new SharedPrefManager(this).getSPIsAshar()) {
            belAshar.setImageResource(R.drawable.ic_bell_on);
        }

        if (new SharedPrefManager(this).getSPIsMaghrib()) {
            belMaghrib.setImageResource(R.drawable.ic_bell_on);
        }

        if (new SharedPrefManager(this).getSPIsIsya()) {
            belIsya.setImageResource(R.drawable.ic_bell_on);
        }

        if (new SharedPrefManager(this).getSpIsImsak()) {
            belImsak.setImageResource(R.drawable.ic_bell_on);
        }

        if (new SharedPrefManager(this).getSPIsSyuruq()) {
            belSyuruq.setImageResource(R.drawable.ic_bell_on);
        }
    }

    /**
     * Binds a toggle to each of the seven bells. A tap reads the current flag and, if on, shows
     * the off icon and stores false; otherwise it arms the bell only when the matching time is
     * available.
     */
    private void notifClick() {
        belSubuh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read through a fresh SharedPrefManager but written through the field
                // instance, under the lowercase keys used in these handlers (subuh, zuhur, ashar,
                // maghrib, isya, imsak, syuruq).
                if (new SharedPrefManager(actJadwalSholat.this).getSPIsSubuh()) {
                    belSubuh.setImageResource(R.drawable.ic_bell_off);
                    sharedPrefManager.saveSPBoolean("subuh", false);
                } else {
                    // A time of "-" keeps the bell off and shows an error toast instead; turning a
                    // bell off never looks at the time.
                    if (!wakSubuh.equals("-")) {
                        belSubuh.setImageResource(R.drawable.ic_bell_on);
                        sharedPrefManager.saveSPBoolean("subuh", true);
                    } else {
                        Toasty.error(actJadwalSholat.this, "Maaf, data waktu untuk sholat subuh di tempat ini tidak tersedia", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });

        belDzuhur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new SharedPrefManager(actJadwalSholat.this).getSPIsZuhur()) {
                    belDzuhur.setImageResource(R.drawable.ic_bell_off);
                    sharedPrefManager.saveSPBoolean("zuhur", false);
                } else {
                    if (!wakZuhur.equals("-")) {
                        belDzuhur.setImageResource(R.drawable.ic_bell_on);
                        sharedPrefManager.saveSPBoolean("zuhur", true);
                    } else {
                        Toasty.error(actJadwalSholat.this, "Maaf, data waktu untuk sholat Zuhur di tempat ini tidak tersedia", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });

        belAshar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new SharedPrefManager(actJadwalSholat.this).getSPIsAshar()) {
                    belAshar.setImageResource(R.drawable.ic_bell_off);
                    sharedPrefManager.saveSPBoolean("ashar", false);
                } else {
                    if (!wakAzhar.equals("-")) {
                        belAshar.setImageResource(R.drawable.ic_bell_on);
                        sharedPrefManager.saveSPBoolean("ashar", true);
                    } else {
                        Toasty.error(actJadwalSholat.this, "Maaf, data waktu untuk sholat Azhar di tempat ini tidak tersedia", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });

        belMaghrib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new SharedPrefManager(actJadwalSholat.this).getSPIsMaghrib()) {
                    belMaghrib.setImageResource(R.drawable.ic_bell_off);
                    sharedPrefManager.saveSPBoolean("maghrib", false);
                } else {
                    if (!wakMaghrib.equals("-")) {
                        belMaghrib.setImageResource(R.drawable.ic_bell_on);
                        sharedPrefManager.saveSPBoolean("maghrib", true);
                    } else {
                        Toasty.error(actJadwalSholat.this, "Maaf, data waktu untuk sholat maghrib di tempat ini tidak tersedia", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });

        belIsya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new SharedPrefManager(actJadwalSholat.this).getSPIsIsya()) {
                    belIsya.setImageResource(R.drawable.ic_bell_off);
                    sharedPrefManager.saveSPBoolean("isya", false);
                } else {
                    if (!wakIsya.equals("-")) {
                        belIsya.setImageResource(R.drawable.ic_bell_on);
                        sharedPrefManager.saveSPBoolean("isya", true);
                    } else {
                        Toasty.error(actJadwalSholat.this, "Maaf, data waktu untuk sholat isya di tempat ini tidak tersedia", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });

        belImsak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new SharedPrefManager(actJadwalSholat.this).getSpIsImsak()) {
                    belImsak.setImageResource(R.drawable.ic_bell_off);
                    sharedPrefManager.saveSPBoolean("imsak", false);
                } else {
                    if (!wakImsak.equals("-")) {
                        belImsak.setImageResource(R.drawable.ic_bell_on);
                        sharedPrefManager.saveSPBoolean("imsak", true);
                    } else {
                        Toasty.error(actJadwalSholat.this, "Maaf, data waktu untuk imsak di tempat ini tidak tersedia", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });

        belSyuruq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new SharedPrefManager(actJadwalSholat.this).getSPIsSyuruq()) {
                    belSyuruq.setImageResource(R.drawable.ic_bell_off);
                    sharedPrefManager.saveSPBoolean("syuruq", false);
                } else {
                    if (!wakSyuruq.equals("-")) {
                        belSyuruq.setImageResource(R.drawable.ic_bell_on);
                        sharedPrefManager.saveSPBoolean("syuruq", true);
                    } else {
                        Toasty.error(actJadwalSholat.this, "Maaf, data waktu untuk syuruq di tempat ini tidak tersedia", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });
    }

    /**
     * Copies the five prayer strings it is given into their views, and takes imsak and syuruq from
     * the fields; the timer calls it once per second.
     */
    public void setTime(Date jam, String waktuSubuh, String waktuZuhur, String waktuAshar, String waktuMaghrib, String waktuIsya) throws ParseException {

        mSubuh.setText(waktuSubuh);
        mZuhur.setText(waktuZuhur);
        mAshar.setText(waktuAshar);
        mMaghrib.setText(waktuMaghrib);
        mIsya.setText(waktuIsya);

        txtWaktuImsak.setText(wakImsak);
        txtWaktuSyuruq.setText(wakSyuruq);
    }

    /**
     * Each call replaces whatever fragment sits in containerFragmentPlacePicker and pushes the
     * change onto the back stack, so opening the picker twice adds two entries.
     */
    private void loadFragment(Fragment fragment) {
        // load fragment

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.containerFragmentPlacePicker, fragment);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();

    }

    /**
     * Collapses the picker panel and loads the chosen place with savePlace true; this is the only
     * caller shown here that persists a place.
     */
    public void loadDataAfterChangeLocation(LatLng latLng, String admArea) {
        slideup.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        loadData(latLng, admArea, true);
    }

    /**
     * Runs on every location change. It rebinds both change-location listeners to the latest
     * coordinates and starts a new timer each time in place of the last one.
     */
    public void loadData(LatLng latLng, String admArea, boolean savePlace) {
        // Both listeners capture this call's latLng, so the picker always opens at the coordinates
        // of the most recent load, including null when that load had none.
        btnChangeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new frgChangeLocationJadwal(latLng));
                slideup.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        mTempat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new frgChangeLocationJadwal(latLng));
                slideup.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        // A null latLng skips all computing, keeps the previous times and timer, and only reports
        // the error and removes the loader.
        if (latLng != null) {
            PrayerTimes times = AdhanHelper.getPrayerTimes(latLng.latitude, latLng.longitude);

            // Sets the custom-place flag (key "false") and stores the coordinates as strings.
            // onConnected later reads coordinates back with Double.parseDouble, which throws on
            // text that does not parse.
            if (savePlace) {
                // Once this flag is true, onLocationChanged ignores device fixes and onConnected
                // loads the stored coordinates.
                sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_isCustomPlace, true);
                sharedPrefManager.saveSPString("latitude", String.valueOf(latLng.latitude));
                sharedPrefManager.saveSPString("longitude", String.valueOf(latLng.longitude));
            }

            // Recorded before geocoding so it holds the new place even if the lookup fails.
            currentLatLng = latLng;

            // get address name from lat long
            Geocoder geocoder;
            List<Address> addresses = null;
            geocoder = new Geocoder(this, Locale.getDefault());

            try {
                // Asks for at most one address; an IOException leaves addresses null, which the
                // fallback below handles.
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With no address (geocoder failed or found none) the place shows as admArea alone.
            if (addresses == null || addresses.isEmpty()) {
                addresses = Collections.singletonList(new Address(Locale.getDefault()));
            }

            // Any of these three may be null, and all are null for the empty fallback Address.
            String city = addresses.get(0).getLocality();
            String state = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();

            // A null admArea falls back to the locality. Callers with no area pass "-", giving
            // e.g. "-, Indonesia", or "-" when the country is unknown too.
            mTempat.setText((admArea == null ? city : admArea) + (country == null ? "" : ", " + country));
            Log.d(TAG, "loadData: " + state + " " + country);
            Log.d(TAG, "loadData: " + latLng.latitude + " " + latLng.longitude);

            // Formatted in the default locale and time zone, so the strings show device-local
            // clock times, e.g. a fajr instant becomes "04:35".
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            wakSubuh = sdf.format(times.fajr);
            wakZuhur = sdf.format(times.dhuhr);
            wakAzhar = sdf.format(times.asr);
            wakMaghrib = sdf.format(times.maghrib);
            wakIsya = sdf.format(times.isha);
            wakSyuruq = sdf.format(times.sunrise);

            // imsak is 10 minutes before fajr
            Calendar cal = Calendar.getInstance();
            // Worked example: fajr at 04:35 gives imsak 04:25; fajr at 00:05 moves back across
            // midnight and formats as "23:55".
            cal.setTime(times.fajr);
            cal.add(Calendar.MINUTE, -10);

            wakImsak = sdf.format(cal.getTime());

            // The previous load's timer is cancelled, so only one refreshes the views.
            if (timer != null) {
                timer.cancel();
            }
            // Counts 10 s in 1 s ticks. Because onFinish restarts it, it loops every 10 s and
            // refreshes the views about once per second until it is cancelled.
            timer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        Date now = new Date();
                        String curTime = formatJam.format(now);
                        // formatJam drops the seconds and date, so jamSkrng holds only today's
                        // hour and minute.
                        jamSkrng = formatJam.parse(curTime);
                        setTime(jamSkrng, wakSubuh, wakZuhur, wakAzhar, wakMaghrib, wakIsya);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.d(TAG, "onTick: " + e.toString());
                    }
                }

                @Override
                public void onFinish() {
                    // start() reuses the same timer object, so cancelling the field also stops the
                    // loop.
                    timer.start();
                }
            }.start();

            // Hides the loader shown in onCreate and re-enables touch; later loads run this again
            // without harm.
            containerLoader.setVisibility(View.GONE);
            function.enableTouch(this);
        } else {
            Toasty.error(this, "Jadwal untuk lokasi tidak tersedia", Toast.LENGTH_SHORT, true).show();
            function.enableTouch(this);
            containerLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a Date for now with the given hour and minute and formats it as HH:mm. Date.setHours
     * and setMinutes are lenient, so getPrayerDate(4, 5) gives "04:05", while minute 75 carries
     * into the next hour and hour 25 wraps to 01.
     */
    public String getPrayerDate(int hour, int minute) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        final Date dateObj = new Date();
        dateObj.setHours(hour);
        dateObj.setMinutes(minute);
        return sdf.format(dateObj);

    }

    /**
     * Returns a UTC offset in hours from a "Z" formatted string.
     */
    public double getGMT(LatLng latLng) {
        // Kept as the country code whenever no geocoded address or country code is found.
        String currentCountryCode = "31030";
        Address address = function.getAddressFromLatLng(latLng, this);

        if (address != null && address.getCountryCode() != null) {
            currentCountryCode = address.getCountryCode();
        }
        String language = "in_ID";
        // Takes the language of the first available locale whose country matches the code; with no
        // match the language stays "in_ID".
        for (Locale locale : Locale.getAvailableLocales()) {
            if (currentCountryCode.equalsIgnoreCase(locale.getCountry())) {
                language = locale.getLanguage();
                break;
            }
        }
        Locale currentLocale = new Locale(language, currentCountryCode);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), currentLocale);

        // This formatter has no zone set, so it uses the JVM default zone: the printed offset
        // comes from the device zone, and the GMT calendar only supplies the instant.
        SimpleDateFormat sdf = new SimpleDateFormat("Z");

        String localTime = sdf.format(calendar.getTime());
        // "+0700" gives 7.0, "+0530" 5.5 and "-0330" -3.5.
        return function.zoneOffsetHours(localTime);
    }

    /**
     * An expanded place picker is collapsed first; otherwise the screen finishes without calling
     * super.
     */
    @Override
    public void onBackPressed() {
        if (slideup.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slideup.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            finish();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Called for every fused update, at most every 5 s. Each call geocodes again and reloads the
     * whole schedule, unless a custom place was picked meanwhile. An IOException from the geocoder
     * skips the reload.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Once a custom place is saved, device fixes no longer change the shown schedule.
        if (sharedPrefManager.getSPIsCustomPlace()) {
            return;
        }
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            currentLatLng = latLng;

            Log.d(TAG, "latitude: " + latLng.latitude + " longitude: " + latLng.longitude);

            Geocoder geocoder;
            List<Address> addresses = null;
            geocoder = new Geocoder(this, Locale.getDefault());

            try {
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // The first address's admin area becomes the place name, or "-" when the geocoder
                // finds nothing.
                if (addresses.size() > 0) {
                    loadData(latLng, addresses.get(0).getAdminArea(), false);
                } else {
                    loadData(latLng, "-", false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Gagal load lokasi", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Picks the coordinates for the first load. A saved custom place wins; otherwise it uses the
     * fused last location, then the SimpleLocation fix, and finishes the screen when neither
     * exists. Location updates are started only on the non-custom path.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Once connected with google api, get the location
        location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (sharedPrefManager.getSPIsCustomPlace()) {
            // Parses the stored latitude and longitude strings written by loadData when savePlace
            // is true.
            LatLng custCoord = new LatLng(Double.parseDouble(sharedPrefManager.getSPLati()), Double.parseDouble(sharedPrefManager.getSPLongi()));

            Address address = function.getAddressFromLatLng(custCoord, this);
            // A null address or admin area makes the place name "-".
            loadData(custCoord, address != null && address.getAdminArea() != null ? address.getAdminArea() : "-", false);
        } else {
            if (location == null) {
                // The && means a fix with either coordinate exactly 0 is treated as no fix at all.
                if (lat != 0 && lng != 0) {
                    LatLng latLng = new LatLng(lat, lng);

                    Log.d(TAG, "latitude: " + lat + " longitude: " + lng);

                    Geocoder geocoder;
                    List<Address> addresses = null;
                    geocoder = new Geocoder(this, Locale.getDefault());

                    try {
                        addresses = geocoder.getFromLocation(lat, lng, 1);
                        currentLatLng = latLng;
                        if (addresses.size() > 0) {
                            loadData(latLng, addresses.get(0).getAdminArea(), false);
                        } else {
                            loadData(latLng, "-", false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Unlike onLocationChanged, a geocoder failure here still loads the
                        // schedule, with "-" as the area name.
                        loadData(latLng, "-", false);
                    }
                } else {
                    Toast.makeText(this, "Lokasi tidak ditemukan", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } else {
                // Convert the location to coordinates
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                Log.d(TAG, "latitude: " + latLng.latitude + " longitude: " + latLng.longitude);

                Geocoder geocoder;
                List<Address> addresses = null;
                geocoder = new Geocoder(this, Locale.getDefault());

                try {
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                    currentLatLng = latLng;
                    if (addresses.size() > 0) {
                        loadData(latLng, addresses.get(0).getAdminArea(), false);
                    } else {
                        loadData(latLng, "-", false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    loadData(latLng, "-", false);
                }
            }

            // Reached only when no custom place is saved and a first load has been attempted; the
            // finish path above returns before this.
            startLocationUpdates();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the location-settings resolution started in createLocationRequest. Both OK and
        // CANCELED run the settings check again; any other result code is ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                createLocationRequest();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                createLocationRequest();
            }
        }
    }

    /**
     * Registers for high-accuracy fused updates every 5 s. It is called only from onConnected, so
     * the client is connected at that point.
     */
    private void startLocationUpdates() {

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this::onLocationChanged);

    }

    private void setJadwalSholat(int a, int b, int c, boolean d) {
    }

    public void setAlarm(int idAlarm, String a, int b, int c) {
    }

    public void cancelAlarm(int idAlarm, String a) {
    }
}
