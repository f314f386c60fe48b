/*
 * Stand-in for com.google.android.gms.location.LocationSettingsResponse of Google Play services,
 * which can't run here: the answer of a location settings check that passed.
 */
package com.google.android.gms.location;

public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
