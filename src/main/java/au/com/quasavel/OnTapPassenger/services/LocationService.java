/*
 * Persists the device's current location and hub code through LocationPreferences, and turns a
 * state name into a hub. setHubByState chains two lookups: a full or abbreviated state name is
 * first normalised to an upper-case abbreviation, then mapped to a hub code, which is stored. An
 * unknown or empty state stores an empty hub.
 */
package au.com.quasavel.OnTapPassenger.services;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import au.com.quasavel.OnTapPassenger.common.preferences.LocationPreferences;

public class LocationService {

    private Context mContext;

    private LocationPreferences locationPref;

    public LocationService(Context aContext) {
        mContext = aContext;
        locationPref = new LocationPreferences(mContext);
    }

    public void setCurrentLocation(Location aLocation) {
        locationPref.setCurrentLocation(aLocation);
    }

    public Location getCurrentLocation() {
        return locationPref.getCurrentLocation();
    }

    public void removeCurrentLocation() {
        locationPref.removeCurrentLocation();
    }

    public void setCurrentHub(String aHub) {
        locationPref.setCurrentHub(aHub);
    }

    public String getCurrentHub() {
        return locationPref.getCurrentHub();
    }

    public void removeCurrentHub() {
        locationPref.removeCurrentHub();
    }

    /**
     * Example: "victoria" becomes "VIC", then "MEL", which is saved as the current hub; "Tasmania"
     * becomes "TAS", which has no hub, so an empty string is saved.
     */
    public void setHubByState(String aState) {
        String state = getAbbreviateState(aState);
        String hub = getHub(state);
        setCurrentHub(hub);
    }

    /**
     * Matching ignores case and accepts either the full state name or its abbreviation; empty or
     * null input and any other text give an empty string.
     */
    public static final String getAbbreviateState(String aState) {
        if (TextUtils.isEmpty(aState))
            return "";
        else if (aState.equalsIgnoreCase("New South Wales")
                || aState.equalsIgnoreCase("NSW")) {
            return "NSW";
        } else if (aState.equalsIgnoreCase("Victoria") || aState.equalsIgnoreCase("VIC")) {
            return "VIC";
        } else if (aState.equalsIgnoreCase("Queensland") || aState.equalsIgnoreCase("QLD")) {
            return "QLD";
        } else if (aState.equalsIgnoreCase("South Australia")
                || aState.equalsIgnoreCase("SA")) {
            return "SA";
        } else if (aState.equalsIgnoreCase("Western Australia")
                || aState.equalsIgnoreCase("WA")) {
            return "WA";
        } else if (aState.equalsIgnoreCase("Tasmania")
                || aState.equalsIgnoreCase("TAS")) {
            return "TAS";
        } else if (aState.equalsIgnoreCase("Northern Territory")
                || aState.equalsIgnoreCase("NT")) {
            return "NT";
        } else if (aState.equalsIgnoreCase("Australian Capital Territory")
                || aState.equalsIgnoreCase("ACT")) {
            return "ACT";
        } else
            return "";
    }

    /**
     * Expects the abbreviations from getAbbreviateState; TAS and NT have no hub and fall through
     * to an empty string, as does empty input. These hub codes are the ones that cancellationFees
     * in BookingService checks.
     */
    private String getHub(String geocodedState) {
        if (TextUtils.isEmpty(geocodedState))
            return "";
        else if (geocodedState.equalsIgnoreCase("NSW"))
            return "SYD";
        else if (geocodedState.equalsIgnoreCase("VIC"))
            return "MEL";
        else if (geocodedState.equalsIgnoreCase("QLD"))
            return "BNE";
        else if (geocodedState.equalsIgnoreCase("SA"))
            return "ADL";
        else if (geocodedState.equalsIgnoreCase("WA"))
            return "PTH";
        else if (geocodedState.equalsIgnoreCase("ACT"))
            return "CBR";
        else
            return "";
    }
}
