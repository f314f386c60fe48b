/*
 * Robolectric tests that drive the account screens through their views against a stub backend.
 * They check the results in SharedPrefManager, the backend's users table, Firebase topic
 * subscriptions, toasts and started intents. setUp takes the backend and device from Host and a
 * prefs reader on the application. The helpers reach screens through the home login card or the
 * settings tab's profile entry. The last tests issue an already expired token, then check that a
 * refused request either re-logs in by login type and succeeds or ends on the sign-in screen.
 */
package com.elvorix.mesjidku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubBackend;
import stub.host.Host;

/** The account: sign in, register, reset, Facebook, profile, edit profile, logout and silent re-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Budi is user id 2 in the backend, as the sign-in assertions and the user(2) lookups expect.
     */
    private static final String BUDI = "budi@mesjidku.test";
    private StubBackend backend;
    private SharedPrefManager prefs;
    private actHome home;

    @Before
    public void setUp() {
        backend = Host.backend();
        Host.device();
        prefs = new SharedPrefManager(RuntimeEnvironment.getApplication());
    }

    /** A fresh install opens home as guest; its login card opens actLogin. */
    private actLogin loginFromHomeCard() {
        Host.open(MainActivity.class);
        home = Host.follow();
        // Tag "1" must be the fragment holding the login card in actHome, otherwise
        // findFragmentByTag returns null and this line throws.
        home.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.cardLogin).performClick();
        return Host.follow();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Settings tab → menuProfile → actProfil, as the member (or guest) now signed in. */
    private actProfil profileFromSettings() {
        home = Host.open(actHome.class);
        // bottomNav is a static field on actHome and is selected through the class, not through
        // the home instance just opened.
        actHome.bottomNav.setSelectedItemId(R.id.menu_setting);
        Host.settle();
        home.getSupportFragmentManager().findFragmentByTag("5").getView().findViewById(R.id.menuProfile).performClick();
        return Host.follow();
    }

    private JsonObject user(int id) {
        // Reads the table under the backend's monitor, the same lock the tests take when they
        // change a row; returns null if no row has that id.
        synchronized (backend) {
            for (JsonObject u : backend.table("users")) {
                if (u.get("id").getAsInt() == id) {
                    return u;
                }
            }
        }
        return null;
    }

    @Test
    public void signInFromHomeSavesTheLoginAndOpensHome() {
        actLogin login = loginFromHomeCard();
        type(login, R.id.etEmail, BUDI);
        type(login, R.id.etPassword, "rahasia123");
        login.findViewById(R.id.btnLogin).performClick();
        Host.settle();

        // "biasa" is the login type stored for an email and password login, as against "facebook"
        // and "google" further down.
        assertEquals("biasa", prefs.getSPLoginType());
        assertEquals(2, prefs.getSPId());
        assertEquals(BUDI, prefs.getSPEmail());
        assertEquals("rahasia123", prefs.getSPPass());
        assertTrue(prefs.getSPSudahLogin() && prefs.getSPNotif());
        // A device token must be stored, and the member must be subscribed to their own topic
        // user2 plus the shared berita and kegiatan topics.
        assertFalse(prefs.getSPDeviceToken().isEmpty());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(List.of("user2", "berita", "kegiatan")));
        Intent home = Host.nextStarted();
        assertEquals(actHome.class.getName(), home.getComponent().getClassName());
        // actHome starts with FLAG_ACTIVITY_NEW_TASK and actLogin finishes, so the login screen is
        // gone from the back stack.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInRefusesAnEmptyFieldAndShowsTheServersMessage() {
        actLogin login = loginFromHomeCard();
        type(login, R.id.etEmail, BUDI);
        // Counting toasts shows that an empty password is refused with a field error and without
        // any toast.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btnLogin).performClick();
        Host.settle();
        assertNotNull(((EditText) login.findViewById(R.id.etPassword)).getError());
        assertEquals(toasts, ShadowToast.shownToastCount());

        type(login, R.id.etPassword, "salah");
        login.findViewById(R.id.btnLogin).performClick();
        Host.settle();
        assertEquals("Email atau password salah", ShadowToast.getTextOfLatestToast());
        // A refused login keeps the guest login type and starts no activity.
        assertEquals("guest", prefs.getSPLoginType());
        assertNull(Host.nextStarted());
    }

    @Test
    public void registerAndResetPasswordShowTheServersMessages() {
        actLogin login = loginFromHomeCard();
        login.findViewById(R.id.txtDaftar).performClick();
        type(login, R.id.etNamaReg, "Ahmad Fauzi");
        type(login, R.id.etUsernameReg, "ahmad");
        type(login, R.id.etEmailReg, "ahmad@mesjidku.test");
        type(login, R.id.etPasswordReg, "bismillah1");
        login.findViewById(R.id.btnRegister).performClick();
        Host.settle();
        assertEquals("Registrasi berhasil", ShadowToast.getTextOfLatestToast());
        // The new account gets id 4, and the row holds the username and password exactly as typed.
        JsonObject made = user(4);
        assertEquals("ahmad", made.get("username").getAsString());
        assertEquals("bismillah1", made.get("password").getAsString());
        // After registering, the screen switches back to the login container with the new email
        // already placed in etEmail.
        assertEquals(View.VISIBLE, login.findViewById(R.id.containerLogin).getVisibility());
        assertEquals("ahmad@mesjidku.test", text(login, R.id.etEmail));

        login.findViewById(R.id.txtDaftar).performClick();
        // The register fields still hold the previous values, so submitting again is refused as an
        // already registered email.
        login.findViewById(R.id.btnRegister).performClick();
        Host.settle();
        assertEquals("Email sudah terdaftar", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.txtMasuk).performClick();
        // The reset request uses the email left in etEmail by registration; an unknown address
        // gets a different message.
        login.findViewById(R.id.txtLupaPassword).performClick();
        Host.settle();
        assertEquals("Tautan atur ulang password telah dikirim ke ahmad@mesjidku.test", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etEmail, "nobody@mesjidku.test");
        login.findViewById(R.id.txtLupaPassword).performClick();
        Host.settle();
        assertEquals("Email tidak terdaftar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookButtonSignsInThroughSocialMedia() {
        // Sets the account the Facebook login will report; that email belongs to user 3.
        LoginManager.getInstance().setAccountEmail("siti@mesjidku.test");
        actLogin login = loginFromHomeCard();
        login.findViewById(R.id.btnFacebook).performClick();
        Host.settle();

        assertEquals("facebook", prefs.getSPLoginType());
        assertEquals(3, prefs.getSPId());
        // A social login stores an empty password.
        assertEquals("", prefs.getSPPass());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("user3"));
        assertEquals(actHome.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void profileShowsTheMemberAndReloadsOnSwipe() {
        Host.signInMember();
        actProfil profile = profileFromSettings();
        assertEquals("Budi Santoso", text(profile, R.id.namaUser));
        assertEquals("budi", text(profile, R.id.usernameUser));
        assertEquals(BUDI, text(profile, R.id.emailUser));
        assertEquals("081234567890", text(profile, R.id.phoneUser));
        assertEquals("Jl. Kramat Raya No. 10, Jakarta Pusat", text(profile, R.id.alamatUser));
        assertEquals("Member since 2022", text(profile, R.id.tglRegister));
        assertEquals(View.GONE, profile.findViewById(R.id.containerGuest).getVisibility());

        // The phone is changed in the backend row directly, so only a fresh load can show it;
        // onRefresh reloads, and the wait gives the request time to answer.
        synchronized (backend) {
            user(2).addProperty("phone", "0899");
        }
        profile.onRefresh();
        Host.wait(Duration.ofSeconds(3));
        assertEquals("0899", text(profile, R.id.phoneUser));
    }

    @Test
    public void guestSeesSignInPanelsOnProfileAndForum() {
        Host.open(MainActivity.class);
        // Consumes the intent MainActivity started, so the next nextStarted call sees only what
        // the profile's button starts.
        Host.nextStarted();
        actProfil profile = profileFromSettings();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.containerGuest).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btnEditProf).getVisibility());
        profile.findViewById(R.id.btnSignIn).performClick();
        assertEquals(actLogin.class.getName(), Host.nextStarted().getComponent().getClassName());

        actHome.bottomNav.setSelectedItemId(R.id.menu_komunitas);
        Host.settle();
        // The community tab, fragment tag "4", has its own sign-in button for guests.
        home.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.btnSignIn).performClick();
        assertEquals(actLogin.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void editProfileSavesFieldsPhotoAndPassword() throws Exception {
        Host.signInMember();
        profileFromSettings().findViewById(R.id.btnEditProf).performClick();
        actEditProfile edit = Host.follow();
        assertEquals("Budi Santoso", text(edit, R.id.namaUser));

        edit.findViewById(R.id.btnBrowsePhoto).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/marker_masjid.png"));
        // The picked image is a content URI whose bytes come from a drawable in the source tree,
        // so actEditProfile has to read it through the content resolver.
        Uri picked = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/foto.png");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        type(edit, R.id.namaUser, "Budi S.");
        type(edit, R.id.phoneUser, "0811");
        type(edit, R.id.oldPassUser, "rahasia123");
        type(edit, R.id.newPassUser, "baru456");
        // The confirmation differs from the new password by one character, and the toast checked
        // below is the mismatch message.
        type(edit, R.id.confirmPassUser, "baru4567");
        Host.wait(Duration.ofSeconds(1));
        edit.findViewById(R.id.btnSave).performClick();
        Host.wait(Duration.ofSeconds(1));
        assertEquals("Maaf, password tidak sama ", ShadowToast.getTextOfLatestToast());
        // After each refused save the button must be enabled again so the user can retry.
        assertTrue(edit.findViewById(R.id.btnSave).isEnabled());

        // With the confirmation now matching, the wrong old password becomes the reason the save
        // is refused.
        type(edit, R.id.oldPassUser, "keliru");
        type(edit, R.id.confirmPassUser, "baru456");
        edit.findViewById(R.id.btnSave).performClick();
        Host.wait(Duration.ofSeconds(1));
        assertEquals("Password lama salah", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.findViewById(R.id.btnSave).isEnabled());

        type(edit, R.id.oldPassUser, "rahasia123");
        edit.findViewById(R.id.btnSave).performClick();
        Host.wait(Duration.ofSeconds(1));
        assertEquals("Berhasil Mengubah Data", ShadowToast.getTextOfLatestToast());
        JsonObject budi = user(2);
        assertEquals("baru456", budi.get("password").getAsString());
        // The photo is stored under the user upload folder with a new name, not the previous
        // budi.png.
        assertTrue(budi.get("photo").getAsString().startsWith("UploadedFile/User/"));
        assertFalse(budi.get("photo").getAsString().endsWith("budi.png"));
        // The saved password in prefs follows the change, and refusedReLoginEndsOnSignIn shows
        // that re-login depends on it.
        assertEquals("baru456", prefs.getSPPass());
        assertEquals(BUDI, prefs.getSPEmail());
        // A successful save opens a profile screen that shows the new name and phone.
        actProfil profile = Host.follow();
        assertEquals("Budi S.", text(profile, R.id.namaUser));
        assertEquals("0811", text(profile, R.id.phoneUser));
    }

    /** The profile did not load (server error), the member fills it in and saves: the failure is told. */
    @Test
    public void editProfileTellsWhenTheSaveCannotStart() {
        Host.signInMember();
        // Only the opening of actEditProfile sees the failing base URL. Because getInstance
        // compares parentLink on every call, the restored URL applies to the save request.
        APIList.parentLink = backend.baseUrl() + "down/";
        actEditProfile edit = Host.open(actEditProfile.class);
        APIList.parentLink = backend.baseUrl();
        type(edit, R.id.namaUser, "Budi S.");
        type(edit, R.id.usernameUser, "budi");
        type(edit, R.id.emailUser, BUDI);
        type(edit, R.id.phoneUser, "0811");
        type(edit, R.id.alamatUser, "Jl. Kramat Raya No. 10");
        Host.wait(Duration.ofSeconds(1));
        edit.findViewById(R.id.btnSave).performClick();
        Host.wait(Duration.ofSeconds(1));
        assertEquals("terjadi kesalahan", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.findViewById(R.id.btnSave).isEnabled());
    }

    @Test
    public void logoutClearsTheLoginAndOpensSignIn() {
        LoginManager.getInstance().setAccountEmail(BUDI);
        actLogin login = loginFromHomeCard();
        login.findViewById(R.id.btnFacebook).performClick();
        Host.settle();
        // Discards the actHome intent from the Facebook sign-in, so the intent read after logout
        // is the one logout started.
        Host.nextStarted();
        actProfil profile = profileFromSettings();
        profile.findViewById(R.id.btnLogout).performClick();
        Host.settle();

        // Logout must clear the signed-in flag, the Facebook session and every topic subscription.
        assertFalse(prefs.getSPSudahLogin());
        assertNull(LoginManager.getInstance().getSignedInEmail());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());
        Intent next = Host.nextStarted();
        assertEquals(actLogin.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(profile.isFinishing());
    }

    /** Signs in with a token that is already expired, so the next screen's request is refused. */
    private void expiredLogin(String type) {
        // A lifetime of 0 makes the token from this login already expired; it is set back to 60
        // seconds before the next screen, so the re-login receives a usable token.
        backend.setTokenLifetimeMillis(0);
        if (type.equals("facebook")) {
            LoginManager.getInstance().setAccountEmail(BUDI);
            Host.open(actLogin.class).findViewById(R.id.btnFacebook).performClick();
            Host.settle();
            Host.nextStarted();
        } else {
            Host.signInMember();
        }
        backend.setTokenLifetimeMillis(60_000);
        // No Google sign-in step is run here; a normal login is relabelled as google by rewriting
        // the saved type and clearing the saved password.
        if (type.equals("google")) {
            prefs.saveSPString("spLoginType", "google");
            prefs.saveSPString("spPass", "");
        }
    }

    @Test
    public void expiredTokenReLogsInByLoginTypeAndRetries() {
        for (String type : new String[] {"biasa", "facebook", "google"}) {
            // setUp is called again for each login type because the loop runs inside a single
            // test.
            setUp();
            expiredLogin(type);
            String expired = prefs.getSPToken();
            actProfil profile = Host.open(actProfil.class);
            // The name appears only if the refused request was retried after re-login, and the
            // stored token must have changed.
            assertEquals(type, "Budi Santoso", text(profile, R.id.namaUser));
            assertFalse(type, expired.equals(prefs.getSPToken()));
            assertEquals(type, prefs.getSPLoginType());
            assertTrue(prefs.getSPSudahLogin());
        }
    }

    @Test
    public void refusedReLoginEndsOnSignIn() {
        expiredLogin("biasa");
        synchronized (backend) {
            // Changing the backend password makes a re-login with the saved password fail.
            user(2).addProperty("password", "diganti");
        }
        actProfil profile = Host.open(actProfil.class);
        // A failed re-login shows this toast, clears the signed-in flag, opens actLogin and
        // finishes the profile.
        assertEquals("Auto login error", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getSPSudahLogin());
        assertEquals(actLogin.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }
}
