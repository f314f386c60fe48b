/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderClient of Google Play
 * services, which can't run here: the device's location through Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * A task with the last known fix (GPS, else network), whose result is null when there is none.
     */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(LocationServices.lastKnownLocation(context));
    }
}
