/*
 * Holds the state of a car booking being put together (booking type, car type, pickup and
 * destination addresses, payment card and pickup timestamp) and keeps the on-screen summary and an
 * inline date/time picker in step with it. initialBooking fills that state from fragment
 * arguments, then from saved instance state, then sets up the picker and clamps the pickup time.
 * It dereferences tvPickupTime and llDateTimePicker without null checks, so those views must be
 * assigned before it runs. Each path that loads the picker or returns the pickup time first raises
 * it to a minimum chosen by booking type, and picker edits below that minimum snap back.
 * updateBooking redraws every summary field and isBookingValid gates submission.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.common.ApiConstants;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.PaymentToken;
import au.com.quasavel.OnTapPassenger.model.library.CreditCardImageLibrary;
import au.com.quasavel.OnTapPassenger.services.BookingService;
import au.com.quasavel.OnTapPassenger.services.IBookingService;
import au.com.quasavel.OnTapPassenger.services.LocationService;
import au.com.quasavel.OnTapPassenger.services.UserService;
import au.com.quasavel.OnTapPassenger.utils.TimeZoneUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AbstractStandardBookingFragment extends AbstractFragment {
    BookingService bookingService;
    IBookingService.CarType carType = null;
    /**
     * Both stay null unless supplied in the arguments; with a null booking type every
     * isOnDemand/isPrebook style check below is false.
     */
    ApiConstants.BookingType bookingType = null;
    TextView tvType;
    String notes = "";
    TextView tvPickupTime;
    EditText etNotes;
    /**
     * Filled from the arguments only while still null; saved instance state, applied later in
     * initialBooking, overrides it.
     */
    Address origin = null;
    Address dest = null;
    UserService userService;
    TextView tvOrigin;
    LocationService locationService;
    TextView tvPaymentMethod;
    /**
     * Reloaded from UserService both in initialBookingData and on every updatePaymentMethod call.
     */
    PaymentToken payment = null;
    TextView tvDestination;
    /**
     * -1 stands for no time chosen yet; it is replaced the first time setTimestamp or
     * getPickupTime finds it at or below its threshold.
     */
    long pickupTime = -1l;
    Button btnBook;
    TextView tvCancellationFeeMessage;

    // Date - time picker
    LinearLayout llDateTimePicker;
    DatePicker datePicker;
    TimePicker timePicker;
    Button btnDateTimeDone;

    /**
     * Starts true, so a prebooking first opens with the picker showing; initialDateTimePicker
     * reads this flag, while toggleDateTimePicker reads the view's visibility instead.
     */
    boolean isPickerExpanded = true;

    // @TODO extract some of the constants into string resources
    private static final String ONDEMAND_DISPLAY_TIME = "Today - ASAP";

    /**
     * 86,400,000 ms, the gap at which the pickup label switches from the Today/Tomorrow form to a
     * full date.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = new UserService(getActivity());
        bookingService = new BookingService(getActivity());
        locationService = new LocationService(getActivity());
    }

    /**
     * bookingType is compared by identity, so a null type matches none of these five checks and
     * setTimestamp falls through to its last branch.
     */
    protected boolean isOnDemand() {
        return ApiConstants.BookingType.BOOKING_TYPE_ONDEMAND == bookingType;
    }

    protected boolean isPrebook() {
        return ApiConstants.BookingType.BOOKING_TYPE_PREBOOK == bookingType;
    }

    protected boolean is15MinPrebook() {
        return ApiConstants.BookingType.BOOKING_TYPE_PREBOOK15 == bookingType;
    }

    protected boolean is30MinPrebook() {
        return ApiConstants.BookingType.BOOKING_TYPE_PREBOOK30 == bookingType;
    }

    protected boolean is60MinPrebook() {
        return ApiConstants.BookingType.BOOKING_TYPE_PREBOOK60 == bookingType;
    }

    private void initialBookingData() {

        // 1. Check for data passed into the Booking Detail Fragment via arguments
        Bundle args = getArguments();

        if ( args != null ) {
            if ( args.keySet().contains("KEY_BOOKING_TYPE") ) {
                bookingType = (ApiConstants.BookingType)args.getSerializable("KEY_BOOKING_TYPE");
            }

            if ( args.keySet().contains("KEY_CAR_TYPE") ) {
                carType = (IBookingService.CarType)args.getSerializable("KEY_CAR_TYPE");
            }

            // Unlike the type fields, an origin already set on this instance wins over the
            // argument value.
            if ( origin == null ) {
                if ( args.keySet().contains("KEY_ORIGIN") ) {
                    origin = args.getParcelable("KEY_ORIGIN");
                }
            }
        }

        // 2. Get default payment method
        payment = userService.getDefaultPayment();
    }

    /**
     * Runs after initialBookingData, so an origin or destination kept across an orientation change
     * replaces the one taken from arguments; keys absent from the bundle leave the fields
     * untouched.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // 3. Check for orientation change:
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains("KEY_ORIGIN")) {
                origin = savedInstanceState.getParcelable("KEY_ORIGIN");
            }

            if (savedInstanceState.keySet().contains("KEY_DEST")) {
                dest = savedInstanceState.getParcelable("KEY_DEST");
            }
        }
    }

    /**
     * Order matters: bookingType must be read from the arguments before initialDateTimePicker
     * branches on isOnDemand and setTimestamp picks its clamp.
     */
    protected void initialBooking(Bundle savedInstanceState) {
        initialBookingData();
        updateValuesFromBundle(savedInstanceState);
        initialDateTimePicker();
    }

    /**
     * Clamps pickupTime in place and returns it. On-demand raises anything at or below the
     * on-demand default to that default. Standard and 15-minute prebookings compare against the
     * default prebooking time but replace with the prebooking floor; 30- and 60-minute prebookings
     * use the same comparison with their own floors. Any other type, including null, is reset to
     * the prebooking floor even when a later time was chosen.
     */
    protected long setTimestamp() {
        if (isOnDemand()) {
            if (pickupTime <= BookingService.getDefaultOndemandBookingTime()) {
                pickupTime = BookingService.getDefaultOndemandBookingTime();
            }
        } else {
            if (is15MinPrebook() || isPrebook()) {
                if ( pickupTime <= BookingService.getDefaultPrebookingTime() ) {
                    pickupTime = BookingService.getPrebookingFloorTime();
                }
            } else if ( is30MinPrebook() ) {
                if ( pickupTime <= BookingService.getDefaultPrebookingTime() ) {
                    pickupTime = BookingService.getPrebooking30FloorTime();
                }
            } else if ( is60MinPrebook() ) {
                if ( pickupTime <= BookingService.getDefaultPrebookingTime() ) {
                    pickupTime = BookingService.getPrebooking60FloorTime();
                }
            } else {
                pickupTime = BookingService.getPrebookingFloorTime();
            }
        }
        return pickupTime;
    }

    /// Date Time Picker Methods
    private void initialDateTimePicker() {
        // An on-demand booking has no selectable time, so the label is disabled and the picker
        // hidden whatever the expanded flag says.
        if (isOnDemand()) {
            tvPickupTime.setEnabled(false);
            collapseDateTimePicker();
        } else {
            tvPickupTime.setEnabled(true);
            if (isPickerExpanded()) {
                expandDateTimePicker();
            } else {
                collapseDateTimePicker();
            }
        }

        // Clamps the stored time for the type just applied; the picker wheels are not loaded here.
        setTimestamp();
    }

    protected void expandDateTimePicker() {
        llDateTimePicker.setVisibility(View.VISIBLE);
        isPickerExpanded = true;
    }

    protected void collapseDateTimePicker() {
        llDateTimePicker.setVisibility(View.GONE);
        isPickerExpanded = false;
    }

    protected boolean isPickerExpanded() {
        return isPickerExpanded;
    }

    protected void toggleDateTimePicker() {
        // Decides from the view's actual visibility, not from isPickerExpanded.
        boolean isVisible = (llDateTimePicker.getVisibility() == View.VISIBLE);

        if (isVisible) {
            collapseDateTimePicker();
            // Collapsing commits the wheel values as the new pickup time; expanding leaves the
            // time unchanged.
            setPickupTime();
        } else {
            expandDateTimePicker();
        }
    }

    /**
     * Reads the wheels, then setDateTimePicker clamps that value and reloads the wheels with it,
     * and updatePickupTimeField redraws the label, reloading the wheels once more.
     */
    protected void setPickupTime() {
        pickupTime = getChangedDateTimeFromPicker();
        setDateTimePicker();
        updatePickupTimeField();
    }

    /**
     * Also clamps pickupTime in place, but more coarsely than setTimestamp: every non-on-demand
     * type falls back to the plain prebooking floor, and on-demand replaces only values strictly
     * below its default, keeping one equal to it.
     */
    protected long getPickupTime() {
        if ( !isOnDemand() ) {
            if (pickupTime <= BookingService.getDefaultPrebookingTime()) {
                pickupTime = BookingService.getPrebookingFloorTime();
            }
        } else {
            if ( pickupTime < BookingService.getDefaultOndemandBookingTime() ) {
                pickupTime = BookingService.getDefaultOndemandBookingTime();
            }
        }
        return pickupTime;
    }

    /**
     * The earliest time the picker listeners accept; for 30- and 60-minute prebookings it is the
     * plain prebooking floor, not the floors setTimestamp uses.
     */
    private long getDefaultTime() {
        return (isOnDemand()) ? BookingService.getDefaultOndemandBookingTime() : BookingService.getPrebookingFloorTime();
    }

    private long getChangedDateTimeFromPicker() {
        Calendar calendar = Calendar.getInstance();
        // The picker fields are read as wall-clock time at the pickup address, not the device
        // zone; with no origin the device zone is used.
        calendar.setTimeZone(getOriginTimeZone());

        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        // DatePicker and Calendar both count months from 0, so month passes through unchanged;
        // seconds are zeroed while milliseconds keep the value from the current instant, e.g.
        // wheels at 14:30 give 14:30:00 in the origin zone.
        calendar.set(year, month, day, hour, minute, 0);

        return calendar.getTimeInMillis();
    }

    protected void setDateTimePicker() {
        // Calendar object used to update the pick up time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(getOriginTimeZone());
        // setTimestamp clamps pickupTime first, so the wheels are loaded with a time no lower than
        // the type's minimum.
        calendar.setTimeInMillis(setTimestamp());

        if (datePicker != null) {
            // init sets the date listener rather than adding one, so repeated calls leave a single
            // listener attached.
            datePicker.init(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                            // An earlier choice is pulled up to the minimum and the wheels
                            // reloaded; a valid one only updates the label, with fieldOnly true so
                            // the wheels are not reinitialised from inside their own callback.
                            if (getChangedDateTimeFromPicker() < getDefaultTime()) {
                                pickupTime = getDefaultTime();
                                setDateTimePicker();
                            } else {
                                pickupTime = getChangedDateTimeFromPicker();
                                updatePickupTimeField(true);
                            }
                        }
                    });
        }

        if (timePicker != null) {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            // setOnTimeChangedListener replaces the previous listener, so each call leaves one
            // attached.
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                    // Same floor rule as the date listener: picking a minute before the on-demand
                    // default, for example, snaps both the stored time and the wheels back to that
                    // default.
                    if (getChangedDateTimeFromPicker() < getDefaultTime()) {
                        pickupTime = getDefaultTime();
                        setDateTimePicker();
                    } else {
                        pickupTime = getChangedDateTimeFromPicker();
                        updatePickupTimeField(true);
                    }
                }
            });
        }
    }

    private void updatePickupTimeField() {
        updatePickupTimeField(false);
    }

    /**
     * With fieldOnly false the wheels are first reloaded through setDateTimePicker, which also
     * clamps pickupTime before it is formatted; the listeners pass true because the wheels already
     * hold the value.
     */
    private void updatePickupTimeField(Boolean fieldOnly) {
        if (!fieldOnly) {
            setDateTimePicker();
        }

        String timestampInString;

        if (isOnDemand()) {
            // On-demand shows the fixed ASAP text whatever pickupTime holds.
            timestampInString = ONDEMAND_DISPLAY_TIME;
        } else {
            // Times at least 24 hours ahead show a weekday and date; anything sooner is labelled
            // "Today", or "Tomorrow" when it falls after midnight at the pickup.
            if (pickupTime - (new Date().getTime()) >= ONE_DAY) {
                // The 24-hour test uses absolute milliseconds against the device clock, so the
                // zone only affects the text: a pickup 30 hours ahead is shown as weekday, day,
                // month, two-digit year and 24-hour time at the pickup address.
                SimpleDateFormat sdf = new SimpleDateFormat("E dd MMM yy HH:mm", Locale.getDefault());
                sdf.setTimeZone(getOriginTimeZone());
                timestampInString = sdf.format(new Date(pickupTime));
            } else {
                timestampInString = TimeZoneUtils.formatTodayOrTomorrow(pickupTime, getOriginTimeZone());
            }
        }

        tvPickupTime.setText(timestampInString);
    }

    /// Update booking info UI
    private void updateOrigin() {
        // A missing origin and one with an empty address show the same placeholder; only a real
        // address redraws the pickup label, since the origin's state decides the time zone used to
        // format it.
        if (tvOrigin != null) {
            if (origin == null) {
                tvOrigin.setText("Unknown address");
            } else {
                String address = origin.getFullAddress();
                if (TextUtils.isEmpty(address)) {
                    tvOrigin.setText("Unknown address");
                } else {
                    tvOrigin.setText(address);
                    updatePickupTimeField();
                }
            }
        }
    }

    /**
     * Nothing is drawn until both the view and car type exist; car types other than these three
     * keep whatever icon tvType already had.
     */
    private void updateCarType() {
        if (tvType != null && carType != null) {
            tvType.setText(carType.toDisplayString().toUpperCase(Locale.getDefault()));

            if ( IBookingService.CarType.BLK == carType ) {
                tvType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_blk_active, 0, 0, 0);
            } else if ( IBookingService.CarType.LUX == carType ) {
                tvType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lux_active, 0, 0, 0);
            } else if ( IBookingService.CarType.ECO == carType ) {
                tvType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_eco_active, 0, 0, 0);
            }
        }
    }

    private void updateDestination() {
        // On-demand trips treat the destination as optional and show a grey hint; book-later trips
        // show a blue prompt, matching isBookingValid, which requires a destination only when not
        // on demand.
        if (isOnDemand()) {
            // On Demand
            if (dest == null) {
                tvDestination.setText("Add a destination (optional)");
                tvDestination.setTextColor(Color.GRAY);
            } else if (TextUtils.isEmpty(dest.getFullAddress())) {
                tvDestination.setText("Add a destination (optional)");
                tvDestination.setTextColor(Color.GRAY);
            } else {
                tvDestination.setText(dest.getFullAddress());
                tvDestination.setTextColor(Color.BLACK);
            }
        } else {
            // Book Later
            if (dest == null) {
                tvDestination.setText("Add a destination");
                tvDestination.setTextColor(Color.BLUE);
            } else if (TextUtils.isEmpty(dest.getFullAddress())) {
                tvDestination.setText("Add a destination");
                tvDestination.setTextColor(Color.BLUE);
            } else {
                tvDestination.setText(dest.getFullAddress());
                tvDestination.setTextColor(Color.BLACK);
            }
        }
    }

    private void updatePaymentMethod() {
        // Re-read on each refresh so a card added elsewhere shows up; only the last four digits
        // and the card-type icon are displayed, e.g. x1234.
        payment = userService.getDefaultPayment();

        if (payment == null) {
            tvPaymentMethod.setText("You need to add a credit card");
            tvPaymentMethod.setTextColor(Color.BLUE);
        } else if (TextUtils.isEmpty(payment.getCardLastFourDigits())) {
            tvPaymentMethod.setText("You need to add a credit card");
            tvPaymentMethod.setTextColor(Color.BLUE);
        } else {
            tvPaymentMethod.setText( String.format("x%s", payment.getCardLastFourDigits()) );
            tvPaymentMethod.setTextColor(Color.BLACK);
            tvPaymentMethod.setCompoundDrawablesWithIntrinsicBounds(CreditCardImageLibrary.getCreditCardImage(payment.getCardType()).getImageResId(), 0, 0, 0);
        }
    }

    private void updateCancellationFeeMessage() {
        if (isOnDemand()) {
            tvCancellationFeeMessage.setVisibility(View.VISIBLE);
        } else {
            tvCancellationFeeMessage.setVisibility(View.GONE);
        }
    }

    protected void updateBooking() {
        updateOrigin();
        // updateOrigin redraws the pickup label only for a known address; this call also covers an
        // unknown origin.
        updatePickupTimeField();
        updateCarType();
        updateDestination();
        updatePaymentMethod();
        updateCancellationFeeMessage();
    }

    /**
     * Hides the soft keyboard as a side effect. The card test uses the card number, not the last
     * four digits that updatePaymentMethod shows on screen.
     */
    protected boolean isBookingValid() {
        // Valid only on the following conditions:
        // 1. Origin is not null
        // 2. Destination is not null if not ondemand
        // 3. payment method is not null and is added
        Utility.hideSoftKeyboard(getActivity());

        return origin != null && (isOnDemand() || (dest != null)) && payment != null && !TextUtils.isEmpty(payment.getCardNumber());
    }

    /**
     * The zone comes from the origin's state through TimeZoneUtils, so each picker read, picker
     * load and label format in this class follows the pickup address.
     */
    private TimeZone getOriginTimeZone() {
        TimeZone timeZone;

        // The device zone when there is no origin; callers pass this straight to Calendar and
        // SimpleDateFormat.
        if (origin == null) {
            timeZone = TimeZone.getDefault();
        } else {
            String state = origin.getState();
            timeZone = TimeZoneUtils.getTimeZoneFromState(state);
        }

        return timeZone;
    }

}
