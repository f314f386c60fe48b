package com.elvorix.mesjidku.adhan;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.data.DateComponents;

import java.util.Date;

/**
 * Today's prayer times at a place, computed by the adhan library (com.batoulapps.adhan).
 */
public class AdhanHelper {

    public static PrayerTimes getPrayerTimes(double latitude, double longitude) {
        Coordinates coordinates = new Coordinates(latitude, longitude);
        DateComponents date = DateComponents.from(new Date());
        // Singapore / MUIS parameters (fajr 20°, isha 18°), the ones used for Indonesia; Shafi madhab for asr.
        CalculationParameters params = CalculationMethod.SINGAPORE.getParameters();
        params.madhab = Madhab.SHAFI;

        com.batoulapps.adhan.PrayerTimes times = new com.batoulapps.adhan.PrayerTimes(coordinates, date, params);
        PrayerTimes prayerTimes = new PrayerTimes();
        prayerTimes.fajr = times.fajr;
        prayerTimes.sunrise = times.sunrise;
        prayerTimes.dhuhr = times.dhuhr;
        prayerTimes.asr = times.asr;
        prayerTimes.maghrib = times.maghrib;
        prayerTimes.isha = times.isha;
        return prayerTimes;
    }
}
