/*
 * Keeps a referred driver id as a plain string in the shared preferences file. getReferredDriverId
 * returns an empty string when none is stored.
 */
package au.com.quasavel.OnTapPassenger.common.preferences;

import android.content.Context;

public class DriverPreferences extends AppPreferences {

    private static final String PREF_REFERRED_DRIVERID = "PREF_REFERRED_DRIVERID";

    public DriverPreferences(Context context) {
        super(context);
    }

    public void setReferredDriverId(String driverId) {
        // Passing null removes the key, like removeReferredDriverId.
        this.setStringPreference(PREF_REFERRED_DRIVERID, driverId);
    }

    public String getReferredDriverId() {
        return this.getStringPreference(PREF_REFERRED_DRIVERID);
    }

    public void removeReferredDriverId() {
        this.removePreference(PREF_REFERRED_DRIVERID);
    }

}
