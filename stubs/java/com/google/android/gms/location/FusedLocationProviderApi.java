/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi of Google Play services,
 * which can't run here: fused location for a connected GoogleApiClient, through Android's
 * LocationManager. A client's updates stop when it disconnects.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FusedLocationProviderApi {

    private final List<Registration> registrations = new ArrayList<>();

    FusedLocationProviderApi() {
    }

    /**
     * The last known fix (GPS, else network), or null.
     */
    public Location getLastLocation(GoogleApiClient client) {
        return LocationServices.lastKnownLocation(client.getContext());
    }

    /**
     * Delivers fixes to the listener on the main looper, at most every request interval: from GPS
     * and network for PRIORITY_HIGH_ACCURACY, else from network. A listener registered again for
     * the same client replaces its earlier request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final Registration registration = new Registration(client, listener, locationManager);
        List<String> providers = locationManager.getAllProviders();
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY && providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                    registration.androidListener, Looper.getMainLooper());
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0,
                    registration.androidListener, Looper.getMainLooper());
        }
        registrations.add(registration);
        client.addDisconnectAction(registration.stop);
    }

    /**
     * Stops the updates of this very listener object on this client.
     */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.client == client && registration.listener == listener) {
                it.remove();
                client.removeDisconnectAction(registration.stop);
                registration.locationManager.removeUpdates(registration.androidListener);
            }
        }
    }

    private final class Registration {

        final GoogleApiClient client;
        final LocationListener listener;
        final LocationManager locationManager;

        final android.location.LocationListener androidListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };

        /** Run when the client disconnects. */
        final Runnable stop = new Runnable() {
            @Override
            public void run() {
                registrations.remove(Registration.this);
                locationManager.removeUpdates(androidListener);
            }
        };

        Registration(GoogleApiClient client, LocationListener listener, LocationManager locationManager) {
            this.client = client;
            this.listener = listener;
            this.locationManager = locationManager;
        }
    }
}
