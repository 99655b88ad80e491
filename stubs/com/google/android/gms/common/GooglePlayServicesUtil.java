// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil), which no
// Maven registry serves: the device always has the services.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS; the real call checks the device.
        return ConnectionResult.SUCCESS;
    }

    /** Every failure is taken as one the user can resolve through the error dialog. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode != ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Google Play services error " + errorCode);
        return dialog;
    }
}
