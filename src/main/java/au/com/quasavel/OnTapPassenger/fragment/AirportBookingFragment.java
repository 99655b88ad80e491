/*
 * Lets the passenger book a car to or from an airport and send it either as a direct server
 * booking or as an offer to nearby cars. Clicks on the direction, airport, address, time and notes
 * controls update the inherited booking fields, and createBooking turns those fields into a
 * Booking. The Book button checks the fields and opens a confirmation dialog. Its positive click
 * posts the booking and hands the result to the host through onAction. The tip path offers the
 * booking car by car, and a local broadcast receiver, registered in onResume and unregistered in
 * onPause, reports whether a car took it or none did.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.common.ApiConstants;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.location.GetLocationFromAddressTask;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.GooglePlace;
import au.com.quasavel.OnTapPassenger.model.PaymentToken;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.CreateStandardBookingsParser;
import au.com.quasavel.OnTapPassenger.widget.BookingRequestDialogFragment;
import au.com.quasavel.OnTapPassenger.widget.CustomDialogFragmentInterface;
import au.com.quasavel.OnTapPassenger.widget.CustomProgressDialogFragment;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AirportBookingFragment extends AbstractAirportBookingFragment implements IBookingFragment, View.OnClickListener, CustomDialogFragmentInterface.CustomDialogFragmentListener {
	public static final String TAG = AirportBookingFragment.class.getCanonicalName();
	public static final String TAG_SEARCHING_CARS = "TAG_SEARCHING_CARS";
	public static final String TAG_INVALID_LOCATION_DIALOG = "TAG_INVALID_LOCATION_DIALOG";
	public static final String TAG_INVALID_BOOKING_DIALOG = "TAG_INVALID_BOOKING_DIALOG";
	public static final String TAG_SENDING_BOOKING = "TAG_SENDING_BOOKING";
	public static final String TAG_BOOKING_REQUEST_DIALOG = "TAG_BOOKING_REQUEST_DIALOG";

	public static final String KEY_PICKUP_ADDRESS = "KEY_PICKUP_ADDRESS";
	public static final String KEY_CAR_TYPE = "KEY_CAR_TYPE";
	public static final String KEY_NEW_CREDIT_CARD = "KEY_NEW_CREDIT_CARD";

	/**
	 * One cached instance per process, shared by both getInstance overloads; onDetach resets it to
	 * null so the next call builds a fresh fragment.
	 */
	private static AirportBookingFragment instance = null;

	public static AirportBookingFragment getInstance() {
		if (instance == null) {
			instance = new AirportBookingFragment();
		}
		return instance;
	}

	/**
	 * Replaces the arguments on the cached instance, so a later call with another Bundle
	 * overwrites the earlier one.
	 */
	public static AirportBookingFragment getInstance(Bundle b) {
		instance = getInstance();
		instance.setArguments(b);

		return instance;
	}

	/**
	 * Handles the two actions set up in registerLocalBroadcast. If no car takes the offer, it
	 * swaps the searching dialog for the tips screen. If a car accepts, it closes this screen.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	
            String action = intent.getAction();	
            
            // The tips screen can come back through reRequestBookingWithAdvancedTip, which offers
            // the booking again with a tip.
            if (action.equals("NO_TAKERS_FOR_BOOKING_OFFER_NOTIFICATION")) {
            	mCallback.dismissDialogFragment(TAG_SEARCHING_CARS);
            	mCallback.startFragment(AdvancedTipsFragment.getInstance(), true, AdvancedTipsFragment.TAG);
			}
            else if(action.equals("CAR_CHANNEL_NOTIFICATION")) {
				
				Bundle bundle = intent.getExtras();
				Booking b = (Booking)bundle.getParcelable("KEY_RECEIVED_BOOKING_STATE");
				
				// Broadcasts whose booking the service does not accept as valid are ignored, so
				// the searching dialog stays up.
				if(bookingService.isValidAcceptedBooking(b)) {
					
					bookingService.setOfferedBooking(b);
					// The offer is stopped before the screen closes, so no further vehicles are
					// offered this booking. The untouched bundle is forwarded so the host reads
					// the same KEY_RECEIVED_BOOKING_STATE entry.
					bookingService.stopBookingOffer();
					
					mCallback.dismissDialogFragment(TAG_SEARCHING_CARS);
					mCallback.closeFragment(TAG);
					
	                mCallback.onAction("ACTION_ACCEPTED_OFFER", bundle);
				}
			}
        }
	};
	
	private void registerLocalBroadcast() {
		
		IntentFilter msgIntentFilter = new IntentFilter();
		msgIntentFilter.addAction("NO_TAKERS_FOR_BOOKING_OFFER_NOTIFICATION");
		msgIntentFilter.addAction("CAR_CHANNEL_NOTIFICATION");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, msgIntentFilter);
	}

	public void doRequestBooking() {
		
		// Nothing is built or sent while any field fails isBookingValid; the user only sees a
		// generic prompt.
		if (!isBookingValid()) {
			String message = "Please check that you have filled in all the details";
			mCallback.showGenericMessageDialog(message);

			return;
		}

	   BookingRequestDialogFragment dialog 
		= BookingRequestDialogFragment.newInstance(TAG, TAG_BOOKING_REQUEST_DIALOG, createBooking(0));

		dialog.show(getActivity().getSupportFragmentManager(), TAG_BOOKING_REQUEST_DIALOG);
	}

	/**
	 * Builds a Booking from the current screen state. The direction flag picks which end is the
	 * airport: going to the airport, the pickup is origin and the destination airport code is set.
	 * Coming from the airport, the pickup is the airport and the pickup airport code is set.
	 * pickupTime is epoch milliseconds, turned into a UTC string. A tip of 5 is stored as "5.0".
	 */
	private Booking createBooking(float advancedTip) {
		
		Booking booking = new Booking();
		booking.setPickupTime(Utility.getUTCStringFromLocalDate(new Date(pickupTime)));
		booking.setNotes(getNotes());

		if (isToAirport) {
			booking.setPickupAddress(origin);
			booking.setDestinationAddress(toAirportAddress);
			booking.setDestinationAirport(toAirportAddress.getCode());
		} else {
			booking.setPickupAddress(fromAirportAddress);
			booking.setDestinationAddress(dest);
			booking.setPickupAirport(fromAirportAddress.getCode());
		}

		booking.setHub(locationService.getCurrentHub());
		booking.setType(bookingType.toString());
		booking.setStatus(ApiConstants.BookingStatus.BOOKING_STATUS_PENDING.toString());
		booking.setAdvancedTip(Float.toString(advancedTip));
		booking.setFareType(carType.toString());

		PaymentToken paymentToken = userService.getDefaultPayment();
		// Uses the user's default payment token without offering a choice here; the payment screen
		// is where the default is changed.
		booking.setPaymentId(paymentToken.getId());
		booking.setPassenger(userService.getPassenger());
		
		Location location = locationService.getCurrentLocation();
		// Current coordinates are optional; without a location fix the booking goes out without
		// them.
		if (location != null) {
			booking.setCurrentLat(location.getLatitude());
			booking.setCurrentLng(location.getLongitude());
		}
		
		return booking;
	};

	public void reRequestBookingWithAdvancedTip(Bundle b) {
		// An absent KEY_TIPS reads as 0 through Bundle.getInt, which repeats the offer with no
		// tip; the int is widened to float.
		int tip = b.getInt("KEY_TIPS");
		requestBookingWithAdvancedTip(tip);
	}

	/**
	 * Shows the searching dialog, stores the offered booking, then offers it to the next vehicle
	 * near the current location; without one it asks for location services.
	 */
	public void requestBookingWithAdvancedTip(float advancedTip) {
		// The same fix both gates the request and supplies the coordinates for the vehicle search.
		Location location = locationService.getCurrentLocation();
		if (location == null) {
			mCallback.showGenericMessageDialog("Please check that you have location services enabled!");
			return;
		}
		CustomProgressDialogFragment dialog = CustomProgressDialogFragment.newInstance(TAG, TAG_SEARCHING_CARS, "Searching for nearby cars");
		dialog.show(getActivity().getSupportFragmentManager(), TAG_SEARCHING_CARS);
		bookingService.setOfferedBooking(createBooking(advancedTip));
		bookingService.offerBookingNextVehicle(carType, location.getLatitude(), location.getLongitude());
	}

	/**
	 * Takes the result of the address picker. Only one end is changed per call, and origin wins if
	 * both keys are present. A GooglePlace has no coordinates, so it is geocoded in the background
	 * and applied only if the lookup returns an address. Any other Parcelable is cast straight to
	 * Address.
	 */
	public void refreshBooking(Bundle b) {
		if (b != null) {
			
			if(b.keySet().contains("KEY_NEW_ORIGIN")) {
				Parcelable temp = b.getParcelable("KEY_NEW_ORIGIN");
				if(temp instanceof GooglePlace) {
					final String addrString = ((GooglePlace)temp).getDescription();
					GetLocationFromAddressTask task = new GetLocationFromAddressTask(getActivity()) {
						@Override
						public void onPostExecute(Address address) {
							super.onPostExecute(address);
							
							if(address != null) {
								origin = address;
								// The geocoded address keeps the place description as its
								// full-address text, so the label matches what the user picked.
								origin.setFullAddress(addrString);
								updateBooking();
							}
						}
					};
					
					task.execute(new String[] {addrString});
				}
				else {
					origin = (Address)b.getParcelable("KEY_NEW_ORIGIN");
				}
			}
			else if (b.keySet().contains("KEY_NEW_DEST")) {
				Parcelable temp = b.getParcelable("KEY_NEW_DEST");
				
				if(temp instanceof GooglePlace) {
					final String addrString = ((GooglePlace)temp).getDescription();
					GetLocationFromAddressTask task = new GetLocationFromAddressTask(getActivity()) {
						@Override
						public void onPostExecute(Address address) {
							super.onPostExecute(address);
							
							if(address != null) {
								dest = address;
								dest.setFullAddress(addrString);
								updateBooking();
							}
						}
					};
					
					task.execute(new String[] {addrString});						
				}
				else {
					dest = (Address)b.getParcelable("KEY_NEW_DEST");
				}
			}
			
			// This runs at once, before any background geocoding finishes. For a GooglePlace the
			// screen first shows the old address, then refreshes again in onPostExecute.
			updateBooking();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_airport_booking, container, false);

		spnAirport = (Spinner) view.findViewById(R.id.airportSpinner);
		// The chosen airport is stored for the current direction only, so switching direction
		// keeps a separate airport for each way.
		spnAirport
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						if (isToAirport) {
							toAirportAddress = mAdapter.getItem(position);
						} else {
							fromAirportAddress = mAdapter.getItem(position);
						}

						updatePickupTimeField();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
		setAirportSpinner();

		ivAirportFlagIcon = (ImageView) view
				.findViewById(R.id.ivAirportFlagIcon);
		ivAddressIcon = (ImageView) view.findViewById(R.id.ivAddressIcon);

		tvToAirport = (TextView) view.findViewById(R.id.tvToAirport);
		tvToAirport.setOnClickListener(this);
		tvFromAirport = (TextView) view.findViewById(R.id.tvFromAirport);
		tvFromAirport.setOnClickListener(this);

		etNotes = (EditText) view.findViewById(R.id.etNotes);
		etNotes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Notes are trimmed and kept per direction. Text typed while going to the airport
				// does not carry over to the from-airport booking.
				String notes = etNotes.getText().toString().trim();
				if (isToAirport) {
					toAirportNotes = notes;
				} else {
					fromAirportNotes = notes;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		tvAddress = (TextView) view.findViewById(R.id.tvAddress);
		tvAddress.setOnClickListener(this);
		tvPickupTime = (TextView) view.findViewById(R.id.tvPickupTime);
		tvPickupTime.setOnClickListener(this);
		tvType = (TextView) view.findViewById(R.id.tvType);
		tvPaymentMethod = (TextView) view.findViewById(R.id.tvPaymentMethod);
		tvPaymentMethod.setOnClickListener(this);

		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);

		btnDateTimeDone = (Button) view.findViewById(R.id.bDateTimeDone);
		btnDateTimeDone.setOnClickListener(this);
		btnBook = (Button) view.findViewById(R.id.bBook);
		btnBook.setOnClickListener(this);

		llDateTimePicker = (LinearLayout) view
				.findViewById(R.id.llDateTimePicker);
		// The date/time picker starts hidden and is only opened by tapping the pickup time.
		collapseDateTimePicker();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle("Airport Service");
		// The initial state must be set before updateBooking renders it into the views.
		initialBooking();
		updateBooking();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so broadcasts arrive only while the screen is in
		// the foreground.
		registerLocalBroadcast();
	}

	@Override
	public void onPause() {
		
		// Leaving the screen cancels any running vehicle offer and its dialog, so an acceptance
		// cannot arrive for a screen that is gone.
		if (bookingService != null) {
			bookingService.stopBookingOffer();
		}
		
		mCallback.dismissDialogFragment(TAG_SEARCHING_CARS);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		
		super.onPause();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
        instance = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tvAddress:
			Bundle b = new Bundle();

			// The flag tells the address picker which end to fill: the origin when going to the
			// airport, the destination when coming from it. refreshBooking receives the answer
			// under the matching key.
			if (isToAirport) {
				b.putBoolean("KEY_IS_FOR_BOOKING_ORIGIN", true);
			} else {
				b.putBoolean("KEY_IS_FOR_BOOKING_DEST", true);
			}
			mCallback.startFragment(AddressTabFragment.getInstance(b), true,
					AddressTabFragment.TAG);
			break;

		case R.id.tvToAirport:
			setToAirport(true);
			updateBooking();
			break;

		case R.id.tvFromAirport:
			setToAirport(false);
			updateBooking();
			break;

		case R.id.tvPickupTime:
			toggleDateTimePicker();
			break;

		case R.id.bDateTimeDone:
			// The picker is collapsed before its values are read into the pickup time.
			collapseDateTimePicker();
			setPickupTime();
			break;

		case R.id.tvPaymentMethod:
			Bundle b1 = new Bundle();
			b1.putBoolean("KEY_IS_FOR_BOOKING", true);
			mCallback.startFragment(PaymentListFragment.getInstance(b1), true,
					PaymentListFragment.TAG);
			break;

		case R.id.bBook:
			doRequestBooking();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPositiveClick(DialogInterface dialog, String dialogTag) {
		if (dialogTag.equals(TAG_BOOKING_REQUEST_DIALOG)) {
			CustomProgressDialogFragment sendingBookingDialog = CustomProgressDialogFragment.newInstance(TAG, TAG_SENDING_BOOKING, "Sending your booking...");
			sendingBookingDialog.show(getActivity().getSupportFragmentManager(), TAG_SENDING_BOOKING);
			
			OnTapRestClient client = new OnTapRestClient(getActivity());
			// Declared final so the array-response handler can return this local booking.
			final Booking booking = createBooking(0);
			
			client.createAirportBookingFromPassengerApp(booking, new OnTapApiResponseHandler(getActivity()) {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e,
						JSONArray errorResponse) {
					// Failures only remove the progress dialog after the base handler runs; the
					// screen stays open so the user can retry.
					super.onFailure(statusCode, headers, e, errorResponse);
					mCallback.dismissDialogFragment(TAG_SENDING_BOOKING);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
					mCallback.dismissDialogFragment(TAG_SENDING_BOOKING);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					mCallback.dismissDialogFragment(TAG_SENDING_BOOKING);

					// An object response is parsed into the server's version of the booking, which
					// replaces the one sent.
					CreateStandardBookingsParser parser = new CreateStandardBookingsParser(getActivity());
					parser.parseResponse(response);
					Booking b = parser.getBooking();
					
					Bundle bundle = new Bundle();
					bundle.putParcelable("KEY_RECEIVED_BOOKING_STATE", b);
					
				    // The screen is closed before the host acts on the booking.
				    mCallback.closeFragment(TAG);
					
					mCallback.onAction("ACTION_SET_PRE_BOOKING", bundle);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					// An array response carries no parsed booking, so the booking built for the
					// request is forwarded instead.
					super.onSuccess(statusCode, headers, response);
					
					mCallback.dismissDialogFragment(TAG_SENDING_BOOKING);
					
					Bundle bundle = new Bundle();
					bundle.putParcelable("KEY_RECEIVED_BOOKING_STATE", booking);
					
				    mCallback.closeFragment(TAG);
					
					mCallback.onAction("ACTION_SET_PRE_BOOKING", bundle);
				}
			});
		}
	}

	@Override
	public void onNegativeClick(DialogInterface dialog, String dialogTag) {
		
	}

	@Override
	public void onNeutralClick(DialogInterface dialog, String dialogTag) {
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items added by other screens, so this screen shows an empty options menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
}
