package stub.host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's geocoding service: every Geocoder the app creates answers with the
 * addresses the host set (Robolectric's own ShadowGeocoder answers only on the instance it was
 * given). Registered for all tests in robolectric.properties.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    private static List<Address> answer = new ArrayList<>();

    /** What every Geocoder answers from now on, for any position. */
    public static void answer(List<Address> addresses) {
        answer = new ArrayList<>(addresses);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(answer.subList(0, Math.min(maxResults, answer.size())));
    }
}
