/*
 * Hosts the app's main screen: a bottom navigation bar switching among five tab fragments that
 * share one container. Tabs are switched by hiding the current one and showing the target, never
 * by replacing them. Startup runs createLocationRequest, which keeps the bar hidden and the
 * container empty until location settings and the needed permissions are in place. The permission
 * and settings-dialog callbacks re-enter that chain. Public methods let other code relabel the
 * menu and the tab views after a language change, reload the home location or jump to the news
 * tab. These methods assume the fragments' views already exist.
 */
package com.elvorix.mesjidku;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.helper.AppLocale;
import com.elvorix.mesjidku.service.ForegroundService;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import es.dmoral.toasty.Toasty;

public class actHome extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener{

    /**
     * Static so other classes can reach the bar; it is reassigned on every onCreate.
     */
    public static BottomNavigationView bottomNav;
    /**
     * The tab currently showing; every switch hides this one first, so it must stay in step with
     * what is actually visible.
     */
    Fragment active;
    frgHome home;
    frgForum forum;
    frgKegiatan kegiatan;
    frgBerita berita;
    frgSetting setting;
    FragmentManager fm;
    /**
     * Set by the first back press and cleared by the handler 3 seconds later; a second press while
     * it is set closes the app.
     */
    private boolean exit=false;
    Handler handler = new Handler();
    SharedPrefManager sharedPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        sharedPrefManager = new SharedPrefManager(actHome.this);

        // The settings task's listeners run on the main thread after onCreate returns, so home, fm
        // and the other fields assigned below are ready when they fire.
        createLocationRequest();

        bottomNav = findViewById(R.id.bottomNav);
        // Stays hidden until the chain adds the fragments, so no tab can be picked before they
        // exist.
        bottomNav.setVisibility(View.GONE);
        bottomNav.setOnNavigationItemSelectedListener(this);

        // The tags used below must match the ones given to add() in createLocationRequest: "1"
        // home, "2" news, "3" activities, "4" forum, "5" settings.
        fm = getSupportFragmentManager();
        // After a recreation (a rotation) the fragment manager has restored the tabs under their
        // tags, so those are kept and not added again.
        home = fm.findFragmentByTag("1") != null ? (frgHome) fm.findFragmentByTag("1") : new frgHome();
        forum = fm.findFragmentByTag("4") != null ? (frgForum) fm.findFragmentByTag("4") : new frgForum();
        kegiatan = fm.findFragmentByTag("3") != null ? (frgKegiatan) fm.findFragmentByTag("3") : new frgKegiatan();
        berita = fm.findFragmentByTag("2") != null ? (frgBerita) fm.findFragmentByTag("2") : new frgBerita();
        setting = fm.findFragmentByTag("5") != null ? (frgSetting) fm.findFragmentByTag("5") : new frgSetting();

