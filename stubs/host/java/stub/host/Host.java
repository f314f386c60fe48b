package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.os.AsyncTask;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.actLogin;
import com.elvorix.mesjidku.string.APIList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.StubBackend;

/**
 * Stand-in for the device that hosts the app: Robolectric runs the app's activities as Android
 * would, against the stub backend on 127.0.0.1. It points the app's server settings at that
 * backend, idles the main looper while replies arrive, and opens each activity the app starts.
 */
public final class Host {

    private static StubBackend backend;

    private Host() {
    }

    /** Starts the stub backend once for this JVM (fresh data each call) and points the app at it. */
    public static StubBackend backend() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta")); // the device's zone, before the seed's dates
        try {
            if (backend == null) {
                backend = StubBackend.start(0);
            } else {
                backend.reset();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        APIList.parentLink = backend.baseUrl();
        APIList.placesLink = backend.baseUrl() + "place/";
        APIList.photoLink = backend.baseUrl() + "public/";
        installProviders();
        return backend;
    }

    /** A base URL on a local port where nothing listens: every call to it fails as a network failure. */
    public static String closedPort() {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the content providers the manifest declares, as Android does when the app starts. */
    private static void installProviders() {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerImpl.setDelegate(null); // a new process has no WorkManager yet
        try {
            java.lang.reflect.Field kept = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            kept.setAccessible(true);
            kept.set(null, null); // else initialize() hands back the one made for an earlier test's app
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(
                        Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device as a person holds it: location on with a fix at Masjid Istiqlal, Jakarta, the
     * Geocoder naming that place, and the location and storage permissions granted.
     */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(-6.1702);
            fix.setLongitude(106.8314);
            fix.setTime(System.currentTimeMillis());
            locations.simulateLocation(fix);
        }
        Address address = new Address(new Locale("in", "ID"));
        address.setLocality("Jakarta Pusat");
        address.setSubAdminArea("Kota Jakarta Pusat");
        address.setAdminArea("DKI Jakarta");
        address.setCountryName("Indonesia");
        address.setCountryCode("ID");
        address.setAddressLine(0, "Jl. Taman Wijaya Kusuma, Jakarta Pusat, DKI Jakarta");
        DeviceGeocoder.answer(Collections.singletonList(address));
    }

    /**
     * Runs the main looper until the app is quiet: no request in flight at the backend, no
     * AsyncTask running and nothing due on the looper for a few rounds in a row, or until
     * maxMillis of real time.
     */
    public static void settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = (backend != null && backend.inFlight() > 0)
                    || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public static void settle() {
        settle(10000);
    }

    /** Lets the app's clock run on by the given time (delayed posts, timers), then settles. */
    public static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /**
     * Signs in through the app's own sign-in screen (actLogin) as a person would, and drops the
     * home screen it opens, so a test can then open the screen it is about.
     */
    public static void signIn(String email, String password) {
        Activity login = open(actLogin.class);
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent home = null;
        for (int i = 0; i < 5 && home == null; i++) { // a loaded machine may pause between the reply and its callback
            settle();
            home = nextStarted();
        }
        if (home == null || !home.getComponent().getClassName().endsWith("actHome")) {
            throw new AssertionError("sign-in did not open home: " + home);
        }
    }

    /** Signs in as the seeded ordinary member, Budi (user id 2). */
    public static void signInMember() {
        signIn("budi@mesjidku.test", "rahasia123");
    }

    /**
     * Draws the window frame by frame for a second, as a device does: animations such as the
     * sliding panel and an image's fade-in move only while drawn. Returns the last frame.
     */
    public static Bitmap frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // the frame's time, which view animations read, as the device's renderer sets it
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(frame));
        }
        return frame;
    }

    /** The next activity intent the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the activity that the intent names, as Android would, and settles. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the next activity the app started; fails if it started none. */
    public static <T extends Activity> T follow() {
        Intent next = nextStarted();
        if (next == null) {
            throw new AssertionError("the app started no activity");
        }
        return open(next);
    }

    /** The texts a person sees on the activity's window, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
