/*
 * Keeps a loop thread running while the service lives. Every five seconds the thread reads the
 * saved coordinates and toggles, computes the day's prayer times with AdhanHelper, and compares
 * them with the current HH:mm. An enabled prayer minute plays the chosen adzan and promotes the
 * service to the foreground with a notification. An enabled imsak minute (ten minutes before fajr)
 * or syuruq minute plays the device's default ringtone. Both sounds share one MediaPlayer field,
 * so while either plays the other is skipped, and onDestroy interrupts the loop to end it.
 */
package com.elvorix.mesjidku.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.elvorix.mesjidku.MainActivity;
import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.adhan.AdhanHelper;
import com.elvorix.mesjidku.adhan.PrayerTimes;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ForegroundService extends Service {
    /**
     * Null whenever nothing is playing: the play methods create it only when it is null, and their
     * completion listener releases and clears it. This is what keeps the 5-second loop from
     * restarting a sound that is still playing.
     */
    MediaPlayer player;
    private static final String NOTIF_CHANNEL_ID = "Channel_Id";
    private static final String TAG = ForegroundService.class.getSimpleName();
    private static final int NOTIF_ID = 1;
    private NotificationCompat.Builder myNotifBuilder;
    private Notification myNotif;
    /**
     * Set in startForeground() and read by getAdzan to pick the adzan recording.
     */
    SharedPrefManager sharedPreferences;
    PendingIntent pendingIntent;
    Thread backgroundThread;
    // The minute the imsak or syuruq ringtone last rang, so a short ringtone rings once in it.
    String ringtoneMinute;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent is not
     * read here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground();
        return START_STICKY;
    }

    /**
     * This private overload does not itself enter the foreground; only playAdzan calls
     * Service.startForeground, at prayer time.
     */
    private void startForeground() {
        sharedPreferences = new SharedPrefManager(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Adzan";
            getNotifChannelId(NOTIF_CHANNEL_ID, channelName);
        }
        final Intent mainIntent = new Intent(this, MainActivity.class);
        // Kept in a field so every notification built later opens MainActivity.
        pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
        // Each start comes here; the loop that already runs serves them all.
        if (backgroundThread != null && backgroundThread.isAlive()) {
            return;
        }
        backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {

                        SharedPrefManager sharedPreferences = new SharedPrefManager(getApplicationContext());
                        Log.d(TAG, "coor: " + sharedPreferences.getSPLati() + " " + sharedPreferences.getSPLongi());
                        // Coordinates are re-read on every pass, so a newly saved location changes
                        // the times on the next pass; a value that is not a number throws and is
                        // caught below.
                        PrayerTimes prayerTimes = AdhanHelper.getPrayerTimes(Double.parseDouble(sharedPreferences.getSPLati()), Double.parseDouble(sharedPreferences.getSPLongi()));
                        // Because the format stops at minutes, each prayer minute is seen about
                        // twelve times by the 5-second loop; the player null check stops those
                        // repeats from starting a second sound.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

                        //pilih mana menjadi waktu sholat

                        String subuh = sdf.format(prayerTimes.fajr);
                        String zuhur = sdf.format(prayerTimes.dhuhr);
                        String ashar = sdf.format(prayerTimes.asr);
                        String maghrib = sdf.format(prayerTimes.maghrib);
                        String isya = sdf.format(prayerTimes.isha);
                        String syuruq = sdf.format(prayerTimes.sunrise);

                        // Imsak is fajr minus ten minutes, e.g. fajr 04:35 gives 04:25; a fajr at
                        // 00:05 gives 23:55, because only HH:mm is kept.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(prayerTimes.fajr);
                        calendar.add(Calendar.MINUTE, -10);
                        String imsak = sdf.format(calendar.getTime());

                        // The current time uses the same HH:mm format, so plain string equality
                        // decides each match.
                        String currentDate = sdf.format(new Date());

                        Log.d(TAG, "data adhan service : " + "\nsubuh: " + subuh + " " +
                                sharedPreferences.getSPIsSubuh() + "\nZuhr: " + zuhur + " " +
                                sharedPreferences.getSPIsZuhur() + "\nAzhar: " + ashar + " " +
                                sharedPreferences.getSPIsAshar() + "\nMaghrib: " + maghrib + " " +
                                sharedPreferences.getSPIsMaghrib() + "\nIsya: " + isya + " " +
                                sharedPreferences.getSPIsIsya() + "\nWaktu saat ini : " + currentDate);

                        if (cekWaktuAdzan(sharedPreferences, subuh, zuhur, ashar, maghrib, isya, currentDate)) {
                            playAdzan(subuh, zuhur, ashar, maghrib, isya, currentDate);
                            Log.d(TAG, "run: Waktu Sholat");
                        }
                        // ringtoneMinute makes this fire once per minute, e.g. at 05:50 the first
                        // pass records "05:50" and the remaining passes in that minute skip it.
                        // The minute is recorded even when the player is busy, so a skipped
                        // ringtone is not retried.
                        if (((currentDate.equals(imsak) && sharedPreferences.getSpIsImsak()) ||
                                (currentDate.equals(syuruq) && sharedPreferences.getSPIsSyuruq())) && !currentDate.equals(ringtoneMinute)){
                            ringtoneMinute = currentDate;
                            playDefaultRingtone(currentDate.equals(imsak));
                            Log.d(TAG, "run: Waktu Imsak Syuruq");
                        }
                        // A fixed five-second sleep is enough because matching is by minute, not
                        // by second.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // onDestroy interrupts the sleep; the flag is set again so the loop ends.
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "Job finished");
            }
        }
        );
        backgroundThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interrupt ends the loop through its InterruptedException handler; a sound that is
        // playing is not stopped here.
        if (backgroundThread != null) {
            backgroundThread.interrupt();
        }
    }

    /**
     * Builds the imsak or syuruq notification but, unlike playAdzan, does not pass it to
     * startForeground, so the service is not promoted here.
     */
    private void playDefaultRingtone(boolean imsak) {
        Uri alarmSound = Settings.System.DEFAULT_RINGTONE_URI;

        // Does nothing while the adzan or an earlier ringtone still plays.
        if (player == null) {
            try {
                player = new MediaPlayer();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    player.setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build());
                } else {
                    player.setAudioStreamType(AudioManager.STREAM_ALARM);
                }
                // Plays the ringtone set in the device's system settings.
                player.setDataSource(getApplicationContext(), alarmSound);
                player.prepare();
                player.start();

                // Releasing the player and setting it to null lets the next matching time create a
                // fresh player. STOP_FOREGROUND_REMOVE removes the notification as well.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        player.release();
                        player = null;
                        stopForeground(STOP_FOREGROUND_REMOVE);
                    }
                });
                String prayerName = imsak ? "Imsak" : "Syuruq";
                myNotifBuilder = new NotificationCompat.Builder(this, NOTIF_CHANNEL_ID)
                        .setOngoing(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Saat ini memasuki waktu " + prayerName)
                        .setContentIntent(pendingIntent);

                myNotif = myNotifBuilder.build();
            } catch (Exception e) {
                e.printStackTrace();
                // A player that failed to load is dropped, so the next matching time tries anew.
                player.release();
                player = null;
            }
        }
    }

    private void playAdzan(String subuh, String zuhur, String ashar, String maghrib, String isya, String currentDate) {
        if (player == null) {
            try {
                player = new MediaPlayer();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    player.setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build());
                } else {
                    player.setAudioStreamType(AudioManager.STREAM_ALARM);
                }
                // Builds an android.resource URI from the package name and the raw resource id
                // chosen by getAdzan.
                player.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getApplication().getPackageName() + "/" + getAdzan()));
                player.prepare();
                player.start();

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        player.release();
                        player = null;
                        stopForeground(STOP_FOREGROUND_REMOVE);
                    }
                });
                myNotifBuilder = new NotificationCompat.Builder(this, NOTIF_CHANNEL_ID)
                        .setOngoing(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Saat ini memasuki waktu sholat " + namaAdzan(subuh, zuhur, ashar, maghrib, isya, currentDate))
                        .setContentIntent(pendingIntent);

                myNotif = myNotifBuilder.build();
                // Promotes the service and shows the notification under NOTIF_ID;
                // STOP_FOREGROUND_REMOVE in the completion listener takes it down again.
                startForeground(NOTIF_ID, myNotif);
            } catch (Exception e) {
                e.printStackTrace();
                player.release();
                player = null;
            }
        }
    }

    /**
     * Maps the saved sound choice to a raw recording, e.g. 3 gives adzan_bosnia; any value outside
     * 1 to 5 falls back to adzan_mekkah.
     */
    private int getAdzan() {
        int i;
        switch (sharedPreferences.getSPAdzanSound()) {
            case 1:
                i = R.raw.adzan_mekkah;
                break;
            case 2:
                i = R.raw.adzan_mesir;
                break;
            case 3:
                i = R.raw.adzan_bosnia;
                break;
            case 4:
                i = R.raw.adzan_alaqsa;
                break;
            case 5:
                i = R.raw.adzan_misyarirasyid;
                break;
            default:
                i = R.raw.adzan_mekkah;
        }
        return i;
    }

    /**
     * Same rule as in the worker but on HH:mm strings: true when the minute equals the time of an
     * enabled prayer.
     */
    private boolean cekWaktuAdzan(SharedPrefManager sharedPreferences, String subuh, String zuhur, String ashar, String maghrib, String isya, String currentDate) {
        return ((currentDate.equals(subuh) && sharedPreferences.getSPIsSubuh()) ||
                (currentDate.equals(zuhur) && sharedPreferences.getSPIsZuhur()) ||
                (currentDate.equals(ashar) && sharedPreferences.getSPIsAshar()) ||
                (currentDate.equals(maghrib) && sharedPreferences.getSPIsMaghrib()) ||
                (currentDate.equals(isya) && sharedPreferences.getSPIsIsya()));
    }

    /**
     * Checks the prayers in day order and returns the first match; if none matches it returns
     * "Subuh".
     */
    private String namaAdzan(String subuh, String zuhur, String ashar, String maghrib, String isya, String currentDate) {
        if (currentDate.equals(subuh)) {
            return "Subuh";
        } else if (currentDate.equals(zuhur)) {
            return "Dzuhur";
        } else if (currentDate.equals(ashar)) {
            return "Ashar";
        } else if (currentDate.equals(maghrib)) {
            return "Maghrib";
        } else if (currentDate.equals(isya)) {
            return "Isya";
        }
        return "Subuh";
    }

    public String getPrayerDate(int hour, int minute, int second) {
        // Gives HH:mm for today's date with the given fields set, e.g. 4, 35, 0 gives "04:35".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date dNow = new Date();
        dNow.setHours(hour);
        dNow.setMinutes(minute);
        dNow.setSeconds(second);
        return sdf.format(dNow);
    }

    public double getGMT(LatLng coor) {
        String CountryID;

        // When no address is found the country falls back to "ID", and the first available locale
        // with that country supplies the language.
        Address address = function.getAddressFromLatLng(coor, getApplicationContext());

        if (address == null) {
            CountryID = "ID";
        } else {
            CountryID = address.getCountryCode();
        }

        Locale[] locales = Locale.getAvailableLocales();
        String language = "in_ID";
        for (Locale loc : locales) {
            if (CountryID.equalsIgnoreCase(loc.getCountry())) {
                language = loc.getLanguage();
                break;
            }
        }
        Locale l = new Locale(language, CountryID);
        Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT"), l);
        SimpleDateFormat zoneFormater = new SimpleDateFormat("Z");
        // Example: "+0700" gives 7.0; "-0330" gives -3.5.
        return function.zoneOffsetHours(zoneFormater.format(cal1.getTime()));
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String getNotifChannelId(String channelId, String channelName) {
        NotificationChannel notifChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        notifChannel.setLightColor(Color.BLUE);
        notifChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(notifChannel);

        return channelId;
    }
}
