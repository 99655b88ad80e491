/*
 * Keeps one referred driver id by passing each set, get and remove call straight to a
 * DriverPreferences object built from the given context in the constructor; nothing is cached in
 * this class.
 */
package au.com.quasavel.OnTapPassenger.services;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.common.preferences.DriverPreferences;

/**
 * Driver service to manage the referred driver information.
 */
public class DriverService {

    private Context mContext;
    private DriverPreferences mDriverPrefs;

    public DriverService(Context aContext) {
        mContext = aContext;
        mDriverPrefs = new DriverPreferences(mContext);
    }

    public void setReferredDriverId(String aReferredDriverId) {
        mDriverPrefs.setReferredDriverId(aReferredDriverId);
    }

    public String getReferredDriverId() {
        return mDriverPrefs.getReferredDriverId();
    }

    public void removeReferredDriverId() {
        mDriverPrefs.removeReferredDriverId();
    }
}
