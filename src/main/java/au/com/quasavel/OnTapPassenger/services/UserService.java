/*
 * Thin facade over UserPreferences that keeps the user's session and account data: app version,
 * push registration id, auth token, registration mobile number, passenger profile, default payment
 * token, Braintree client token and favourite drivers. Each kind of data has a set, get and remove
 * method that passes straight through to the matching preference call, with no caching here.
 * isLoggedIn derives login state from the stored auth token alone.
 */
package au.com.quasavel.OnTapPassenger.services;

import android.content.Context;
import android.text.TextUtils;

import au.com.quasavel.OnTapPassenger.common.preferences.UserPreferences;
import au.com.quasavel.OnTapPassenger.model.FavouriteDriver;
import au.com.quasavel.OnTapPassenger.model.Passenger;
import au.com.quasavel.OnTapPassenger.model.PaymentToken;

import java.util.ArrayList;

public class UserService {

	private Context mContext;
	private UserPreferences mUserPref;

	public UserService(Context context) {
		mContext = context;
		mUserPref = new UserPreferences(mContext);
	}

	// Application Settings
	public void setAppVersion(int appVersion) {
		mUserPref.setAppVersion(appVersion);
	}

	public int getAppVersion() {
		return mUserPref.getAppVersion();
	}

	public void removeAppVersion() {
		mUserPref.removeAppVersion();
	}
	
	// Google Cloud Messaging
	public void setGcmRegId(String regId) {
		mUserPref.setGcmRegId(regId);
	}

	public String getGcmRegId() {
		return mUserPref.getGcmRegId();
	}

	public void removeGcmRegId() {
		mUserPref.removeGcmRegId();
	}
	
	// Ontap Auth Token
	public void setUserOntapToken(String token) {
		// Storing a non-empty token makes isLoggedIn return true; removeUserOntapToken clears it,
		// which ends the logged-in state.
		mUserPref.setUserToken(token);
	}

	public String getUserOntapToken() {
		return mUserPref.getUserToken();
	}

	public void removeUserOntapToken() {
		mUserPref.removeUserToken();
	}
	
	// Registration Mobile Number
	public void setRegMobileNumber(String mobile) {
		mUserPref.setRegMobileNumber(mobile);
	}

	public String getRegMobileNumber() {
		return mUserPref.getRegMobileNumber();
	}

	public void removeRegMobileNumber() {
		mUserPref.removeRegMobileNumber();
	}
	
	// Passenger Profile
	public void setPassenger(Passenger passenger) {
		mUserPref.setPassengerProfile(passenger);
	}

	public Passenger getPassenger() {
		return mUserPref.getPassengerProfile();
	}

	public void removePassenger() {
		mUserPref.removePassengerProfile();
	}
	
	// Default Payment Token
	public void setDefaultPayment(PaymentToken token) {
		mUserPref.setDefaultPaymentToken(token);
	}
	
	public PaymentToken getDefaultPayment() {
		return mUserPref.getDefaultPaymentToken();
	}

	public void removeDefaultPayment() {
		mUserPref.removeDefaultPaymentToken();
	}
	
	// Braintree Client Token
	public void setBraintreeClientToken(String token) {
		mUserPref.setBraintreeClientToken(token);
	}
	
	public String getBraintreeClientToken() {
		return mUserPref.getBraintreeClientToken();
	}
	
	public void removeBraintreeClientToken() {
		mUserPref.removeBraintreeClientToken();
	}
	
	// Favourite Driver List
	public void setFavouriteDrivers(ArrayList<FavouriteDriver> drivers) {
		mUserPref.setFavouriteDrivers(drivers);
	}
	
	public ArrayList<FavouriteDriver> getFavouriteDrivers() {
		return mUserPref.getFavouriteDrivers();
	}

	public void removeFavouriteDrivers() {
		mUserPref.removeFavouriteDrivers();
	}
	
	/*
	 * User
	 */
	
	public boolean isLoggedIn() {
		// TextUtils.isEmpty counts both null and "" as empty, so the user is logged in only while
		// a token of at least one character is stored.
		return (!TextUtils.isEmpty(getUserOntapToken()));
	}
	
}
