/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps SDK, which can't
 * run here (it needs Google Play services on the device).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
