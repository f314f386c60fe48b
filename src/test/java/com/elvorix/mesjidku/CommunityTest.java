/*
 * Exercises the community screens end to end under Robolectric against a stub backend reached over
 * HTTP. Each test signs a user in through Host, opens a screen, drives its views, and then checks
 * both what is rendered and the rows the backend stored. The static helpers open the forum home,
 * fetch bound rows from a RecyclerView, find fragments by type, answer the gallery picker and read
 * image lists out of stored rows, and most of them settle or wait after acting. Several tests
 * repoint the static APIList.parentLink to reach failure paths. Many read the static
 * actForumHome.listPost and sliding_layout, so those values carry over between the steps of a
 * test.
 */
package com.elvorix.mesjidku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubBackend;
import stub.host.Host;

/** The community: my communities, the community home and feed, join/leave, posts, sales, comments, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Stub server whose tables hold the rows the app reads and writes; tests count its rows, take
     * the last row added, or add rows to it directly.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        // Fetched before every test. The table sizes asserted below, such as two fixture posts
        // becoming three after one submit, assume the rows Host supplies at this point.
        backend = Host.backend();
        Host.device();
    }

    /** actForumHome as the community card opens it. */
    static actForumHome forumHome(String communityId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actForumHome.class);
        intent.putExtra("community_id", communityId);
        // An empty "from" is the ordinary entry; the notification intent below sets it to "ya"
        // along with the post's extras, and that takes the screen down the comment-panel path
        // instead.
        intent.putExtra("from", "");
        actForumHome home = Host.open(intent);
        // The short wait lets the feed load before callers count rows; tests that need the comment
        // panel wait a further 600 ms themselves.
        Host.wait(Duration.ofMillis(50));
        return home;
    }

    /**
     * Returns the bound item view at an adapter position. Scrolling first matters because
     * findViewHolderForAdapterPosition gives null for a position with no attached holder, and this
     * method would then throw; the wait lets layout bind the holder.
     */
    static View row(Activity a, int recycler, int position) {
        RecyclerView list = a.findViewById(recycler);
        list.scrollToPosition(position);
        Host.wait(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the row's view and every view between it and the row are visible. */
    static boolean shownInRow(View row, int id) {
        // Walks upward from the child to the row, so a GONE or INVISIBLE wrapper hides the child
        // even when the child itself is VISIBLE. The row's own visibility is not checked. The id
        // must exist inside the row, or findViewById gives null and getVisibility throws.
        for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    static String text(View v, int id) {
        // Casts without checking, so the id must name a TextView or a subclass of it, such as
        // EditText, inside v.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Takes the first fragment of the type among those the support manager holds right now. When
     * none is there, for example because a panel never opened, the test fails with the type's
     * simple name.
     */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void click(View v) {
        // The listener runs inside performClick. The settle that follows comes before the caller
        // asserts on whatever the click started.
        v.performClick();
        Host.settle();
    }

    /** A real PNG file on the device, as the gallery hands it out. */
    static Uri image(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A blank 8 by 8 RGB image written by ImageIO gives a decodable PNG in the app's cache
        // directory. Its file URI is handed back where a gallery content URI would be.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return Uri.fromFile(f);
    }

    /** Answers the gallery picker the app opened with the given images (ClipData for several). */
    static void pick(Activity a, Uri... uris) {
        // The next activity started for a result must be the picker. The app's intent carries the
        // GET_CONTENT request under EXTRA_INTENT, the way a chooser intent does, so it is
        // unwrapped before its action is checked.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        Intent target = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        Intent data = new Intent();
        // One image goes back as the data URI and several as ClipData, the two shapes a
        // multi-select GET_CONTENT result can take. At least one URI is needed, because uris[0] is
        // read on both paths.
        if (uris.length == 1) {
            data.setData(uris[0]);
        } else {
            // The clip has an empty label and starts with uris[0]; the loop appends the rest in
            // order, so a call with a.png and b.png yields items 0 and 1.
            ClipData clip = ClipData.newRawUri("", uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            data.setClipData(clip);
        }
        // The result is delivered against the intent the app itself started, so its result handler
        // matches the request it made.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
        Host.settle();
    }

    /**
     * Collects the image paths of a stored row. A row whose image is not a JSON array, such as
     * JSON null or a string, yields an empty list. A row with no image key makes get return null
     * and this method throw.
     */
    static List<String> images(JsonObject row) {
        List<String> out = new ArrayList<>();
        if (row.get("image").isJsonArray()) {
            row.getAsJsonArray("image").forEach(e -> out.add(e.getAsString()));
        }
        return out;
    }

    /** The forum screen with the extras adapterListNotif gives it for a comment on Budi's post 2. */
    static Intent fromNotification() {
        // Carries the same post in list_id and id, the post type, its text, the author's name and
        // photo, a date and a notification id. The test below expects the panel opened from it to
        // have posisi 2.
        return new Intent(RuntimeEnvironment.getApplication(), actForumHome.class).putExtra("from", "ya")
                .putExtra("community_id", "1").putExtra("list_id", "2").putExtra("id", "2").putExtra("type", "post")
                .putExtra("desc", "Ada yang mau ikut kajian tafsir besok?").putExtra("username", "budi")
                .putExtra("photo", "x.png").putExtra("date", "2026-01-01").putExtra("notif_id", "3");
    }

    /** Serves the stub backend through a local proxy that answers each "image":null as an empty array. */
    HttpServer emptyImageArrays() throws IOException {
        // Binding to port 0 lets the system choose a free port, which is read back from getAddress
        // when the base link is rewritten.
        URI base = URI.create(backend.baseUrl());
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            // Each request goes to the same path and query on the stub, with its method, the first
            // value of each header and any body.
            HttpURLConnection c = (HttpURLConnection) base.resolve(ex.getRequestURI()).toURL().openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            ex.getRequestHeaders().forEach((k, v) -> c.setRequestProperty(k, v.get(0)));
            byte[] body = ex.getRequestBody().readAllBytes();
            // Output is turned on only for a non-empty body, because setDoOutput on a GET
            // connection makes HttpURLConnection send it as a POST.
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            // Statuses from 400 up are read from the error stream, and the status code is passed
            // on unchanged, so the app still sees failures.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            // Only the exact compact text "image":null is rewritten; a space after the colon would
            // leave it alone. Each replacement makes the body two bytes shorter, which is why the
            // length sent is taken from the rewritten bytes.
            byte[] out = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("\"image\":null", "\"image\":[]").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", c.getContentType());
            ex.sendResponseHeaders(c.getResponseCode(), out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        proxy.start();
        // Pointing the app's static base link at the proxy keeps the stub's path, so every later
        // request in the test passes through the rewrite. The caller stops the returned server.
        APIList.parentLink = "http://127.0.0.1:" + proxy.getAddress().getPort() + base.getPath();
        return proxy;
    }

    /**
     * The app's writes land at the end of the list, so this is the row the latest action stored.
     * It throws on an empty table.
     */
    JsonObject last(String table) {
        List<JsonObject> rows = backend.table(table);
        return rows.get(rows.size() - 1);
    }

    /**
     * A member's forum tab lists one community card with two member avatars. Tapping the card
     * starts the community home with the same extras forumHome sends.
     */
    @Test
    public void myCommunitiesFromTheForumTabOpenTheCommunityHome() {
        Host.signInMember();
        actHome home = Host.open(actHome.class);
        click(home.findViewById(R.id.menu_komunitas));
        RecyclerView list = home.findViewById(R.id.recyclerKomunitas);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = row(home, R.id.recyclerKomunitas, 0);
        assertEquals("Remaja Masjid Al-Ikhlas", text(card, R.id.namaKom));
        assertEquals(2, ((ViewGroup) card.findViewById(R.id.imgMember)).getChildCount());
        card.performClick();
        Intent next = Host.nextStarted();
        assertEquals(actForumHome.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("community_id"));
        assertEquals("", next.getStringExtra("from"));
    }

    /**
     * A guest who opens the forum tab gets the sign-in container instead of a list, and its button
     * starts the login screen.
     */
    @Test
    public void aGuestSeesTheSignInPanelThatOpensLogin() {
        Host.open(MainActivity.class);
        actHome home = Host.follow();
        click(home.findViewById(R.id.menu_komunitas));
        assertEquals(View.VISIBLE, home.findViewById(R.id.containerGuest).getVisibility());
        click(home.findViewById(R.id.btnSignIn));
        assertEquals(actLogin.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    /**
     * Covers the community home's header counts, the member panel and its message link, the mixed
     * feed of posts and sales, the photo viewer, the about screen, and a refresh that picks up a
     * row added straight to the backend.
     */
    @Test
    public void communityHomeShowsHeaderMembersFeedPhotosAndAbout() {
        Host.signInMember();
        actForumHome home = forumHome("1");
        assertEquals("Remaja Masjid Al-Ikhlas", text(home.getWindow().getDecorView(), R.id.namaKom));
        assertEquals("2 Anggota", text(home.getWindow().getDecorView(), R.id.memberKom));

        click(home.findViewById(R.id.memberKom));
        Host.frames(home);
        // sliding_layout is static on actForumHome, so the state read here is the panel of the
        // screen opened most recently.
        assertEquals(PanelState.EXPANDED, actForumHome.sliding_layout.getPanelState());
        View siti = row(home, R.id.recyclerMember, 0);
        assertEquals("siti", text(siti, R.id.usernameUser));
        click(siti.findViewById(R.id.btnMessage));
        assertEquals(Uri.parse("https://wa.me/6285712345678"), Host.nextStarted().getData());

        RecyclerView feed = home.findViewById(R.id.recyclerPost);
        assertEquals(3, feed.getAdapter().getItemCount());
        View post = row(home, R.id.recyclerPost, 0);
        assertEquals("siti", text(post, R.id.usernameUser));
        assertEquals("Komentar (1)", text(post, R.id.komen));
        View sale = row(home, R.id.recyclerPost, 1);
        assertEquals("Sajadah Turki", text(sale, R.id.judul));
        assertEquals("Rp. 150.000,00", text(sale, R.id.harga));
        assertFalse(shownInRow(row(home, R.id.recyclerPost, 0), R.id.btnMessage)); // only a sale has a seller to message
        assertTrue(shownInRow(row(home, R.id.recyclerPost, 1), R.id.btnMessage));
        click(row(home, R.id.recyclerPost, 1).findViewById(R.id.btnMessage));
        assertEquals(Uri.parse("https://wa.me/6285712345678"), Host.nextStarted().getData());

        // Tapping the first post's photo container opens the viewer, whose pager holds that post's
        // two images.
        click(row(home, R.id.recyclerPost, 0).findViewById(R.id.containerFotoKom));
        actDetilFotoPostKomunitas photos = Host.follow();
        assertEquals(2, ((ViewPager) photos.findViewById(R.id.view_pager)).getAdapter().getCount());

        click(home.findViewById(R.id.tentangKom));
        Intent about = Host.nextStarted();
        assertEquals(actDetilKomunitas.class.getName(), about.getComponent().getClassName());
        assertEquals("1", about.getStringExtra("komID"));

        // The new row goes in straight through the backend, not the app, so the feed only grows
        // from 3 to 4 if onRefresh reloads it from the server.
        synchronized (backend) {
            JsonObject p = new JsonObject();
            p.addProperty("id", 9);
            p.addProperty("community_id", 1);
            p.addProperty("user_id", 3);
            p.addProperty("caption", "Baru");
            p.addProperty("created_at", "2099-01-01 10:00:00");
            p.addProperty("updated_at", "2099-01-01 10:00:00");
            backend.table("posts").add(p);
        }
        home.onRefresh();
        Host.settle();
        assertEquals(4, feed.getAdapter().getItemCount());
    }

    /**
     * Community 2 has not been joined, so it offers joining; joining turns the label to pending
     * and stores a members row for user 2. Community 1 has been joined, so it offers leaving,
     * which finishes the screen and removes that user's row.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // lays text out at its real size
    public void detailsShowRulesAndJoinThenLeave() {
        Host.signInMember();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actDetilKomunitas.class);
        actDetilKomunitas other = Host.open(intent.putExtra("komID", "2"));
        View screen = other.getWindow().getDecorView();
        assertEquals("Jual Beli Jamaah Nurul Iman", text(screen, R.id.namaKom));
        assertEquals("1 Total Post", text(screen, R.id.totalPostKom));
        assertEquals(2, ((RecyclerView) other.findViewById(R.id.rvPeraturanKom)).getAdapter().getItemCount());
        assertEquals("Gabung Komunitas", text(screen, R.id.txtJoin));
        assertEquals("Dibuat 1 tahun lalu", text(screen, R.id.tanggalDibuatKom));
        assertEquals("1 Total Anggota", text(screen, R.id.totalMemberKom));

        click(other.findViewById(R.id.btnJoin));
        assertEquals("Menunggu Persetujuan", text(screen, R.id.txtJoin));
        assertTrue(backend.table("members").stream().anyMatch(m -> m.get("community_id").getAsInt() == 2
                && m.get("user_id").getAsInt() == 2));

        // The copied intent keeps the component and replaces only komID.
        actDetilKomunitas mine = Host.open(new Intent(intent).putExtra("komID", "1"));
        Host.frames(mine);
        assertEquals(3, ((RecyclerView) mine.findViewById(R.id.rvPeraturanKom)).getChildCount()); // every rule laid out
        assertEquals("Keluar Komunitas", text(mine.getWindow().getDecorView(), R.id.txtJoin));
        click(mine.findViewById(R.id.btnJoin));
        assertTrue(mine.isFinishing());
        assertFalse(backend.table("members").stream().anyMatch(m -> m.get("community_id").getAsInt() == 1
                && m.get("user_id").getAsInt() == 2));
    }

    /**
     * btnJoin on the forum home opens the create panel, as the expanded sliding panel shows. A
     * post with two picked images, and then a text-only post, each grow the feed and close the
     * panel.
     */
    @Test
    public void postWithImagesAndTextOnlyPostJoinTheFeed() throws IOException {
        Host.signInMember();
        actForumHome home = forumHome("1");
        click(home.findViewById(R.id.btnJoin));
        Host.frames(home);
        assertEquals(PanelState.EXPANDED, actForumHome.sliding_layout.getPanelState());
        frgPostKomunitas form = fragment(home, frgPostKomunitas.class);
        View v = form.getView();
        ((EditText) v.findViewById(R.id.etCaption)).setText("Foto buka puasa bersama");
        click(v.findViewById(R.id.btnAddPict));
        pick(home, image("a.png"), image("b.png"));
        assertEquals(2, ((RecyclerView) v.findViewById(R.id.recyclerImagePost)).getAdapter().getItemCount());
        click(v.findViewById(R.id.btnSubmitPost));

        // The stored post holds both uploaded images, while listPost now has the three fixture
        // items plus the new post at index 3.
        JsonObject stored = last("posts");
        assertEquals("Foto buka puasa bersama", stored.get("caption").getAsString());
        assertEquals(2, images(stored).size());
        assertEquals(4, actForumHome.listPost.size());
        // The author photo of the new entry is built from the stub's base URL followed by a path
        // under public.
        assertEquals(backend.baseUrl() + "public/UploadedFile/User/budi.png", actForumHome.listPost.get(3).getUserPhoto());
        assertEquals("Berhasil membuat postingan", ShadowToast.getTextOfLatestToast());
        Host.frames(home);
        assertEquals(PanelState.HIDDEN, actForumHome.sliding_layout.getPanelState());

        // The same form view v is reused for the second, text-only post, so only the caption is
        // set again before submitting.
        click(home.findViewById(R.id.btnJoin));
        ((EditText) v.findViewById(R.id.etCaption)).setText("Tanpa gambar");
        click(v.findViewById(R.id.btnSubmitPost));
        assertEquals("Tanpa gambar", last("posts").get("caption").getAsString());
        assertEquals(5, actForumHome.listPost.size());
        Host.frames(home);
        assertEquals(PanelState.HIDDEN, actForumHome.sliding_layout.getPanelState());
    }

    /**
     * An invalid saved token gets the first submit refused. The test expects the saved token to be
     * replaced and exactly one new post, three in all, so the app must sign in again and send the
     * post only once more.
     */
    @Test
    public void aPostRefusedForAnExpiredTokenIsSentAgainAfterSigningInAgain() {
        Host.signInMember();
        actForumHome home = forumHome("1");
        SharedPrefManager prefs = new SharedPrefManager(home);
        prefs.saveSPString(SharedPrefManager.SP_Token, "kedaluwarsa");
        click(home.findViewById(R.id.btnJoin));
        View v = fragment(home, frgPostKomunitas.class).getView();
        ((EditText) v.findViewById(R.id.etCaption)).setText("Dikirim ulang");
        click(v.findViewById(R.id.btnSubmitPost));
        assertEquals("Dikirim ulang", last("posts").get("caption").getAsString());
        assertEquals(3, backend.table("posts").size());
        assertFalse("kedaluwarsa".equals(prefs.getSPToken()));
        Host.frames(home);
        assertEquals(PanelState.HIDDEN, actForumHome.sliding_layout.getPanelState());
    }

    /**
     * The form is checked in order. Missing the price leaves focus on the price field and stores
     * nothing. With a price but no image, a toast blocks the submit. Only with both does a sale
     * get stored, with its price as a number and one image.
     */
    @Test
    public void saleNeedsEveryFieldAndAnImageThenJoinsTheFeed() throws IOException {
        Host.signInMember();
        actForumHome home = forumHome("1");
        click(home.findViewById(R.id.btnJoin));
        click(((SmartTabLayout) home.findViewById(R.id.viewpagertab)).getTabAt(1));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        frgJualKomunitas form = fragment(home, frgJualKomunitas.class);
        View v = form.getView();
        ((EditText) v.findViewById(R.id.judulJual)).setText("Peci rajut");
        ((EditText) v.findViewById(R.id.lokasiJual)).setText("Senen");
        ((EditText) v.findViewById(R.id.descJual)).setText("Peci rajut putih, ukuran 7");
        click(v.findViewById(R.id.btnSubmitJual));
        // The sales table staying at its two fixture rows shows that the refused submit never
        // reached the server.
        assertTrue(v.findViewById(R.id.hargaJual).hasFocus());
        assertEquals(2, backend.table("sales").size());

        ((EditText) v.findViewById(R.id.hargaJual)).setText("35000");
        click(v.findViewById(R.id.btnSubmitJual));
        assertEquals("Tambahkan foto terlebih dahulu", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.table("sales").size());

        click(v.findViewById(R.id.btnAddPict));
        pick(home, image("peci.png"));
        click(v.findViewById(R.id.btnSubmitJual));
        JsonObject stored = last("sales");
        assertEquals("Peci rajut", stored.get("title").getAsString());
        assertEquals(35000, stored.get("price").getAsInt());
        assertEquals(1, images(stored).size());
        assertEquals(4, actForumHome.listPost.size());
        assertEquals("sale", actForumHome.listPost.get(3).getType());
        Host.frames(home);
        assertEquals(PanelState.HIDDEN, actForumHome.sliding_layout.getPanelState());
    }

    /**
     * Sending a comment on the first post adds it to the panel and to the card's count, and also
     * stores a notification for the post's owner.
     */
    @Test
    public void commentBumpsTheCountAndNotifiesTheOwner() {
        Host.signInMember();
        actForumHome home = forumHome("1");
        click(row(home, R.id.recyclerPost, 0).findViewById(R.id.komen));
        // The 600 ms wait gives the comment panel and its list request time to finish before its
        // fragment is looked up.
        Host.wait(Duration.ofMillis(600));
        frgKomentarKomunitas panel = fragment(home, frgKomentarKomunitas.class);
        View v = panel.getView();
        assertEquals(1, ((RecyclerView) v.findViewById(R.id.recyclerKomentar)).getAdapter().getItemCount());
        ((EditText) v.findViewById(R.id.etKomentar)).setText("Barakallah ");
        click(v.findViewById(R.id.btnSend));

        JsonObject comment = last("comments");
        assertEquals("Barakallah", comment.get("comment").getAsString());
        assertEquals(2, ((RecyclerView) v.findViewById(R.id.recyclerKomentar)).getAdapter().getItemCount());
        assertEquals("Komentar (2)", text(row(home, R.id.recyclerPost, 0), R.id.komen));
        JsonObject notif = last("notifications");
        // The notification goes to user 3 with module_id 1, and its body starts with the name of
        // the member who commented.
        assertEquals(3, notif.get("user_id").getAsInt());
        assertEquals("budi mengomentari postingan anda", notif.get("body").getAsString());
        assertEquals(1, notif.get("module_id").getAsInt());
        assertEquals("Berhasil menambahkan komentar", ShadowToast.getTextOfLatestToast());
    }

    /**
     * For this member, the third feed item shows its option button and the first two do not; for
     * those two the button must be GONE, not merely INVISIBLE.
     */
    @Test
    public void optionButtonShowsOnlyOnMyOwnItems() {
        Host.signInMember();
        actForumHome home = forumHome("1");
        assertEquals(View.GONE, row(home, R.id.recyclerPost, 0).findViewById(R.id.btnOption).getVisibility());
        assertEquals(View.GONE, row(home, R.id.recyclerPost, 1).findViewById(R.id.btnOption).getVisibility());
        assertEquals(View.VISIBLE, row(home, R.id.recyclerPost, 2).findViewById(R.id.btnOption).getVisibility());
    }

    /**
     * Removing image 0 and picking one new file must leave two images. The kept path is sent back
     * as text and comes first; the newly uploaded file follows under a fresh name without the old
     * file name in it.
     */
    @Test
    public void editPostSendsKeptImagesAsTextAndNewOnesAsFiles() throws IOException {
        Host.signIn("siti@mesjidku.test", "rahasia123");
        actForumHome home = forumHome("1");
        click(row(home, R.id.recyclerPost, 0).findViewById(R.id.btnOption));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit));
        frgEditPostKomunitas form = fragment(home, frgEditPostKomunitas.class);
        View v = form.getView();
        assertEquals("Alhamdulillah, kerja bakti pekan lalu berjalan lancar. Terima kasih semuanya!",
                ((EditText) v.findViewById(R.id.etCaption)).getText().toString());
        RecyclerView pics = v.findViewById(R.id.recyclerImagePost);
        assertEquals(2, pics.getAdapter().getItemCount());
        // btnCancel on the holder at position 0 drops the first of the two existing images from
        // the form.
        click(pics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnCancel));
        click(v.findViewById(R.id.btnAddPict));
        pick(home, image("baru.png"));
        ((EditText) v.findViewById(R.id.etCaption)).setText("Kerja bakti, foto baru");
        click(v.findViewById(R.id.btnSubmitEditPost));

        JsonObject stored = backend.table("posts").get(0);
        assertEquals("Kerja bakti, foto baru", stored.get("caption").getAsString());
        List<String> imgs = images(stored);
        assertEquals(2, imgs.size());
        assertEquals("UploadedFile/UserPost/kerja-bakti-2.png", imgs.get(0));
        assertTrue(imgs.get(1).startsWith("UploadedFile/UserPost/") && !imgs.get(1).contains("kerja-bakti"));
        assertEquals("Kerja bakti, foto baru", actForumHome.listPost.get(0).getCaption());
        Host.frames(home);
        assertEquals(PanelState.HIDDEN, actForumHome.sliding_layout.getPanelState());
    }

    /**
     * Editing only the price of the sale must keep its single stored image path untouched and
     * update the price in listPost.
     */
    @Test
    public void editSaleKeepsItsImageAndSavesTheFields() {
        Host.signIn("siti@mesjidku.test", "rahasia123");
        actForumHome home = forumHome("1");
        click(row(home, R.id.recyclerPost, 1).findViewById(R.id.btnOption));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit));
        View v = fragment(home, frgEditJualKomunitas.class).getView();
        assertEquals("150000", ((EditText) v.findViewById(R.id.hargaJual)).getText().toString());
        ((EditText) v.findViewById(R.id.hargaJual)).setText("120000");
        click(v.findViewById(R.id.btnSubmitJual));

        JsonObject stored = backend.table("sales").get(0);
        assertEquals(120000, stored.get("price").getAsInt());
        assertEquals(List.of("UploadedFile/UserPost/sajadah.png"), images(stored));
        assertEquals(Integer.valueOf(120000), actForumHome.listPost.get(1).getPrice());
    }

    /**
     * Editing a post that has no images must still save the caption and close the panel; the post
     * edited is row index 1 in the posts table.
     */
    @Test
    public void editingAPostWithoutImagesSavesAndClosesThePanel() {
        Host.signInMember();
        actForumHome home = forumHome("1");
        click(row(home, R.id.recyclerPost, 2).findViewById(R.id.btnOption));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit));
        View v = fragment(home, frgEditPostKomunitas.class).getView();
        ((EditText) v.findViewById(R.id.etCaption)).setText("Kajian dipindah ke Kamis");
        click(v.findViewById(R.id.btnSubmitEditPost));
        assertEquals("Kajian dipindah ke Kamis", backend.table("posts").get(1).get("caption").getAsString());
        assertEquals("Berhasil mengubah postingan", ShadowToast.getTextOfLatestToast());
        Host.frames(home);
        assertEquals(PanelState.HIDDEN, actForumHome.sliding_layout.getPanelState());
    }

    /**
     * Each pass deletes whatever sits at position 0, because every removal moves the next item up.
     * The post goes first and then the sale, leaving only post 2 in the feed.
     */
    @Test
    public void deletingTwoItemsInTurnRemovesEachFromTheFeed() {
        Host.signIn("siti@mesjidku.test", "rahasia123");
        actForumHome home = forumHome("1");
        row(home, R.id.recyclerPost, 1); // the sale's card is bound before the first delete
        for (int i = 0; i < 2; i++) {
            click(row(home, R.id.recyclerPost, 0).findViewById(R.id.btnOption));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
            assertEquals("Berhasil menghapus", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, backend.table("posts").size());
        assertEquals(1, backend.table("sales").size());
        assertEquals(1, actForumHome.listPost.size());
        assertEquals(2, (int) actForumHome.listPost.get(0).getId());
        assertEquals("post", actForumHome.listPost.get(0).getType());
    }

    /**
     * Each submit is clicked without settling, and its form is removed at once, so the reply
     * arrives after the fragment is gone. The test passes only if that late reply does not finish
     * or crash the app.
     */
    @Test
    public void formsLeftBeforeTheirReplyKeepTheAppRunning() throws IOException {
        Host.signInMember();
        actForumHome home = forumHome("1");
        click(home.findViewById(R.id.btnJoin));
        frgPostKomunitas post = fragment(home, frgPostKomunitas.class);
        ((EditText) post.getView().findViewById(R.id.etCaption)).setText("Terkirim");
        post.getView().findViewById(R.id.btnSubmitPost).performClick();
        home.getSupportFragmentManager().beginTransaction().remove(post).commitNow();
        Host.settle();
        // The post request still went out, so the caption is stored even though its form no longer
        // exists.
        assertEquals("Terkirim", last("posts").get("caption").getAsString());

        click(((SmartTabLayout) home.findViewById(R.id.viewpagertab)).getTabAt(1));
        frgJualKomunitas sale = fragment(home, frgJualKomunitas.class);
        View v = sale.getView();
        ((EditText) v.findViewById(R.id.judulJual)).setText("Peci rajut");
        ((EditText) v.findViewById(R.id.hargaJual)).setText("35000");
        ((EditText) v.findViewById(R.id.lokasiJual)).setText("Senen");
        ((EditText) v.findViewById(R.id.descJual)).setText("Peci rajut putih");
        click(v.findViewById(R.id.btnAddPict));
        pick(home, image("peci.png"));
        // The sale goes to a closed port, so its reply is a failure, and the table stays at its
        // two fixture rows.
        APIList.parentLink = Host.closedPort();
        v.findViewById(R.id.btnSubmitJual).performClick();
        home.getSupportFragmentManager().beginTransaction().remove(sale).commitNow();
        Host.settle();
        assertEquals(2, backend.table("sales").size());
    }

    @Test
    public void forumTabLeftBeforeItsReplyKeepsTheAppRunning() throws InterruptedException {
        Host.signInMember();
        actHome home = Host.open(actHome.class);
        frgForum forum = fragment(home, frgForum.class);
        // The "down/" path answers with an error status, so the refresh's reply takes the failure
        // path.
        APIList.parentLink = backend.baseUrl() + "down/";
        forum.onRefresh();
        // Polls at most 250 times at 20 ms apiece, about five seconds, while the main looper stays
        // idle. The fragment is removed only once the load has posted work or the limit is
        // reached.
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20); // until the load has gone out
        }
        home.getSupportFragmentManager().beginTransaction().remove(forum).commitNow();
        Host.settle();
        assertFalse(home.isFinishing());
    }

    /**
     * Opened from a notification, the screen puts the comment panel on the back stack exactly
     * once, for position 2, with that post's one comment. A second open whose detail request fails
     * shows a toast starting with "post error".
     */
    @Test
    public void notificationOpensTheCommentPanelOnceThePostsAreIn() {
        Host.signInMember();
        actForumHome home = Host.open(fromNotification());
        Host.wait(Duration.ofMillis(600));
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        frgKomentarKomunitas panel = fragment(home, frgKomentarKomunitas.class);
        assertEquals(2, panel.posisi);
        assertEquals(1, ((RecyclerView) panel.getView().findViewById(R.id.recyclerKomentar)).getAdapter().getItemCount());

        APIList.parentLink = backend.baseUrl() + "down/"; // the notification's detail answers an error status
        Host.open(fromNotification());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("post error"));
    }

    /**
     * The comment list fails to load from a closed port, and the link is restored before sending.
     * The sent comment must still appear as the only row and add exactly one notification.
     */
    @Test
    public void commentSentAfterTheCommentsFailedToLoadShowsAndNotifies() throws IOException {
        Host.signInMember();
        actForumHome home = forumHome("1");
        APIList.parentLink = Host.closedPort();
        click(row(home, R.id.recyclerPost, 0).findViewById(R.id.komen));
        Host.wait(Duration.ofMillis(600));
        APIList.parentLink = backend.baseUrl();
        View v = fragment(home, frgKomentarKomunitas.class).getView();
        // Counting before the send makes the check independent of how many notifications the
        // fixtures or earlier steps left.
        int notifications = backend.table("notifications").size();
        ((EditText) v.findViewById(R.id.etKomentar)).setText("Aamiin");
        click(v.findViewById(R.id.btnSend));
        assertEquals(1, ((RecyclerView) v.findViewById(R.id.recyclerKomentar)).getAdapter().getItemCount());
        assertEquals(notifications + 1, backend.table("notifications").size());
        assertEquals("Berhasil menambahkan komentar", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every panel opened before a recreate must come back afterwards with its data: the comment
     * list, the sale's price, and a post edit whose submit still updates both the backend and
     * listPost.
     */
    @Test
    public void panelsComeBackWhenTheScreenIsRecreated() {
        Host.signIn("siti@mesjidku.test", "rahasia123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actForumHome.class)
                .putExtra("community_id", "1").putExtra("from", "");
        // Built through an ActivityController instead of Host.open, because recreate needs the
        // controller.
        ActivityController<actForumHome> screen = Robolectric.buildActivity(actForumHome.class, intent).setup();
        Host.settle();
        click(row(screen.get(), R.id.recyclerPost, 0).findViewById(R.id.komen));
        Host.wait(Duration.ofMillis(600));
        screen.recreate();
        Host.settle();
        View comments = fragment(screen.get(), frgKomentarKomunitas.class).getView();
        assertEquals(1, ((RecyclerView) comments.findViewById(R.id.recyclerKomentar)).getAdapter().getItemCount());

        click(row(screen.get(), R.id.recyclerPost, 1).findViewById(R.id.btnOption));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit));
        screen.recreate();
        Host.settle();
        assertEquals("150000", ((EditText) fragment(screen.get(), frgEditJualKomunitas.class).getView()
                .findViewById(R.id.hargaJual)).getText().toString());

        click(row(screen.get(), R.id.recyclerPost, 0).findViewById(R.id.btnOption));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit));
        screen.recreate();
        Host.settle();
        View v = fragment(screen.get(), frgEditPostKomunitas.class).getView();
        ((EditText) v.findViewById(R.id.etCaption)).setText("Setelah diputar");
        click(v.findViewById(R.id.btnSubmitEditPost));
        assertEquals("Setelah diputar", backend.table("posts").get(0).get("caption").getAsString());
        assertEquals("Setelah diputar", actForumHome.listPost.get(0).getCaption());
        // The edited entry keeps its comment count of 1, so the edit replaces the caption without
        // losing the other fields of the item.
        assertEquals(Integer.valueOf(1), actForumHome.listPost.get(0).getTotalComments());
    }

    /**
     * Once every null image has become an empty array, loading the feed, adding a text-only post
     * and editing a post must all behave as they do with null.
     */
    @Test
    public void emptyImageArraysReadAsNoImages() throws IOException {
        Host.signInMember();
        HttpServer proxy = emptyImageArrays();
        actForumHome home = forumHome("1");
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recyclerPost)).getAdapter().getItemCount());

        click(home.findViewById(R.id.btnJoin));
        View form = fragment(home, frgPostKomunitas.class).getView();
        ((EditText) form.findViewById(R.id.etCaption)).setText("Tanpa gambar");
        click(form.findViewById(R.id.btnSubmitPost));
        assertEquals(4, actForumHome.listPost.size());
        assertEquals("Berhasil membuat postingan", ShadowToast.getTextOfLatestToast());

        click(row(home, R.id.recyclerPost, 2).findViewById(R.id.btnOption));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit));
        View v = fragment(home, frgEditPostKomunitas.class).getView();
        ((EditText) v.findViewById(R.id.etCaption)).setText("Kajian dipindah ke Kamis");
        click(v.findViewById(R.id.btnSubmitEditPost));
        assertEquals("Kajian dipindah ke Kamis", actForumHome.listPost.get(2).getCaption());
        assertEquals("Berhasil mengubah postingan", ShadowToast.getTextOfLatestToast());
        // Stopped with no delay once the last check has passed.
        proxy.stop(0);
    }
}
