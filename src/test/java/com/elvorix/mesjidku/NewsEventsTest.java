/*
 * Robolectric tests drive the home screen's news and events tabs, the article screen and the event
 * screen against a stub backend. setUp creates the device before the backend. Each test then signs
 * in, or opens MainActivity for a guest session, opens a screen through Host, and waits with
 * Host.settle or Host.wait for replies to reach the views. The helpers read one text column from a
 * RecyclerView's laid-out rows, and look up or copy backend rows while holding the backend's
 * monitor. Some tests point APIList.parentLink at a closed port or an error path so that requests
 * fail.
 */
package com.elvorix.mesjidku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elvorix.mesjidku.adapter.adapterKegiatan;
import com.elvorix.mesjidku.model.modelKegiatan;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubBackend;
import stub.host.Host;

/** News and events: the news and events tabs with search and refresh, an article, an event. */
@RunWith(RobolectricTestRunner.class)
public class NewsEventsTest {

    /**
     * Titles of the seeded news in the order the new-news list must show them. Tests compare whole
     * lists with equals, so both order and count matter.
     */
    private static final List<String> NEWEST_FIRST = Arrays.asList("Zakat Fitrah Dapat Disalurkan Lewat Masjid",
            "Lomba Adzan Tingkat Remaja", "Renovasi Tempat Wudhu Selesai", "Jadwal Sholat Tarawih Selama Ramadhan");
    /**
     * Names the events tab must show, in this order, when no seed row has been changed.
     */
    private static final List<String> UPCOMING = Arrays.asList("Kajian Subuh", "Kajian Tafsir Al-Qur'an",
            "Tabligh Akbar Sirah Nabawiyah", "Pesantren Kilat Remaja", "Santunan Anak Yatim");

    /**
     * Name of the mosque with id 2, expected on the event screen opened with masjid_id "2".
     */
    private static final String MOSQUE2 = "Masjid Nurul Iman Kebayoran";

    private StubBackend backend;

    @Before
    public void setUp() {
        Host.device(); // first, so the backend dates its seed in the device's time zone
        backend = Host.backend();
    }

    /**
     * Signs the member in before actHome opens, so the home screen loads its data with a member
     * session.
     */
    private actHome home() {
        Host.signInMember();
        return Host.open(actHome.class);
    }

    /**
     * Reads only the children the RecyclerView has laid out, in display order, not every adapter
     * item. Tests that need the full size use getAdapter().getItemCount() instead.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Opens the search bar from the toolbar's search item and types the text into it. */
    private static void search(androidx.appcompat.widget.Toolbar toolbar, View searchView, String text) {
        // Fires the toolbar's search item as if it were tapped. The next assert checks that this
        // revealed the search view before any text is typed.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(View.VISIBLE, searchView.getVisibility());
        ((EditText) ((ViewGroup) ((ViewGroup) searchView).getChildAt(0)).getChildAt(0)).setText(text);
        // Lets the filter and redraw run so the caller reads the filtered rows.
        Host.settle();
    }

    /**
     * Scans the table linearly for the id and returns the object held in the table, not a copy, so
     * addProperty on the result changes what the backend serves. A missing id throws
     * AssertionError naming the table and id, so a wrong seed id fails loudly.
     */
    private JsonObject row(String table, int id) {
        synchronized (backend) {
            for (JsonObject o : backend.table(table)) {
                if (o.get("id").getAsInt() == id) {
                    return o;
                }
            }
        }
        throw new AssertionError(table + " " + id);
    }

    /**
     * Deep-copies an existing row so the new one has every column, then overrides its id and one
     * key. For example, addRow("news", 4, 5, "title", ...) yields a fifth news item like item 4.
     * Calling row here takes the same monitor again, which Java allows.
     */
    private void addRow(String table, int copyOf, int id, String key, String value) {
        synchronized (backend) {
            JsonObject o = row(table, copyOf).deepCopy();
            o.addProperty("id", id);
            o.addProperty(key, value);
            backend.table(table).add(o);
        }
    }

