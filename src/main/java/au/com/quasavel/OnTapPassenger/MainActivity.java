/*
 * Hosts the map, the booking panels, the nav drawer and every fragment screen, and ties them to
 * the pickup address in mAddr and the chosen car type. The pickup starts at the device fix, then
 * moves with each map drag, place search or self-locate; each move centres the map, reverse
 * geocodes a missing address and re-times the nearest car of the chosen type. While resumed, local
 * broadcasts bring vehicle positions, which become markers, and booking channel messages, which
 * drive the driver panel, the booked car's marker and the payment summary. Fragments report back
 * through onAction, which moves the pickup, forwards booking actions to the shown booking screen
 * or switches the panel. Views must be bound before super.onCreate, and receivers and the vehicle
 * subscription are added in onResume and removed in onPause.
 */
package au.com.quasavel.OnTapPassenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import au.com.quasavel.OnTapPassenger.fragment.AbstractFragment;
import au.com.quasavel.OnTapPassenger.fragment.AddDriverFragment;
import au.com.quasavel.OnTapPassenger.fragment.AddressTabFragment;
import au.com.quasavel.OnTapPassenger.fragment.AdvancedTipsFragment;
import au.com.quasavel.OnTapPassenger.fragment.AirportBookingFragment;
import au.com.quasavel.OnTapPassenger.fragment.CustomCareFragment;
import au.com.quasavel.OnTapPassenger.fragment.MyRidesListFragment;
import au.com.quasavel.OnTapPassenger.fragment.PaymentSummaryFragment;
import au.com.quasavel.OnTapPassenger.fragment.RegistrationFragment;
import au.com.quasavel.OnTapPassenger.fragment.SettingFragment;
import au.com.quasavel.OnTapPassenger.fragment.StandardBookingFragment;
import au.com.quasavel.OnTapPassenger.fragment.UpdateEmailFragment;
import au.com.quasavel.OnTapPassenger.location.GetLocationFromAddressTask;
import au.com.quasavel.OnTapPassenger.logger.Logger;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.BookingChannelMessage;
import au.com.quasavel.OnTapPassenger.model.Driver;
import au.com.quasavel.OnTapPassenger.model.FareType;
import au.com.quasavel.OnTapPassenger.model.GooglePlace;
import au.com.quasavel.OnTapPassenger.model.Passenger;
import au.com.quasavel.OnTapPassenger.model.Vehicle;
import au.com.quasavel.OnTapPassenger.model.library.CarImageLibrary;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.BookingsParser;
import au.com.quasavel.OnTapPassenger.request.parser.FavouriteDriversParser;
import au.com.quasavel.OnTapPassenger.request.parser.GetDriverInfoParser;
import au.com.quasavel.OnTapPassenger.services.BookingService;
import au.com.quasavel.OnTapPassenger.services.IBookingService;
import au.com.quasavel.OnTapPassenger.services.PubnubService;
import au.com.quasavel.OnTapPassenger.services.UserService;
import au.com.quasavel.OnTapPassenger.services.VehicleService;
import au.com.quasavel.OnTapPassenger.widget.BookingPanelHider;
import au.com.quasavel.OnTapPassenger.widget.PanelUi;
import au.com.quasavel.OnTapPassenger.widget.TouchableWrapper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The one host activity: the map with the booking panels, the nav drawer, and every fragment the
 * screens start, which all land in R.id.fragment_container above the map.
 */
