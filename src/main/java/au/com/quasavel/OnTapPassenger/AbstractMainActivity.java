/*
 * Base for the map screen, holding the pickup and destination addresses, chosen car type, booking
 * type, navigation drawer, and the booking and driver panel views that subclasses use. onCreate
 * restores the address, booking type and car type from the saved bundle. onSaveInstanceState
 * writes the same three keys back, reading the car type from whichever car icon is selected.
 * Between onResume and onPause, a local broadcast receiver shows or dismisses a network-error
 * dialog. A neutral click on the 401 error dialog clears stored preferences and restarts
 * MainActivity in a new task.
 */
package au.com.quasavel.OnTapPassenger;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.adapter.FavouriteDriverListAdapter;
import au.com.quasavel.OnTapPassenger.common.ApiConstants;
import au.com.quasavel.OnTapPassenger.common.NetworkUtil;
import au.com.quasavel.OnTapPassenger.common.preferences.AppPreferences;
import au.com.quasavel.OnTapPassenger.fragment.RegistrationFragment;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.FavouriteDriver;
import au.com.quasavel.OnTapPassenger.model.Profile;
import au.com.quasavel.OnTapPassenger.services.BookingService;
import au.com.quasavel.OnTapPassenger.services.IBookingService;
import au.com.quasavel.OnTapPassenger.services.PubnubService;
import au.com.quasavel.OnTapPassenger.services.UserService;
import au.com.quasavel.OnTapPassenger.services.VehicleService;
import au.com.quasavel.OnTapPassenger.widget.BookingPanelHider;
import au.com.quasavel.OnTapPassenger.widget.CustomDialogFragmentInterface;
import au.com.quasavel.OnTapPassenger.widget.PanelUi;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.util.ArrayList;

public class AbstractMainActivity extends LocationActivity implements CustomDialogFragmentInterface.CustomDialogFragmentListener {
	
	public static final float DEFAULT_ZOOM_LEVEL = 17;
	/**
	 * Bundle keys shared by onSaveInstanceState and updateValuesFromBundle; renaming one side
	 * alone drops that value on restore.
	 */
	public static final String KEY_BOOKING_TYPE = "KEY_BOOKING_TYPE";
	public static final String KEY_ADDRESS = "KEY_ADDRESS";
	public static final String KEY_SELECTED_CAR_TYPE ="KEY_SELECTED_CAR_TYPE";
	/**
	 * Dialog tags: the network tag lets onResume and the receiver dismiss the same dialog they
	 * showed, and the 401 tag is matched in onNeutralClick.
	 */
	public static final String TAG_401ERROR_DIALOG = "TAG_401ERROR_DIALOG";
	public static final String TAG_NETWORK_ERROR_DIALOG = "TAG_NETWORK_ERROR_DIALOG";
	public static final String TAG_ADDED_FAVOURITE_ADDRESS = "TAG_ADDED_FAVOURITE_ADDRESS";
	
	GoogleMap mMap = null;
	public float zoomLevel = DEFAULT_ZOOM_LEVEL;
	
	// left nav drawer
	DrawerLayout mDrawerLayout;
	RelativeLayout mDrawerView;
	ActionBarDrawerToggle mDrawerToggle;
	ActionMode mDriverListActionMode = null;
	ActionBar mActionBar = null;
	
	ArrayList<FavouriteDriver> mFavDrivers = new ArrayList<FavouriteDriver>();
	FavouriteDriverListAdapter mAdapter;
	Profile mUser = new Profile();
	double durationFromNearestCar = 0;
	int distanceFromNearestCar = 2000;
	/**
	 * Starts at a fixed non-zero point, so the current-location fallback in updateValuesFromBundle
	 * only applies when a restored or replacement address reads 0,0.
	 */
	Address mAddr = new Address(-25.274398,133.775136); // default location in Australia
	Address mDestAddr = new Address();
	IBookingService.CarType carType = IBookingService.CarType.BLK;
	ApiConstants.BookingType bookingType = ApiConstants.BookingType.BOOKING_TYPE_NONE;

	// services
	UserService mUserService;
	VehicleService mVehicleService;
	BookingService bookingService;
	PubnubService pn;
	
