/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of the Google Maps SDK, which can't
 * run here: the camera moves the app asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /** Zoom at which a single point (bounds of no size) is shown. */
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return cameraPosition;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    /**
     * Centres the bounds and picks the largest zoom at which they fit in the map less the padding
     * (pixels) on each side. The map must have been laid out, or IllegalStateException is thrown.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                if (widthPx == 0 || heightPx == 0) {
                    throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
                }
                // Web Mercator: the whole world is 256 dp wide at zoom 0 and doubles per zoom step.
                double widthDp = Math.max(1, widthPx - 2 * padding) / density;
                double heightDp = Math.max(1, heightPx - 2 * padding) / density;
                double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
                double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
                double zoom = MAX_ZOOM;
                if (lngFraction > 0) {
                    zoom = Math.min(zoom, log2(widthDp / 256.0 / lngFraction));
                }
                if (latFraction > 0) {
                    zoom = Math.min(zoom, log2(heightDp / 256.0 / latFraction));
                }
                return new CameraPosition(bounds.getCenter(), (float) Math.max(0, zoom));
            }
        };
    }

    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
