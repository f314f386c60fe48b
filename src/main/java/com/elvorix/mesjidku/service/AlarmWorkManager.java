/*
 * Runs inside a WorkManager job but hands the real work to a static thread that outlives the job.
 * Each second, that thread reads the saved coordinates and prayer toggles, computes the day's five
 * prayer times with AdhanHelper, and plays the adzan when the current HH:mm:ss string equals an
 * enabled prayer's time. The static field keeps later runs from starting a second thread while one
 * is alive, and doWork reports success as soon as the thread is started. getGMT is a separate
 * helper that turns the country of a coordinate into an hour offset.
 */
package com.elvorix.mesjidku.service;

import android.content.Context;
import android.location.Address;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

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

/**
 * Worker that starts an endless thread, unless one already runs, which checks once a second
 * whether the time matches an enabled prayer time.
 */
public class AlarmWorkManager extends Worker {

    private static final String TAG = AlarmWorkManager.class.getSimpleName();
    /**
     * Belongs to the worker instance that started the thread, since the thread's runnable reads
     * this worker's field.
     */
    MediaPlayer player;
    private static Thread backgroundThread;
    public AlarmWorkManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.e(TAG, "Aplikasi berjalan background");
        backgroundProcess();
        return Result.success();
    }

    private void backgroundProcess() {
        // Every run of the worker comes here; the loop that already runs serves them all.
        if (backgroundThread != null && backgroundThread.isAlive()) {
            return;
        }
        backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {

                        // Preferences are read anew on every pass, so a changed location or toggle
                        // takes effect within a second.
                        SharedPrefManager sharedPreferences = new SharedPrefManager(getApplicationContext());
                        Log.d(TAG, "coor: " + sharedPreferences.getSPLati() + " " + sharedPreferences.getSPLongi());
                        PrayerTimes prayerTimes = AdhanHelper.getPrayerTimes(Double.parseDouble(sharedPreferences.getSPLati()), Double.parseDouble(sharedPreferences.getSPLongi()));
                        // Seconds are part of the format, so a prayer matches in only one second
                        // of the day; the aligned sleep below is what keeps that second from being
                        // skipped.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

                        //pilih mana menjadi waktu sholat

                        String subuh = sdf.format(prayerTimes.fajr);
                        String zuhur = sdf.format(prayerTimes.dhuhr);
                        String ashar = sdf.format(prayerTimes.asr);
                        String maghrib = sdf.format(prayerTimes.maghrib);
                        String isya = sdf.format(prayerTimes.isha);
                        Date now = new Date();
                        int hour = now.getHours();
                        int minute = now.getMinutes();
                        int second = now.getSeconds();
                        // Setting today's date to the current hour, minute and second and
                        // formatting it gives the current time as HH:mm:ss, the same shape as the
                        // prayer strings.
                        String currentDate = getPrayerDate(hour, minute, second);

                        if (cekWaktuAdzan(sharedPreferences, subuh, zuhur, ashar, maghrib, isya, currentDate)) {
                            playAdzan();
                            Log.d(TAG, "run: Waktu Sholat");
                        }
                        // Sleeps to the start of the next second, so the loop neither drifts
                        // nor skips a second.
                        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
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

    /**
     * Creates the player from the bundled Mekkah recording on the first match; later matches
     * restart it only when it is not already playing.
     */
    private void playAdzan() {
        if (player==null){
            player = MediaPlayer.create(getApplicationContext(), R.raw.adzan_mekkah);
            player.start();
        }else if (!player.isPlaying()){
            player.start();
        }
    }

    /**
     * True when the time string equals a prayer's time and that prayer's toggle is on, e.g.
     * currentDate "12:01:00" with zuhur "12:01:00" and the Zuhur toggle on. A matching time with
     * its toggle off gives false unless another enabled prayer also matches.
     */
    private boolean cekWaktuAdzan(SharedPrefManager sharedPreferences, String subuh, String zuhur, String ashar, String maghrib, String isya, String currentDate) {
        return ((currentDate.equals(subuh) && sharedPreferences.getSPIsSubuh()) ||
                (currentDate.equals(zuhur) && sharedPreferences.getSPIsZuhur()) ||
                (currentDate.equals(ashar) && sharedPreferences.getSPIsAshar()) ||
                (currentDate.equals(maghrib) && sharedPreferences.getSPIsMaghrib()) ||
                (currentDate.equals(isya) && sharedPreferences.getSPIsIsya()));
    }

    public String getPrayerDate(int hour, int minute, int second) {
        // No locale is given, so the formatter uses the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date dNow = new Date();
        dNow.setHours(hour);
        dNow.setMinutes(minute);
        dNow.setSeconds(second);
        return sdf.format(dNow);
    }

    /**
     * Example: a zone string of "+0700" gives 7.0; "-0330" gives -3.5.
     */
    public double getGMT(LatLng coor) {
        String CountryID;

        Address address = function.getAddressFromLatLng(coor, getApplicationContext());

        // When no address is found, the country falls back to "ID".
        CountryID = address == null ? "ID" : address.getCountryCode();
        Locale[] locales = Locale.getAvailableLocales();
        String language = "in_ID";
        // Takes the language of the first available locale whose country matches; if none matches,
        // the string "in_ID" stays as the language.
        for (Locale loc : locales) {
            if (CountryID.equalsIgnoreCase(loc.getCountry())) {
                language = loc.getLanguage();
                break;
            }
        }
        Locale l = new Locale(language, CountryID);
        Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT"), l);
        SimpleDateFormat zoneFormater = new SimpleDateFormat("Z");
        return function.zoneOffsetHours(zoneFormater.format(cal1.getTime()));
    }


}
