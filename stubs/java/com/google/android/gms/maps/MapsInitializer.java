/*
 * Stand-in for com.google.android.gms.maps.MapsInitializer of the Google Maps SDK, which can't run
 * here: marks the maps library as ready, which BitmapDescriptorFactory needs.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private static boolean initialized;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        initialized = true;
        return ConnectionResult.SUCCESS;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
