package com.elvorix.mesjidku.adhan;

import java.util.Date;

/**
 * The day's prayer times as absolute instants, filled by AdhanHelper.
 */
public class PrayerTimes {
    public Date fajr;
    public Date sunrise;
    public Date dhuhr;
    public Date asr;
    public Date maghrib;
    public Date isha;
}
