/*
 * Robolectric tests cover the notifications list reached from the home tab's bell, push messages
 * handled by NotifInstanceService, and the settings tab with its language, notification and
 * location switches and the about, donate, contact and FAQ screens. Tests that read home's tabs
 * must call openHome first, because it sets the home field that tab and settings depend on. The
 * row helper creates and binds a fresh view holder for any adapter position, so rows can be
 * checked whether or not they are laid out. texts flattens all text in a view tree. push builds a
 * message, runs the service's handler and returns what it posted, and tap sends that
 * notification's intent and follows two screen starts.
 */
package com.elvorix.mesjidku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.firebase.NotifInstanceService;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.StubBackend;
import stub.host.Host;

/** Notifications and settings: the notifications list, push messages, settings, about, contact, donate and FAQ. */
@RunWith(RobolectricTestRunner.class)
public class NotifSettingsTest {

    private StubBackend backend;
    private SharedPrefManager prefs;
    /**
     * Set only by openHome; tab and settings fail with a null pointer without it.
     */
    private actHome home;

    @Before
    public void setUp() {
        backend = Host.backend();
        Host.device();
        // Reads the same shared preferences the app writes, so tests can seed values before a
        // screen opens and check them afterwards.
        prefs = new SharedPrefManager(RuntimeEnvironment.getApplication());
    }

    private void openHome() {
        Host.signInMember();
        home = Host.open(actHome.class);
    }

