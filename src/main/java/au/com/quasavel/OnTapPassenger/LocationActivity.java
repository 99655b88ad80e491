package au.com.quasavel.OnTapPassenger;

import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;

import au.com.quasavel.OnTapPassenger.location.LocationHandler;
import au.com.quasavel.OnTapPassenger.logger.Logger;
import au.com.quasavel.OnTapPassenger.services.LocationService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the device's best location fix while resumed and stores each new fix, with the hub of its
 * state, for the services to read.
 */
public class LocationActivity extends AbstractFragmentActivity implements LocationListener {
	private static final String TAG = LocationActivity.class.getCanonicalName();

	public Location mCurrentLocation = null;
	private LocationHandler mLocationHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocationHandler = new LocationHandler(this);
		// Set before subclasses read it in their onCreate.
		mCurrentLocation = mLocationHandler.getLocation();
		if (mCurrentLocation != null) {
			storeLocation(mCurrentLocation);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocationHandler.updateLocation(this);
	}

	@Override
	public void onPause() {
		// Updates stop before the activity pauses, so no fix reaches a paused screen; onResume
		// asks for them again.
		mLocationHandler.removeLocationUpdate(this);
		super.onPause();
	}

	@Override
	public void onLocationChanged(Location location) {
		// A fix replaces the kept one only when the handler judges it better. mCurrentLocation is
		// still null here when onCreate found no fix.
		if (mLocationHandler.isBetterLocation(location, mCurrentLocation)) {
			mCurrentLocation = location;
			mLocationHandler.setLocation(location);
			storeLocation(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Stores the fix, then sets the hub from the state the geocoder finds for it.
	 */
	private void storeLocation(final Location location) {
		// The fix is stored before the lookup, so it is kept even when the geocoder finds no
		// state.
		final LocationService locationService = new LocationService(this);
		locationService.setCurrentLocation(location);
		// Geocoder blocks on the network, so the lookup runs in the background. onPostExecute runs
		// back on the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					List<android.location.Address> addresses = new Geocoder(LocationActivity.this, Locale.getDefault())
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					return (addresses == null || addresses.isEmpty()) ? null : addresses.get(0).getAdminArea();
				} catch (IOException e) {
					Logger.printMessage(TAG, "Geocoding the location failed: " + e.getMessage(), Logger.DEBUG);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String state) {
				// Without an answer the hub stays as it was.
				if (state != null) {
					locationService.setHubByState(state);
				}
			}
		}.execute();
	}
}
