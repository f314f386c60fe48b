/*
 * Robolectric tests of the mosque screens against the stub backend, signed in as a member. They
 * cover the map with its markers, sliding list and search, and the mosque detail with its khutbah,
 * kas, events and community. They also cover the preacher profile and the add-mosque form with its
 * photo and place pickers. Further tests check error handling when every route fails, odd data and
 * lifecycle timing, and that request threads and suggestions behave. Small helpers at the bottom
 * fetch a MapView's GoogleMap, fake a location fix or tap, fill fields and read list rows.
 */
package com.elvorix.mesjidku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.adapter.adapterPlaceAutoSuggestAdapter;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.StubBackend;
import stub.host.Host;

/** Mosques: the map and its list and search, a mosque's detail, a preacher's profile, adding a mosque. */
@RunWith(RobolectricTestRunner.class)
public class MosqueTest {

    /**
     * Tests edit its tables under its lock before opening a screen, and read them afterwards to
     * check what was saved.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        Host.device(); // the device's time zone first, so the backend's "today" is the app's
        backend = Host.backend();
        // The member signed in here is the owner the new mosque is saved with, user_id 2 in the
        // add test.
        Host.signInMember();
    }

    @Test
    public void homeOpensTheMapWhoseMarkersAndListOpenTheDetail() {
        Activity home = Host.open(actHome.class);
        home.findViewById(R.id.btnMasjid).performClick();
        // Follows the intent started by btnMasjid to the mosque map screen.
        actMasjid screen = Host.follow();

        GoogleMap map = map(screen.findViewById(R.id.mapMasjid));
        // The stub backend has three mosques; the map gets one marker per mosque and the list one
        // row per mosque.
        assertEquals(3, map.getMarkers().size());
        RecyclerView list = screen.findViewById(R.id.recyclerViewMasjid);
        assertEquals(3, list.getAdapter().getItemCount());

        // After a network fix at -6.2, 106.8, the camera centres on it at zoom 16 and the
        // my-location layer is turned on.
        fix(-6.2, 106.8);
        assertEquals(-6.2, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertTrue(map.isMyLocationEnabled());

        // Marker 1 belongs to mosque id 2; its custom info window is taken to be the MapView's
        // last child.
        Marker nurulIman = map.getMarkers().get(1);
        nurulIman.showInfoWindow();
        MapView mapView = screen.findViewById(R.id.mapMasjid);
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("Masjid Nurul Iman Kebayoran", ((TextView) window.findViewById(R.id.judulMasjid)).getText().toString());
        window.performClick();
        assertEquals("2", detail(Host.nextStarted()));

        SlidingUpPanelLayout panel = screen.findViewById(R.id.sliding_layout);
        // A down/up pair 10 px above the panel's bottom edge expands it; Host.frames lets the
        // expansion run before the state is read.
        tap(panel, panel.getHeight() - 10);
        Host.frames(screen);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        Host.wait(Duration.ofSeconds(1)); // the list ignores taps while its clock is under a second
        // The first list row is mosque id 1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("1", detail(Host.nextStarted()));
    }

    @Test
    public void searchFiltersListAndMarkersOnNameOrAddress() {
        actMasjid screen = Host.open(actMasjid.class);
        SearchView search = screen.findViewById(R.id.searchHome);
        RecyclerView list = screen.findViewById(R.id.recyclerViewMasjid);
        GoogleMap map = map(screen.findViewById(R.id.mapMasjid));

        // Matching ignores case, so "TEUKU umar" finds the Menteng mosque; Host.settle lets the
        // filtering finish before the counts are read.
        search.setQuery("TEUKU umar", false); // in the address only
        Host.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, map.getMarkers().size());
        assertEquals("Masjid Al-Ikhlas Menteng", map.getMarkers().get(0).getTitle());

        search.setQuery("at-taqwa", false); // in the name only
        Host.settle();
        assertEquals("Masjid At-Taqwa Bandung", map.getMarkers().get(0).getTitle());
        assertEquals(1, map.getMarkers().size());

        search.setQuery("Surabaya", false);
        Host.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, map.getMarkers().size());

        // An empty query brings back all three mosques in both the list and the map.
        search.setQuery("", false);
        Host.settle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    public void detailShowsTheMosqueItsPeopleListsAndCommunity() {
        actDetilMasjid screen = openDetail("1");

        List<String> texts = Host.visibleTexts(screen);
        // The loader is hidden once the detail data has arrived.
        assertEquals(View.GONE, screen.findViewById(R.id.containerLoader).getVisibility());
        for (String shown : new String[] {"Masjid Al-Ikhlas Menteng", "Jl. Teuku Umar No. 5, Menteng, Jakarta Pusat",
                "H. Abdul Karim", "abdul.karim@mesjidku.test", "081311112222", "Remaja Masjid Al-Ikhlas"}) {
            assertTrue(shown, texts.contains(shown));
        }
        // khutbah still to come, latest first; kas latest first
        assertEquals(List.of("Ustadz Hasan Basri", "Ustadz Ahmad Fauzi"), rowTexts(screen, R.id.rvKhutbah, R.id.namaUstadz));
        // Kas rows show their amount in the view with id namaUstadz, so that id is read here.
        assertEquals(List.of("Rp. 1200000", "Rp. 3150000", "Rp. 2500000"), rowTexts(screen, R.id.rvKas, R.id.namaUstadz));

        GoogleMap map = map(screen.findViewById(R.id.mapsDetMasjid));
        assertEquals("Masjid Al-Ikhlas Menteng", map.getMarkers().get(0).getTitle());
        assertEquals(-6.196012, map.getCameraPosition().target.latitude, 1e-6);

        screen.findViewById(R.id.btnWa).performClick();
        Intent wa = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, wa.getAction());
        // The stored phone 081311112222 loses its leading 0 and gains the 62 prefix, giving
        // wa.me/6281311112222.
        assertEquals("https://wa.me/6281311112222", wa.getDataString());
        screen.findViewById(R.id.btnDirect).performClick();
        // The directions link carries the mosque's own coordinates as the destination.
        assertEquals("http://maps.google.com/maps?daddr=-6.196012,106.833214", Host.nextStarted().getDataString());
        screen.findViewById(R.id.btnDetailKom).performClick();
        Intent community = Host.nextStarted();
        assertEquals(actDetilKomunitas.class.getName(), community.getComponent().getClassName());
        // The community screen gets the community id as the string extra "komID".
        assertEquals("1", community.getStringExtra("komID"));
    }

    @Test
    public void eventsFromTodayOnAreListedAndAMosqueWithoutCommunityHidesTheCard() {
        // mosque 3 gets an event yesterday and one today besides its own in ten days
        synchronized (backend) {
            List<JsonObject> events = backend.table("kegiatan");
            // Row 4 is copied so both new events keep its other fields, the mosque among them, and
            // only id, name and date change.
            JsonObject yesterday = events.get(4).deepCopy();
            yesterday.addProperty("id", 90);
            yesterday.addProperty("name", "Kemarin");
            yesterday.addProperty("date", java.time.LocalDate.now().minusDays(1).toString());
            JsonObject today = yesterday.deepCopy();
            today.addProperty("id", 91);
            today.addProperty("name", "Hari Ini");
            today.addProperty("date", java.time.LocalDate.now().toString());
            events.add(yesterday);
            events.add(today);
        }
        actDetilMasjid screen = openDetail("3");

        // Yesterday's event is left out and today's is kept; the list runs latest first, so the
        // event ten days away comes before today's.
        assertEquals(List.of("Santunan Anak Yatim", "Hari Ini"), rowTexts(screen, R.id.rvKegiatan, R.id.txtNamaKegiatan));
        // Mosque 3 has no community, so its community card is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutKomunitas).getVisibility());
        assertTrue(Host.visibleTexts(screen).contains("Masjid At-Taqwa Bandung"));
    }

    @Test
    public void anExpiredTokenSignsInAgainAndTheDetailShowsItsCommunity() {
        // A stale token is saved first; the detail still loads, with its community shown.
        new SharedPrefManager(RuntimeEnvironment.getApplication()).saveSPString("sptoken", "expired");
        actDetilMasjid screen = openDetail("1");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutKomunitas).getVisibility());
        assertTrue(Host.visibleTexts(screen).contains("Remaja Masjid Al-Ikhlas"));
    }

    @Test
    public void khutbahRowOpensThePreacherWithYoutubeAgendaAndBack() {
        actDetilMasjid mosque = openDetail("1");
        ((RecyclerView) mosque.findViewById(R.id.rvKhutbah)).findViewHolderForAdapterPosition(1).itemView.performClick();
        actDetailUstadz screen = Host.follow();

        List<String> texts = Host.visibleTexts(screen);
        assertTrue(texts.contains("Ustadz Ahmad Fauzi"));
        assertTrue(texts.contains("Pengajar tafsir dan fiqih ibadah"));
        assertEquals(List.of("Kajian Tafsir Al-Qur'an", "Khutbah at Masjid Al-Ikhlas Menteng"),
                rowTexts(screen, R.id.recyclerAgenda, R.id.namaAgenda));

        screen.findViewById(R.id.btnYT).performClick();
        // The YouTube button opens a search whose words, "kajian tafsir", are joined with '+'.
        assertEquals("https://www.youtube.com/results?search_query=kajian+tafsir", Host.nextStarted().getDataString());
        ((RecyclerView) screen.findViewById(R.id.recyclerAgenda)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second agenda row is the khutbah at mosque 1, and tapping it opens that mosque's
        // detail.
        assertEquals("1", detail(Host.nextStarted()));

        ArrayList<View> back = new ArrayList<>();
        // The back control has no text of its own and is found by its content description
        // "Kembali".
        screen.getWindow().getDecorView().findViewsWithText(back, "Kembali", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the form shows the picked photo through ImageDecoder
    public void addMosqueNeedsAPlaceThenUploadsItAndTheMapListsIt() throws Exception {
        actMasjid map = Host.open(actMasjid.class);
        ((FloatingActionMenu) map.findViewById(R.id.btnTambahMasjid)).getChildAt(0).performClick();
        Intent add = Host.nextStarted();
        // The form is built from the captured intent with window focus, because
        // AutoCompleteTextView shows its dropdown only when its window has focus.
        actTambahMasjid form = Robolectric.buildActivity(actTambahMasjid.class, add).setup().windowFocusChanged(true).get();
        Host.settle();

        form.findViewById(R.id.btnBrowsePhoto).performClick();
        // The photo is picked through startActivityForResult with ACTION_PICK.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40 by 30 PNG is written so the form has an image it can decode and show.
        File photo = File.createTempFile("masjid", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        type(form, R.id.namaMasjid, "Masjid Raya Baru");
        type(form, R.id.descMasjid, "Masjid baru di Menteng");
        type(form, R.id.kotaMasjid, "Jakarta Pusat");
        type(form, R.id.alamatMasjid, "Jl. Menteng Raya No. 1");

        form.findViewById(R.id.btnSubmit).performClick();
        // Submitting without a place is refused with a toast, and the backend still holds three
        // mosques.
        assertEquals("Lokasi masjid tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        Host.settle();
        assertEquals(3, backend.table("mesjid").size());

        form.findViewById(R.id.lokasiMasjid).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.slideView).getVisibility());
        Host.wait(Duration.ofSeconds(2)); // the picker joins the panel after two seconds
        AutoCompleteTextView place = form.findViewById(R.id.autoCompleteLokasi);
        // The field must have focus too, or filtering finishes without showing the dropdown.
        place.requestFocus();
        place.setText("menteng jakarta");
        ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // Polls up to 100 settles until the popup list has rows, then picks the first suggestion.
        for (int i = 0; i < 100 && (suggestions == null || suggestions.getChildCount() == 0); i++) {
            Host.settle(); // the suggestions are looked up on the filter's own thread
            suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        }
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        Host.settle();
        form.findViewById(R.id.btnPilihLokasi).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.slideView).getVisibility());
        // Choosing the place closes the panel and writes the suggestion's address into the
        // location field.
        assertEquals("Menteng, Menteng, Jakarta Pusat, DKI Jakarta",
                ((EditText) form.findViewById(R.id.lokasiMasjid)).getText().toString());

        form.findViewById(R.id.btnSubmit).performClick();
        Host.settle();
        assertEquals("Masjid berhasil ditambahkan", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        JsonObject saved = backend.table("mesjid").get(3);
        assertEquals("Masjid Raya Baru", saved.get("name").getAsString());
        assertEquals("Jl. Menteng Raya No. 1", saved.get("address").getAsString());
        // The chosen place's latitude and longitude are saved as strings.
        assertEquals("-6.195997", saved.get("latitude").getAsString());
        assertEquals("106.83188", saved.get("longitude").getAsString());
        assertEquals(2, saved.get("user_id").getAsInt());
        assertTrue(saved.get("image").getAsString().endsWith(".png"));

        // Reopening the map loads the fourth mosque as the last marker and list row.
        actMasjid again = Host.open(actMasjid.class);
        List<Marker> markers = map(again.findViewById(R.id.mapMasjid)).getMarkers();
        assertEquals(4, markers.size());
        assertEquals("Masjid Raya Baru", markers.get(3).getTitle());
        assertEquals(4, ((RecyclerView) again.findViewById(R.id.recyclerViewMasjid)).getAdapter().getItemCount());
    }

    @Test
    public void anErrorStatusTellsTheUserAndFreesEveryScreen() throws Exception {
        // The photo only needs to exist; three bytes are enough because the upload gets a 404.
        File photo = File.createTempFile("masjid", ".png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        APIList.parentLink = backend.baseUrl() + "down/"; // every route answers 404

        actMasjid map = Host.open(actMasjid.class);
        // On failure the map and the detail both hide their loader; the detail reports a generic
        // network toast.
        assertEquals(View.GONE, map.findViewById(R.id.containerLoader).getVisibility());
        assertEquals(View.GONE, openDetail("1").findViewById(R.id.containerLoader).getVisibility());
        assertEquals("Network error, please refresh", ShadowToast.getTextOfLatestToast());
        Host.open(new Intent(RuntimeEnvironment.getApplication(), actDetailUstadz.class).putExtra("idUstadz", "1"));
        // The preacher screen puts the HTTP status in its toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 404"));

        actTambahMasjid form = Host.open(actTambahMasjid.class);
        form.findViewById(R.id.fotoMasjid).setTag(Uri.fromFile(photo).toString()); // as the picked photo sets it
        type(form, R.id.namaMasjid, "Masjid Raya Baru");
        type(form, R.id.descMasjid, "Masjid baru");
        type(form, R.id.kotaMasjid, "Jakarta Pusat");
        type(form, R.id.alamatMasjid, "Jl. Menteng Raya No. 1");
        // setLokasi sets the place directly, without going through the picker.
        form.setLokasi("Menteng", new LatLng(-6.195997, 106.83188));
        form.findViewById(R.id.btnSubmit).performClick();
        Host.settle();
        // A failed upload shows the status, hides the loader, takes touches again and keeps the
        // form open.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 404"));
        assertEquals(View.GONE, form.findViewById(R.id.containerLoader).getVisibility());
        assertEquals(0, form.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertFalse(form.isFinishing());
    }

    @Test
    public void aMosqueWithoutCoordinatesOpensTheMapAndItsDetail() {
        synchronized (backend) {
            // An empty latitude must not stop the map from loading; the detail then draws no
            // marker.
            backend.table("mesjid").get(0).addProperty("latitude", "");
        }
        actMasjid map = Host.open(actMasjid.class);
        assertEquals(View.GONE, map.findViewById(R.id.containerLoader).getVisibility());
        actDetilMasjid screen = openDetail("1");
        assertTrue(Host.visibleTexts(screen).contains("Masjid Al-Ikhlas Menteng"));
        assertEquals(0, map(screen.findViewById(R.id.mapsDetMasjid)).getMarkers().size());
    }

    @Test
    public void searchTypedBeforeTheMapIsReadyFiltersOnceItIs() {
        // Registered on the application, so the query is typed right after actMasjid's onCreate,
        // before its map is ready.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new TypeOnCreate());
        actMasjid screen = Robolectric.buildActivity(actMasjid.class).setup().get();
        List<Marker> markers = map(screen.findViewById(R.id.mapMasjid)).getMarkers();
        // The early query is applied once the map is ready, leaving one marker and one row.
        assertEquals(1, markers.size());
        assertEquals("Masjid At-Taqwa Bandung", markers.get(0).getTitle());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerViewMasjid)).getAdapter().getItemCount());
    }

    @Test
    public void addFormSentToTheBackgroundAtOnceGetsItsPlacePickerBack() {
        ActivityController<actTambahMasjid> form = Robolectric.buildActivity(actTambahMasjid.class).setup();
        // The form goes to the background before its two-second picker delay runs out.
        form.pause().stop();
        Host.wait(Duration.ofSeconds(2)); // the picker is due after two seconds
        form.start().resume();
        Host.settle();
        // After resuming, the place picker fragment sits in its container.
        assertTrue(form.get().getSupportFragmentManager().findFragmentById(R.id.containerFragmentPlacePicker) instanceof frgPlacePicker);
    }

    @Test
    public void openingTheDetailAgainStartsNoMoreRequestThreads() {
        openDetail("1");
        // Opening a second detail must leave the count of live Volley threads unchanged.
        long threads = volleyThreads();
        openDetail("2");
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void placeSuggestionsChangeOnlyWhenPublishedOnTheUiThread() throws Exception {
        adapterPlaceAutoSuggestAdapter places = new adapterPlaceAutoSuggestAdapter(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1);
        Filter filter = places.getFilter();
        // Called on the main looper, this filter runs its lookup and publishes the results in one
        // step.
        filter.filter("menteng"); // here the lookup and its publishing run in one go
        assertEquals(1, places.getCount());
        // on a device the lookup runs on the filter's own thread while the popup reads the adapter
        Thread lookup = new Thread(() -> ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "bandung")));
        lookup.start();
        lookup.join();
        // Still 1 after the off-thread lookup; only the published result below raises the count to
        // 2.
        assertEquals(1, places.getCount());
        filter.filter("bandung");
        assertEquals(2, places.getCount());
    }

    /** Types a search on the mosque map right after its onCreate, before its map is ready. */
    private static class TypeOnCreate implements Application.ActivityLifecycleCallbacks {
        /**
         * Fires after the onCreate of any activity; in this test only actMasjid is created after
         * registration.
         */
        @Override public void onActivityPostCreated(Activity a, Bundle b) { ((SearchView) a.findViewById(R.id.searchHome)).setQuery("at-taqwa", false); }
        @Override public void onActivityCreated(Activity a, Bundle b) {}
        @Override public void onActivityStarted(Activity a) {}
        @Override public void onActivityResumed(Activity a) {}
        @Override public void onActivityPaused(Activity a) {}
        @Override public void onActivityStopped(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        @Override public void onActivityDestroyed(Activity a) {}
    }

    /**
     * Counts live threads whose class is in the com.android.volley package, the threads Volley
     * starts for its queues.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().startsWith("com.android.volley")).count();
    }

    /**
     * The detail takes the mosque id as the string extra "id".
     */
    private static actDetilMasjid openDetail(String id) {
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), actDetilMasjid.class).putExtra("id", id));
    }

    /** The mosque id of a started actDetilMasjid. */
    private static String detail(Intent intent) {
        assertEquals(actDetilMasjid.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("id");
    }

    /**
     * The one-element array lets the callback hand the map out of the lambda; Host.settle lets the
     * callback run, and null is returned if it never does.
     */
    private static GoogleMap map(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(ready -> map[0] = ready);
        Host.settle();
        return map[0];
    }

    /** A new network fix at the given place. */
    private static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Using the current time rather than zero keeps the fix from looking stale.
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        Host.settle();
    }

    /**
     * Sends a down and then an up event 50 ms apart at x 20 and the given y.
     */
    private static void tap(View view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the given view in each row of a list, top to bottom. */
    private static List<String> rowTexts(Activity activity, int list, int text) {
        RecyclerView rv = activity.findViewById(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(text)).getText().toString());
        }
        return texts;
    }
}
