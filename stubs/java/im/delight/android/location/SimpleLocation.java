/*
 * Stand-in for im.delight.android.location.SimpleLocation, which is not served here: the device
 * position over Android's LocationManager, from the newest update once beginUpdates runs, else the
 * last known fix (GPS, then network), else 0/0.
 */
package im.delight.android.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

public class SimpleLocation {

    /** Minimum time between updates, in milliseconds. */
    private static final long UPDATE_INTERVAL = 10000;

    private final LocationManager locationManager;
    private Location position;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            position = location;
        }
    };

    public SimpleLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Whether the GPS or the network location provider is on.
     */
    public boolean hasLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Listens to the GPS and network providers that are on, on the main looper. Needs a location
     * permission (SecurityException otherwise, from LocationManager).
     */
    public void beginUpdates() {
        locationManager.removeUpdates(listener);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, 0, listener, Looper.getMainLooper());
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL, 0, listener, Looper.getMainLooper());
        }
    }

    public void endUpdates() {
        locationManager.removeUpdates(listener);
    }

    public double getLatitude() {
        Location location = currentPosition();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = currentPosition();
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Opens the system location settings.
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private Location currentPosition() {
        if (position != null) {
            return position;
        }
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }
}
