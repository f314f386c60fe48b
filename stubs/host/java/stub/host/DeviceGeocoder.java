package stub.host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the device's geocoding service (a Robolectric shadow of Geocoder, named in
 * robolectric.properties): every Geocoder the app makes answers a coordinate lookup with the
 * addresses Host.device() set. Robolectric's own ShadowGeocoder answers only on the one instance
 * it was set on, which the app never sees.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    private static List<Address> fromLocation = new ArrayList<>();

    static void setFromLocation(List<Address> addresses) {
        fromLocation = new ArrayList<>(addresses);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(fromLocation.subList(0, Math.min(maxResults, fromLocation.size())));
    }

    @Resetter
    public static void reset() {
        fromLocation = new ArrayList<>();
    }
}