	@Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Runs after super.onCreate, so any saved values override the field defaults declared
    	// above.
    	updateValuesFromBundle(savedInstanceState);
    }

    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null)
        	mDrawerToggle.syncState();        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        if (mDrawerToggle != null)
        	mDrawerToggle.onConfigurationChanged(newConfig);
    }
    

	public void onResume() {
		super.onResume();
		
		// check for network
		IntentFilter networkIntentFilter = new IntentFilter();
		networkIntentFilter.addAction("KEY_NETWORK_STATUS");
		// Registered here and unregistered in onPause, so network broadcasts reach this screen
		// only while it is in the foreground. The immediate check covers changes that happened
		// while paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(mNetworkReceiver, networkIntentFilter);
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showGenericMessage(getString(R.string.warning_network_error), TAG_NETWORK_ERROR_DIALOG);
		} else {
			dismissDialogFragment(TAG_NETWORK_ERROR_DIALOG);
		}
	}
	

	public void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mNetworkReceiver);
		super.onPause();
	}
	    	
	
	/**
	 * Restore saved state
	 */
	private void updateValuesFromBundle(Bundle savedInstanceState) {
		// A missing key keeps the field default; for example, no KEY_BOOKING_TYPE leaves
		// BOOKING_TYPE_NONE. A null parcelable address is replaced with a new Address, so the
		// getLat call below has an object.
		if (savedInstanceState != null) {
			if (savedInstanceState.keySet().contains(KEY_BOOKING_TYPE)) {
				bookingType = (ApiConstants.BookingType) savedInstanceState.getSerializable(KEY_BOOKING_TYPE);
			}
			if (savedInstanceState.keySet().contains(KEY_ADDRESS)) {
				mAddr = savedInstanceState.getParcelable(KEY_ADDRESS);
				if (mAddr == null) {
					mAddr = new Address();
				}
			}
			if (savedInstanceState.keySet().contains(KEY_SELECTED_CAR_TYPE)) {
				carType = (IBookingService.CarType) savedInstanceState.getSerializable(KEY_SELECTED_CAR_TYPE);
				// setCheckedCarType dereferences ivBlk, ivEco and ivLux, so those views must be
				// assigned before a bundle holding this key reaches onCreate. A saved null car
				// type lands in its final branch and selects BLK.
				setCheckedCarType(carType);
			}
		}
		// Fills an unset address from the current location, only when mCurrentLocation is set.
		if (mAddr.getLat() == 0 && mAddr.getLng() == 0 &&  mCurrentLocation != null) {
			mAddr.setLat(mCurrentLocation.getLatitude());
			mAddr.setLng(mCurrentLocation.getLongitude());
		}
		
	}

	
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Save the user's current geo location pick
		savedInstanceState.putParcelable(KEY_ADDRESS, mAddr);
        
		savedInstanceState.putSerializable(KEY_BOOKING_TYPE, bookingType);

		// getCheckedCarType also overwrites the carType field and returns null when no icon is
		// selected, so null can be saved here.
		savedInstanceState.putSerializable(KEY_SELECTED_CAR_TYPE, getCheckedCarType());
		
	    // Always call the superclass so it can save the view hierarchy state
	    super.onSaveInstanceState(savedInstanceState);
	}
	

	public void enableBookingPanel(boolean isEnable) {
		
	}
	
    /**
     * The home button toggles the drawer and reports the item as handled even when no drawer
     * layout is set; every other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean status = false;
        switch (item.getItemId()) {
		
		case android.R.id.home:
            // toggle the navigation drawer
            if (mDrawerLayout != null) {
        		if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
        			mDrawerLayout.closeDrawer(mDrawerView);
        		} else {
        			mDrawerLayout.openDrawer(mDrawerView);
        		}
        	}
            status = true;
            break;
            
		default:
			status = super.onOptionsItemSelected(item);
			break;
		}
    	return status;
    }
    
    
    /**
     * Created once with the activity and reused by each onResume registration and onPause
     * unregistration.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("KEY_NETWORK_STATUS")) {
				
				// getExtras is dereferenced, so senders must attach extras. With extras present
				// but no KEY_NO_CONNECTIVITY, the flag defaults to false and the dialog is
				// dismissed.
				boolean isNoConnectivity = intent.getExtras().getBoolean("KEY_NO_CONNECTIVITY", false);
				if (isNoConnectivity) {
					showGenericMessage(getString(R.string.warning_network_error), TAG_NETWORK_ERROR_DIALOG);
				} else {
					dismissDialogFragment(TAG_NETWORK_ERROR_DIALOG);
				}
			}
		}
    	
    };
    
	/*
	 * Delegate method for when the positive button is clicked
	 */
	@Override
	public void onPositiveClick(DialogInterface dialog, String dialogTag) {
		
	}

	/*
	 * Delegate method for when the negative button is clicked
	 */
	@Override
	public void onNegativeClick(DialogInterface dialog, String dialogTag) {
		
	}

	/*
	 * Delegate method for when the neutral button is clicked
	 */
	@Override
	public void onNeutralClick(DialogInterface dialog, String dialogTag) {
		// dialogTag must be non-null. Only the 401 dialog has a neutral action; every other tag is
		// ignored.
		if (dialogTag.equals(TAG_401ERROR_DIALOG)) {
			AppPreferences preferences = new AppPreferences(getApplicationContext());	
    		preferences.clearPreferences();
    		// unless the registration fragment is already showing, clear the stack and restart MainActivity
    		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    		if (!(frag instanceof RegistrationFragment)) {
    			Intent intent = new Intent(this, MainActivity.class);
    			// clear the current stack
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			// CLEAR_TASK with NEW_TASK discards the whole task, so MainActivity starts as its
    			// only activity, with preferences already cleared; finish also ends this instance.
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    			finish();
    			startActivity(intent);
    		}
		}
	}
	
	/**
	 * Close the edit mode on the driver list
	 */
	protected void closeDriverListActionMode() {
		// No-op when no driver-list action mode is active.
		if (mDriverListActionMode != null) {
	    	mDriverListActionMode.finish();
	    }
	}
	

	public void setActionBarTitle(String title) {
    	// Both title setters do nothing until mActionBar is assigned.
    	if (mActionBar != null) 
    		mActionBar.setTitle(title);
    }
    
    public void setDefaultTitle() {
    	if (mActionBar != null)
    		mActionBar.setTitle("CITYRIDE");
    }


	Button bJumpQueue;
	Button bPre;
	Button bCustomerCare;
	Button bBook;
	Button b15;
	Button b30;
	Button b60;
	TextView tvName;
	TextView tvCall;
	TextView tvConfirmedDest;
	TextView tvEta;
	ImageView ivEco;
	ImageView ivBlk;
	ImageView ivLux;
	BookingPanelHider bookingPanel;
	PanelUi bottomPanel;
	PanelUi topPanel;		
	RelativeLayout rlPin;
	LinearLayout vBookPanel;

	// driver info panel
	LinearLayout vDriverInfoPanel;
	LinearLayout vPreBookMessage;
	TextView tvDriverName;
	TextView tvMake;
	TextView tvPrebookMessage;
	TextView tvMessage;
	TextView tvTime;
	TextView tvPlate;	
	TextView tvAddr;
	TextView tvPrebookDest;
	TextView tvPickupDate;
	RelativeLayout rlLocations;
	RelativeLayout rlCustomerCare;
	RelativeLayout rlProfile;
	RelativeLayout rlRides;
	RelativeLayout rlStatusBar;
	ImageView ivAvatar;
	ImageView ivDriverAvatar;
	FrameLayout fragmentContainer;

	TextView tvLocationsTitle;
	TextView tvRidesTitle;

	RelativeLayout rlAddDriver;
	TextView tvAddDriverTitle;
	ImageButton ibLocate;	 
	ImageButton ibAction;
	ListView lvFavDrivers;
	View mMapView;
	MapFragment mapFragment;

	/**
	 * Checks the icons in the order ECO, BLK, LUX, so if two were selected at once the earlier one
	 * wins; with none selected the result is null. The result is also stored in carType.
	 */
	public IBookingService.CarType getCheckedCarType() {
		if (ivEco.isSelected()) carType = IBookingService.CarType.ECO;
		else if (ivBlk.isSelected()) carType = IBookingService.CarType.BLK;
		else if (ivLux.isSelected()) carType = IBookingService.CarType.LUX;
		else carType = null;
		
		return carType;
	}

	public void setCheckedCarType (IBookingService.CarType carType) {
		// Always leaves exactly one icon selected; null or any other value falls back to BLK,
		// matching the field default.
		if (carType == IBookingService.CarType.BLK) {
			ivBlk.setSelected(true);
			ivEco.setSelected(false);
			ivLux.setSelected(false);
		} else if (carType == IBookingService.CarType.ECO) {
			ivBlk.setSelected(false);
			ivEco.setSelected(true);
			ivLux.setSelected(false);
		} else if (carType == IBookingService.CarType.LUX) {
			ivBlk.setSelected(false);
			ivEco.setSelected(false);
			ivLux.setSelected(true);
		} else {
			ivBlk.setSelected(true);
			ivEco.setSelected(false);
			ivLux.setSelected(false);
		}
	}

		
}
