/*
 * Robolectric tests drive the doa and hadist lists, their detail screen, the surah list and the
 * qibla compass against a StubBackend whose doa_hadist table some tests extend. Each test begins
 * from the device and backend set up in setUp. Some tests enter through MainActivity and a home
 * shortcut (fromHome); others sign a member in and open the screen directly. List checks read the
 * attached RecyclerView rows as "number name" strings. Compass checks push fake accelerometer and
 * magnetic readings through the shadow SensorManager, then read either the angle the image's
 * animation ends at or pixels of a natively drawn frame.
 */
package com.elvorix.mesjidku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.string.APIList;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import stub.backend.StubBackend;
import stub.host.Host;

/** Home's shortcuts: doa and hadist lists and their detail, the Quran's surahs, the qibla compass. */
@RunWith(RobolectricTestRunner.class)
public class DoaQiblaTest {

    /**
     * The stub server returned by Host.backend(). Tests add rows to its tables to change what the
     * screens load.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        // Runs before Host.backend(), the same order HomeTest's setUp keeps.
        Host.device();
        backend = Host.backend();
    }

    /** Starts the app as a fresh install (the guest), opens home and taps the shortcut. */
    private static <T extends Activity> T fromHome(int button) {
        Host.open(MainActivity.class);
        // MainActivity starts home, and Host.follow() hands back the activity the previous one
        // started.
        Activity home = Host.follow();
        home.findViewById(button).performClick();
        // The generic return lets callers assign the shortcut's screen without a cast. A screen of
        // another type fails with a ClassCastException at the caller's assignment.
        return Host.follow();
    }

