/*
 * Robolectric tests of how MainActivity starts the app, run against the stub backend. setUp
 * fetches the backend and prepares the device before each test. The tests then assert what each
 * launch leaves behind: saved preferences, FCM topics, the latest toast, the next started activity
 * and the window flags.
 */
package com.elvorix.mesjidku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.WindowManager;

import com.elvorix.mesjidku.session.SharedPrefManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubBackend;
import stub.host.Host;

/** The launch: MainActivity signs a fresh install in as guest, or opens home for a saved login. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private StubBackend backend;

    @Before
    public void setUp() {
        // Kept so a test can alter the backend's tables before the activity opens.
        backend = Host.backend();
        Host.device();
    }

    @Test
    public void freshInstallSignsInAsGuestAndOpensHome() {
        MainActivity main = Host.open(MainActivity.class);

        SharedPrefManager prefs = new SharedPrefManager(main);
        // A fresh install is signed in as guest user 1, and the login flag, login type, id, token
        // and the language "in" are all saved to preferences.
        assertTrue(prefs.getSPSudahLogin());
        assertEquals("guest", prefs.getSPLoginType());
        assertEquals(1, prefs.getSPId());
        assertFalse(prefs.getSPToken().isEmpty());
        assertEquals("in", prefs.getSpBahasa());
        // One topic is named after the user id, so user 1 gets "user1"; the shared "kegiatan"
        // topic is subscribed as well.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("user1"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("kegiatan"));
        assertEquals("Login berhasil", ShadowToast.getTextOfLatestToast());
        Intent next = Host.nextStarted();
        assertEquals(actHome.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedSignInShowsTheMessageAndGivesTouchBack() {
        // Changing user 1's stored password under the backend's lock makes the guest sign-in fail.
        synchronized (backend) {
            for (JsonObject user : backend.table("users")) {
                if (user.get("id").getAsInt() == 1) {
                    user.addProperty("password", "changed");
                }
            }
        }
        MainActivity main = Host.open(MainActivity.class);

        assertFalse(new SharedPrefManager(main).getSPSudahLogin());
        assertEquals("Email atau password salah", ShadowToast.getTextOfLatestToast());
        // A zero masked result means FLAG_NOT_TOUCHABLE is cleared, so the window takes touches
        // again.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertNull(Host.nextStarted());
    }

    @Test
    public void savedLoginOpensHomeAfterThreeSeconds() {
        // Sets only the login flag, straight in preferences, so MainActivity sees a saved login
        // without signing in.
        new SharedPrefManager(org.robolectric.RuntimeEnvironment.getApplication()).saveSPBoolean("spSudahLogin", true);
        Host.open(MainActivity.class);
        // Home is not started at once; it starts only after three seconds of simulated time.
        assertNull(Host.nextStarted());

        Host.wait(Duration.ofSeconds(3));
        assertEquals(actHome.class.getName(), Host.nextStarted().getComponent().getClassName());
    }
}
