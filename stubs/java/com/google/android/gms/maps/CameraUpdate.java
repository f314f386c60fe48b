/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps SDK, which can't run
 * here: a camera move, made by CameraUpdateFactory and applied by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera position after this move, from the current one and the map's size in pixels.
     */
    abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
}
