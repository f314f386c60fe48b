/*
 * Robolectric tests cover actHome and its frgHome dashboard against a StubBackend. The actHome
 * tests cover its startup chain (location settings, location permission, storage permission, then
 * the foreground service), its five tab fragments switched by hide and show, and double-back exit.
 * The frgHome tests cover the profile header, notification badge, banners, news, events, daily
 * doa, prayer countdown and nearest mosque. Tests start either as the guest through MainActivity
 * or as a signed-in member opening actHome directly. They then advance the device clock with
 * Host.wait or Host.settle so delayed loads run. They change backend tables under its lock, or
 * repoint APIList.parentLink, to vary what the screens receive.
 */
package com.elvorix.mesjidku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvorix.mesjidku.adhan.AdhanHelper;
import com.elvorix.mesjidku.adhan.PrayerTimes;
import com.elvorix.mesjidku.service.ForegroundService;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubBackend;
import stub.host.Host;

/** Home (actHome, frgHome): the permission chain and tabs, the dashboard, the countdown, the nearest mosque. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The extra keys under which Android carries permission names and results in a permission
     * request intent. answer() builds its reply with them.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * Both location permissions and both storage permissions. Denying all of them makes the chain
     * ask for each pair.
     */
    private static final String[] ALL = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.device(); // first, so the backend dates its seed in the device's zone
        backend = Host.backend();
    }

    /** MainActivity signs the guest in and opens home, which loads its sections. */
    private actHome launch() {
        Host.open(MainActivity.class);
        actHome home = Host.follow();
        // Advances device time 3 s so delayed work, including the map that arrives 2 s after the
        // view, has run before assertions.
        Host.wait(Duration.ofSeconds(3));
        return home;
    }

    private static GoogleMap map(frgHome home) {
        // A one-element array lets the lambda hand the map out. Host.settle runs the pending
        // callback; if it never fires, null is returned.
        GoogleMap[] map = new GoogleMap[1];
        home.mapMasjid.getMapAsync(m -> map[0] = m);
        Host.settle();
        return map[0];
    }

    /** Answers the permission request the screen made, as Android does, after the person chose. */
    private void answer(actHome home, int requestCode, String... granted) {
        // Takes the permission request intent the activity started and checks it used the expected
        // request code.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        String[] names = request.intent.getStringArrayExtra(NAMES);
        shadowOf(app).grantPermissions(granted);
        // Each requested name is checked after granting, so any name not passed in reads as
        // denied. Granting only coarse for [coarse, fine] gives [GRANTED, DENIED].
        int[] results = Arrays.stream(names).mapToInt(app::checkSelfPermission).toArray();
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
        Host.settle();
    }

    private static void drain() {
        // Discards every started intent so later checks see only new ones.
        while (Host.nextStarted() != null) {
        }
    }

    private static String started() {
        Intent next = Host.nextStarted();
        // Returns a short name such as ".actDoa", or null when nothing was started.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void homeAsksForLocationSettingsThenLocationThenStorageThenStartsTheService() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, home first sends the person to location settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app).denyPermissions(ALL);
        Host.open(MainActivity.class);
        actHome home = Host.follow();

        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1, settings.requestCode);
        assertEquals(View.GONE, actHome.bottomNav.getVisibility());
        // Neither the tabs nor the dashboard fragment exist while the chain is incomplete.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof frgHome));

        // Turning on one provider before returning from settings is enough to move on to the
        // permission request.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Host.settle();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // A true rationale marks the first denial as not permanent, so the screen asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        answer(home, 2); // denied, as Android still asks after a first denial: asked again
        // Coarse location alone is enough to move on to storage.
        answer(home, 2, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // The service does not start until the storage request is answered.
        assertNull(shadowOf(home).getNextStartedService());
        // Only read storage is granted, and the service still starts.
        answer(home, 3, Manifest.permission.READ_EXTERNAL_STORAGE);

        assertEquals(ForegroundService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, actHome.bottomNav.getVisibility());
        // All five tab fragments are added to the same container. Only home is left unhidden.
        assertEquals(5, home.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragmentContainer).count());
        assertFalse(home.home.isHidden());
        assertTrue(home.forum.isHidden() && home.kegiatan.isHidden() && home.berita.isHidden() && home.setting.isHidden());
    }

    @Test
    public void aPermanentDenialIsNotAskedAgainAndThePersonIsTold() {
        // The rationale flag stays false, so a denial reads as permanent.
        shadowOf(app).denyPermissions(ALL);
        Host.open(MainActivity.class);
        actHome home = Host.follow();
        answer(home, 2); // Android answers at once without asking, as after "don't ask again"

        // Drains every started request and fails if any asks for location again with code 2.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
            assertTrue(next.requestCode != 2);
        }
        assertEquals("Izin ditolak, aktifkan di pengaturan aplikasi", ShadowToast.getTextOfLatestToast());
        // The tabs stay hidden because the chain stopped.
        assertEquals(View.GONE, actHome.bottomNav.getVisibility());
    }

    @Test
    public void aRecreatedHomeKeepsItsFiveTabsAndTheOneShowing() {
        Host.signInMember();
        ActivityController<actHome> controller = Robolectric.buildActivity(actHome.class).setup();
        Host.wait(Duration.ofSeconds(3));
        actHome.bottomNav.setSelectedItemId(R.id.menu_berita);
        Host.settle();
        // The count below must stay five after recreation, with restored fragments not duplicated
        // by new ones.
        controller.recreate(); // a rotation
        Host.wait(Duration.ofSeconds(3));

        actHome home = controller.get();
        assertEquals(5, home.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragmentContainer).count());
        actHome.bottomNav.setSelectedItemId(R.id.menu_komunitas);
        Host.settle();
        assertFalse(home.forum.isHidden());
        assertTrue(home.home.isHidden() && home.kegiatan.isHidden() && home.berita.isHidden() && home.setting.isHidden());
    }

    @Test
    public void theCountdownStopsWhenHomeIsLeft() {
        Host.signInMember();
        ActivityController<actHome> controller = Robolectric.buildActivity(actHome.class).setup();
        Host.wait(Duration.ofSeconds(3));
        frgHome home = controller.get().home;
        // Leaves home completely before the countdown has another chance to tick.
        controller.pause().stop().destroy();
        home.namaWaktu.setText("-");
        // 12 s gives the countdown several chances to rewrite the text. The "-" survives only if
        // it stopped.
        Host.wait(Duration.ofSeconds(12));
        assertEquals("-", home.namaWaktu.getText().toString());
    }

    @Test
    public void tabsSwitchByHideShowAndReselectScrollsToTop() {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true); // a person taps
        actHome home = launch();
        int[] items = {R.id.menu_komunitas, R.id.menu_kegiatan, R.id.menu_berita, R.id.menu_setting, R.id.menu_home};
        Fragment[] tabs = {home.forum, home.kegiatan, home.berita, home.setting, home.home};
        for (int i = 0; i < items.length; i++) {
            actHome.bottomNav.findViewById(items[i]).performClick();
            Host.settle();
            for (int j = 0; j < tabs.length; j++) {
                // After tapping item i, only fragment i is shown, because the two arrays are in
                // matching order.
                assertEquals("tab " + i + " fragment " + j, i != j, tabs[j].isHidden());
            }
        }

        home.home.scrollViewHome.scrollTo(0, 600);
        actHome.bottomNav.findViewById(R.id.menu_berita).performClick();
        // Switching away and back keeps the scroll at 600. Only a second tap on the
        // already-selected home item scrolls up.
        actHome.bottomNav.findViewById(R.id.menu_home).performClick();
        Host.settle();
        assertEquals(600, home.home.scrollViewHome.getScrollY());
        actHome.bottomNav.findViewById(R.id.menu_home).performClick();
        View screen = home.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 30 frames of 20 ms each, about 600 ms, advance the smooth scroll. The frames are drawn
        // because the scroll advances as the view draws.
        for (int i = 0; i < 30; i++) { // frames of the smooth scroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.draw(canvas);
        }
        assertEquals(0, home.home.scrollViewHome.getScrollY());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        actHome home = launch();
        home.onBackPressed();
        assertEquals("Tekan Sekali Lagi Untuk Keluar", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Waiting 3 s expires the window, so the next back only shows the toast again. The third
        // press falls within the new window and exits.
        Host.wait(Duration.ofSeconds(3));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void guestDashboardShowsProfileBadgeBannersNewsEventsAndDoa() {
        frgHome home = launch().home;

        assertEquals(View.GONE, home.containerLoader.getVisibility());
        assertEquals("Tamu", home.namaUstadz.getText().toString());
        assertEquals(View.GONE, home.emailUstadz.getVisibility());
        assertEquals(View.VISIBLE, home.badgeNotif.getVisibility());
        assertEquals("1", home.badgeNotif.getTextView().getText().toString());
        ViewPager pager = (ViewPager) home.banner.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        List<String> texts = Host.visibleTexts(home.getActivity());
        assertEquals(4, ((RecyclerView) home.getView().findViewById(R.id.recyclerviewBeritaHome)).getAdapter().getItemCount());
        int newest = texts.indexOf("Zakat Fitrah Dapat Disalurkan Lewat Masjid");
        // In the visible texts, a news title's author comes two entries after it and the next
        // title three after it.
        assertEquals("Fajar Nugroho", texts.get(newest + 2));
        assertEquals(newest + 3, texts.indexOf("Lomba Adzan Tingkat Remaja"));
        // today's "Kajian Subuh" and the four later events; the past "Kerja Bakti Masjid" is left out
        assertEquals(5, home.recyclerViewKegiatan.getAdapter().getItemCount());
        assertTrue(texts.contains("Kajian Subuh"));
        assertFalse(texts.contains("Kerja Bakti Masjid"));
        assertEquals("Doa Masuk Masjid", home.namaDoaHome.getText().toString());
        assertTrue(home.contentDoaHome.getText().toString().contains("Allahummaftah li abwaba rahmatik."));
    }

    @Test
    public void memberHeaderAndSwipeToRefreshReloads() {
        Host.signInMember();
        actHome activity = Host.open(actHome.class);
        Host.wait(Duration.ofSeconds(3));
        frgHome home = activity.home;
        assertEquals("Budi Santoso", home.namaUstadz.getText().toString());
        assertEquals("budi@mesjidku.test", home.emailUstadz.getText().toString());
        assertEquals(View.VISIBLE, home.emailUstadz.getVisibility());
        assertEquals("2", home.badgeNotif.getTextView().getText().toString());
        drain();
        // Stale intents were drained first, so null here shows that the login card does nothing
        // for a member.
        activity.findViewById(R.id.cardLogin).performClick();
        assertNull(Host.nextStarted());

        synchronized (backend) {
            // Marks every notification read, retitles the fourth news item and renames the first
            // mosque. The refresh must pick up all three changes.
            backend.table("notifications").forEach(n -> n.addProperty("is_read", true));
            backend.table("news").get(3).addProperty("title", "Takjil Gratis Setiap Sore");
            backend.table("mesjid").get(0).addProperty("name", "Masjid Al-Ikhlas");
        }
        home.onRefresh();
        assertTrue(home.refreshHome.isRefreshing());
        Host.wait(Duration.ofSeconds(3));
        assertFalse(home.refreshHome.isRefreshing());
        // With no unread notifications the badge is hidden rather than showing 0.
        assertEquals(View.GONE, home.badgeNotif.getVisibility());
        assertTrue(Host.visibleTexts(activity).contains("Takjil Gratis Setiap Sore"));
        assertEquals("Masjid Al-Ikhlas", home.namaMasjid.getText().toString());
    }

    @Test
    public void refusedTokenSignsTheMemberInAgainAndLoadsTheSections() {
        Host.signInMember();
        SharedPrefManager prefs = new SharedPrefManager(app);
        // A token the backend refuses. The assertions show home signs the member in again, stores
        // a new token and still loads the sections.
        prefs.saveSPString("sptoken", "kedaluwarsa");
        actHome activity = Host.open(actHome.class);
        Host.wait(Duration.ofSeconds(3));

        assertFalse(prefs.getSPToken().equals("kedaluwarsa"));
        assertTrue(prefs.getSPSudahLogin());
        assertEquals("Budi Santoso", activity.home.namaUstadz.getText().toString());
        assertEquals("Doa Masuk Masjid", activity.home.namaDoaHome.getText().toString());
        assertTrue(Host.visibleTexts(activity).contains("Zakat Fitrah Dapat Disalurkan Lewat Masjid"));
    }

    @Test
    public void shortcutsBellLoginCardBannerAndSeeAllOpenTheirScreens() {
        actHome activity = launch();
        drain();
        int[] buttons = {R.id.btnMasjid, R.id.btnJadwal, R.id.btnDoa, R.id.btnHadist, R.id.btnArah, R.id.btnQuran,
                R.id.namaWaktu, R.id.layoutNotif, R.id.cardLogin};
        String[] screens = {".actMasjid", ".actJadwalSholat", ".actDoa", ".actHadist", ".actArah", ".actQuran",
                ".actJadwalSholat", ".actListNotif", ".actLogin"};
        // Buttons and expected screens are paired by index. The prayer name (namaWaktu) opens the
        // same schedule screen as btnJadwal.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], started());
        }

        ViewPager pager = (ViewPager) activity.home.banner.getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent news = Host.nextStarted();
        assertEquals(actDetilBerita.class.getName(), news.getComponent().getClassName());
        // The first banner page carries the news id as a string extra, "3".
        assertEquals("3", news.getStringExtra("id"));

        activity.findViewById(R.id.btnFullBerita).performClick();
        Host.settle();
        // See-all switches to the news tab through the bottom nav instead of starting a new
        // screen.
        assertTrue(actHome.bottomNav.getMenu().findItem(R.id.menu_berita).isChecked());
        assertFalse(activity.berita.isHidden());
        assertTrue(activity.home.isHidden());
    }

    private static List<String> times(double lat, double lng) {
        // Formats the five times as HH:mm in the default time zone, as the dashboard's fields are
        // compared.
        PrayerTimes t = AdhanHelper.getPrayerTimes(lat, lng);
        SimpleDateFormat f = new SimpleDateFormat("HH:mm");
        return Arrays.asList(f.format(t.fajr), f.format(t.dhuhr), f.format(t.asr), f.format(t.maghrib), f.format(t.isha));
    }

    @Test
    public void countdownCountsToThePlacesTimesAndSavesTheDeviceCoordinates() {
        frgHome home = launch().home;

        assertEquals("DKI Jakarta, Indonesia", home.lokasi.getText().toString());
        SharedPrefManager prefs = new SharedPrefManager(app);
        assertEquals("-6.1702", prefs.getSPLati());
        assertEquals("106.8314", prefs.getSPLongi());
        assertEquals(times(-6.1702, 106.8314), Arrays.asList(home.wakSubuh, home.wakZuhur, home.wakAzhar, home.wakMaghrib, home.wakIsya));
        String shown = home.jangkaWaktu.getText().toString();
        // Looks up the HH:mm of the shown target among the five times. The next assertion requires
        // the matching prayer name, or an empty name when nothing is shown.
        int next = shown.isEmpty() ? -1 : times(-6.1702, 106.8314).indexOf(shown.substring(0, 5));
        assertEquals(next < 0 ? "" : Arrays.asList("Subuh", "Dzuhur", "Ashar", "Maghrib", "Isya").get(next), home.namaWaktu.getText().toString());
        // Either empty, or the target time with seconds 00, a newline, and the remaining time in
        // parentheses.
        assertTrue(shown.isEmpty() || shown.matches("\\d\\d:\\d\\d:00\n\\(-\\d\\d:\\d\\d:\\d\\d\\)"));

        // The offset counts its minutes as a fraction of an hour, as the timetable's does.
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is five and a half hours ahead of UTC, which gives 5.5.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals(5.5, home.getGMT(new LatLng(-6.1702, 106.8314)), 0);
        // Restores the zone so later tests keep the device's one.
        TimeZone.setDefault(zone);
    }

    @Test
    public void customPlaceDrivesTheTimesButNotTheNearestMosque() {
        SharedPrefManager prefs = new SharedPrefManager(app);
        // A custom place set to Bandung's coordinates before launch.
        prefs.saveSPBoolean(SharedPrefManager.SP_isCustomPlace, true);
        prefs.saveSPString(SharedPrefManager.SP_latitude, "-6.921469");
        prefs.saveSPString(SharedPrefManager.SP_longitude, "107.607086");
        frgHome home = launch().home;

        assertEquals("-6.921469", prefs.getSPLati());
        assertEquals(times(-6.921469, 107.607086), Arrays.asList(home.wakSubuh, home.wakZuhur, home.wakAzhar, home.wakMaghrib, home.wakIsya));
        // The nearest mosque still follows the device's Jakarta location, not the custom place.
        assertEquals("Masjid Al-Ikhlas Menteng", home.namaMasjid.getText().toString());
    }

    @Test
    public void countdownNamesTheNextPrayerBeforeFajrBetweenPrayersAndAfterIsha() throws Exception {
        frgHome home = launch().home;
        String[][] cases = {
                {"03:00:00", "Subuh", "04:09:00\n(-01:09:00)"},
                {"04:10:00", "Dzuhur", "11:45:00\n(-07:35:00)"},
                {"12:30:15", "Ashar", "15:07:00\n(-02:36:45)"},
                {"17:00:00", "Maghrib", "17:58:00\n(-00:58:00)"},
                {"18:00:00", "Isya", "19:10:00\n(-01:10:00)"},
                {"21:00:00", "", ""}};
        for (String[] c : cases) {
            // setTime is given the current time and the five prayer times as HH:mm strings,
            // bypassing the clock and the location.
            home.setTime(home.formatJam.parse(c[0]), "04:09", "11:45", "15:07", "17:58", "19:10");
            assertEquals(c[0], c[1], home.namaWaktu.getText().toString());
            assertEquals(c[0], c[2], home.jangkaWaktu.getText().toString());
        }
    }

    @Test
    public void nearestMosqueIsMarkedOnTheMapAndShownInTheCard() {
        frgHome home = launch().home;

        GoogleMap map = map(home);
        // The last marker added is the nearest mosque.
        Marker marker = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals("Masjid Al-Ikhlas Menteng", marker.getTitle());
        assertEquals(-6.196012, marker.getPosition().latitude, 1e-9);
        assertEquals(106.833214, map.getCameraPosition().target.longitude, 1e-9);
        // The camera centres on that mosque at zoom 16.
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals("Masjid Al-Ikhlas Menteng", home.namaMasjid.getText().toString());
        assertEquals("Jl. Teuku Umar No. 5, Menteng, Jakarta Pusat", home.alamatMasjid.getText().toString());
    }

    @Test
    public void mosqueAndDoaCardsBearAListBeforeTheMapAndAnErrorStatus() {
        Host.signInMember();
        frgHome home = Host.open(actHome.class).home; // the map comes 2 s after the view
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.1702);
        here.setLongitude(106.8314);
        // Calls loadMasjid directly before the map exists; the card is still filled.
        home.loadMasjid(here);
        Host.settle();
        assertEquals("Masjid Al-Ikhlas Menteng", home.namaMasjid.getText().toString());

        APIList.parentLink = backend.baseUrl() + "down/";
        home.loadMasjid(here);
        // Doa id 3 is "Doa Masuk Masjid", already shown on the card.
        home.getContentDoa(3);
        Host.settle();
        // After an error status, both cards keep their earlier text instead of being cleared.
        assertEquals("Masjid Al-Ikhlas Menteng", home.namaMasjid.getText().toString());
        assertEquals("Doa Masuk Masjid", home.namaDoaHome.getText().toString());
    }

    @Test
    public void nearestMosqueIsTheClosestWhereverItIsListed() {
        synchronized (backend) {
            // Copies the first mosque and gives the copy a new id and coordinates near the device,
            // appended as the last row.
            JsonObject near = backend.table("mesjid").get(0).deepCopy();
            near.addProperty("id", 4);
            near.addProperty("name", "Masjid Istiqlal");
            near.addProperty("address", "Jl. Taman Wijaya Kusuma, Jakarta Pusat");
            near.addProperty("latitude", "-6.170166");
            near.addProperty("longitude", "106.831375");
            backend.table("mesjid").add(near);
        }
        // The nearest one is chosen even though it is listed last.
        assertEquals("Masjid Istiqlal", launch().home.namaMasjid.getText().toString());

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers report Bandung at the current time, so whichever provider home asks gives
        // the same place.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location bandung = new Location(provider);
            bandung.setLatitude(-6.9175);
            bandung.setLongitude(107.6191);
            bandung.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(bandung);
        }
        actHome again = Host.open(actHome.class);
        Host.wait(Duration.ofSeconds(3));
        frgHome home = again.home;
        assertEquals("Masjid At-Taqwa Bandung", home.namaMasjid.getText().toString());
        assertEquals("Jl. Asia Afrika No. 40, Sumur Bandung, Bandung", home.alamatMasjid.getText().toString());
    }
}