    @Test
    public void seeAllOnHomeShowsPopularAndNewNewsAndARowOpensTheArticle() {
        actHome home = home();
        // The home screen's see-all news button must switch to the news fragment.
        home.findViewById(R.id.btnFullBerita).performClick();
        Host.settle();

        frgBerita berita = home.berita;
        assertTrue(berita.isVisible());
        assertEquals(NEWEST_FIRST, texts(berita.recyclerNew, R.id.txtTitle));
        // The second row of the new-news list shows the editor name.
        assertEquals("Redaksi Mesjidku", ((TextView) berita.recyclerNew.getChildAt(1).findViewById(R.id.txtEditor)).getText().toString());
        // The popular list holds all four items, but only the first two titles are compared below.
        assertEquals(4, berita.recyclerPopuler.getAdapter().getItemCount());
        // Popular order differs from newest-first: "Lomba Adzan" leads and the oldest item,
        // "Jadwal Sholat Tarawih", comes second.
        assertEquals(Arrays.asList("Lomba Adzan Tingkat Remaja", "Jadwal Sholat Tarawih Selama Ramadhan"),
                texts(berita.recyclerPopuler, R.id.txtTitle).subList(0, 2));
        assertEquals(View.GONE, berita.containerLoader.getVisibility());

        // The third new-news row is "Renovasi Tempat Wudhu Selesai", which must open
        // actDetilBerita with id "2".
        berita.recyclerNew.getChildAt(2).findViewById(R.id.containerCardBerita).performClick();
        Intent open = Host.nextStarted();
        assertEquals(actDetilBerita.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("id"));
    }

    @Test
    public void newsSearchKeepsMatchingTitlesAndClosingItBringsAllBack() {
        actHome home = home();
        actHome.bottomNav.setSelectedItemId(R.id.menu_berita);
        Host.settle();
        frgBerita berita = home.berita;

        // The upper-case query "MASJID" matches only the title ending in "Masjid", so matching
        // ignores case. The popular section is hidden while the search is open.
        search(berita.toolbar, berita.searchView, "MASJID");
        assertEquals(Arrays.asList("Zakat Fitrah Dapat Disalurkan Lewat Masjid"), texts(berita.recyclerNew, R.id.txtTitle));
        assertEquals(View.GONE, berita.containerPop.getVisibility());

        ((ViewGroup) berita.searchView.getChildAt(0)).getChildAt(1).performClick(); // the close button
        Host.settle();
        // Closing the search hides the bar and restores both the full list and the popular
        // section.
        assertEquals(View.GONE, berita.searchView.getVisibility());
        assertEquals(NEWEST_FIRST, texts(berita.recyclerNew, R.id.txtTitle));
        assertEquals(View.VISIBLE, berita.containerPop.getVisibility());
    }

    @Test
    public void newsSwipeRefreshLoadsWhatIsNewAndClosesTheSearch() {
        actHome home = home();
        actHome.bottomNav.setSelectedItemId(R.id.menu_berita);
        Host.settle();
        frgBerita berita = home.berita;
        search(berita.toolbar, berita.searchView, "lomba");
        // News 5 is added while the search is open, so the refresh must both close the search and
        // fetch the new row.
        addRow("news", 4, 5, "title", "Buka Puasa Bersama");

        berita.onRefresh();
        Host.settle();
        assertEquals(View.GONE, berita.searchView.getVisibility());
        // Four seeded items plus the added one.
        assertEquals(5, texts(berita.recyclerNew, R.id.txtTitle).size());
        assertTrue(texts(berita.recyclerNew, R.id.txtTitle).contains("Buka Puasa Bersama"));
        assertEquals(5, berita.recyclerPopuler.getAdapter().getItemCount());
        // The refresh spinner is still on after the data lands and must be off within three
        // seconds.
        assertTrue(berita.refreshBerita.isRefreshing());
        Host.wait(Duration.ofSeconds(3));
        assertFalse(berita.refreshBerita.isRefreshing());
    }