    /**
     * Only rows attached to the RecyclerView are counted, in layout order. Each entry joins the
     * number and name texts with a space, so a row showing "1." and "Doa Sebelum Makan" gives "1.
     * Doa Sebelum Makan".
     */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.noDoa)).getText() + " " + ((TextView) row.findViewById(R.id.namaDoa)).getText());
        }
        return out;
    }

    /**
     * The content is wrapped in a <p> tag, so a detail screen that shows it has markup to strip.
     */
    private void addDoa(int id, String name, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("doa_name", name);
        o.addProperty("doa_type", type);
        o.addProperty("content", "<p>" + name + "</p>");
        // Holds the backend's lock while editing, as every table edit in these tests does.
        synchronized (backend) {
            backend.table("doa_hadist").add(o);
        }
    }

    @Test
    public void doaButtonListsTheDoaAndARowOpensItsDetail() {
        actDoa doa = fromHome(R.id.btnDoa);
        RecyclerView list = doa.findViewById(R.id.recyclerDoa);
        // The three seeded doa rows, numbered from 1 in the order the backend returns them.
        assertEquals(Arrays.asList("1. Doa Sebelum Makan", "2. Doa Sebelum Tidur", "3. Doa Masuk Masjid"), rows(list));
        assertEquals(View.GONE, doa.findViewById(R.id.containerLoader).getVisibility());

        Host.wait(Duration.ofSeconds(1)); // a row ignores taps within a second of the device's start
        // Taps the card of the second attached row.
        list.getChildAt(1).findViewById(R.id.cardDoa).performClick();
        Intent open = Host.nextStarted();
        assertEquals(actDetilDoa.class.getName(), open.getComponent().getClassName());
        assertEquals("Doa Sebelum Tidur", open.getStringExtra("nama"));
        // The id extra is the row's backend id, which here also happens to equal its position.
        assertEquals(2, open.getIntExtra("id", 0));
    }

    @Test
    public void hadistButtonListsTheHadistAndARowOpensItsDetail() {
        actHadist hadist = fromHome(R.id.btnHadist);
        RecyclerView list = hadist.findViewById(R.id.recyclerHadist);
        assertEquals(Arrays.asList("1. Niat Menentukan Amal", "2. Senyum Adalah Sedekah"), rows(list));

        Host.wait(Duration.ofSeconds(1));
        // The hadist list reuses the doa row layout, so its card also has the cardDoa id.
        list.getChildAt(1).findViewById(R.id.cardDoa).performClick();
        Intent open = Host.nextStarted();
        assertEquals(actDetilDoa.class.getName(), open.getComponent().getClassName());
        assertEquals("Senyum Adalah Sedekah", open.getStringExtra("nama"));
        // The second hadist row carries id 5, not 2, so the extra is the backend id and not the
        // row's position.
        assertEquals(5, open.getIntExtra("id", 0));
    }

    @Test
    public void eachListKeepsOnlyItsTypeWhateverTheCaseAndNumbersWithoutGaps() {
        // Row 6 has an upper-case hadist type, row 7 a lower-case doa type, and row 8 a type
        // belonging to neither list.
        addDoa(6, "Menuntut Ilmu", "HADIST");
        addDoa(7, "Doa Keluar Rumah", "doa Sehari-Hari");
        addDoa(8, "Dzikir Pagi", "Dzikir");
        // Signs in a member so each list can be opened directly instead of through home.
        Host.signInMember();

        List<String> doa = rows((RecyclerView) Host.open(actDoa.class).findViewById(R.id.recyclerDoa));
        // Row 7 is numbered 4 and the hadist row 6 is numbered 3, so numbering follows position in
        // the filtered list, not the id. The "Dzikir" row appears in neither list.
        assertEquals(Arrays.asList("1. Doa Sebelum Makan", "2. Doa Sebelum Tidur", "3. Doa Masuk Masjid", "4. Doa Keluar Rumah"), doa);
        List<String> hadist = rows((RecyclerView) Host.open(actHadist.class).findViewById(R.id.recyclerHadist));
        assertEquals(Arrays.asList("1. Niat Menentukan Amal", "2. Senyum Adalah Sedekah", "3. Menuntut Ilmu"), hadist);
    }

    @Test
    public void listsThatCannotLoadHideTheLoaderAndSaySo() throws Exception {
        Host.signInMember();
        // Nothing listens on this port, so the request fails to connect.
        APIList.parentLink = Host.closedPort();
        actDoa doa = Host.open(actDoa.class); // offline
        assertEquals(View.GONE, doa.findViewById(R.id.containerLoader).getVisibility());
        assertEquals("Koneksi bermasalah", ShadowToast.getTextOfLatestToast());

        APIList.parentLink = backend.baseUrl() + "down/"; // an error status
        // Counts toasts before opening, so the check asserts exactly one new toast whatever its
        // text.
        int toasts = ShadowToast.shownToastCount();
        actHadist hadist = Host.open(actHadist.class);
        assertEquals(View.GONE, hadist.findViewById(R.id.containerLoader).getVisibility());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void doaDetailShowsTheNameAndTheContentAndGoesBack() {
        Host.signInMember();
        // Passes the same nama and id extras a list row sends.
        actDetilDoa detail = Host.open(new Intent(RuntimeEnvironment.getApplication(), actDetilDoa.class)
                .putExtra("nama", "Doa Sebelum Makan").putExtra("id", 1));

        assertEquals("Doa Sebelum Makan", detail.txtNamaDoa.getText().toString());
        String content = detail.txtContentDoa.getText().toString();
        // The backend content for id 1 is HTML. Finding its text but no "<p>" shows the markup was
        // rendered rather than shown raw. The first argument prints the content if the check
        // fails.
        assertTrue(content, content.contains("Allahumma barik lana fima razaqtana") && !content.contains("<p>"));
        assertEquals(View.GONE, detail.containerLoader.getVisibility());
        detail.btnBack.performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void quranButtonListsTheHundredAndFourteenSurahs() {
        actQuran quran = fromHome(R.id.btnQuran);

        assertEquals("Al-Qur'an", quran.txtTitle.getText().toString());
        ListView list = quran.listSurah;
        // One adapter entry per surah. Index 113 is surah 114, since entries follow surah order
        // from index 0.
        assertEquals(114, list.getAdapter().getCount());
        assertEquals("1. Al-Fatihah (7 ayat)", list.getAdapter().getItem(0));
        assertEquals("2. Al-Baqarah (286 ayat)", list.getAdapter().getItem(1));
        assertEquals("114. An-Nas (6 ayat)", list.getAdapter().getItem(113));
        quran.btnBack.performClick();
        assertTrue(quran.isFinishing());
    }

    /**
     * Registers both sensor types with the shadow SensorManager. It must run before the compass
     * screen starts, as each compass test does, so the screen finds them. read() expects index 0
     * to be the accelerometer and index 1 the magnetic sensor.
     */
    private static Sensor[] sensors() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        return new Sensor[] {accelerometer, magnetic};
    }

    /** Sends one accelerometer and one magnetic field reading, as the device's sensors would (on the main thread). */
    private static void read(Sensor[] sensor, float[] gravity, float[] field) {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // Sends the gravity reading first, then the field reading, one event each.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor[0], gravity).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor[1], field).build());
    }

    /** The angle (degrees, -180 to 180) the compass image ends at once its turn has run. */
    private static float turn(View image) {
        Animation turn = image.getAnimation();
        // An animation must be initialized with its size and its parent's size before
        // getTransformation can be called.
        turn.initialize(100, 100, 100, 100);
        Transformation t = new Transformation();
        // Time 0 starts the animation. The call at 10,000 ms then yields its end state.
        turn.getTransformation(0, t);
        turn.getTransformation(10_000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // The rotation matrix holds the sine in MSKEW_Y and the cosine in MSCALE_X, so atan2
        // returns the angle in -180 to 180. A turn of -315° yields sin 45° and cos 45°, giving 45.
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    @Test
    public void arahButtonTurnsTheCompassWithTheSensorsWhileShown() {
        Sensor[] sensor = sensors();
        actArah arah = fromHome(R.id.btnArah);
        ShadowSensorManager sensors = shadowOf((SensorManager) arah.getSystemService(Context.SENSOR_SERVICE));
        // A single listener covers both sensors while the screen is shown.
        assertEquals(1, sensors.getListeners().size());

        // Gravity points straight along z and the field's horizontal part lies along y, so the
        // azimuth is 0 and the image stays unturned.
        read(sensor, new float[] {0, 0, 9.81f}, new float[] {0, 30, -40});
        assertEquals(0f, turn(actArah.kompas), 0.5f);

        // Pausing and stopping by hand must remove that listener.
        arah.onPause();
        arah.onStop();
        assertTrue(sensors.getListeners().isEmpty());
        arah.btnBack.performClick();
        assertTrue(arah.isFinishing());
    }

    /** The colour drawn at the given fraction of the compass image's width and height. */
    private static int compassPixel(Bitmap frame, float x, float y) {
        int[] at = new int[2];
        actArah.kompas.getLocationInWindow(at);
        return frame.getPixel(at[0] + (int) (x * actArah.kompas.getWidth()), at[1] + (int) (y * actArah.kompas.getHeight()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void azimuthFromAGravityAndAFieldReadingTurnsTheImageTheOtherWay() throws InterruptedException {
        Sensor[] sensor = sensors();
        Host.signInMember();
        actArah arah = Host.open(actArah.class);

        read(sensor, new float[] {0, 0, 9.81f}, new float[] {-30, 0, -40}); // facing east: 90°, the image turned by -90°
        Bitmap frame = Host.frames(arah);
        // Polls up to 30 times at 100 ms, about 3 s, while the left-quarter pixel is still plain
        // white.
        for (int i = 0; i < 30 && compassPixel(frame, 0.25f, 0.5f) == Color.WHITE; i++) {
            Thread.sleep(100); // Fresco decodes the image off the main thread
            frame = Host.frames(arah);
        }
        frame = Host.frames(arah); // its fade-in done
        int left = compassPixel(frame, 0.25f, 0.5f);
        int right = compassPixel(frame, 0.75f, 0.5f);
        // A pixel counts as red when its red channel is more than twice its green. The hex string
        // is shown if the check fails.
        assertTrue(Integer.toHexString(left), Color.red(left) > 2 * Color.green(left)); // the needle's red tip points left
        assertTrue(Integer.toHexString(right), Color.red(right) < 2 * Color.green(right) && Color.red(right) < 0xc0); // its grey tail
        read(sensor, new float[] {0, 0, 9.81f}, new float[] {20, 20, -40}); // facing north-west: 315°
        assertEquals(45f, turn(actArah.kompas), 0.5f); // turned by -315°, the same as 45°
        // Feeding readings must not close the screen.
        assertFalse(arah.isFinishing());
    }
}
