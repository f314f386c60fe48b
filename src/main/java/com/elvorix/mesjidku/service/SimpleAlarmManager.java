/*
 * Schedules daily prayer-time broadcasts to AlarmReceiver through Android's AlarmManager, and
 * keeps each alarm's settings in the "alarm_manager" preferences file so the alarm can be rebuilt
 * later. A caller chains setup, which stores the interval and works out the next trigger time,
 * then register, which tags the shared intent and saves the id and a JSON copy of the settings,
 * then start, which schedules a PendingIntent whose request code is the id. initWithId rebuilds an
 * instance from that JSON and sets the static isInitWithId flag, which makes start cancel and
 * reschedule instead of scheduling only when no alarm exists. cancelAlarm builds a matching intent
 * to remove an alarm.
 */
package com.elvorix.mesjidku.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleAlarmManager {
    /**
     * Milliseconds in a day: 24*60*60*1000 = 86,400,000, which fits in int arithmetic before it is
     * widened to long.
     */
    public static final long INTERVAL_DAY = 24 * 60 * 60 * 1000;
    /**
     * Static, so it is shared by all instances; initWithId sets it to true and nothing here resets
     * it, so every later start in the process takes the cancel-and-reschedule branch.
     */
    private static Boolean isInitWithId = false;
    private Context context;
    /**
     * id is both the PendingIntent request code and the index into sholat.
     */
    private int id, hourOfDay, minuteOfDay, secondOfDay;
    /**
     * -1 means a one-shot alarm; any other value is passed as the repeat period in milliseconds.
     */
    private long interval;

    private PendingIntent pendingIntent;
    private Calendar calendar;

    private Intent alarmIntent;

    /**
     * Indexed by id, so ids 0 to 4 work; any other id throws ArrayIndexOutOfBoundsException in
     * register, start and cancelAlarm.
     */
    private String[] sholat ={"Shubuh","Dzuhur","Ashar","Maghrib","Isya"};

    public SimpleAlarmManager(Context context) {
        this.context = context;
        // One intent per instance; register adds its extras and start wraps that same intent, so
        // the PendingIntent carries them.
        alarmIntent = new Intent(context, AlarmReceiver.class);
    }

    /**
     * Saves the current interval and time fields, so setup must run first, or zeros are stored.
     */
    public SimpleAlarmManager register(int id) {
        this.id = id;
        alarmIntent.putExtra("notificationId", id);
        alarmIntent.putExtra("todo", sholat[id]);
        SharedPreferences sp = context.getSharedPreferences("alarm_manager", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // If the stored set is null or empty, this branch leaves it as it is and the id is not
        // added.
        if (sp.contains("ids")) {
            Set<String> ids = sp.getStringSet("ids", null);
            if (ids != null && !ids.isEmpty()) {
                // The stored set must not be modified in place; write a copy back
                ids = new HashSet<>(ids);
                ids.add(Integer.toString(id));
                editor.putStringSet("ids", ids);
            }
        } else {
            Set<String> ids = new HashSet<>();
            ids.add(Integer.toString(id));
            editor.putStringSet("ids", ids);
            editor.apply();
        }

        // For example, id 2 after setup(INTERVAL_DAY, 4, 30, 0) is stored under "idExtra2" with
        // interval 86400000, hourOfDay 4, minuteOfDay 30 and secondOfDay 0.
        JSONObject jo = new JSONObject();
        try {
            jo.put("interval", interval);
            jo.put("hourOfDay", hourOfDay);
            jo.put("minuteOfDay", minuteOfDay);
            jo.put("secondOfDay", secondOfDay);
            // This apply also commits the ids set written in the first branch above.
            editor.putString("idExtra" + id, jo.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Returns null when no entry is saved for the id or its JSON cannot be read; on success,
     * register rewrites the same entry.
     */
    public static SimpleAlarmManager initWithId(Context context, int id) {
        SharedPreferences sp = context.getSharedPreferences("alarm_manager", Context.MODE_PRIVATE);
        String alm = sp.getString("idExtra" + id, null);

        if (alm != null) {
            try {
                JSONObject jo = new JSONObject(alm);
                int interval = jo.getInt("interval");
                int hourOfDay = jo.getInt("hourOfDay");
                int minuteOfDay = jo.getInt("minuteOfDay");
                int secondOfDay = jo.getInt("secondOfDay");
                isInitWithId = true;

                return new SimpleAlarmManager(context)
                        .setup(interval, hourOfDay, minuteOfDay, secondOfDay)
                        .register(id);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public static Set<String> getAllRegistrationIds(Context context) {
        SharedPreferences sp = context.getSharedPreferences("alarm_manager", Context.MODE_PRIVATE);
        return sp.getStringSet("ids", null);
    }

    /**
     * Only the hour, minute and second of the current time are replaced; milliseconds stay from
     * now. At 18:00, setup(..., 4, 30, 0) gives 04:30 today, which has passed, so it moves to
     * 04:30 tomorrow.
     */
    public SimpleAlarmManager setup(long interval, int hourOfDay, int minuteOfDay, int secondOfDay) {
        this.hourOfDay = hourOfDay;
        this.secondOfDay = secondOfDay;
        this.minuteOfDay = minuteOfDay;
        this.interval = interval;

        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minuteOfDay);
        calendar.set(Calendar.SECOND, secondOfDay);

        Calendar now = Calendar.getInstance();
        if (now.after(calendar)) {
            calendar.add(Calendar.HOUR_OF_DAY, 24);
        }

        return this;
    }

    public Intent getIntent() {
        return alarmIntent;
    }

    /**
     * setup must run before this, because calendar is only assigned there.
     */
    public SimpleAlarmManager start() {
        if (isInitWithId == false) {
            // FLAG_NO_CREATE returns null when no PendingIntent matches this request code and
            // intent, so an alarm already scheduled for the id is left untouched.
            boolean noAlarmYet = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_NO_CREATE) == null;
            if (noAlarmYet) {
                pendingIntent = PendingIntent.getBroadcast(context, id, alarmIntent, 0);
                if (pendingIntent != null) {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // set fires once; setInexactRepeating lets the system shift each delivery to
                    // batch alarms.
                    if (interval == -1)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    else
                        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
                }
            }
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, id, alarmIntent, 0);
            if (pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Cancelling first replaces any earlier alarm for this PendingIntent with the new
                // time.
                alarmManager.cancel(pendingIntent);

                if (interval == -1)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                else
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
            }
        }
        Log.e("Alarm","Alarm "+sholat[id]+" dibuat "+hourOfDay+" : "+minuteOfDay);
        return this;
    }


    /**
     * Cancels the AlarmReceiver alarm whose request code is this id.
     */
    public void cancelAlarm(int id) {
        // Same component and request code as in start, so alarmManager.cancel finds the scheduled
        // alarm; FLAG_CANCEL_CURRENT also drops the old PendingIntent.
        Intent i = new Intent(context, AlarmReceiver.class);
        i.putExtra("notificationId", id);
        i.putExtra("todo", sholat[id]);
        PendingIntent pi = PendingIntent.getBroadcast(context, id, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
        Log.e("Alarm","Alarm "+sholat[id]+" Dihapus");
    }
}