    @Test
    public void newsThatCannotLoadSaysSoOnceAndPullToRefreshLoadsItAgain() throws Exception {
        actHome home = home();
        actHome.bottomNav.setSelectedItemId(R.id.menu_berita);
        Host.settle();
        frgBerita berita = home.berita;
        // Kept so the working base URL can be restored later in this test.
        String up = APIList.parentLink;
        // A closed port makes every request fail to connect.
        APIList.parentLink = Host.closedPort();
        int toasts = ShadowToast.shownToastCount();
        berita.onRefresh();
        Host.wait(Duration.ofSeconds(3));
        // One failed refresh must show exactly two toasts, and the last one must be the
        // network-error text.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("Network error, please refresh", ShadowToast.getTextOfLatestToast());

        APIList.parentLink = up;
        addRow("news", 4, 5, "title", "Buka Puasa Bersama");
        berita.onRefresh();
        Host.settle();
        assertTrue(texts(berita.recyclerNew, R.id.txtTitle).contains("Buka Puasa Bersama"));

        APIList.parentLink = Host.closedPort();
        berita.getBeritaPop(); // its failure arrives after the person has left the screen
        // Polls for up to 100 × 20 ms (about two seconds) until the main looper has a queued task,
        // meaning the failure has arrived but not yet run.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // commitNow removes the fragment synchronously, so it is already gone when settle runs the
        // queued failure.
        home.getSupportFragmentManager().beginTransaction().remove(berita).commitNow();
        Host.settle();
        // The count is unchanged, so a failure that arrives after the fragment is removed shows no
        // toast.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void articleShowsTheNewsItemAndCountsTheView() {
        Host.signInMember();
        // The article id travels as a String extra, not an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actDetilBerita.class).putExtra("id", "3");
        actDetilBerita article = Host.open(intent);

        assertEquals("Lomba Adzan Tingkat Remaja", article.txtTitle.getText().toString());
        // The date is expected exactly as the row's created_at string.
        assertEquals(row("news", 3).get("created_at").getAsString(), article.txtDate.getText().toString());
        assertEquals("Redaksi Mesjidku", article.txtEditor.getText().toString());
        String html = shadowOf((WebView) article.txtDesc).getLastLoadData().data;
        // The loaded HTML must begin with the article text and hold no <p> tag. The message
        // argument prints the HTML when the check fails.
        assertTrue(html, html.startsWith("Lomba adzan tingkat remaja") && !html.contains("<p>"));
        assertEquals(View.GONE, article.containerLoader.getVisibility());
        // After the article loads, the row's views column must read 311, the count after this
        // visit was recorded.
        assertEquals(311, row("news", 3).get("views").getAsInt());
        article.btnBack.performClick();
        assertTrue(article.isFinishing());
    }

    @Test
    public void articleTextKeepsItsPercentAndHashSigns() {
        Host.signInMember();
        // The description is given a percent sign and a hash, both of which carry meaning inside a
        // data URL.
        row("news", 3).addProperty("description", "<p>Diskon 50% pendaftaran #LombaAdzan</p>");
        actDetilBerita article = Host.open(new Intent(RuntimeEnvironment.getApplication(), actDetilBerita.class).putExtra("id", "3"));

        // For the decoded part to keep "50%" and "#LombaAdzan", the loaded data must carry them
        // escaped as %25 and %23. An unescaped "#" would be cut off as the fragment, and the <p>
        // tags must be absent too.
        String data = shadowOf((WebView) article.txtDesc).getLastLoadData().data;
        // the text as the WebView reads a non-base64 data URL: %xx decoded, "#" starting the fragment
        assertEquals("text/html,Diskon 50% pendaftaran #LombaAdzan", Uri.parse("data:text/html," + data).getSchemeSpecificPart());
    }

