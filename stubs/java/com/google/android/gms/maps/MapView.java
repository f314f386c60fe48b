/*
 * Stand-in for com.google.android.gms.maps.MapView of the Google Maps SDK, which can't run here
 * (the SDK needs Google Play services on the device and never calls onMapReady without them).
 * A FrameLayout holding a GoogleMap: once resumed it draws a plain background with each marker's
 * icon where the camera puts it, and holds the open info window as its child.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private static final int LAND_COLOUR = Color.rgb(0xEE, 0xEB, 0xE3);
    private static final int PIN_COLOUR = Color.rgb(0xD3, 0x2F, 0x2F);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;
    private boolean resumed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the map (and initialises the maps library). The saved state is not used.
     */
    public void onCreate(Bundle savedInstanceState) {
        MapsInitializer.initialize(getContext());
        if (map == null) {
            map = new GoogleMap(this);
        }
    }

    /**
     * Starts drawing the map.
     */
    public void onResume() {
        resumed = true;
        setWillNotDraw(false);
        invalidate();
    }

    /**
     * Hands the map to the callback on the main looper. onCreate must have been called first.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!resumed || map == null) {
            return;
        }
        canvas.drawColor(LAND_COLOUR);
        float density = getResources().getDisplayMetrics().density;
        CameraPosition camera = map.getCameraPosition();
        double worldPx = 256.0 * density * Math.pow(2, camera.zoom);
        double centreX = worldX(camera.target, worldPx);
        double centreY = worldY(camera.target, worldPx);
        for (Marker marker : map.markers()) {
            float x = (float) (worldX(marker.getPosition(), worldPx) - centreX + getWidth() / 2.0);
            float y = (float) (worldY(marker.getPosition(), worldPx) - centreY + getHeight() / 2.0);
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                // The icon's bottom centre sits on the position.
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
            } else {
                paint.setColor(PIN_COLOUR);
                canvas.drawCircle(x, y, 8 * density, paint);
            }
        }
    }

    private static double worldX(LatLng latLng, double worldPx) {
        return (latLng.longitude + 180.0) / 360.0 * worldPx;
    }

    private static double worldY(LatLng latLng, double worldPx) {
        return (1 - CameraUpdateFactory.mercatorY(latLng.latitude) / Math.PI) / 2 * worldPx;
    }
}