        // Must name the one fragment added without hide(), because every switch hides "active"
        // before showing the target; a restored tab that is not hidden is the one showing.
        active = home;
        for (Fragment f : fm.getFragments()) {
            if (f.getId() == R.id.fragmentContainer && !f.isHidden()) active = f;
        }
    }

    public void refreshMenu(String code){
        //change language
        AppLocale lo = new AppLocale(this);
        // Titles come from a context built for the stored language rather than from the activity
        // itself, so they change without recreating the activity.
        Context context = lo.updateResource(sharedPrefManager.getSpBahasa());
        Resources resources = context.getResources();

        Menu menu = bottomNav.getMenu();
        // Assumes exactly this order of five items in the menu resource; a reordered menu would
        // get the wrong titles.
        MenuItem home = menu.getItem(0);
        home.setTitle(resources.getString(R.string.home));

        MenuItem forum = menu.getItem(1);
        forum.setTitle(resources.getString(R.string.forum));

        MenuItem kegiatan = menu.getItem(2);
        kegiatan.setTitle(resources.getString(R.string.kegiatan));

        MenuItem berita = menu.getItem(3);
        berita.setTitle(resources.getString(R.string.berita));

        MenuItem setting = menu.getItem(4);
        setting.setTitle(resources.getString(R.string.pengaturan));
    }

    @Override
    public void onBackPressed() {
        if (exit){
            // Finishes this activity together with the activities below it in the task.
            finishAffinity();
        }
        else{
            Toasty.custom(this, "Tekan Sekali Lagi Untuk Keluar",
                    R.drawable.ic_info_outline_white_24dp,
                    R.color.nav_active,1500,true,true).show();
            exit=true;
            // Each press that shows the toast posts a new 3000 ms reset; earlier ones are not
            // removed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit=false;
                }
            },3*1000);
        }
    }

    /**
     * Runs as a chain: location settings, then location permission, then storage permission, then
     * the service starts and the fragments are added. Every permission or resolution result calls
     * this again, so the chain repeats from the top until all steps pass or a permission is denied
     * for good.
     */
    protected void createLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        // The settings check asks whether the device's location settings can serve updates every
        // 10 s, 5 s at the fastest, at high accuracy.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Asks only when neither fine nor coarse location is granted; coarse alone lets
                // the chain go on.
                if (ContextCompat.checkSelfPermission(actHome.this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(actHome.this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    // Request code 2 is what onRequestPermissionsResult matches to re-run the
                    // chain.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                } else if (ContextCompat.checkSelfPermission(actHome.this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(actHome.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                } else {
                    startService(new Intent(actHome.this, ForegroundService.class));
                    bottomNav.setVisibility(View.VISIBLE);
                    // The chain can run again, for example after the activity is recreated with
                    // restored tabs; without this guard the same fragments would be added twice.
                    if (home.isAdded()) {
                        return;
                    }
                    // Only home is added without hide(), which matches active = home set in
                    // onCreate.
                    fm.beginTransaction().add(R.id.fragmentContainer, home, "1").commit();
                    fm.beginTransaction().add(R.id.fragmentContainer, setting, "5").hide(setting).commit();
                    fm.beginTransaction().add(R.id.fragmentContainer, forum, "4").hide(forum).commit();
                    fm.beginTransaction().add(R.id.fragmentContainer, kegiatan, "3").hide(kegiatan).commit();
                    fm.beginTransaction().add(R.id.fragmentContainer, berita, "2").hide(berita).commit();
                }
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A resolvable failure opens the system dialog for turning location on; its result
                // returns with request code 1. Any other failure ends the chain and the bar stays
                // hidden.
                if (e instanceof ResolvableApiException){
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    try {
                        resolvable.startResolutionForResult(actHome.this,1);
                    } catch (IntentSender.SendIntentException sendEx) {

                    }
                }
            }
        });
    }

    public void loadSemuaBahasa(){
        // Relabels the home, forum, activities and news tabs; the settings tab is not included.
        // Each call reads fragment views directly, so it needs them created.
        loadBahasaHome();
        loadBahasaForum();
        loadBahasaKegiatan();
        loadBahasaBerita();
    }

    public void refreshLocHome(){
        home.loadLocation();
    }

    public void loadBahasaHome(){
        home.txtMasjid.setText(function.getString(this,R.string.masjid));
        home.txtJadwal.setText(function.getString(this,R.string.jadwal));
        home.txtKiblat.setText(function.getString(this,R.string.arah_kiblat));
        home.txtHadist.setText(function.getString(this,R.string.hadist));
        home.txtDoa.setText(function.getString(this,R.string.doa));
        home.txtQuran.setText(function.getString(this,R.string.quran));
        home.txtBeritaTerbaru.setText(function.getString(this,R.string.berita_terkini));
        home.txtMasjidTerdekat.setText(function.getString(this,R.string.masjid_terdekat));
        home.txtKegiatanAkanDatang.setText(function.getString(this,R.string.kegiatan_akan_datang));
        home.btnFullBerita.setText(function.getString(this, R.string.lihat_semua_berita));
    }

    public void loadBahasaForum(){
        forum.toolbar.setTitle(function.getString(this, R.string.forum));
    }

    public void loadBahasaKegiatan(){
        kegiatan.toolbar.setTitle(function.getString(this, R.string.kegiatan));
    }

    public void loadBahasaBerita(){
        berita.toolbar.setTitle(function.getString(this, R.string.berita));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both accepting and cancelling the dialog re-run the chain. After a cancel the check
        // fails again and the dialog is shown again.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK){
                createLocationRequest();
            } else if (resultCode == RESULT_CANCELED){
                createLocationRequest();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches re-run the chain whether or not anything was granted, so a denial leads to
        // the same request being made again while Android still asks. After a permanent denial it
        // answers at once without asking, so the chain stops and the person is told instead.
        boolean again = false;
        for (int i = 0; i < grantResults.length; i++) {
            // Example: both permissions refused with "don't ask again" gives a denied result and
            // no rationale for each, so again stays false and the toast is shown.
            again |= grantResults[i] == PackageManager.PERMISSION_GRANTED || shouldShowRequestPermissionRationale(permissions[i]);
        }
        // An empty result means the request was interrupted; it skips the toast and re-runs the
        // chain.
        if ((requestCode == 2 || requestCode == 3) && grantResults.length > 0 && !again) {
            Toasty.error(this, "Izin ditolak, aktifkan di pengaturan aplikasi", Toasty.LENGTH_LONG, true).show();
            return;
        }
        if (requestCode == 2) {
            if (grantResults.length > 0){
                createLocationRequest();
            } else {
                createLocationRequest();
            }
        } else if (requestCode == 3){
            if (grantResults.length > 0){
                createLocationRequest();
            } else {
                createLocationRequest();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_home:
                // Picking the tab already shown hides and shows the same fragment in one
                // transaction, which leaves it visible; the code below then scrolls it to the top.
                fm.beginTransaction().hide(active).show(home).commit();
                // Home reloads on every selection, not only when switching to it.
                home.onRefresh();

                if(active == home) {
                    home.scrollViewHome.fullScroll(ScrollView.FOCUS_UP);
                }

                active = home;
                return true;
            case R.id.menu_komunitas:
                fm.beginTransaction().hide(active).show(forum).commit();

                if(active == forum) {
                    forum.scrollViewForum.fullScroll(ScrollView.FOCUS_UP);
                }

                active = forum;
                return true;
            case R.id.menu_kegiatan:
                fm.beginTransaction().hide(active).show(kegiatan).commit();

                if(active == kegiatan) {
                    kegiatan.scrollViewKegiatan.fullScroll(ScrollView.FOCUS_UP);
                }

                active = kegiatan;
                return true;
            case R.id.menu_berita:
                fm.beginTransaction().hide(active).show(berita).commit();

                if(active == berita) {
                    berita.scrollViewBerita.fullScroll(ScrollView.FOCUS_UP);
                }

                active = berita;
                return true;
            case R.id.menu_setting:
                // The settings tab has no scroll-to-top on reselection.
                fm.beginTransaction().hide(active).show(setting).commit();
                active = setting;
                return true;
        }
        // Returning false tells the bar not to mark an unknown item as selected.
        return false;
    }

    public void tofrgBerita(){
        // Switches tabs directly through the fragment manager, without going through the bottom
        // bar.
        fm.beginTransaction().hide(active).show(berita).commit();
        active = berita;
    }

    /**
     * Unlike the tab switching above, this replaces the container's contents and pushes the change
     * onto the back stack.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentContainer, fragment, null);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void setJadwalSholat() {

    }

}