    /**
     * Finds an added fragment of home by its tag: "1" is the home tab and "5" the settings tab. An
     * unknown tag gives null and then a NullPointerException.
     */
    private View tab(String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Home's bottom navigation → settings tab. */
    private View settings() {
        // Switching the bottom navigation and settling ensures the settings fragment's view exists
        // before tag "5" is looked up.
        actHome.bottomNav.setSelectedItemId(R.id.menu_setting);
        Host.settle();
        return tab("5");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void bellListsNotificationsAndOpensEachItem() {
        synchronized (backend) {
            // get(2) is a list position, not an id. The copy keeps that row's other columns and
            // becomes sale notification 9 with a fixed past date.
            JsonObject sale = backend.table("notifications").get(2).deepCopy();
            sale.addProperty("id", 9);
            sale.addProperty("type", "sale");
            sale.addProperty("module_id", 1);
            sale.addProperty("list_id", "1");
            sale.addProperty("description", "Sajadah Turki");
            sale.addProperty("created_at", "2026-01-01 08:00:00");
            backend.table("notifications").add(sale);
        }
        openHome();
        tab("1").findViewById(R.id.layoutNotif).performClick();
        actListNotif list = Host.follow();
        RecyclerView rows = list.findViewById(R.id.recyclerNotif);
        // The member's three seeded notifications plus the added sale.
        assertEquals(4, rows.getAdapter().getItemCount());
        // Read rows are drawn white and unread rows in another colour.
        int white = 0xFFFFFFFF;
        assertEquals("Berita baru", text(row(rows, 3), R.id.judulNotif));
        assertEquals(white, ((ColorDrawable) row(rows, 3).getBackground()).getColor()); // read
        assertFalse(white == ((ColorDrawable) row(rows, 2).getBackground()).getColor()); // unread

        row(rows, 3).performClick();
        actDetilBerita news = Host.follow();
        assertEquals("Lomba Adzan Tingkat Remaja", text(news, R.id.txtTitle));
        // An event-type row opens actDetilKegiatan, and the check below confirms the table's
        // second notification is now read.
        row(rows, 2).performClick();
        actDetilKegiatan event = Host.follow();
        assertEquals("Kajian Tafsir Al-Qur'an", text(event, R.id.txtNamaKegiatan));
        synchronized (backend) {
            assertTrue(backend.table("notifications").get(1).get("is_read").getAsBoolean());
        }
        row(rows, 1).performClick();
        // Rows 1 and 0 open the forum on a comment panel, one for a post and one for the added
        // sale.
        assertComments(Host.follow(), "Insya Allah ikut!");
        row(rows, 0).performClick();
        View panel = assertComments(Host.follow(), "Masih ada, kak?");
        assertEquals(function.getDate("2026-01-01"), text(panel, R.id.tanggalKomen)); // the sale's date, not today
    }

    /** The forum screen opened on a post's comment panel, showing that post's comment. */
    private static View assertComments(actForumHome forum, String comment) {
        // Gives the forum a second to attach the comment panel and load its comments.
        Host.wait(Duration.ofSeconds(1));
        Fragment panel = forum.getSupportFragmentManager().findFragmentById(R.id.fragmentKomentarContainer);
        assertTrue(panel instanceof frgKomentarKomunitas);
        RecyclerView comments = panel.getView().findViewById(R.id.recyclerKomentar);
        assertEquals(1, comments.getAdapter().getItemCount());
        assertTrue(texts(row(comments, 0)).contains(comment));
        return panel.getView();
    }

    /** The list's row at the position, as its adapter binds it. */
    private static View row(RecyclerView list, int position) {
        // Building and binding a holder directly, instead of reading laid-out children, works for
        // any position. The holder is never attached to the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Depth-first: a view's own trimmed text comes before its children's.
     */
    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString().trim());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }

    /** An id the server sends as null is passed on empty; a reused row takes its own read colour. */
    @Test
    public void listPassesNullIdsEmptyAndRecoloursReusedRows() {
        synchronized (backend) {
            // The second notification's mesjid_id is sent as JSON null.
            backend.table("notifications").get(1).add("mesjid_id", JsonNull.INSTANCE);
        }
        openHome();
        tab("1").findViewById(R.id.layoutNotif).performClick();
        RecyclerView rows = ((Activity) Host.follow()).findViewById(R.id.recyclerNotif);
        row(rows, 1).performClick();
        // The null id must reach the started screen as an empty String extra.
        assertEquals("", Host.nextStarted().getStringExtra("masjid_id"));

        // One holder is bound to a read row and then to an unread one. Its final background must
        // match a freshly bound unread row, so binding sets the colour in both cases.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, 2); // read
        rows.getAdapter().bindViewHolder(holder, 1); // unread
        assertEquals(((ColorDrawable) row(rows, 1).getBackground()).getColor(), ((ColorDrawable) holder.itemView.getBackground()).getColor());
    }

    @Test
    public void listLoadsAfterSilentReLogin() {
        // The token expires on issue, and the 60-second lifetime applies only to the renewal that
        // loading the list must trigger.
        backend.setTokenLifetimeMillis(0);
        Host.signInMember();
        backend.setTokenLifetimeMillis(60_000);
        actListNotif list = Host.open(actListNotif.class);
        // All three of the member's notifications load after the silent renewal.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recyclerNotif)).getAdapter().getItemCount());
    }

    /** The guest's expired token is renewed with the guest's stored email and password. */
    @Test
    public void guestListLoadsAfterSilentReLogin() {
        backend.setTokenLifetimeMillis(0);
        // Opening MainActivity creates the guest session, whose token is already expired.
        Host.open(MainActivity.class);
        SharedPrefManager prefs = new SharedPrefManager(RuntimeEnvironment.getApplication());
        String expired = prefs.getSPToken();
        backend.setTokenLifetimeMillis(60_000);
        actListNotif list = Host.open(actListNotif.class);
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerNotif)).getAdapter().getItemCount());
        assertNotEquals(expired, prefs.getSPToken());
        // The renewal keeps the session a guest login, and the list stays open.
        assertEquals("guest", prefs.getSPLoginType());
        assertFalse(list.isFinishing());
    }

    /** Hands the message to the app's messaging service; returns the notification it posted, or null. */
    private Notification push(String... keyValues) {
        // Pairs consecutive arguments as key then value; an odd count throws
        // ArrayIndexOutOfBoundsException.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means getNotification(0) returns only what this message posted under id
        // 0, or null if it posted nothing.
        manager.cancelAll();
        Robolectric.buildService(NotifInstanceService.class).create().get()
                .onMessageReceived(new RemoteMessage("/topics/user2", data, "Masjidku", "<b>siti</b> mengomentari postingan anda"));
        return shadowOf(manager).getNotification(0);
    }

    /** Taps the notification: MainActivity routes it; returns the screen it opened. */
    private static <T extends Activity> T tap(Notification n) throws Exception {
        // Sending the content intent starts MainActivity. The first follow moves to it, and the
        // second to the screen it routes to.
        n.contentIntent.send();
        Host.follow();
        return Host.follow();
    }

    @Test
    public void pushMessagesRouteEachTypeToItsItem() throws Exception {
        Host.signInMember();
        Notification n = push("type", "berita", "id", "3", "notif_id", "1", "from_id", "0");
        assertEquals("Default", n.getChannelId());
        // The <b> markup in the body is dropped from the shown text.
        assertEquals("siti mengomentari postingan anda", shadowOf(n).getContentText().toString());
        // a second message before the first is tapped takes its place with its own item
        actDetilKegiatan event = tap(push("type", "kegiatan", "id", "1", "masjid_id", "1", "notif_id", "2", "from_id", "0"));
        assertEquals("Kajian Tafsir Al-Qur'an", text(event, R.id.txtNamaKegiatan));
        actDetilBerita news = tap(push("type", "berita", "id", "3", "notif_id", "1", "from_id", "0"));
        assertEquals("Lomba Adzan Tingkat Remaja", text(news, R.id.txtTitle));

        // what frgKomentarKomunitas.sendNotif sends for a comment on Budi's post 2 and on sale 1
        assertComments(tap(push("type", "post", "id", "2", "community_id", "1", "masjid_id", "0", "username", "budi",
                "photo", "x.png", "desc", "Ada yang mau ikut kajian tafsir besok?", "date", "2026-01-01", "list_id", "2",
                "from_id", "3", "to_id", "2")), "Insya Allah ikut!");
        assertComments(tap(push("type", "sale", "id", "1", "community_id", "1", "masjid_id", "0", "username", "siti",
                "photo", "x.png", "desc", "Sajadah tebal", "date", "2026-01-01", "list_id", "1",
                "from_id", "3", "to_id", "2")), "Masih ada, kak?");

        // a type with no screen of its own still shows, and its tap opens the app
        Notification other = push("type", "pengumuman", "id", "5", "notif_id", "5", "from_id", "0");
        // For a type with no screen of its own, the saved intent targets MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(other.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void selfSentMessageIsIgnored() {
        Host.signInMember();
        // from_id 2 matches the signed-in member, whose topic is user2, so no notification is
        // posted.
        assertEquals(null, push("type", "post", "id", "2", "community_id", "1", "list_id", "2", "from_id", "2"));
    }

    @Test
    public void languageSwitchRelabelsTabsAndSettings() {
        openHome();
        View settings = settings();
        assertEquals("Profil Saya", text(settings, R.id.txtMyProfile));
        settings.findViewById(R.id.spinnerBahasa).performClick();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The second choice, index 1, selects English and is stored as "en".
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Host.settle();

        assertEquals("en", prefs.getSpBahasa());
        assertEquals("My Profile", text(settings, R.id.txtMyProfile));
        assertEquals("Settings", actHome.bottomNav.getMenu().getItem(4).getTitle().toString());
        assertEquals("Home", actHome.bottomNav.getMenu().getItem(0).getTitle().toString());
        assertEquals("Mosque", ((frgHome) home.getSupportFragmentManager().findFragmentByTag("1")).txtMasjid.getText().toString());
    }

    @Test
    public void settingsSwitchesAndRows() {
        // Seeded before home opens, together with the stored coordinates, so the settings screen
        // reads them on creation.
        prefs.saveSPBoolean("false", true);
        prefs.saveSPString("latitude", "-6.9175");
        prefs.saveSPString("longitude", "107.6191");
        openHome();
        View settings = settings();
        SwitchButton notif = settings.findViewById(R.id.switch_button);
        // Turning notifications off clears the stored flag and every topic. Turning them back on
        // subscribes user2, berita and kegiatan again.
        notif.toggle();
        Host.wait(Duration.ofSeconds(1));
        assertFalse(prefs.getSPNotif());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());
        notif.toggle();
        Host.wait(Duration.ofSeconds(1));
        assertTrue(prefs.getSPNotif());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(List.of("user2", "berita", "kegiatan")));

        SwitchButton loc = settings.findViewById(R.id.switch_button_loc);
        // The location switch starts off. Turning it on must clear the custom-place flag and
        // replace the seeded latitude.
        assertFalse(loc.isChecked());
        loc.toggle();
        Host.wait(Duration.ofSeconds(3));
        assertFalse(prefs.getSPIsCustomPlace());
        assertEquals("-6.1702", prefs.getSPLati());

        settings.findViewById(R.id.menuProfile).performClick();
        assertStarted(actProfil.class, Host.nextStarted());
        settings.findViewById(R.id.btnSelectAdzan).performClick();
        assertStarted(PilihAdzanActivity.class, Host.nextStarted());
    }

    @Test
    public void aboutContactAndDonateFromSettings() {
        openHome();
        View settings = settings();

        settings.findViewById(R.id.btnAbout).performClick();
        // The about screen shows the site text, and donate lists the bank and account on separate
        // lines.
        assertEquals("www.contohkarya.example", text((Activity) Host.follow(), R.id.txtWeb));
        settings.findViewById(R.id.btnDonate).performClick();
        assertTrue(text((Activity) Host.follow(), R.id.donationDetail).contains("Mandiri\n1234567890123"));

        settings.findViewById(R.id.btnContact).performClick();
        actContact contact = Host.follow();
        contact.findViewById(R.id.btnWa).performClick();
        // Each contact button starts a view intent for its link. The phone button uses
        // ACTION_DIAL, which only opens the dialler.
        assertEquals("https://wa.me/+6280000000000", Host.nextStarted().getDataString());
        contact.findViewById(R.id.btnTwitter).performClick();
        assertEquals("https://twitter.com/contohkarya", Host.nextStarted().getDataString());
        contact.findViewById(R.id.btnTelp).performClick();
        Intent dial = Host.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getDataString());
    }

    @Test
    public void faqListsQuestionsWithHtmlAnswers() {
        openHome();
        settings().findViewById(R.id.btnFaq).performClick();
        actFaq faq = Host.follow();
        RecyclerView list = faq.findViewById(R.id.recyclerFaq);
        // Three FAQ items. Row 1 must show its question and answer as plain text without markup.
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> texts = texts(row(list, 1));
        assertTrue(texts.toString(), texts.contains("Bagaimana cara bergabung dengan komunitas?"));
        assertTrue(texts.toString(), texts.contains("Buka detail komunitas dari halaman masjid, lalu tekan tombol Gabung."));
        faq.findViewById(R.id.btnBack).performClick();
        assertTrue(faq.isFinishing());
    }
}