    @Test
    public void articleWithTheServerAnsweringAnErrorStatusHidesTheLoaderAndSaysSo() {
        // Opening MainActivity first gives the guest session that the notification extras below
        // belong to.
        Host.open(MainActivity.class);
        // The backend is expected to answer this path with an error status instead of data.
        APIList.parentLink = backend.baseUrl() + "down/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actDetilBerita.class)
                .putExtra("detailNotif", true).putExtra("notif_id", "4").putExtra("id", "4");
        actDetilBerita article = Host.open(intent);

        // Even on an error status the loader is hidden, and "Koneksi bermasalah" is shown.
        assertEquals(View.GONE, article.containerLoader.getVisibility());
        assertEquals("Koneksi bermasalah", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void articleOpenedFromANotificationMarksItRead() {
        Host.open(MainActivity.class); // the guest, who has the unread notification 4
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actDetilBerita.class)
                .putExtra("detailNotif", true).putExtra("notif_id", "4").putExtra("id", "4");
        actDetilBerita article = Host.open(intent);

        assertEquals("Zakat Fitrah Dapat Disalurkan Lewat Masjid", article.txtTitle.getText().toString());
        // Opening from a notification sets is_read on notification 4 in the backend.
        assertTrue(row("notifications", 4).get("is_read").getAsBoolean());
    }

    @Test
    public void eventsTabShowsUpcomingEventsInTwoColumnsAndACardOpensTheEvent() {
        actHome home = home();
        actHome.bottomNav.setSelectedItemId(R.id.menu_kegiatan);
        Host.settle();
        frgKegiatan kegiatan = home.kegiatan;

        assertTrue(kegiatan.isVisible());
        assertEquals(UPCOMING, texts(kegiatan.recyclerView, R.id.txtNamaKegiatan));
        // The second card is dated tomorrow. The expected text is formatted by the app's own
        // getDate, so the test does not fix a date format.
        assertEquals(com.elvorix.mesjidku.function.function.getDate(LocalDate.now().plusDays(1).toString()),
                texts(kegiatan.recyclerView, R.id.txtTglKegiatan).get(1));
        // Events are laid out in a two-column staggered grid.
        assertEquals(2, ((StaggeredGridLayoutManager) kegiatan.recyclerView.getLayoutManager()).getSpanCount());

        Host.wait(Duration.ofSeconds(1)); // a card ignores taps within a second of the device's start
        kegiatan.recyclerView.getChildAt(1).findViewById(R.id.cardKegiatan).performClick();
        Intent open = Host.nextStarted();
        assertEquals(actDetilKegiatan.class.getName(), open.getComponent().getClassName());
        // The tapped card must pass both the event id and its mosque id as Strings.
        assertEquals("1", open.getStringExtra("id"));
        assertEquals("1", open.getStringExtra("masjid_id"));
    }

    @Test
    public void eventsDatedTodayStayAndThoseOfYesterdayDrop() {
        // These edits are made before home opens, so the first fetch already sees event 6 dated
        // yesterday and event 5 dated today.
        row("kegiatan", 6).addProperty("date", LocalDate.now().minusDays(1).toString());
        row("kegiatan", 5).addProperty("date", LocalDate.now().toString());
        actHome home = home();
        actHome.bottomNav.setSelectedItemId(R.id.menu_kegiatan);
        Host.settle();

        List<String> shown = texts(home.kegiatan.recyclerView, R.id.txtNamaKegiatan);
        // Five names remain, and "Kerja Bakti Masjid" must be absent.
        assertEquals(5, shown.size());
        assertTrue(shown.containsAll(Arrays.asList("Kajian Subuh", "Santunan Anak Yatim")));
        assertFalse(shown.contains("Kerja Bakti Masjid"));
    }

    @Test
    public void eventSearchFiltersByNameAndRefreshReloadsTheWholeList() {
        actHome home = home();
        actHome.bottomNav.setSelectedItemId(R.id.menu_kegiatan);
        Host.settle();
        frgKegiatan kegiatan = home.kegiatan;

        // The lower-case "kajian" matches both names that start with "Kajian".
        search(kegiatan.toolbar, kegiatan.searchView, "kajian");
        assertEquals(Arrays.asList("Kajian Subuh", "Kajian Tafsir Al-Qur'an"), texts(kegiatan.recyclerView, R.id.txtNamaKegiatan));
        // Surrounding spaces and upper case still match, so the query is trimmed and compared
        // without regard to case.
        search(kegiatan.toolbar, kegiatan.searchView, " TAFSIR ");
        assertEquals(Arrays.asList("Kajian Tafsir Al-Qur'an"), texts(kegiatan.recyclerView, R.id.txtNamaKegiatan));

        // Event 7 is a copy of event 2 under a new name, picked up only by the refresh.
        addRow("kegiatan", 2, 7, "name", "Buka Puasa Bersama");
        kegiatan.onRefresh();
        Host.settle();
        assertEquals(View.GONE, kegiatan.searchView.getVisibility());
        // The refresh closes the search and shows all six events.
        assertEquals(6, texts(kegiatan.recyclerView, R.id.txtNamaKegiatan).size());
        Host.wait(Duration.ofSeconds(3));
        assertFalse(kegiatan.refreshKegiatan.isRefreshing());
    }

    @Test
    public void aFailedFirstLoadOfEventsLeavesTheSearchHarmlessAndRefreshLoadsThem() {
        row("kegiatan", 5).remove("mesjid_id"); // the last by date: the list before it is read, then the load stops
        actHome home = home();
        actHome.bottomNav.setSelectedItemId(R.id.menu_kegiatan);
        Host.settle();
        frgKegiatan kegiatan = home.kegiatan;

        search(kegiatan.toolbar, kegiatan.searchView, "kajian");
        // Searching a list that never loaded shows no rows instead of failing.
        assertEquals(0, kegiatan.recyclerView.getChildCount());
        // The missing key is put back, with value 3, so the next load can finish.
        row("kegiatan", 5).addProperty("mesjid_id", 3);
        kegiatan.onRefresh();
        Host.settle();
        // After the refresh the full upcoming list appears in order.
        assertEquals(UPCOMING, texts(kegiatan.recyclerView, R.id.txtNamaKegiatan));
    }

    @Test
    public void aRecycledEventCardGetsNoImageOfTheEventItShowedBefore() {
        actHome home = home();
        String date = LocalDate.now().toString();
        // The ?v= nanoTime query makes the URL unique, so no cached image can answer it and the
        // load stays pending for a while. The second image points at a file the test expects not
        // to exist.
        modelKegiatan before = new modelKegiatan(date, backend.baseUrl() + "public/UploadedFile/User/siti.png?v=" + System.nanoTime(), "A", 1, "a", 1);
        modelKegiatan after = new modelKegiatan(date, backend.baseUrl() + "public/UploadedFile/Kegiatan/hilang.png", "B", 1, "b", 2);
        adapterKegiatan adapter = new adapterKegiatan(Arrays.asList(before, after), home, R.layout.card_list_kegiatan);
        RecyclerView parent = home.kegiatan.recyclerView;
        adapterKegiatan.ViewHolder card = adapter.onCreateViewHolder(parent, 0);
        // The witness is bound only to the first event and shows that its image does arrive.
        adapterKegiatan.ViewHolder witness = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(witness, 0);
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1); // rebound before its first image came; the second is not found

        SimpleDraweeView shown = witness.itemView.findViewById(R.id.imgKegiatan);
        // Settles up to 50 times, until the witness's image controller is set.
        for (int i = 0; i < 50 && shown.getController() == null; i++) {
            Host.settle();
        }
        assertTrue(shown.getController() != null);
        // The card that was rebound must have no controller: neither the first event's late image
        // nor the missing second one.
        assertTrue(((SimpleDraweeView) card.itemView.findViewById(R.id.imgKegiatan)).getController() == null);
    }

