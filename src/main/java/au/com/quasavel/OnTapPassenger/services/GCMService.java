package au.com.quasavel.OnTapPassenger.services;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.logger.Logger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Handles the Google Play Services check and GCM registration, keeping the registration ID and app
 * version in user preferences.
 */
public class GCMService {

    private final static String TAG = GCMService.class.getCanonicalName();

    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private GoogleCloudMessaging mGcm;
    private UserService mUserService;
    private Activity mActivity;

    public GCMService(Activity activity) {
        mActivity = activity;
        mGcm = GoogleCloudMessaging.getInstance(activity);
        mUserService = new UserService(activity);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     *
     * @return True if Google Play Services is installed in the current device; otherwise, false.
     */
    public boolean isPlayServicesInstalled() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        // A user-recoverable error shows the Play Services dialog; either way false is returned,
        // so the caller must try again after the dialog is resolved.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Logger.printMessage(TAG, " Google Play Service: This device is not supported.", Log.DEBUG);
            }
            return false;
        }

        return true;
    }

    /**
     * Register GCM id in the server.
     */
    public void registerGcmId() {
        final String regId = getRegistrationId(mActivity);
        if (TextUtils.isEmpty(regId)) {
            registerInBackground();
        }
    }

    /**
     * Gets the current registration id for application on GCM service.
     *
     * @param context application's context.
     * @return registration id, or empty string if there is no existing
     * registration id.
     */
    private String getRegistrationId(Context context) {
        int registeredVersion = mUserService.getAppVersion();

        // app version was changed
        if (registeredVersion < 0
                || registeredVersion != Utility.getAppVersion(mActivity)) {
            Logger.printMessage(TAG, "App version changed.", Log.DEBUG);
            mUserService.setGcmRegId("");
        }

        return mUserService.getGcmRegId();
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p/>
     * Stores the registration id and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = null;
                try {
                    if (mGcm == null) {
                        mGcm = GoogleCloudMessaging.getInstance(mActivity);
                    }

                    // Network call; it must stay off the main thread, which is why it runs in
                    // doInBackground.
                    msg = mGcm.register("YOUR_GCM_SENDER_ID");
                } catch (IOException ex) {
                    Logger.printMessage(TAG, "Register Id Failure: " + ex.getMessage(), Log.DEBUG);
                }
                // Null on IOException; onPostExecute then stores nothing, so the next
                // registerGcmId call tries again.
                return msg;
            }

            @Override
            protected void onPostExecute(String regId) {
                // Persist the registration ID - no need to register
                // with GCM servers to get a registration ID every time
                // the application is started.
                if (!TextUtils.isEmpty(regId)) {
                    mUserService.setGcmRegId(regId);
                    // The version is stored only with a successful ID, so getRegistrationId
                    // compares against the version the ID belongs to.
                    mUserService.setAppVersion(Utility.getAppVersion(mActivity));
                    Logger.printMessage(TAG, "Register app with GCM server - register id: " + regId,
                            Log.DEBUG);
                }
            }
        }.execute();
    }
}
