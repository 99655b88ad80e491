package standin;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's geocoder (android.location.Geocoder, a Google service on a device):
 * answers from the Australian places of stubs/places.json, by name and by the nearest place. The
 * tests and the start command put it in place of Robolectric's (robolectric.properties).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final float NEAR_METRES = 5000;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** The place named like the app's descriptions ("George Street, Sydney"). */
    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws Exception {
        List<Address> found = new ArrayList<>();
        for (JSONObject place : places()) {
            JSONArray terms = place.getJSONArray("terms");
            if (name.toLowerCase(Locale.ROOT).startsWith(terms.getString(0).toLowerCase(Locale.ROOT)) && found.size() < maxResults) {
                found.add(address(place));
            }
        }
        return found;
    }

    /** The nearest place, when one is near. */
    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int maxResults) throws Exception {
        // Answers at most one place, and none beyond 5 km; coordinates are not range-checked,
        // where Android's Geocoder throws IllegalArgumentException.
        List<Address> found = new ArrayList<>();
        float nearest = NEAR_METRES;
        for (JSONObject place : places()) {
            float[] metres = new float[1];
            Location.distanceBetween(lat, lng, place.getDouble("lat"), place.getDouble("lng"), metres);
            if (metres[0] < nearest) {
                nearest = metres[0];
                found.clear();
                found.add(address(place));
            }
        }
        return found;
    }

    private static List<JSONObject> places() throws Exception {
        List<JSONObject> places = new ArrayList<>();
        for (int i = 0; i < GoogleApi.PLACES.length(); i++) {
            places.add(GoogleApi.PLACES.getJSONObject(i));
        }
        return places;
    }

    /** Terms are place, [area,] suburb, state, country. */
    private static Address address(JSONObject place) throws Exception {
        JSONArray terms = place.getJSONArray("terms");
        int n = terms.length();
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, terms.getString(0));
        a.setAddressLine(1, terms.getString(n - 3) + " " + terms.getString(n - 2));
        a.setLocality(terms.getString(n - 3));
        a.setAdminArea(terms.getString(n - 2));
        a.setLatitude(place.getDouble("lat"));
        a.setLongitude(place.getDouble("lng"));
        return a;
    }
}
