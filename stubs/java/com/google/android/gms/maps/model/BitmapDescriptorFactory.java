/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of the Google Maps SDK,
 * which can't run here. As in the SDK, the maps library must be initialised first (MapView.onCreate
 * or MapsInitializer.initialize).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.MapsInitializer;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (!MapsInitializer.isInitialized()) {
            throw new IllegalStateException("Maps are not initialised: call MapsInitializer.initialize first");
        }
        return new BitmapDescriptor(image);
    }
}
