/*
 * Lets the passenger review a standard booking and send it. The book button runs doRequestBooking,
 * which validates the form and then takes one of two paths. A pre-booking (not on-demand, with
 * pickup time at or past the on-demand maximum) is confirmed in a dialog and posted through the
 * REST client. Any other booking is offered to nearby vehicles through bookingService, and the
 * offer's outcome arrives as local broadcasts handled by mMessageReceiver. The receiver is
 * registered in onResume and unregistered in onPause, which also stops any running offer.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import au.com.quasavel.OnTapPassenger.services.BookingService;
import au.com.quasavel.OnTapPassenger.widget.BookingRequestDialogFragment;
import au.com.quasavel.OnTapPassenger.widget.CustomDialogFragmentInterface;
import au.com.quasavel.OnTapPassenger.widget.CustomProgressDialogFragment;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class StandardBookingFragment extends AbstractStandardBookingFragment
		implements IBookingFragment, View.OnClickListener, CustomDialogFragmentInterface.CustomDialogFragmentListener {

	// tags
	public static final String TAG = StandardBookingFragment.class.getCanonicalName();
	public static final String TAG_INVALID_BOOKING_DIALOG = "TAG_INVALID_BOOKING_DIALOG";
	public static final String TAG_INVALID_LOCATION_DIALOG = "TAG_INVALID_LOCATION_DIALOG";
	/**
	 * These two tags name progress dialogs, so later code can dismiss them by tag through
	 * mCallback.dismissDialogFragment.
	 */
	public static final String TAG_SENDING_BOOKING = "TAG_SENDING_BOOKING";
	public static final String TAG_SEARCHING_CARS = "TAG_SEARCHING_CARS";
	public static final String TAG_BOOKING_REQUEST_DIALOG = "TAG_BOOKING_REQUEST_DIALOG";

	// KEY Constant

	public static final String KEY_DEST = "KEY_DEST";
	public static final String KEY_ORIGIN = "KEY_ORIGIN";
	public static final String KEY_CAR_TYPE = "KEY_CAR_TYPE";
	public static final String KEY_BOOKING_TYPE = "KEY_BOOKING_TYPE";
	public static final String KEY_NEW_CREDIT_CARD = "KEY_NEW_CREDIT_CARD";

	/**
	 * A single shared fragment; onDetach resets it to null so the next getInstance builds a new
	 * one.
	 */
	private static StandardBookingFragment instance = null;

	public static StandardBookingFragment getInstance() {
		if (instance == null) {
			instance = new StandardBookingFragment();
		}

		return instance;
	}

	/**
	 * Reuses or creates the shared instance and replaces its arguments with b, so every caller
	 * gets the same fragment object.
	 */
	public static StandardBookingFragment getInstance(Bundle b) {
		instance = getInstance();
		instance.setArguments(b);

		return instance;
	}

	/**
	 * Active only between onResume and onPause. A no-takers broadcast closes the search dialog and
	 * opens AdvancedTipsFragment. A car-channel broadcast acts only when bookingService accepts
	 * the booking as a valid accepted one: it stores the booking, stops the offer, closes the
	 * dialog and this fragment, and forwards the same extras as ACTION_ACCEPTED_OFFER. An invalid
	 * booking is ignored and the offer keeps running.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("NO_TAKERS_FOR_BOOKING_OFFER_NOTIFICATION")) {
				mCallback.dismissDialogFragment(TAG_SEARCHING_CARS);
				mCallback.startFragment(AdvancedTipsFragment.getInstance(), true, AdvancedTipsFragment.TAG);
			} else if (action.equals("CAR_CHANNEL_NOTIFICATION")) {
				Bundle bundle = intent.getExtras();
				Booking booking = (Booking) bundle
						.getParcelable("KEY_RECEIVED_BOOKING_STATE");
				if (bookingService.isValidAcceptedBooking(booking)) {
					bookingService.setOfferedBooking(booking);
					bookingService.stopBookingOffer();
					mCallback.dismissDialogFragment(TAG_SEARCHING_CARS);
					mCallback.closeFragment(TAG);
					mCallback.onAction("ACTION_ACCEPTED_OFFER", bundle);
				}
			}
		}
	};

	/**
	 * The filter matches only the two actions the receiver checks.
	 */
	private void registerLocalBroadcast() {
		IntentFilter msgIntentFilter = new IntentFilter();
		msgIntentFilter.addAction("NO_TAKERS_FOR_BOOKING_OFFER_NOTIFICATION");
		msgIntentFilter.addAction("CAR_CHANNEL_NOTIFICATION");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mMessageReceiver, msgIntentFilter);
	}

	/**
	 * Checks run in order, so the first failing one sets the message. An on-demand booking with no
	 * location fix is stopped first, then an invalid form. Otherwise a pre-booking goes to a
	 * confirmation dialog with a zero tip, and any other booking, on-demand included, is offered
	 * to vehicles at once.
	 */
	public void doRequestBooking() {
		if (isOnDemand() && locationService.getCurrentLocation() == null) {
			String message = "Please check that you have location services enabled!";
			mCallback.showGenericMessageDialog(message);
		} else if (!isBookingValid()) {
			String message = "Please check that you have filled in all the details";
			mCallback.showGenericMessageDialog(message);
		} else if (!isOnDemand()
				&& getPickupTime() >= BookingService.getAcceptanceOndemandBookingMaxTime()) {
			// pre-booking: ask the customer to confirm before it is sent
			BookingRequestDialogFragment dialog = BookingRequestDialogFragment.newInstance(
					TAG, TAG_BOOKING_REQUEST_DIALOG, createBooking(0));
			// The dialog's positive button comes back to onPositiveClick under
			// TAG_BOOKING_REQUEST_DIALOG.
			dialog.show(getActivity().getSupportFragmentManager(), TAG_BOOKING_REQUEST_DIALOG);
		} else {
			requestBookingWithAdvancedTip(0);
		}

	}

	/**
	 * Builds a new pending booking from the current form state on every call. The tip is stored as
	 * a float string, for example 5 becomes "5.0". Payment comes from the user's default payment
	 * token. Current coordinates are added only when a location fix exists.
	 */
	private Booking createBooking(float advancedTip) {
		Booking booking = new Booking();
		booking.setPickupTime(Utility.getUTCStringFromLocalDateInMilliSeconds(pickupTime));
		booking.setNotes(etNotes.getText().toString().trim());
		booking.setPickupAddress(origin);
		// For on-demand with no destination, an empty Address is used and also written back to
		// dest, so later calls see it; a non-on-demand booking keeps a null dest.
		dest = (isOnDemand() && dest == null ? new Address() : dest);
		booking.setDestinationAddress(dest);
		booking.setHub(locationService.getCurrentHub());
		booking.setType(bookingType.toString());
		booking.setStatus(ApiConstants.BookingStatus.BOOKING_STATUS_PENDING.toString());
		booking.setAdvancedTip(Float.toString(advancedTip));
		booking.setFareType(carType.toString());
		PaymentToken paymentToken = userService.getDefaultPayment();
		booking.setPaymentId(paymentToken.getId());
		booking.setPassenger(userService.getPassenger());

		Location location = locationService.getCurrentLocation();
		if (location != null) {
			booking.setCurrentLat(location.getLatitude());
			booking.setCurrentLng(location.getLongitude());
		}
		return booking;
	}

	public void reRequestBookingWithAdvancedTip(Bundle b) {
		// Bundle.getInt returns 0 when KEY_TIPS is absent, so a missing tip re-requests with no
		// tip.
		int tip = b.getInt("KEY_TIPS");
		requestBookingWithAdvancedTip(tip);
	}

	/**
	 * The search dialog is shown before the offer starts so the receiver can dismiss it under
	 * TAG_SEARCHING_CARS. This path reads the current location directly; without one it asks for
	 * location services.
	 */
	public void requestBookingWithAdvancedTip(float advancedTip) {
		Location location = locationService.getCurrentLocation();
		if (location == null) {
			mCallback.showGenericMessageDialog("Please check that you have location services enabled!");
			return;
		}
		CustomProgressDialogFragment dialog = CustomProgressDialogFragment.newInstance(
				TAG, TAG_SEARCHING_CARS, "Searching for nearby cars");
		dialog.show(getActivity().getSupportFragmentManager(), TAG_SEARCHING_CARS);
		// The booking is built here rather than passed in, so its current coordinates are read
		// again inside createBooking.
		bookingService.setOfferedBooking(createBooking(advancedTip));
		// The offer's outcome is not returned here; the receiver's broadcasts close the search
		// dialog.
		bookingService.offerBookingNextVehicle(carType, location.getLatitude(),
				location.getLongitude());
	}

	/**
	 * A null bundle is ignored. A GooglePlace origin or destination is geocoded asynchronously,
	 * and the field is replaced only when the result is non-null; a null result keeps the previous
	 * address. Any other parcelable under these keys must be an Address.
	 */
	public void refreshBooking(Bundle b) {
		if (b != null) {
			if (b.keySet().contains("KEY_NEW_ORIGIN")) {
				Parcelable temp = b.getParcelable("KEY_NEW_ORIGIN");
				if (temp instanceof GooglePlace) {
					final String addrString = ((GooglePlace) temp).getDescription();
					GetLocationFromAddressTask task = new GetLocationFromAddressTask(getActivity()) {
						@Override
						public void onPostExecute(Address address) {
							super.onPostExecute(address);
							if (address != null) {
								origin = address;
								// The place description replaces the geocoded full address text.
								origin.setFullAddress(addrString);
								// Runs again once the geocode finishes, because the updateBooking
								// at the end of the method has already run with the old address.
								updateBooking();
							}
						}
					};
					task.execute(addrString);
				} else {
					origin = (Address) b.getParcelable("KEY_NEW_ORIGIN");
				}
			}

			if (b.keySet().contains("KEY_NEW_DEST")) {
				Parcelable temp = b.getParcelable("KEY_NEW_DEST");
				if (temp instanceof GooglePlace) {
					final String addrString = ((GooglePlace) temp).getDescription();
					GetLocationFromAddressTask task = new GetLocationFromAddressTask(getActivity()) {
						@Override
						public void onPostExecute(Address address) {
							super.onPostExecute(address);
							if (address != null) {
								dest = address;
								dest.setFullAddress(addrString);
								updateBooking();
							}
						}
					};
					task.execute(addrString);
				} else {
					dest = (Address) b.getParcelable("KEY_NEW_DEST");
				}

			}
			// Runs immediately, so addresses given directly as Address are shown now.
			updateBooking();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_standard_booking, container, false);
		etNotes = (EditText) view.findViewById(R.id.etNotes);
		tvOrigin = (TextView) view.findViewById(R.id.tvOrigin);
		tvOrigin.setOnClickListener(this);
		tvPickupTime = (TextView) view.findViewById(R.id.tvPickupTime);
		tvPickupTime.setOnClickListener(this);
		tvType = (TextView) view.findViewById(R.id.tvType);
		tvDestination = (TextView) view.findViewById(R.id.tvDestination);
		tvDestination.setOnClickListener(this);
		tvPaymentMethod = (TextView) view.findViewById(R.id.tvPaymentMethod);
		tvPaymentMethod.setOnClickListener(this);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		btnDateTimeDone = (Button) view.findViewById(R.id.bDateTimeDone);
		btnDateTimeDone.setOnClickListener(this);
		btnBook = (Button) view.findViewById(R.id.bBook);
		btnBook.setOnClickListener(this);
		llDateTimePicker = (LinearLayout) view.findViewById(R.id.llDateTimePicker);
		tvCancellationFeeMessage = (TextView) view.findViewById(R.id.tvCancellationFeeMessage);
		// The date and time picker starts collapsed; tvPickupTime toggles it.
		collapseDateTimePicker();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle("Review Booking");
		// Fields are initialised before updateBooking so the first render shows them.
		initialBooking(savedInstanceState);

		updateBooking();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerLocalBroadcast();
	}

	@Override
	public void onPause() {
		// Leaving the screen cancels any vehicle search and hides its dialog. The receiver is then
		// removed, matching onResume.
		if (bookingService != null) {
			bookingService.stopBookingOffer();
		}
		mCallback.dismissDialogFragment(TAG_SEARCHING_CARS);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mMessageReceiver);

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
		case R.id.tvOrigin:
			Bundle b = new Bundle();
			b.putBoolean("KEY_IS_FOR_BOOKING_ORIGIN", true);
			mCallback.startFragment(AddressTabFragment.getInstance(b), true,
					AddressTabFragment.TAG);
			break;
		case R.id.tvDestination:
			b = new Bundle();
			b.putBoolean("KEY_IS_FOR_BOOKING_DEST", true);
			mCallback.startFragment(AddressTabFragment.getInstance(b), true,
					AddressTabFragment.TAG);
			break;
		case R.id.tvPickupTime:
			toggleDateTimePicker();
			break;
		// Hides the picker, then reads the chosen date and time into the pickup time.
		case R.id.bDateTimeDone:
			collapseDateTimePicker();
			setPickupTime();
			break;
		case R.id.tvPaymentMethod:
			b = new Bundle();
			b.putBoolean("KEY_IS_FOR_BOOKING", true);
			mCallback.startFragment(PaymentListFragment.getInstance(b), true,
					PaymentListFragment.TAG);
			break;
		case R.id.bBook:
			doRequestBooking();
			break;
		}
	}

	@Override
	public void onPositiveClick(DialogInterface dialog, String dialogTag) {
		if (dialogTag.equals(TAG_BOOKING_REQUEST_DIALOG)) {
			// The pre-booking condition is checked again at confirmation. If it no longer holds,
			// the booking goes to the vehicle offer path with a zero tip.
			if (!isOnDemand() && getPickupTime() >= BookingService.getAcceptanceOndemandBookingMaxTime()) {
				CustomProgressDialogFragment sendingBookingDialog = CustomProgressDialogFragment
						.newInstance(TAG, StandardBookingFragment.TAG_SENDING_BOOKING, "Sending your booking...");
				sendingBookingDialog.show(getActivity().getSupportFragmentManager(),
						StandardBookingFragment.TAG_SENDING_BOOKING);

				final OnTapRestClient client = new OnTapRestClient(getActivity());
				// Final so the callbacks can set the server id on this same booking.
				final Booking booking = createBooking(0);
				client.createStandardBookingFromPassengerApp(booking, new OnTapApiResponseHandler(
						getActivity()) {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable e, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, e, errorResponse);
						// Failure only removes the sending dialog; the fragment stays open with
						// the form intact.
						mCallback.dismissDialogFragment(StandardBookingFragment.TAG_SENDING_BOOKING);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mCallback.dismissDialogFragment(StandardBookingFragment.TAG_SENDING_BOOKING);
						CreateStandardBookingsParser parser = new CreateStandardBookingsParser(
								StandardBookingFragment.this.getActivity());
						parser.parseResponse(response);
						Booking submittedBooking = parser.getBooking();
						// Only the id is taken from the parsed response. The local booking is then
						// forwarded under the same key the receiver reads.
						booking.setId(submittedBooking.getId());
						Bundle bundle = new Bundle();
						bundle.putParcelable("KEY_RECEIVED_BOOKING_STATE", booking);
						// The fragment is closed before the pre-booking action is sent to the
						// callback.
						mCallback.closeFragment(StandardBookingFragment.TAG);
						mCallback.onAction("ACTION_SET_PRE_BOOKING", bundle);
					}
				});
			} else {
				requestBookingWithAdvancedTip(0);
			}

		}

	}

	/**
	 * Declining the dialog leaves the form unchanged and sends nothing.
	 */
	@Override
	public void onNegativeClick(DialogInterface dialog, String dialogTag) {
	}

	@Override
	public void onNeutralClick(DialogInterface dialog, String dialogTag) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items already in the menu, so this screen shows only what the superclass adds.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

}
