/*
 * Robolectric tests that drive the app's prayer features through its real activities, services,
 * alarm receiver and WorkManager worker, with Host supplying the backend, device and navigation
 * steps. setUp gives each test fresh preferences and records every ShadowMediaPlayer the app
 * creates in players, so the helpers at the bottom can tell which sound is playing now. The timing
 * tests choose a longitude at which a given prayer falls in the current minute, store it as the
 * preferred place, and let the service or worker loop fire in real time. waitFor keeps idling the
 * main looper while those loop threads run on their own.
 */
package com.elvorix.mesjidku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.elvorix.mesjidku.adhan.AdhanHelper;
import com.elvorix.mesjidku.adhan.PrayerTimes;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.service.AlarmReceiver;
import com.elvorix.mesjidku.service.AlarmWorkManager;
import com.elvorix.mesjidku.service.ForegroundService;
import com.elvorix.mesjidku.service.SimpleAlarmManager;
import com.elvorix.mesjidku.service.SoundService;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.suke.widget.SwitchButton;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stub.host.DeviceGeocoder;
import stub.host.Host;

/** Prayer timetable, change of place, bells, the adhan service, the adhan choice and the alarm path. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTest {

    /**
     * Latitude held fixed whenever longitudeWhere searches for a place. Tests also store it as the
     * preferred latitude, so the app computes its times at the same spot the search used.
     */
    static final double LAT = -6.1702;

    /**
     * Synchronized because players can be created on the service and worker loop threads while the
     * test thread reads the list. JUnit builds a new instance for each test, so the list starts
     * empty every time.
     */
    final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
    Application app;
    /**
     * Wraps the app's preferences: tests write settings through it and read back what the screens
     * saved.
     */
    SharedPrefManager prefs;

    @Before
    public void setUp() {
        // Host's backend and device hooks run before the application and preferences are fetched.
        Host.backend();
        Host.device();
        app = RuntimeEnvironment.getApplication();
        prefs = new SharedPrefManager(app);
        // Every media source reports a 60000 ms duration and no preparation delay. A sound
        // therefore lasts one minute unless a test overrides this, which is why the SoundService
        // test idles 61 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each new player's shadow is kept, so playerOf can match it by data source and state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void timetableFromHomeShowsPlaceTimesAndDateAndFollowsTheDevice() {
        Host.open(MainActivity.class);
        actHome home = Host.follow();
        // Opening home starts ForegroundService before any screen is clicked.
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        home.findViewById(R.id.btnJadwal).performClick();
        actJadwalSholat screen = Host.follow();

        assertEquals(View.GONE, screen.containerLoader.getVisibility());
        assertEquals("DKI Jakarta, Indonesia", text(screen, R.id.tempatJadwal));
        // The date uses the Indonesian locale, so month names come out as the app shows them.
        assertEquals(new SimpleDateFormat("d MMMM yyyy", new Locale("in", "ID")).format(new Date()), text(screen, R.id.tanggalJadwal));
        String[] times = {text(screen, R.id.txtWaktuImsak), text(screen, R.id.txtSubuh), text(screen, R.id.txtWaktuSyuruq),
                text(screen, R.id.txtZuhur), text(screen, R.id.txtAzhar), text(screen, R.id.txtMaghrib), text(screen, R.id.txtIsya)};
        // The times are fixed-width "HH:mm" strings, so string order equals clock order. Each time
        // must therefore be strictly later than the one before, from imsak through isya.
        for (int i = 1; i < times.length; i++) {
            assertTrue(String.join(" ", times), times[i - 1].compareTo(times[i]) < 0);
        }
        // Imsak is exactly ten minutes before subuh. For example, subuh "04:35" is 275 minutes, so
        // imsak must be 265, which is "04:25".
        assertEquals(minutes(times[1]) - 10, minutes(times[0]));
        // Zuhur must fall strictly between 690 and 735 minutes, that is between 11:30 and 12:15.
        assertTrue(times[3], minutes(times[3]) > 11 * 60 + 30 && minutes(times[3]) < 12 * 60 + 15);

        // The phone moves to Bandung: the next fused update reloads place and times.
        Host.wait(Duration.ofSeconds(6));
        // The geocoder answer is set before the fix arrives, so the reload that the fix triggers
        // reads the Bandung province.
        geocoderSays("Jawa Barat");
        moveDeviceTo(-6.9218, 107.6071);
        assertEquals("Jawa Barat, Indonesia", text(screen, R.id.tempatJadwal));
        // Zuhur changes because the new fix has a longitude about 0.8 degrees further east.
        assertNotEquals(times[3], text(screen, R.id.txtZuhur));
    }

    @Test
    public void changeOfPlaceSearchesThePlacesAndKeepsTheChosenOne() {
        actJadwalSholat screen = Host.open(actJadwalSholat.class);
        String jakartaZuhur = text(screen, R.id.txtZuhur);
        screen.findViewById(R.id.btnChangeLocation).performClick();
        // The panel is checked only after the queued work and Host's frames have run, so its state
        // has settled.
        Host.settle();
        Host.frames(screen);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, screen.slideup.getPanelState());

        ((EditText) screen.findViewById(R.id.etCariLokasi)).setText("bandung");
        Host.settle();
        RecyclerView results = screen.findViewById(R.id.recyclerResultLokasi);
        // The search text goes to the stubbed places backend. Two matches come back, and the first
        // is the square in Bandung.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Alun-Alun Bandung", ((TextView) row(results, 0).findViewById(R.id.mainText)).getText().toString());
        row(results, 0).findViewById(R.id.containerListResult).performClick();
        Host.settle();

        Host.frames(screen);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, screen.slideup.getPanelState());
        assertEquals("Jawa Barat, Indonesia", text(screen, R.id.tempatJadwal)); // the province from the place's details
        assertTrue(prefs.getSPIsCustomPlace());
        // The chosen place's coordinates are saved as strings with five decimals.
        assertEquals("-6.92183", prefs.getSPLati());
        assertEquals("107.60706", prefs.getSPLongi());
        String bandungZuhur = text(screen, R.id.txtZuhur);
        assertNotEquals(jakartaZuhur, bandungZuhur);

        // The phone's next fused update, still in Jakarta, does not replace the chosen place.
        Host.wait(Duration.ofSeconds(6));
        // A fix back at the Jakarta longitude is ignored while the custom place flag is set.
        moveDeviceTo(LAT, 106.8);
        assertEquals("Jawa Barat, Indonesia", text(screen, R.id.tempatJadwal));
        assertEquals(bandungZuhur, text(screen, R.id.txtZuhur));

        // Opened again, the timetable keeps the chosen place rather than the device's.
        screen.finish();
        // A new timetable reads the saved place, not the device, so Zuhur stays at the Bandung
        // value.
        assertEquals(bandungZuhur, text(Host.open(actJadwalSholat.class), R.id.txtZuhur));
    }

    @Test
    public void settingsSwitchTurnsTheCustomPlaceOff() {
        // The custom place flag is stored under the key "false". With it on and the Bandung
        // coordinates saved, the first timetable shows Bandung times.
        prefs.saveSPBoolean("false", true);
        prefs.saveSPString("latitude", "-6.92183");
        prefs.saveSPString("longitude", "107.60706");
        String bandungZuhur = text(Host.open(actJadwalSholat.class), R.id.txtZuhur);

        Host.open(MainActivity.class);
        actHome home = Host.follow();
        // bottomNav is a static field on actHome; selecting the settings item shows the location
        // switch.
        actHome.bottomNav.setSelectedItemId(R.id.menu_setting);
        Host.settle();
        SwitchButton automatic = home.findViewById(R.id.switch_button_loc);
        // The switch reads unchecked while the custom place is on: it stands for automatic
        // location.
        assertFalse(automatic.isChecked());
        automatic.toggle();
        // One second lets the toggle's handler run and save the flag.
        Host.wait(Duration.ofSeconds(1));

        assertFalse(prefs.getSPIsCustomPlace());
        // With the flag off, a fresh timetable uses the device's position again, so Zuhur differs
        // from Bandung's.
        assertNotEquals(bandungZuhur, text(Host.open(actJadwalSholat.class), R.id.txtZuhur));
    }

    @Test
    public void sevenBellsToggleTheirPrefsAndIcons() {
        actJadwalSholat screen = Host.open(actJadwalSholat.class);
        int[] bells = {R.id.belImsak, R.id.belSubuh, R.id.belSyuruq, R.id.belDzuhur, R.id.belAshar, R.id.belMaghrib, R.id.belIsya};
        String[] keys = {"imsak", "subuh", "syuruq", "zuhur", "ashar", "maghrib", "isya"};
        for (int i = 0; i < bells.length; i++) {
            ImageView bell = screen.findViewById(bells[i]);
            bell.performClick();
            // The raw "spMasjidku" file is read directly, so the check does not depend on
            // SharedPrefManager's getters.
            assertTrue(keys[i], app.getSharedPreferences("spMasjidku", Context.MODE_PRIVATE).getBoolean(keys[i], false));
            assertEquals(keys[i], R.drawable.ic_bell_on, icon(bell));
        }
        // The screen is reopened to show the bell icons are restored from the saved flags, not
        // kept in memory. The second loop then turns each bell off.
        screen.finish();
        screen = Host.open(actJadwalSholat.class);
        for (int i = 0; i < bells.length; i++) {
            ImageView bell = screen.findViewById(bells[i]);
            assertEquals(keys[i], R.drawable.ic_bell_on, icon(bell));
            bell.performClick();
            assertFalse(keys[i], app.getSharedPreferences("spMasjidku", Context.MODE_PRIVATE).getBoolean(keys[i], true));
            assertEquals(keys[i], R.drawable.ic_bell_off, icon(bell));
        }
    }

    @Test
    public void adhanPlaysTheChosenSoundAtAnEnabledPrayersMinute() throws InterruptedException {
        // Sound index 3 is adzan_bosnia; the index is one-based, so it is the third row of the
        // adhan list.
        prefs.setSpAdzanSound(3);
        prefs.saveSPBoolean("zuhur", true);
        // The service starts at a place whose dhuhr is the current minute, so its loop matches
        // Zuhur straight away.
        ForegroundService service = startAdhanServiceWhere(t -> t.dhuhr);

        assertEquals("Adzan", ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("Channel_Id").getName().toString());
        // The loop decides on its own thread, so the notification is polled for up to 6 s.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null, 6000);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Saat ini memasuki waktu sholat Dzuhur", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Channel_Id", shown.getChannelId());
        // The notification is marked ongoing, so the user cannot swipe it away while the adhan
        // plays.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The adhan plays with alarm usage, so it follows the alarm volume rather than media
        // volume.
        assertEquals(AudioAttributes.USAGE_ALARM,
                assertPlaying(Uri.parse("android.resource://com.elvorix.mesjidku/" + R.raw.adzan_bosnia)).getAudioAttributes().getUsage());

        // Syuruq, when its bell is on, rings the default ringtone.
        players.clear();
        // A second service instance is started at a place where sunrise is now. Syuruq rings the
        // system default ringtone, not the chosen adhan.
        prefs.saveSPBoolean("syuruq", true);
        startAdhanServiceWhere(t -> t.sunrise);
        waitFor(() -> playing(Settings.System.DEFAULT_RINGTONE_URI), 6000);
        assertEquals(AudioAttributes.USAGE_ALARM, assertPlaying(Settings.System.DEFAULT_RINGTONE_URI).getAudioAttributes().getUsage());
    }

    @Test
    public void adhanChoiceFromSettingsPreviewsAndSavesTheSound() {
        Host.open(MainActivity.class);
        actHome home = Host.follow();
        actHome.bottomNav.setSelectedItemId(R.id.menu_setting);
        Host.settle();
        home.findViewById(R.id.btnSelectAdzan).performClick();
        PilihAdzanActivity choice = Host.follow();
        RecyclerView list = choice.findViewById(R.id.rv_data);

        // The list offers five sounds; row 1 is the Egyptian adhan.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Adzan Mesir", ((TextView) row(list, 1).findViewById(R.id.nama_adzan)).getText().toString());
        // Row 0 is checked because the default saved index is 1, and index = row + 1.
        assertTrue(((RadioButton) row(list, 0).findViewById(R.id.rb_selected)).isChecked());

        // Play starts a preview player and swaps the row's button to pause. Pause stops that
        // player and brings play back.
        row(list, 1).findViewById(R.id.ic_play).performClick();
        Host.settle();
        assertPlaying(Uri.parse("android.resource://com.elvorix.mesjidku/" + R.raw.adzan_mesir));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ic_pause).getVisibility());
        row(list, 1).findViewById(R.id.ic_pause).performClick();
        Host.settle();
        // The preview is the newest player created, so it is taken from the end of the list.
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(players.size() - 1).getState());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ic_play).getVisibility());

        row(list, 3).findViewById(R.id.rb_selected).performClick();
        Host.settle();
        // Picking row 3 saves 4, because the index is the row position plus one. The loop then
        // checks that only that row's radio button is set.
        assertEquals(4, prefs.getSPAdzanSound());
        for (int i = 0; i < 5; i++) {
            assertEquals("row " + i, i == 3, ((RadioButton) row(list, i).findViewById(R.id.rb_selected)).isChecked());
        }
    }

    @Test
    public void alarmFiresTheReceiverThatRingsAndNotifies() {
        // This registers an alarm for 12:05 under registration id 1, which the receiver treats as
        // Dzuhur.
        new SimpleAlarmManager(app).setup(-1, 12, 5, 0).register(1).start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time is formatted in the default time zone, so it reads as the local clock
        // time that was set.
        assertEquals("12:05", new SimpleDateFormat("HH:mm").format(new Date(alarm.getTriggerAtMs())));

        alarms.fireAlarm(alarm);
        Host.settle();
        // The notification is looked up under id 1, the same number the alarm was registered with.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Memasuki waktu Dzuhur", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(SoundService.class.getName(), sound.getComponent().getClassName());
        // Robolectric only records started services, so SoundService is built by hand from the
        // captured intent and given a start command.
        Robolectric.buildService(SoundService.class, sound).create().startCommand(0, 1);
        // With no adhan chosen in this test, the receiver's sound service plays adzan_mekkah.
        assertPlaying(Uri.parse("android.resource://com.elvorix.mesjidku/" + R.raw.adzan_mekkah));
    }

    @Test
    public void workManagerRunsTheAdhanLoop() throws Exception {
        prefs.saveSPBoolean("zuhur", true);
        prefs.saveSPString("latitude", String.valueOf(LAT));
        OneTimeWorkRequest request = OneTimeWorkRequest.from(AlarmWorkManager.class);
        WorkManager.getInstance(app).enqueue(request);
        // The worker reports success while its loop thread keeps running; loops later counts that
        // thread.
        waitFor(() -> state(request) == WorkInfo.State.SUCCEEDED, 10000);
        assertEquals(WorkInfo.State.SUCCEEDED, state(request));
        // A second run starts no second loop.
        OneTimeWorkRequest again = OneTimeWorkRequest.from(AlarmWorkManager.class);
        WorkManager.getInstance(app).enqueue(again);
        waitFor(() -> state(again) == WorkInfo.State.SUCCEEDED, 10000);
        // waitFor with a false condition is just a 500 ms pause, so any second loop thread has
        // time to appear in the stack traces.
        waitFor(() -> false, 500); // the loops enter their run
        assertEquals(1, loops(AlarmWorkManager.class));

        // The loop matches to the second: the dhuhr of a place is set to the coming minute.
        Uri mekkah = Uri.parse("android.resource://com.elvorix.mesjidku/" + R.raw.adzan_mekkah);
        // At most two attempts. Each one aims dhuhr at the coming minute and waits until the sound
        // starts or 3 s into that minute, with 70 s as a cap.
        for (int attempt = 0; attempt < 2 && !playing(mekkah); attempt++) {
            // This rounds up to the next whole minute. For example, 10:41:37 has its minute count
            // floored, then adds one, giving 10:42:00.
            long next = (System.currentTimeMillis() / 60000 + 1) * 60000;
            prefs.saveSPString("longitude", String.valueOf(longitudeWhere(t -> t.dhuhr, hhmm(new Date(next)))));
            waitFor(() -> playing(mekkah) || System.currentTimeMillis() > next + 3000, 70000);
        }
        assertPlaying(mekkah);
    }

    // -------------------------------------------------------------------------------------- rules

    @Test
    public void adhanMatchesOnlyEnabledPrayersAtTheirMinute() throws InterruptedException {
        // Every prayer except Zuhur is enabled, but the place is chosen so that only dhuhr falls
        // in this minute.
        for (String other : new String[] {"subuh", "ashar", "maghrib", "isya", "imsak", "syuruq"}) {
            prefs.saveSPBoolean(other, true);
        }
        ForegroundService service = startAdhanServiceWhere(t -> t.dhuhr);
        // 1.5 s with no notification and no player shows that a disabled prayer is never
        // announced.
        waitFor(() -> false, 1500);
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(players.isEmpty());

        // Zuhur is enabled while the service runs. The loop rereads the flag and announces within
        // the same minute, since startAdhanServiceWhere leaves at least 15 s of it.
        prefs.saveSPBoolean("zuhur", true);
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null, 7000);
        assertEquals("Saat ini memasuki waktu sholat Dzuhur",
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void bellsRefuseToTurnOnWhenTheTimeIsDash() {
        actJadwalSholat screen = Host.open(actJadwalSholat.class);
        // Isya is turned on first, so its bell can later show that turning off still works.
        prefs.saveSPBoolean("isya", true);
        // A dash marks a time the place has no data for; all seven time fields are set to it.
        screen.wakImsak = screen.wakSubuh = screen.wakSyuruq = screen.wakZuhur = screen.wakAzhar = screen.wakMaghrib = screen.wakIsya = "-";
        int[] bells = {R.id.belImsak, R.id.belSubuh, R.id.belSyuruq, R.id.belDzuhur, R.id.belAshar, R.id.belMaghrib};
        String[] names = {"imsak", "sholat subuh", "syuruq", "sholat Zuhur", "sholat Azhar", "sholat maghrib"};
        String[] keys = {"imsak", "subuh", "syuruq", "zuhur", "ashar", "maghrib"};
        for (int i = 0; i < bells.length; i++) {
            ImageView bell = screen.findViewById(bells[i]);
            bell.performClick();
            // Each refused bell shows a toast naming its prayer, and both its flag and its icon
            // stay off.
            assertEquals("Maaf, data waktu untuk " + names[i] + " di tempat ini tidak tersedia", ShadowToast.getTextOfLatestToast());
            assertFalse(keys[i], app.getSharedPreferences("spMasjidku", Context.MODE_PRIVATE).getBoolean(keys[i], false));
            assertEquals(keys[i], R.drawable.ic_bell_off, icon(bell));
        }
        // A bell that is on can still be turned off.
        screen.findViewById(R.id.belIsya).performClick();
        assertFalse(prefs.getSPIsIsya());
        // The six toasts all come from the refused bells; turning isya off shows none.
        assertEquals(6, ShadowToast.shownToastCount());
    }

    @Test
    public void withLocationOffTheTimetableAsksForItAndCloses() {
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Both GPS and network providers are disabled, so the screen finds no way to get a
            // location.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(provider, false);
        }
        actJadwalSholat screen = Host.open(actJadwalSholat.class);
        assertTrue(ShadowToast.showedToast("Turn on your GPS"));
        // The screen sends the user to the system location settings and then finishes itself.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Host.nextStarted().getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bootAndTimeChangeReArmEveryRegisteredAlarm() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        new SimpleAlarmManager(app).setup(-1, 4, 40, 0).register(0).start();
        new SimpleAlarmManager(app).setup(-1, 15, 10, 0).register(2).start();
        // Registration ids come back as strings.
        assertEquals(new HashSet<>(Arrays.asList("0", "2")), SimpleAlarmManager.getAllRegistrationIds(app));
        assertEquals(Arrays.asList("04:40 Shubuh", "15:10 Ashar"), armed(manager));

        String[][] events = {{Intent.ACTION_BOOT_COMPLETED, "On Boot"}, {Intent.ACTION_TIME_CHANGED, "On Time Change"}};
        for (String[] event : events) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
                manager.cancel(alarm.operation); // a reboot or a clock change drops them
            }
            // Toasts are reset so the count covers only this broadcast.
            ShadowToast.reset();
            app.sendBroadcast(new Intent(event[0]));
            Host.settle();
            assertEquals(event[0], Arrays.asList("04:40 Shubuh", "15:10 Ashar"), armed(manager));
            // Two toasts, one for each re-armed alarm, each with the event's text.
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(event[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void bootAndTimeChangeWithNothingRegisteredArmNothing() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        Host.settle();
        // With nothing ever registered, the id set is null rather than empty.
        assertNull(SimpleAlarmManager.getAllRegistrationIds(app));
        assertTrue(armed((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void timetableLoadsWhereTheGeocoderFindsNoAddress() {
        DeviceGeocoder.answer(Collections.emptyList());
        actJadwalSholat screen = Host.open(actJadwalSholat.class);
        assertEquals(View.GONE, screen.containerLoader.getVisibility());
        // With no address found, the place shows a dash, yet the times are still computed.
        assertEquals("-", text(screen, R.id.tempatJadwal));
        assertTrue(text(screen, R.id.txtZuhur).matches("\\d\\d:\\d\\d"));

        // A picked place too; the offset keeps its sign and counts minutes as a fraction.
        prefs.saveSPBoolean("false", true);
        prefs.saveSPString("latitude", "-6.92183");
        prefs.saveSPString("longitude", "107.60706");
        screen = Host.open(actJadwalSholat.class);
        assertEquals(View.GONE, screen.containerLoader.getVisibility());
        // Marquesas is UTC−9:30. The offset comes from the default time zone, not from the point
        // passed in: −9 hours and 30/60 of an hour gives −9.5.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Marquesas"));
        assertEquals(-9.5, screen.getGMT(new LatLng(LAT, 106.8)), 0);
        assertEquals(-9.5, Robolectric.buildService(ForegroundService.class).create().get().getGMT(new LatLng(LAT, 106.8)), 0);
    }

    @Test
    public void timetableKeepsOneRefreshTimerAndStopsItWithTheScreen() {
        // The activity is driven by hand so it can be destroyed later while the test keeps its
        // views.
        ActivityController<actJadwalSholat> controller = Robolectric.buildActivity(actJadwalSholat.class).setup();
        Host.settle();
        Host.wait(Duration.ofSeconds(6));
        // After the 6 s wait, a new fix makes the screen load again. That reload is what could
        // leave a second timer behind.
        moveDeviceTo(LAT, 106.9); // loads again
        TextView zuhur = controller.get().findViewById(R.id.txtZuhur);
        controller.pause().stop().destroy();
        // The text is blanked after destruction. Twelve seconds covers twice the wait above, so a
        // surviving timer would have rewritten it.
        zuhur.setText("");
        Host.wait(Duration.ofSeconds(12));
        assertEquals("", zuhur.getText().toString());
    }

    @Test
    public void adhanChoiceKeepsItsSelectionOnRecycledRowsAndFreesPlayers() {
        ActivityController<PilihAdzanActivity> controller = Robolectric.buildActivity(PilihAdzanActivity.class).setup();
        Host.settle();
        RecyclerView list = controller.get().findViewById(R.id.rv_data);
        list.setItemViewCacheSize(0); // scrolled-off rows go straight to the pool
        for (int dy : new int[] {3000, -3000, 3000, -3000}) {
            // The list is 150 px tall, so only a few rows fit. A ±3000 scroll pushes rows off and
            // brings them back through the recycled pool.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 150);
            list.scrollBy(0, dy);
            Host.settle();
        }
        // Scrolling neither saves a new sound nor moves the check to another row.
        assertEquals(1, prefs.getSPAdzanSound());
        assertTrue(((RadioButton) row(list, 0).findViewById(R.id.rb_selected)).isChecked());

        row(list, 0).findViewById(R.id.ic_play).performClick();
        row(list, 1).findViewById(R.id.ic_play).performClick();
        // Starting a second preview releases the first player; END is the state after release.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        controller.pause().stop().destroy();
        // Destroying the activity releases the preview that is still playing.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void adhanServiceKeepsOneLoopAndRecoversFromASoundThatFails() throws InterruptedException {
        // Loop threads left running by earlier tests are counted first, so only this test's change
        // is checked.
        int loops = loops(ForegroundService.class);
        Uri bosnia = Uri.parse("android.resource://com.elvorix.mesjidku/" + R.raw.adzan_bosnia);
        // Loading adzan_bosnia throws, so the chosen adhan fails while the service loop must carry
        // on.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, bosnia), new java.io.IOException("unreadable"));
        // Every sound now lasts one second, so a ringtone would finish and could start again
        // within the minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // a short ringtone
        prefs.setSpAdzanSound(3);
        prefs.saveSPBoolean("zuhur", true);
        prefs.saveSPBoolean("syuruq", true);
        ForegroundService service = startAdhanServiceWhere(t -> t.dhuhr);
        // Two extra start commands must not start a second loop thread.
        service.onStartCommand(null, 0, 2);
        service.onStartCommand(null, 0, 3);
        waitFor(() -> false, 500); // the loops enter their run
        assertEquals(loops + 1, loops(ForegroundService.class));

        // The adhan failed to load; syuruq still rings, once in its minute.
        waitFor(() -> false, 1000);
        // The place is moved so that sunrise falls in the current minute.
        prefs.saveSPString("longitude", String.valueOf(longitudeWhere(t -> t.sunrise, hhmm(new Date()))));
        // For 12 s the main looper is advanced one second at a time while the thread really
        // sleeps, so the loop thread and the main-thread work both make progress.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1000);
        }
        DataSource ringtone = DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI);
        // Exactly one player used the ringtone, so syuruq rang once even though the loop passed
        // over its minute many times.
        assertEquals(1, players.stream().filter(p -> ringtone.equals(p.getDataSource())).count());

        service.onDestroy();
        // onDestroy ends the loop; the thread count returns to the baseline within 2 s.
        waitFor(() -> loops(ForegroundService.class) == loops, 2000);
        assertEquals(loops, loops(ForegroundService.class));
    }

    @Test
    public void soundServiceFreesItsPlayerAfterTheSound() {
        ServiceController<SoundService> sound = Robolectric.buildService(SoundService.class).create().startCommand(0, 1);
        // 61 s goes past the 60000 ms duration set in setUp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the sound has ended
        sound.destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void connectionCheckOnAWifiOnlyTablet() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // There is no mobile network, only a connected Wi‑Fi, yet checkConnection reports a
        // connection.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(function.checkConnection(app));
    }

    // ------------------------------------------------------------------------------------ helpers

    /** The armed prayer alarms as "HH:mm prayer", in time order. */
    static List<String> armed(AlarmManager manager) {
        List<String> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // The intent is the one saved in the alarm's PendingIntent.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Only alarms aimed at AlarmReceiver count; other alarms are skipped.
            if (AlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                armed.add(new SimpleDateFormat("HH:mm").format(new Date(alarm.getTriggerAtMs())) + " " + intent.getStringExtra("todo"));
            }
        }
        // Zero-padded "HH:mm" prefixes make string sorting the same as time-of-day order.
        Collections.sort(armed);
        return armed;
    }

    /** Live threads running a loop of this class (its anonymous Runnable). */
    static int loops(Class<?> owner) {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            // anyMatch counts a thread once, however many of its frames belong to the loop class.
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(owner.getName() + "$1"))) {
                count++;
            }
        }
        return count;
    }

    /** Starts the adhan service as actHome does, at a place whose chosen time falls in this minute. */
    ForegroundService startAdhanServiceWhere(Function<PrayerTimes, Date> time) throws InterruptedException {
        // Near the end of a minute it sleeps into the next one. For example, at second 46 it
        // sleeps 15 s to second 1, leaving room for the checks that follow.
        int second = Calendar.getInstance().get(Calendar.SECOND);
        if (second > 45) {
            Thread.sleep((61 - second) * 1000L);
        }
        prefs.saveSPString("latitude", String.valueOf(LAT));
        // The longitude is found after any sleep, so the prayer lands in the minute the service
        // actually starts in.
        prefs.saveSPString("longitude", String.valueOf(longitudeWhere(time, hhmm(new Date()))));
        return Robolectric.buildService(ForegroundService.class, new Intent(app, ForegroundService.class))
                .create().startCommand(0, 1).get();
    }

    static double longitudeWhere(Function<PrayerTimes, Date> time, String hhmm) {
        // Solar time shifts 4 minutes per degree, so a 0.05° step moves times by 0.2 minutes. Each
        // minute is hit by about five steps, and the westmost one is returned.
        for (double lng = -180; lng < 180; lng += 0.05) {
            if (hhmm(time.apply(AdhanHelper.getPrayerTimes(LAT, lng))).equals(hhmm)) {
                return lng;
            }
        }
        // Reached only when no step of the sweep gives that minute.
        throw new AssertionError("no place has it at " + hhmm);
    }

    static String hhmm(Date date) {
        // Both sides of a comparison use this format, with the default locale and time zone.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    static int minutes(String hhmm) {
        // This assumes "HH:mm" with the colon at index 2. For example, "04:35" gives 4 × 60 + 35 =
        // 275.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    ShadowMediaPlayer assertPlaying(Uri sound) {
        assertTrue("not playing: " + sound, playing(sound));
        // The matching player is returned so callers can inspect it, for example its audio
        // attributes.
        return playerOf(sound);
    }

    boolean playing(Uri sound) {
        return playerOf(sound) != null;
    }

    /** The player that plays this sound now, or null. */
    ShadowMediaPlayer playerOf(Uri sound) {
        DataSource expected = DataSource.toDataSource(app, sound);
        // A synchronized list must be locked by hand while iterating, since loop threads may add
        // players at the same time.
        synchronized (players) {
            for (ShadowMediaPlayer player : players) {
                // Only a started player counts; a stopped or released one with the same source
                // does not.
                if (expected.equals(player.getDataSource()) && player.getState() == ShadowMediaPlayer.State.STARTED) {
                    return player;
                }
            }
        }
        return null;
    }

    WorkInfo.State state(OneTimeWorkRequest request) {
        try {
            // The future is waited on here; its checked exceptions are wrapped so the result can
            // be used inside lambdas.
            return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitFor(BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        // This returns quietly on timeout, so callers assert afterwards. Each 100 ms pass idles
        // the main looper so posted main-thread work runs.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void geocoderSays(String adminArea) {
        Address address = new Address(new Locale("in", "ID"));
        address.setAdminArea(adminArea);
        address.setCountryName("Indonesia");
        // The timetable shows "admin area, country", for example "Jawa Barat, Indonesia".
        DeviceGeocoder.answer(Collections.singletonList(address));
    }

    void moveDeviceTo(double lat, double lng) {
        // The same fix goes through both providers, so whichever one the app listens to receives
        // it.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            // The fix carries the current time, so it counts as a fresh position.
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        Host.settle();
    }

    static View row(RecyclerView list, int position) {
        // This lays the list out at 720×1280 so view holders exist. The position must be among the
        // rows that fit in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int icon(ImageView view) {
        // This returns the resource id the bell's drawable was created from, for example
        // ic_bell_on.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