public class MainActivity extends AbstractMainActivity implements AbstractFragment.OnFragmentCallback,
		TouchableWrapper.UpdateMapAfterUserInterection, View.OnClickListener {

	/**
	 * Tag for the log lines written when reverse geocoding fails.
	 */
	private static final String TAG = MainActivity.class.getCanonicalName();
	/**
	 * Dialog tag that showGenericMessageDialog passes along with each message a fragment asks to
	 * show.
	 */
	public static final String TAG_GENERIC_MESSAGE_DIALOG = "TAG_GENERIC_MESSAGE_DIALOG";

	/**
	 * One marker per vehicle id: a vehicle seen again in a later channel message has its marker
	 * moved instead of getting a second one.
	 */
	private HashMap<Integer, Marker> mVehicleMarkers = new HashMap<Integer, Marker>();
	/**
	 * Marker for the car of the followed booking; null until the first booking message and set
	 * back to null when the booking completes.
	 */
	private Marker mBookingCarMarker = null;
	/**
	 * Driver phone for the call button; stays empty until the driver info request answers, so a
	 * call before that dials "tel:" with no number.
	 */
	private String mDriverPhone = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The views are bound first: AbstractMainActivity.onCreate restores the car type into them.
		setContentView(R.layout.activity_main);
		bindViews();
		super.onCreate(savedInstanceState);

		// Once per process, before any screen shows an image.
		if (!mImageLoader.isInited()) {
			mImageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		mUserService = new UserService(this);
		mVehicleService = new VehicleService(this);
		bookingService = new BookingService(this);
		// Created here because onResume subscribes to the vehicle channel through it.
		pn = new PubnubService(this);

		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerView = (RelativeLayout) findViewById(R.id.rlDrawer);
		// The toggle also serves as the drawer listener, so the action bar icon follows the
		// drawer's open and close.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		setupFavouriteDriverList();
		// Only a fresh start seeds the pickup from the fix; with saved state mAddr is not
		// overwritten here. setupMap passes mAddr to movePickup, which reads its coordinates, so
		// mAddr must be set by then.
		if (savedInstanceState == null && mCurrentLocation != null) {
			mAddr = new Address(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
		}
		// A car type is checked before the map times the nearest car of it.
		if (savedInstanceState == null) {
			setCheckedCarType(carType);
		}
		setupMap();
		setDefaultTitle();
		// Once the last back stack entry is popped the map is showing again, so the title goes
		// back to the default.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					setDefaultTitle();
				}
			}
		});

		// With an empty back stack this adds the registration screen with no back stack entry (see
		// startFragment below).
		if (!mUserService.isLoggedIn()) {
			startFragment(RegistrationFragment.getInstance(), false, RegistrationFragment.TAG);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each action here must match a branch in mMessageReceiver; an action without a branch is
		// received and ignored.
		IntentFilter filter = new IntentFilter();
		filter.addAction("HTTP_401_NOTIFICATION");
		filter.addAction("VEHICLES_CHANNEL_NOTIFICATION");
		filter.addAction("BOOKING_CHANNEL_NOTIFICATION");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
		// Connectivity changes come from the system, so this receiver is registered on the context
		// itself rather than on the local manager.
		registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Vehicle positions are followed only while resumed; onPause unsubscribes.
		pn.subscribeVehicles();
		// Runs on every resume, so the name, avatar, message channel and favourite drivers reload
		// each time the screen returns.
		if (mUserService.isLoggedIn()) {
			showUser();
		}
	}

	@Override
	public void onPause() {
		// Mirrors onResume exactly: both receivers and the vehicle subscription are added there
		// once per resume and must be removed once here.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		unregisterReceiver(mConnectivityReceiver);
		pn.unsubscribeVehicles();
		super.onPause();
	}

	/**
	 * Runs before super.onCreate and after setContentView; any id missing from activity_main gives
	 * null and fails at setOnClickListener below.
	 */
	private void bindViews() {
		bJumpQueue = (Button) findViewById(R.id.bJumpQueue);
		bPre = (Button) findViewById(R.id.bPre);
		bCustomerCare = (Button) findViewById(R.id.bCustomerCare);
		bBook = (Button) findViewById(R.id.bBook);
		b15 = (Button) findViewById(R.id.b15);
		b30 = (Button) findViewById(R.id.b30);
		b60 = (Button) findViewById(R.id.b60);
		tvName = (TextView) findViewById(R.id.tvName);
		tvCall = (TextView) findViewById(R.id.tvCall);
		tvConfirmedDest = (TextView) findViewById(R.id.tvConfirmedDest);
		tvEta = (TextView) findViewById(R.id.tvEta);
		ivEco = (ImageView) findViewById(R.id.ivEco);
		ivBlk = (ImageView) findViewById(R.id.ivBlk);
		ivLux = (ImageView) findViewById(R.id.ivLux);
		bottomPanel = (PanelUi) findViewById(R.id.bottomPanel);
		topPanel = (PanelUi) findViewById(R.id.topPanel);
		rlPin = (RelativeLayout) findViewById(R.id.rlPin);
		vBookPanel = (LinearLayout) findViewById(R.id.vBookPanel);
		vDriverInfoPanel = (LinearLayout) findViewById(R.id.vDriverInfoPanel);
		vPreBookMessage = (LinearLayout) findViewById(R.id.vPreBookMessage);
		tvDriverName = (TextView) findViewById(R.id.tvDriverName);
		tvMake = (TextView) findViewById(R.id.tvMake);
		tvPrebookMessage = (TextView) findViewById(R.id.tvPrebookMessage);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvPlate = (TextView) findViewById(R.id.tvPlate);
		tvAddr = (TextView) findViewById(R.id.tvAddr);
		tvPrebookDest = (TextView) findViewById(R.id.tvPrebookDest);
		tvPickupDate = (TextView) findViewById(R.id.tvPickupDate);
		rlLocations = (RelativeLayout) findViewById(R.id.rlLocations);
		rlCustomerCare = (RelativeLayout) findViewById(R.id.rlCustomerCare);
		rlProfile = (RelativeLayout) findViewById(R.id.rlProfile);
		rlRides = (RelativeLayout) findViewById(R.id.rlRides);
		rlStatusBar = (RelativeLayout) findViewById(R.id.rlStatusBar);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		ivDriverAvatar = (ImageView) findViewById(R.id.ivDriverAvatar);
		fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
		tvLocationsTitle = (TextView) findViewById(R.id.tvLocationsTitle);
		tvRidesTitle = (TextView) findViewById(R.id.tvRidesTitle);
		rlAddDriver = (RelativeLayout) findViewById(R.id.rlAddDriver);
		tvAddDriverTitle = (TextView) findViewById(R.id.tvAddDriverTitle);
		ibLocate = (ImageButton) findViewById(R.id.ibLocate);
		ibAction = (ImageButton) findViewById(R.id.ibAction);
		lvFavDrivers = (ListView) findViewById(R.id.lvFavDrivers);

		// Every clickable view goes to onClick, which dispatches on the view id; a view added here
		// needs a case there to do anything.
		for (View v : new View[] { bJumpQueue, bPre, bCustomerCare, bBook, b15, b30, b60, tvCall, ivEco, ivBlk,
				ivLux, rlPin, tvAddr, rlLocations, rlCustomerCare, rlProfile, rlRides, rlAddDriver, ibLocate, ibAction }) {
			v.setOnClickListener(this);
		}
	}

	/*************************** MAP ***************************/

	/**
	 * The map sits in a TouchableWrapper, which tells this activity when a touch starts and ends;
	 * the booking panels slide away meanwhile.
	 */
	private void setupMap() {
		// The wrapper reports the start and end of each touch on the map to
		// onUpdateMapBeforeUserInterection and onUpdateMapAfterUserInterection.
		TouchableWrapper wrapper = new TouchableWrapper(this);
		// The wrapper takes the map id so that the MapFragment below is added inside it.
		wrapper.setId(R.id.map);
		((ViewGroup) findViewById(R.id.flMap)).addView(wrapper);
		mapFragment = new MapFragment();
		getFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
		// A commit runs later; executing it now means the fragment has its view and map ready for
		// the two lines below.
		getFragmentManager().executePendingTransactions();
		mMapView = mapFragment.getView();
		mMap = mapFragment.getMap();

		topPanel.setTopPanel(true);
		// The hider is given the map view; its visibility changes slide both panels in and out
		// together through the listener below.
		bookingPanel = BookingPanelHider.getInstance(this, mMapView);
		bookingPanel.setOnVisibilityChangeListener(new BookingPanelHider.OnVisibilityChangeListener() {
			@Override
			public void onVisibilityChange(boolean visible) {
				topPanel.toggle(visible);
				bottomPanel.toggle(visible);
			}

			@Override
			public void onViewStateChange(boolean enable) {
			}
		});
		bookingPanel.setEnabled(true);
		// Shows the starting pickup and times the nearest car to it; this reads mMap, so it has to
		// come after the map is fetched.
		movePickup(mAddr);
	}

	@Override
	public void onUpdateMapBeforeUserInterection() {
		// The panels slide away while a finger is on the map.
		bookingPanel.hide();
	}

	@Override
	public void onUpdateMapAfterUserInterection() {
		// When the touch ends the camera target becomes the new pickup; since it carries only
		// coordinates, movePickup looks its address up.
		bookingPanel.show();
		LatLng target = mMap.getCameraPosition().target;
		movePickup(new Address(target.latitude, target.longitude));
	}

	/**
	 * Centres the map on the pickup, shows its address (looked up when it has none yet) and times
	 * the nearest car to it.
	 */
	private void movePickup(Address address) {
		// Set first: the geocoding answer below is shown only while this same object is still
		// mAddr.
		mAddr = address;
		// A positive camera zoom is kept, so moving the pickup never resets the user's zoom; a
		// zoom of 0 falls back to DEFAULT_ZOOM_LEVEL, while a zoom of 15.5 stays 15.5.
		zoomLevel = mMap.getCameraPosition().zoom > 0 ? mMap.getCameraPosition().zoom : DEFAULT_ZOOM_LEVEL;
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLat(), address.getLng()), zoomLevel));
		// Shows whatever address the pickup has at once; an empty one is filled in when the lookup
		// below answers.
		tvAddr.setText(address.getFullAddress());
		if (address.getFullAddress().isEmpty()) {
			// The geocoder may block on the network, so the lookup runs off the main thread and
			// fills in the same Address object.
			new AsyncTask<Address, Void, Address>() {
				@Override
				protected Address doInBackground(Address... params) {
					Address addr = params[0];
					try {
						List<android.location.Address> found = new Geocoder(MainActivity.this, Locale.getDefault())
								.getFromLocation(addr.getLat(), addr.getLng(), 1);
						if (found != null && !found.isEmpty()) {
							android.location.Address a = found.get(0);
							// A result with no address lines has a max index of -1, which leaves
							// the street empty and so shows "Unknown address" below.
							addr.setStreet(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "");
							addr.setSuburb(a.getLocality());
							addr.setState(a.getAdminArea());
						}
					} catch (IOException e) {
						// On failure the Address goes back unchanged, still with no street.
						Logger.printMessage(TAG, "Reverse geocoding failed: " + e.getMessage(), Logger.DEBUG);
					}
					return addr;
				}

				@Override
				protected void onPostExecute(Address addr) {
					// Identity check: if the pickup moved again before this answer came back, the
					// late answer is dropped so it can't overwrite the newer address.
					if (addr == mAddr) {
						tvAddr.setText(addr.getStreet().isEmpty() ? "Unknown address" : addr.getFullAddress());
					}
				}
			}.execute(address);
		}
		// The ETA uses only the coordinates, so it starts now without waiting for the address.
		updateEta();
	}

	private void selfLocate() {
		// With no fix yet the pickup stays where it is.
		if (mCurrentLocation != null) {
			movePickup(new Address(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
		}
	}

	/**
	 * Shows the vehicles of the channel as markers, moving the ones already shown.
	 */
	private void showVehicles(ArrayList<Vehicle> vehicles) {
		for (Vehicle v : vehicles) {
			LatLng position = new LatLng(v.getLat(), v.getLng());
			// Looks the marker up by vehicle id; a missing entry means the vehicle is new and gets
			// a marker added.
			Marker marker = mVehicleMarkers.get(v.getId());
			if (marker == null) {
				marker = mMap.addMarker(new MarkerOptions().position(position).title(v.getPlateNumber()));
				mVehicleMarkers.put(v.getId(), marker);
			}
			marker.setPosition(position);
			// The icon is set on every message, not only on creation, since the vehicle's status
			// and the chosen car type can change between messages.
			marker.setIcon(BitmapDescriptorFactory.fromResource(getCarImageResId(v)));
		}
		// Each vehicle message re-times the nearest car, which means one distance request per
		// message whenever a car is near.
		updateEta();
	}

	/**
	 * A vehicle offering the chosen car type shows that type's icon, otherwise its first type's.
	 */
	private int getCarImageResId(Vehicle v) {
		String type = "";
		// The first fare type is taken, then overridden by one matching the chosen type. Types
		// [ECO, LUX] with LUX chosen: ECO, then LUX. With BLK chosen: stays ECO. A vehicle with no
		// fare types passes an empty type.
		for (FareType t : v.getFareTypes()) {
			// && binds tighter than ||, so this reads "nothing taken yet, or this type matches the
			// chosen one".
			if (type.isEmpty() || carType != null && carType.equalsName(t.getCode())) {
				type = t.getCode();
			}
		}
		return CarImageLibrary.getCarImage(type, v.getStatus()).getImageResId();
	}

	/**
	 * Times the nearest car of the chosen type to the pickup; with none near, "NO CAR".
	 */
	private void updateEta() {
		// The first entry of the returned list is taken as the nearest car.
		ArrayList<Vehicle> near = mVehicleService.getNearestVehiclesToLocation(getCheckedCarType(), mAddr.getLat(), mAddr.getLng());
		if (near.isEmpty()) {
			// -1 marks that no car is near; getTimeToNearestVehicle turns it into the text shown.
			durationFromNearestCar = -1;
			tvEta.setText(mVehicleService.getTimeToNearestVehicle(durationFromNearestCar));
			return;
		}
		Vehicle nearest = near.get(0);
		// Asks for the travel time from that car to the pickup; the label changes only when the
		// answer arrives, and a failed request leaves the old text.
		new OnTapRestClient(this).calculate2PointsDuration(nearest.getLat(), nearest.getLng(), mAddr.getLat(), mAddr.getLng(),
				new OnTapApiResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONObject element = getFirstElement(response);
				// Google gives seconds and metres.
				durationFromNearestCar = element.optJSONObject("duration").optDouble("value") * 1000;
				// The distance is kept in metres, as given.
				distanceFromNearestCar = element.optJSONObject("distance").optInt("value");
				tvEta.setText(mVehicleService.getTimeToNearestVehicle(durationFromNearestCar));
			}
		});
	}

	/**
	 * The one origin-to-destination element of a distance matrix answer.
	 */
	private static JSONObject getFirstElement(JSONObject distanceMatrix) {
		// Each opt call gives null for a missing key or index, so the answer must hold at least
		// one row with one element or the next call on null throws.
		return distanceMatrix.optJSONArray("rows").optJSONObject(0).optJSONArray("elements").optJSONObject(0);
	}

	/*************************** USER AND DRAWER ***************************/

	private void showUser() {
		Passenger passenger = mUserService.getPassenger();
		mUser = passenger.getProfile();
		// The alias, as the settings screen shows it; a new passenger has only the phone.
		tvName.setText(mUser.getNickname().isEmpty() ? mUser.getPhone() : mUser.getNickname());
		mImageLoader.displayImage(mUser.getAvatar(), ivAvatar);
		// Follows the passenger's own message channel, keyed by the passenger id.
		pn.subscribeMessageChannel(passenger.getId());
		loadFavouriteDrivers();
	}

	private void setupFavouriteDriverList() {
		// deleteFavouriteDrivers reads checked list positions as indexes into mFavDrivers, so the
		// rows must stay in that list's order.
		mAdapter = new FavouriteDriverListAdapter(this, mFavDrivers);
		lvFavDrivers.setAdapter(mAdapter);
		// A long press starts an action mode in which several rows can be checked.
		lvFavDrivers.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		lvFavDrivers.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Kept so closeDriverListActionMode, called from openFromDrawer, can end the mode
				// when a drawer screen opens.
				mDriverListActionMode = mode;
				mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// false tells the list the menu needs no change.
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				if (item.getItemId() == R.id.action_delete) {
					// Positions are read before finish(), because ending the action mode clears
					// the list's checked items.
					deleteFavouriteDrivers(lvFavDrivers.getCheckedItemPositions());
					mode.finish();
					return true;
				}
				return false;
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				// Title counts the checked rows, e.g. "2 selected".
				mode.setTitle(lvFavDrivers.getCheckedItemCount() + " selected");
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Cleared so a finished mode is never ended again.
				mDriverListActionMode = null;
			}
		});
	}

	private void loadFavouriteDrivers() {
		new OnTapRestClient(this).favouriteDrivers(mUserService.getPassenger().getId(), new OnTapApiResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				FavouriteDriversParser parser = new FavouriteDriversParser(MainActivity.this);
				parser.parseResponse(response);
				// The drivers go both to UserService and to the list adapter.
				mUserService.setFavouriteDrivers(parser.getDrivers());
				mAdapter.updateData(parser.getDrivers());
			}
		});
	}

	/**
	 * Deletes each checked driver on the server; the list reloads after the last answer.
	 */
	private void deleteFavouriteDrivers(SparseBooleanArray checked) {
		// Ids are collected first so the count of requests is known before any answer arrives.
		final ArrayList<Integer> driverIds = new ArrayList<Integer>();
		for (int i = 0; i < checked.size(); i++) {
			// The array can keep positions that were unchecked, with a false value, so only true
			// entries count.
			if (checked.valueAt(i)) {
				driverIds.add(mFavDrivers.get(checked.keyAt(i)).getDriver().getId());
			}
		}
		// One-element array used as a counter the callbacks can change, since a captured local has
		// to be final.
		final int[] answers = { 0 };
		for (int driverId : driverIds) {
			new OnTapRestClient(this).deleteFavouriteDriver(driverId, mUserService.getPassenger().getId(),
					new OnTapApiResponseHandler(this) {
				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish counts failures as well as successes, so with 3 drivers checked the
					// list reloads after the third answer of any kind; with none checked no
					// request is made and nothing reloads.
					if (++answers[0] == driverIds.size()) {
						loadFavouriteDrivers();
					}
				}
			});
		}
	}

	/**
	 * The drawer's screens open from the main screen, so no screen is left under them.
	 */
	private void openFromDrawer(Fragment fragment, String tag) {
		closeDriverListActionMode();
		mDrawerLayout.closeDrawer(mDrawerView);
		popFragmentBackstack();
		startFragment(fragment, true, tag);
	}

	/**
	 * A screen started in place of one on the back stack takes its place there: the stack is
	 * cleared to the main screen first, so one Back leaves the new screen for the main screen.
	 */
	@Override
	public void startFragment(Fragment frag, boolean isAddToBackStack, String tag) {
		// A screen not meant for the back stack, started over others, replaces them. Stack of 1
		// with false: the stack is popped and the screen is added with an entry. Empty stack with
		// false: no entry is added, as for registration.
		boolean inPlace = !isAddToBackStack && getSupportFragmentManager().getBackStackEntryCount() > 0;
		if (inPlace) {
			popFragmentBackstack();
		}
		super.startFragment(frag, isAddToBackStack || inPlace, tag);
	}

	/*************************** BOOKING ***************************/

	private void startStandardBooking(ApiConstants.BookingType type) {
		// The type is kept on the activity as well as passed in the bundle.
		bookingType = type;
		Bundle b = new Bundle();
		// Keys the booking screen reads: the booking type, the checked car type and the pickup as
		// origin.
		b.putSerializable("KEY_BOOKING_TYPE", type);
		b.putSerializable("KEY_CAR_TYPE", getCheckedCarType());
		b.putParcelable("KEY_ORIGIN", mAddr);
		startFragment(StandardBookingFragment.getInstance(b), true, StandardBookingFragment.TAG);
	}

	private void startAirportBooking() {
		Bundle b = new Bundle();
		b.putParcelable(AirportBookingFragment.KEY_PICKUP_ADDRESS, mAddr);
		b.putSerializable(AirportBookingFragment.KEY_CAR_TYPE, getCheckedCarType());
		startFragment(AirportBookingFragment.getInstance(b), true, AirportBookingFragment.TAG);
	}

	private void showPanel(View panel) {
		// Exactly one of the three panels shows; any other view hides all three.
		vBookPanel.setVisibility(panel == vBookPanel ? View.VISIBLE : View.GONE);
		vPreBookMessage.setVisibility(panel == vPreBookMessage ? View.VISIBLE : View.GONE);
		vDriverInfoPanel.setVisibility(panel == vDriverInfoPanel ? View.VISIBLE : View.GONE);
		// The status bar shows only with the driver panel.
		rlStatusBar.setVisibility(panel == vDriverInfoPanel ? View.VISIBLE : View.GONE);
	}

	private void showPreBooking(Booking booking) {
		showPanel(vPreBookMessage);
		tvPickupDate.setText(booking.getLocalPickupTimeString());
		tvPrebookDest.setText(String.format("To %s", booking.getDestinationAddress().getFullAddress()));
		tvPrebookMessage.setText(String.format(Locale.getDefault(),
				"Your booking has been sent. Advanced tip: $%.2f", Double.parseDouble(booking.getAdvancedTip())));
		// Only a booking with a positive id is followed on its channel.
		if (booking.getId() > 0) {
			bookingService.subscribeBooking(booking.getId());
		}
	}

	/**
	 * Finds the accepted booking on the server by the vehicle that accepted it.
	 */
	private void findAcceptedBooking(final int vehicleId) {
		new OnTapRestClient(this).getRecentActiveBooking(new OnTapApiResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				BookingsParser parser = new BookingsParser(MainActivity.this);
				parser.parseResponse(response);
				// The first booking whose vehicle id matches is shown; with no match nothing
				// changes on screen.
				for (Booking b : parser.getBookings()) {
					if (b.getVehicle().getId() == vehicleId) {
						showLiveRide(b);
						break;
					}
				}
			}
		});
	}

	/**
	 * Shows the driver panel for a booking a car has taken, and follows its channel.
	 */
	private void showLiveRide(Booking booking) {
		// Stored as the offered booking so onBookingMessage accepts the messages of this booking
		// id.
		bookingService.setOfferedBooking(booking);
		bookingService.subscribeBooking(booking.getId());
		showPanel(vDriverInfoPanel);
		tvConfirmedDest.setText(booking.getDestinationAddress().getFullAddress());
		tvMessage.setText(getStatusMessage(booking.getStatus()));
		// Cleared until the next en route message brings a new travel time.
		tvTime.setText("");
		new OnTapRestClient(this).getDriverInfo(booking.getDriver().getId(), new OnTapApiResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				GetDriverInfoParser parser = new GetDriverInfoParser(MainActivity.this);
				parser.parseResponse(response);
				Driver driver = parser.getDriver();
				tvDriverName.setText(driver.getProfile().getFirstName() + " " + driver.getProfile().getLastName());
				mDriverPhone = driver.getProfile().getPhone();
				mImageLoader.displayImage(driver.getAvatar(), ivDriverAvatar);
				// Only the first vehicle is shown; a driver with none leaves the make and plate as
				// they were.
				if (!driver.getVehicles().isEmpty()) {
					Vehicle v = driver.getVehicles().get(0);
					tvMake.setText(v.getMake() + " " + v.getModel());
					tvPlate.setText(v.getPlateNumber());
				}
			}
		});
	}

	private String getStatusMessage(String status) {
		if (ApiConstants.BookingStatus.BOOKING_STATUS_ENROUTE.equalsName(status)) {
			return "Your driver is on the way";
		} else if ("at_pickup".equals(status)) {
			return "Your driver has arrived";
		} else if (ApiConstants.BookingStatus.BOOKING_STATUS_IN_PROGRESS.equalsName(status)) {
			return "On the way to your destination";
		} else if (ApiConstants.BookingStatus.BOOKING_STATUS_COMPLETE.equalsName(status)) {
			return "You have arrived";
		}
		return "Your booking has been accepted";
	}

	/**
	 * A message on the booking's channel: the status, the car's place and, while it comes, its
	 * time to the pickup. At complete the payment summary opens.
	 */
	private void onBookingMessage(BookingChannelMessage msg) {
		Booking booking = bookingService.getOfferedBooking();
		// Messages for any other booking id are ignored.
		if (msg.getBookingId() != booking.getId()) {
			return;
		}
		// The first message while the driver panel is hidden, as for an accepted pre-booking,
		// copies the driver id and status from the message and opens the panel.
		if (vDriverInfoPanel.getVisibility() != View.VISIBLE) {
			booking.getDriver().setId(msg.getDriverId());
			booking.setStatus(msg.getStatus());
			showLiveRide(booking);
		}
		tvMessage.setText(getStatusMessage(msg.getStatus()));
		tvTime.setText("");
		LatLng position = new LatLng(msg.getLat(), msg.getLng());
		if (mBookingCarMarker == null) {
			mBookingCarMarker = mMap.addMarker(new MarkerOptions().position(position).title(msg.getPlateNumber()));
		}
		mBookingCarMarker.setPosition(position);
		// The booked car always uses the "in_progress" image for its fare type, whatever the
		// message status.
		mBookingCarMarker.setIcon(BitmapDescriptorFactory.fromResource(CarImageLibrary.getCarImage(booking.getFareType(), "in_progress").getImageResId()));

		// While the driver comes, the travel time from the car to the pickup is asked for on each
		// message.
		if (ApiConstants.BookingStatus.BOOKING_STATUS_ENROUTE.equalsName(msg.getStatus())) {
			Address pickup = booking.getPickupAddress();
			new OnTapRestClient(this).calculate2PointsDuration(msg.getLat(), msg.getLng(), pickup.getLat(), pickup.getLng(),
					new OnTapApiResponseHandler(this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JSONObject element = getFirstElement(response);
					// Same seconds-to-milliseconds step as updateEta; line breaks in the text
					// become spaces so it fits the status line.
					tvTime.setText(mVehicleService.getTimeToNearestVehicle(element.optJSONObject("duration").optDouble("value") * 1000).replace("\n", " "));
				}
			});
		} else if (ApiConstants.BookingStatus.BOOKING_STATUS_COMPLETE.equalsName(msg.getStatus())) {
			// At completion the booking channel is left and the booking removed before the summary
			// opens.
			bookingService.unsubscribeCurrentBooking();
			bookingService.removeOfferedBooking();
			// The marker was set above in this same call, so it is never null here.
			mBookingCarMarker.remove();
			mBookingCarMarker = null;
			showPanel(vBookPanel);
			Bundle b = new Bundle();
			b.putInt(PaymentSummaryFragment.KEY_BOOKING_ID, msg.getBookingId());
			// The summary is opened with the booking id taken from the message.
			startFragment(PaymentSummaryFragment.getInstance(b), true, PaymentSummaryFragment.TAG);
		}
	}

	/**
	 * The fragment now in the container, which gets the booking actions.
	 */
	private Fragment getShownFragment() {
		// Null when no fragment is in the container; the instanceof tests in onAction are then
		// false and the action does nothing.
		return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/*************************** CALLBACKS ***************************/

	@Override
	public void onAction(String action, Bundle bundle) {
		// Read once before the branches; only the refresh and tip actions use it.
		Fragment shown = getShownFragment();
		// Registration done: the email screen closes and the user's details load as on resume.
		if (action.equals(ACTION_FINISH_REGISTRATION)) {
			closeFragment(UpdateEmailFragment.TAG);
			setDefaultTitle();
			showUser();
		} else if (action.equals(ACTION_UPDATE_FAVOURITE_DRIVERS)) {
			loadFavouriteDrivers();
		} else if (action.equals(ACTION_SEARCH_ADDRESS)) {
			startFragment(AddressTabFragment.getInstance(new Bundle()), true, AddressTabFragment.TAG);
		} else if (action.equals(ACTION_SELF_LOCATE)) {
			selfLocate();
		} else if (action.equals(ACTION_SHOW_ADDRESS)) {
			// The screen is popped first so the map shows the new pickup.
			popFragmentBackstack();
			movePickup((Address) bundle.getParcelable("KEY_SELECTED_PLACE"));
		} else if (action.equals(ACTION_SHOW_PLACE)) {
			popFragmentBackstack();
			final String description = ((GooglePlace) bundle.getParcelable("KEY_SELECTED_PLACE")).getDescription();
			// The place has only a description, so its coordinates are looked up from that text.
			new GetLocationFromAddressTask(this) {
				@Override
				public void onPostExecute(Address address) {
					super.onPostExecute(address);
					// If the lookup finds nothing the pickup stays where it is.
					if (address != null) {
						// The picked description becomes the full address, so movePickup shows it
						// and only re-geocodes when it is empty.
						address.setFullAddress(description);
						movePickup(address);
					}
				}
			}.execute(description);
		} else if (action.equals(ACTION_REFRESH_BOOKING)) {
			// Forwarded only to a standard or airport booking screen; any other shown screen
			// ignores it.
			if (shown instanceof StandardBookingFragment) {
				((StandardBookingFragment) shown).refreshBooking(bundle);
			} else if (shown instanceof AirportBookingFragment) {
				((AirportBookingFragment) shown).refreshBooking(bundle);
			}
		} else if (action.equals(ACTION_OFFER_WITH_TIPS)) {
			if (shown instanceof StandardBookingFragment) {
				((StandardBookingFragment) shown).reRequestBookingWithAdvancedTip(bundle);
			} else if (shown instanceof AirportBookingFragment) {
				((AirportBookingFragment) shown).reRequestBookingWithAdvancedTip(bundle);
			}
		} else if (action.equals(ACTION_SET_PRE_BOOKING)) {
			popFragmentBackstack();
			// The booking comes in the bundle and is stored before it is shown.
			Booking booking = bundle.getParcelable(BookingService.KEY_RECEIVED_BOOKING_STATE);
			bookingService.setOfferedBooking(booking);
			showPreBooking(booking);
		} else if (action.equals(ACTION_UPDATE_PREBOOKING)) {
			popFragmentBackstack();
			showPreBooking(bookingService.getOfferedBooking());
		} else if (action.equals(ACTION_ACCEPTED_OFFER)) {
			popFragmentBackstack();
			// The vehicle id arrives as a string; a non-numeric value throws here.
			findAcceptedBooking(Integer.parseInt(bundle.getString(BookingService.KEY_RECEIVED_VEHICLE_ID)));
		} else if (action.equals(ACTION_EXISTING_BOOKING)) {
			popFragmentBackstack();
			Booking booking = bookingService.getOfferedBooking();
			// A pending booking shows the pre-booking message; any other shows the live ride.
			if (booking.isPending()) {
				showPreBooking(booking);
			} else {
				showLiveRide(booking);
			}
		}
	}

	@Override
	public void showGenericMessageDialog(String message) {
		showGenericMessage(message, TAG_GENERIC_MESSAGE_DIALOG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each car type button checks that type and re-times the nearest car of it.
		case R.id.ivEco:
			setCheckedCarType(IBookingService.CarType.ECO);
			updateEta();
			break;
		case R.id.ivBlk:
			setCheckedCarType(IBookingService.CarType.BLK);
			updateEta();
			break;
		case R.id.ivLux:
			setCheckedCarType(IBookingService.CarType.LUX);
			updateEta();
			break;
		case R.id.bBook:
			// Both the on-demand button and the pre-book buttons open the same booking screen,
			// told apart by the booking type.
			startStandardBooking(ApiConstants.BookingType.BOOKING_TYPE_ONDEMAND);
			break;
		case R.id.bPre:
			startStandardBooking(ApiConstants.BookingType.BOOKING_TYPE_PREBOOK);
			break;
		case R.id.b15:
			startStandardBooking(ApiConstants.BookingType.BOOKING_TYPE_PREBOOK15);
			break;
		case R.id.b30:
			startStandardBooking(ApiConstants.BookingType.BOOKING_TYPE_PREBOOK30);
			break;
		case R.id.b60:
			startStandardBooking(ApiConstants.BookingType.BOOKING_TYPE_PREBOOK60);
			break;
		case R.id.ibAction:
			startAirportBooking();
			break;
		case R.id.bJumpQueue:
			// Opens the tips screen for the current pre-booking, marked as a pre-booking tip.
			Bundle b = new Bundle();
			b.putBoolean(AdvancedTipsFragment.KEY_IS_TIPS_FOR_PREBOOK, true);
			b.putParcelable(AdvancedTipsFragment.KEY_PRE_BOOKING, bookingService.getOfferedBooking());
			startFragment(AdvancedTipsFragment.getInstance(b), true, AdvancedTipsFragment.TAG);
			break;
		case R.id.tvCall:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mDriverPhone)));
			break;
		case R.id.tvAddr:
			// These actions don't read the bundle, so null is passed.
			onAction(ACTION_SEARCH_ADDRESS, null);
			break;
		case R.id.ibLocate:
			onAction(ACTION_SELF_LOCATE, null);
			break;
		case R.id.rlPin:
			addPickupToFavourites();
			break;
		case R.id.rlLocations:
			openFromDrawer(AddressTabFragment.getInstance(new Bundle()), AddressTabFragment.TAG);
			break;
		case R.id.rlRides:
			openFromDrawer(MyRidesListFragment.getInstance(), MyRidesListFragment.TAG);
			break;
		// The panel button and the drawer entry open the same screen the drawer way, closing the
		// drawer and clearing the stack first.
		case R.id.rlCustomerCare:
		case R.id.bCustomerCare:
			openFromDrawer(CustomCareFragment.getInstance(), CustomCareFragment.TAG);
			break;
		case R.id.rlAddDriver:
			openFromDrawer(AddDriverFragment.getInstance(), AddDriverFragment.TAG);
			break;
		case R.id.rlProfile:
			openFromDrawer(SettingFragment.getInstance(), SettingFragment.TAG);
			break;
		}
	}

	private void addPickupToFavourites() {
		// Saves the current pickup on the server; the message shows only on success.
		new OnTapRestClient(this).addFavouriteAddress(mAddr, mUserService.getPassenger().getId(), new OnTapApiResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				showGenericMessage("The pickup address was added to your favourites.", TAG_ADDED_FAVOURITE_ADDRESS);
			}
		});
	}

	/*************************** RECEIVERS ***************************/

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("HTTP_401_NOTIFICATION")) {
				showGenericMessage(intent.getStringExtra("message"), TAG_401ERROR_DIALOG);
			} else if (action.equals("VEHICLES_CHANNEL_NOTIFICATION")) {
				@SuppressWarnings("unchecked")
				ArrayList<Vehicle> vehicles = (ArrayList<Vehicle>) intent.getSerializableExtra(VehicleService.KEY_VEHICLE_CHANNEL_MESSAGE);
				showVehicles(vehicles);
			} else if (action.equals("BOOKING_CHANNEL_NOTIFICATION")) {
				// The message is a Parcelable from the booking channel, passed straight to
				// onBookingMessage.
				onBookingMessage((BookingChannelMessage) intent.getParcelableExtra(BookingService.KEY_BOOKING_CHANNEL_MESSAGE));
			}
		}
	};

	/**
	 * Passes the system's connectivity changes on as the local broadcast AbstractMainActivity
	 * listens for.
	 */
	private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent status = new Intent("KEY_NETWORK_STATUS");
			// Missing extra reads as false, so the local broadcast then reports that the device is
			// connected.
			status.putExtra("KEY_NO_CONNECTIVITY", intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
			LocalBroadcastManager.getInstance(context).sendBroadcast(status);
		}
	};
}
