package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvorix.mesjidku.string.APIList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        return backend;
    }

    /**
     * Runs the main looper until the app is quiet: no request in flight at the backend and
     * nothing due on the looper for a few rounds in a row, or until maxMillis of real time.
     */
    public static void settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = (backend != null && backend.inFlight() > 0)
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
