/*
 * Holds user data in the shared preferences file, each value under its own key with a set, get and
 * remove method. Some values are plain strings, the app version is an int, and the passenger
 * profile, default payment token and favourite-driver list are Gson JSON. Object and list getters
 * replace a missing entry with a fresh empty object or list instead of returning null. String
 * getters return an empty string when the key is absent, and getAppVersion returns
 * INVALID_INTEGER_VALUE.
 */
package au.com.quasavel.OnTapPassenger.common.preferences;

import android.content.Context;
import android.text.TextUtils;

import au.com.quasavel.OnTapPassenger.model.FavouriteDriver;
import au.com.quasavel.OnTapPassenger.model.Passenger;
import au.com.quasavel.OnTapPassenger.model.PaymentToken;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserPreferences extends AppPreferences {

    private static final String PREF_APP_VERSION = "PREF_APP_VERSION";
    private static final String PREF_GCM_REG_ID = "PREF_GCM_REG_ID";

    private static final String PREF_ONTAP_USER_TOKEN = "PREF_ONTAP_USER_TOKEN";

    private static final String PREF_REF_MOBILE_NUMBER = "PREF_REF_MOBILE_NUMBER";

    private static final String PREF_PROFILE = "PREF_PROFILE";

    private static final String PREF_DEFAULT_PAYMENT_TOKEN = "PREF_DEFAULT_PAYMENT_TOKEN";

    private static final String PREF_BRAINTREE_CLIENT_TOKEN = "PREF_BRAINTREE_CLIENT_TOKEN";

    private static final String PREF_FAVOURITE_DRIVERS = "PREF_FAVOURITE_DRIVERS";

    public UserPreferences(Context context) {
        super(context);
    }

    public void setAppVersion(int appVersion) {
        this.setIntPreference(PREF_APP_VERSION, appVersion);
    }

    public int getAppVersion() {
        // Returns INVALID_INTEGER_VALUE (-1) until setAppVersion has been called, so a caller can
        // tell that no version was stored.
        return this.getIntPreference(PREF_APP_VERSION);
    }

    public void removeAppVersion() {
        this.removePreference(PREF_APP_VERSION);
    }

    public void setGcmRegId(String gcmRegId) {
        // Passing null to any of these string setters removes the key, and the matching getter
        // then returns an empty string.
        this.setStringPreference(PREF_GCM_REG_ID, gcmRegId);
    }

    public String getGcmRegId() {
        return this.getStringPreference(PREF_GCM_REG_ID);
    }

    public void removeGcmRegId() {
        this.removePreference(PREF_GCM_REG_ID);
    }

    public void setUserToken(String userToken) {
        this.setStringPreference(PREF_ONTAP_USER_TOKEN, userToken);
    }

    public String getUserToken() {
        return this.getStringPreference(PREF_ONTAP_USER_TOKEN);
    }

    public void removeUserToken() {
        this.removePreference(PREF_ONTAP_USER_TOKEN);
    }

    public void setRegMobileNumber(String mobileNumber) {
        this.setStringPreference(PREF_REF_MOBILE_NUMBER, mobileNumber);
    }

    public String getRegMobileNumber() {
        return this.getStringPreference(PREF_REF_MOBILE_NUMBER);
    }

    public void removeRegMobileNumber() {
        this.removePreference(PREF_REF_MOBILE_NUMBER);
    }

    public void setPassengerProfile(Passenger passenger) {
        String modelJSONString = serializeObject(passenger);
        this.setStringPreference(PREF_PROFILE, modelJSONString);
    }

    public Passenger getPassengerProfile() {
        String passengerString = this.getStringPreference(PREF_PROFILE);
        Passenger passenger = (Passenger) deserializeObject(passengerString, Passenger.class);

        // An absent key yields an empty string that Gson parses to null. That case returns a new
        // Passenger, so callers cannot tell a stored profile from none by checking for null.
        return passenger == null ? new Passenger() : passenger;
    }

    public void removePassengerProfile() {
        this.removePreference(PREF_PROFILE);
    }

    public void setDefaultPaymentToken(PaymentToken defaultPaymentToken) {
        String modelJSONString = serializeObject(defaultPaymentToken);
        this.setStringPreference(PREF_DEFAULT_PAYMENT_TOKEN, modelJSONString);
    }

    public PaymentToken getDefaultPaymentToken() {
        String defaultPaymentTokenString = this.getStringPreference(PREF_DEFAULT_PAYMENT_TOKEN);
        PaymentToken defaultPaymentToken = (PaymentToken) deserializeObject(defaultPaymentTokenString, PaymentToken.class);

        // Same fallback as the profile: a missing token gives a new PaymentToken.
        return defaultPaymentToken == null ? new PaymentToken() : defaultPaymentToken;
    }

    public void removeDefaultPaymentToken() {
        this.removePreference(PREF_DEFAULT_PAYMENT_TOKEN);
    }

    public void setBraintreeClientToken(String clientToken) {
        this.setStringPreference(PREF_BRAINTREE_CLIENT_TOKEN, clientToken);
    }

    public String getBraintreeClientToken() {
        return this.getStringPreference(PREF_BRAINTREE_CLIENT_TOKEN);
    }

    public void removeBraintreeClientToken() {
        this.removePreference(PREF_BRAINTREE_CLIENT_TOKEN);
    }

    public void setFavouriteDrivers(ArrayList<FavouriteDriver> favouriteDrivers) {
        // A null list is written as the JSON text null, which the getter turns back into an empty
        // list.
        String modelJSONString = serializeObject(favouriteDrivers);
        this.setStringPreference(PREF_FAVOURITE_DRIVERS, modelJSONString);
    }

    public ArrayList<FavouriteDriver> getFavouriteDrivers() {
        String favouriteDriversString = this.getStringPreference(PREF_FAVOURITE_DRIVERS);

        ArrayList<FavouriteDriver> favouriteDrivers;
        // An absent key short-circuits to an empty list without calling Gson.
        if (TextUtils.isEmpty(favouriteDriversString)) {
            favouriteDrivers = new ArrayList<FavouriteDriver>();
        } else {
            // A TypeToken keeps the element type, which a plain Class cannot carry through
            // erasure. Without it, Gson would build a list of generic maps instead of
            // FavouriteDriver objects.
            Type type = new TypeToken<ArrayList<FavouriteDriver>>(){}.getType();

            favouriteDrivers = (ArrayList<FavouriteDriver>) deserializeObject(favouriteDriversString, type);
            // Covers stored text that parses to null, such as the JSON null written for a null
            // list.
            if (favouriteDrivers == null) {
                favouriteDrivers = new ArrayList<FavouriteDriver>();
            }
        }

        return favouriteDrivers;
    }

    public void removeFavouriteDrivers() {
        this.removePreference(PREF_FAVOURITE_DRIVERS);
    }

}