    @Test
    public void eventDetailShowsTheEventAndGoesBack() {
        Host.signInMember();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actDetilKegiatan.class)
                .putExtra("id", "3").putExtra("masjid_id", "2");
        actDetilKegiatan event = Host.open(intent);

        // Host.visibleTexts gathers every text shown on the screen. The message argument prints
        // them if the check fails.
        List<String> shown = Host.visibleTexts(event);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Tabligh Akbar Sirah Nabawiyah", MOSQUE2,
                com.elvorix.mesjidku.function.function.getDate(row("kegiatan", 3).get("date").getAsString()),
                "Tabligh akbar tentang perjalanan hidup Rasulullah SAW.")));
        assertEquals(View.GONE, event.containerLoader.getVisibility());
        event.btnBack.performClick();
        assertTrue(event.isFinishing());
    }

    @Test
    public void eventFromANotificationWithAnExpiredTokenSignsInAgainAndMarksItRead() {
        // A zero lifetime makes the member's token expire at once. The hour set next lets the
        // renewed token last for the rest of the test.
        backend.setTokenLifetimeMillis(0);
        Host.signInMember();
        backend.setTokenLifetimeMillis(60 * 60 * 1000);
        SharedPrefManager prefs = new SharedPrefManager(RuntimeEnvironment.getApplication());
        String expired = prefs.getSPToken();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actDetilKegiatan.class)
                .putExtra("detailNotif", true).putExtra("notif_id", "2").putExtra("id", "1").putExtra("masjid_id", "1");
        actDetilKegiatan event = Host.open(intent);

        // A different stored token proves the screen signed in again before loading the event.
        assertFalse(expired.equals(prefs.getSPToken()));
        assertEquals("Kajian Tafsir Al-Qur'an", event.txtNamaKegiatan.getText().toString());
        // Notification 2 is marked read after the event loads with the renewed token.
        assertTrue(row("notifications", 2).get("is_read").getAsBoolean());
    }
}
