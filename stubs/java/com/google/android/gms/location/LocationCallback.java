/*
 * Stand-in for com.google.android.gms.location.LocationCallback of Google Play services, which
 * can't run here: receives fused location results.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public abstract void onLocationResult(LocationResult locationResult);
}
