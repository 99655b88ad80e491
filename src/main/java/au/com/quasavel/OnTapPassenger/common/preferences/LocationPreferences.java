/*
 * Stores the current hub name as a plain string and the current Location as Gson JSON in the
 * shared preferences file, each with set, get and remove.
 */
package au.com.quasavel.OnTapPassenger.common.preferences;

import android.content.Context;
import android.location.Location;

public class LocationPreferences extends AppPreferences {

    private static final String PREF_HUB = "PREF_HUB";
    private static final String PREF_CURRENT_LOCATION = "PREF_CURRENT_LOCATION";

    public LocationPreferences(Context context) {
        super(context);
    }

    public void setCurrentHub(String hubName) {
        this.setStringPreference(PREF_HUB, hubName);
    }

    public String getCurrentHub() {
        // Returns an empty string when no hub has been stored.
        return this.getStringPreference(PREF_HUB);
    }

    public void removeCurrentHub() {
        this.removePreference(PREF_HUB);
    }

    public void setCurrentLocation(Location location) {
        // A null location is written as the JSON text null, which reads back as null too.
        String modelJSONString = serializeObject(location);
        this.setStringPreference(PREF_CURRENT_LOCATION, modelJSONString);
    }

    public Location getCurrentLocation() {
        String locationString = this.getStringPreference(PREF_CURRENT_LOCATION);
        // An absent key gives an empty string, which Gson parses to null.
        // Unlike the other getters, this may return null, so callers must check.
        return (Location) deserializeObject(locationString, Location.class);
    }

    public void removeCurrentLocation() {
        this.removePreference(PREF_CURRENT_LOCATION);
    }
}
