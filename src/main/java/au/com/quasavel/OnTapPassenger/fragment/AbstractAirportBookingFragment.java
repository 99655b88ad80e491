/*
 * Holds the state of an airport trip booking (direction, address, airport for each direction, car
 * type, notes, pickup time and payment) and pushes it into view fields. Those view fields must be
 * assigned before initialBooking or updateBooking run, since several are used without null checks.
 * onCreate builds the services, initialBooking loads the arguments and default payment and then
 * sets up the picker, and updateBooking refreshes every view from the fields. Pickup time is in
 * epoch milliseconds and is shown in the zone of the origin's state or the airport's state. Picker
 * listeners snap it to the prebooking floor when an earlier time is picked, and isBookingValid
 * checks what each direction needs.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.adapter.AirportArrayAdapter;
import au.com.quasavel.OnTapPassenger.common.ApiConstants;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.AirportAddress;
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

public class AbstractAirportBookingFragment extends AbstractFragment {

    UserService userService;

    /**
     * True means the trip runs from origin to toAirportAddress with toAirportNotes; false means
     * from fromAirportAddress to dest with fromAirportNotes. Every update and the time zone lookup
     * branch on it.
     */
    boolean isToAirport = true;

    IBookingService.CarType carType = null;

    ApiConstants.BookingType bookingType = ApiConstants.BookingType.BOOKING_TYPE_PREBOOK;

    /**
     * Notes are kept per direction: updateNotes puts the current direction's text into etNotes,
     * and isBookingValid requires fromAirportNotes to be non-empty for trips from the airport.
     */
    String toAirportNotes = "";

    String fromAirportNotes = "";

    Address origin = null;

    Address dest = null;

    AirportAddress toAirportAddress = null;

    AirportAddress fromAirportAddress = null;

    /**
     * Pickup instant in epoch milliseconds, starting at the earliest prebooking time.
     */
    long pickupTime = BookingService.getPrebookingFloorTime();

    PaymentToken payment = null;


    Spinner spnAirport;

    EditText etNotes;

    Button btnDateTimeDone;

    LinearLayout llDateTimePicker;

    TimePicker timePicker;

    DatePicker datePicker;

    TextView tvType;

    TextView tvToAirport;

    TextView tvFromAirport;

    Button btnBook;

    TextView tvAddress;

    ImageView ivAirportFlagIcon;

    ImageView ivAddressIcon;

    TextView tvPickupTime;

    TextView tvPaymentMethod;

    /**
     * Mirrors whether llDateTimePicker is visible; starting true makes initialDateTimePicker open
     * the picker on first setup.
     */
    boolean isPickerExpanded = true;

    BookingService bookingService;

    LocationService locationService;

    AirportArrayAdapter mAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Each service is built from the host activity; userService must exist before
        // initialBookingData or updatePaymentMethod run.
        userService = new UserService(getActivity());
        bookingService = new BookingService(getActivity());
        locationService = new LocationService(getActivity());
    }

    public boolean isToAirport() {
        return isToAirport;
    }

    public void setToAirport(boolean toAirport) {
        isToAirport = toAirport;
    }

    /**
     * Reads the live text box, not toAirportNotes or fromAirportNotes; etNotes must be bound
     * first.
     */
    protected String getNotes() {
        return etNotes.getText().toString().trim();
    }

    public void setAirportSpinner() {

        // The adapter is built for the current direction; after a direction change
        // updateAirportTerminal re-points this same adapter instead of replacing it.
        mAdapter = new AirportArrayAdapter(getActivity(), isToAirport);

        spnAirport.setAdapter(mAdapter);

    }

    protected void initialBookingData() {

        Bundle args = getArguments();

        if (args != null) {

            // origin is taken from the arguments only while it is unset, so a repeat call keeps an
            // address already chosen; the car type is read again on each call.
            if ((args.keySet().contains("KEY_PICKUP_ADDRESS")) && (origin == null)) {
                origin = (Address)args.getParcelable("KEY_PICKUP_ADDRESS");
            }
            if (args.keySet().contains("KEY_CAR_TYPE")) {
                carType = (IBookingService.CarType)args.getSerializable("KEY_CAR_TYPE");
            }
        }

        // The default payment can be null; updatePaymentMethod and isBookingValid both handle that
        // case.
        payment = userService.getDefaultPayment();
    }

    protected void initialBooking() {
        // Arguments and payment load first, then the picker is shown or hidden and the stored time
        // clamped.
        initialBookingData();
        initialDateTimePicker();
    }

    protected long setTimestamp() {
        // A time at or below the default prebooking time is replaced by the floor time; later
        // times are kept as they are.
        if (pickupTime <= BookingService.getDefaultPrebookingTime()) {
            pickupTime = BookingService.getPrebookingFloorTime();
        }
        return pickupTime;
    }



    private void initialDateTimePicker() {

        tvPickupTime.setEnabled(true);

        // Applies the stored flag to the layout so that the flag and the visibility agree.
        if (isPickerExpanded()) {
            expandDateTimePicker();
        } else {
            collapseDateTimePicker();
        }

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

    protected boolean isPickerExpanded() { return isPickerExpanded; }

    protected void toggleDateTimePicker() {

        boolean isVisible = true;

        // The choice follows the layout's actual visibility, not isPickerExpanded.
        if (llDateTimePicker.getVisibility() == View.VISIBLE)
            isVisible = true;
        else
            isVisible = false;

        if (isVisible) {
            collapseDateTimePicker();

            // Collapsing commits the picked date and time into pickupTime and redraws the views;
            // expanding leaves the time unchanged.
            setPickupTime();

        } else {
            expandDateTimePicker();
        }

    }

    private long getDefaultTime() {
        return BookingService.getPrebookingFloorTime();
    }

    protected long getChangedDateTimeFromPicker() {

        Log.v(TAG, "getChangedDateTimeFromPicker");

        Calendar calendar = Calendar.getInstance();

        // The pickers show wall-clock time at the trip's origin, so the fields are read in that
        // zone and not the device zone. With no zone known that is the device zone.
        calendar.setTimeZone(getOriginTimeZone());

        // DatePicker and Calendar both count months from zero (March is 2), so the month passes
        // through unchanged; the hour is 0 to 23.
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        // Seconds are zeroed; milliseconds keep the value from Calendar.getInstance, since this
        // set call does not clear them.
        calendar.set(year, month, day, hour, minute, 0);

        return calendar.getTimeInMillis();
    }


    /**
     * Loads the pickers from pickupTime in the origin zone and installs listeners that write edits
     * back. Example: with a floor of 10:30, picking 10:00 sets pickupTime to the floor and reloads
     * the pickers, while picking 11:00 stores 11:00 and redraws only the text field.
     */
    protected void setDateTimePicker() {

        Log.v(TAG, "setDateTimePicker (has init)");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(getOriginTimeZone());
        calendar.setTimeInMillis(pickupTime);

        if (datePicker != null) {
            datePicker.init(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (getChangedDateTimeFromPicker() < getDefaultTime()) {
                        pickupTime = getDefaultTime();
                        setDateTimePicker();
                    } else {
                        pickupTime = getChangedDateTimeFromPicker();
                        // Passing true keeps the pickers from being re-initialised while the user
                        // is still turning them.
                        updatePickupTimeField(true);
                    }
                }
            });
        }

        if (timePicker != null) {
            // Hours are set in 24-hour form from HOUR_OF_DAY, whatever display mode the picker
            // uses.
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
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

    protected long getPickupTime() {

        // Same clamp as setTimestamp, so a stored time at or below the default comes back as the
        // floor.
        if (pickupTime <= BookingService.getDefaultPrebookingTime()) {
            pickupTime = BookingService.getPrebookingFloorTime();
        }

        return pickupTime;
    }

    protected void setPickupTime() {

        Log.v(TAG, "setPickupTime");

        // Reads the pickers, then reloads them and the text field from the stored value;
        // updatePickupTimeField() reloads the pickers again, since it passes false.
        pickupTime = getChangedDateTimeFromPicker();

        setDateTimePicker();
        updatePickupTimeField();
    }

    protected void updatePickupTimeField() {
        updatePickupTimeField(false);
    }

    protected void updatePickupTimeField(final Boolean fieldOnly) {

        Log.v(TAG, "updatePickupTimeField");

        // A false argument also reloads the pickers and their listeners from pickupTime; the
        // picker listeners pass true.
        if (fieldOnly == false) {
            setDateTimePicker();
        }

        if (tvPickupTime != null) {
            // Example: a pickup 30 hours ahead is at least 86400000 ms (24 hours) away and gets
            // weekday, day, month, year and time in the origin zone. A pickup 23 hours ahead, or a
            // time already past, gets the today-or-tomorrow format.
            String timestampInString = "";

            // 24 hours or more ahead: show the full date
            if ((pickupTime - (new Date()).getTime()) >= 86400000L) {

                SimpleDateFormat sdf = new SimpleDateFormat("E dd MMM yy HH:mm", Locale.getDefault());

                sdf.setTimeZone(getOriginTimeZone());

                timestampInString = sdf.format(new Date(pickupTime));
            } else {
                timestampInString = TimeZoneUtils.formatTodayOrTomorrow(pickupTime, getOriginTimeZone());
            }

            tvPickupTime.setEnabled(true);

            tvPickupTime.setText(timestampInString);
        }

    }





    private void updateAirportTerminal() {

        if (mAdapter != null) {

            // The adapter is switched to the current direction's airports first. Then the stored
            // airport for that direction is selected, or the first entry when none is stored.
            mAdapter.updateAirportService(isToAirport);

            if (spnAirport != null) {
                if ((isToAirport) && (toAirportAddress != null))
                    spnAirport.setSelection(mAdapter.getSelectedAirportPosition(toAirportAddress));
                else if ((!isToAirport) && (fromAirportAddress != null))
                    spnAirport.setSelection(mAdapter.getSelectedAirportPosition(fromAirportAddress));
                else
                    spnAirport.setSelection(0);
            }
        }
    }

    private void updateIconIndicators() {

        // The chosen direction's label turns blue and selected, the other black and unselected.
        if (isToAirport) {
            tvToAirport.setTextColor(Color.BLUE);
            tvToAirport.setSelected(true);
            tvFromAirport.setTextColor(Color.BLACK);
            tvFromAirport.setSelected(false);
        } else {
            tvToAirport.setTextColor(Color.BLACK);
            tvToAirport.setSelected(false);
            tvFromAirport.setTextColor(Color.BLUE);
            tvFromAirport.setSelected(true);
        }

        // The finish flag marks where the trip ends: the airport row when going to it, the address
        // row when leaving it.
        if (isToAirport) {
            ivAirportFlagIcon.setImageResource(R.drawable.ic_finish_flag);
            ivAddressIcon.setImageResource(R.drawable.ic_location);
        } else {
            ivAddressIcon.setImageResource(R.drawable.ic_finish_flag);
            ivAirportFlagIcon.setImageResource(R.drawable.ic_location);
        }
    }



    /**
     * Re-reads the default payment each time, replacing the value loaded by initialBookingData; a
     * null payment and one without last four digits get the same blue prompt.
     */
    private void updatePaymentMethod() {

        // Payment Method
        payment = userService.getDefaultPayment();

        if (payment == null) {
            tvPaymentMethod.setText("You need to add a credit card");
            tvPaymentMethod.setTextColor(Color.BLUE);
        } else if (TextUtils.isEmpty(payment.getCardLastFourDigits())) {
            tvPaymentMethod.setText("You need to add a credit card");
            tvPaymentMethod.setTextColor(Color.BLUE);
        } else {
            tvPaymentMethod.setText(String.format("x%s", payment.getCardLastFourDigits()));
            tvPaymentMethod.setTextColor(Color.BLACK);
            tvPaymentMethod.setCompoundDrawablesWithIntrinsicBounds(
                    CreditCardImageLibrary.getCreditCardImage(payment.getCardType()).getImageResId(), 0, 0, 0);   // add image to left
        }

    }

    private void updateLocation() {

        // Shows origin for trips to the airport and dest for trips from it; a missing object and
        // an empty full address both show the blue prompt.
        if (tvAddress != null) {
            if (isToAirport) {
                if (origin == null) {
                    tvAddress.setText("Unknown address");
                    tvAddress.setTextColor(Color.BLUE);
                } else {
                    String address = origin.getFullAddress();
                    if (TextUtils.isEmpty(address)) {
                        tvAddress.setText("Unknown address");
                        tvAddress.setTextColor(Color.BLUE);
                    } else {
                        tvAddress.setText(address);
                        tvAddress.setTextColor(Color.BLACK);
                    }
                }
            } else {
                if (dest == null) {
                    tvAddress.setTextColor(Color.BLUE);
                    tvAddress.setText("Add a destination");
                } else {
                    String address = dest.getFullAddress();
                    if (TextUtils.isEmpty(address)) {
                        tvAddress.setText("Add a destination");
                        tvAddress.setTextColor(Color.BLUE);
                    } else {
                        tvAddress.setText(address);
                        tvAddress.setTextColor(Color.BLACK);
                    }
                }
            }
        }
    }

    private void updateCarType() {

        // update car type
        if ((tvType != null) && (carType != null)) {
            // With no car type the label is left as it was; only BLK, LUX and ECO set an icon.
            tvType.setText(carType.toDisplayString().toUpperCase(Locale.getDefault()));

            if (IBookingService.CarType.BLK == carType)
                tvType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_blk_active, 0, 0, 0);   // add image to left
            else if (IBookingService.CarType.LUX == carType)
                tvType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lux_active, 0, 0, 0);   // add image to left
            else if (IBookingService.CarType.ECO == carType)
                tvType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_eco_active, 0, 0, 0);   // add image to left
        }

    }

    private void updateNotes() {

        // The hint matches what isBookingValid asks for: optional notes when going to the airport,
        // a flight number or notes when leaving it.
        if (etNotes != null) {
            if (isToAirport) {
                etNotes.setText(toAirportNotes);
                etNotes.setHint("Add notes for driver (optional)");
                etNotes.setHintTextColor(Color.GRAY);
            } else {
                etNotes.setText(fromAirportNotes);
                etNotes.setHintTextColor(Color.BLUE);
                etNotes.setHint("Enter flight number eg QF419");
            }
        }
    }

    /**
     * updateAirportTerminal runs first, so the adapter matches the direction before
     * updatePickupTimeField looks up the time zone, which can fall back to the adapter's first
     * airport.
     */
    protected void updateBooking() {
        updateAirportTerminal();
        updateIconIndicators();
        updatePickupTimeField();
        updatePaymentMethod();
        updateLocation();
        updateCarType();
        updateNotes();
    }
    protected boolean isBookingValid() {

        // The keyboard is hidden on every check, whether or not the booking passes.
        Utility.hideSoftKeyboard(getActivity());

        // cannot to To Airport without address
        if (isToAirport) {
            // Example: a from-airport trip with dest, an airport and a card set but empty notes
            // passes these checks and returns false at the notes check.
            if ((origin == null) || (toAirportAddress == null))
                return false;
        } else { // cannot From Airport without Destination Address
            if ((dest == null)|| (fromAirportAddress == null))
                return false;
        }

        // A payment counts only when it has a card number.
        if ((payment ==null) || (TextUtils.isEmpty(payment.getCardNumber())))
            return false;

        // Check From Airport has Flight Number and/or Notes
        if (!isToAirport && TextUtils.isEmpty(fromAirportNotes))
            return false;

        return true;
    }

    /**
     * Uses the airport stored for the current direction; its state name is mapped to a zone by
     * TimeZoneUtils.
     */
    private TimeZone getSelectedAirportTimeZone() {

        AirportAddress address = null;
        TimeZone timezone = TimeZone.getDefault();

        if (isToAirport == true) {
            address = toAirportAddress;
        } else {
            address = fromAirportAddress;
        }

        // if none is selected yet, use the first airport in the list
        if ((address == null) && (mAdapter != null) && (!mAdapter.isEmpty())) {
            // With no airport chosen, the first airport in the list supplies the time zone. The
            // result is the device zone when the adapter is missing or empty.
            address = mAdapter.getItem(0);
        }

        if (address != null) {

            String state = address.getState();
            timezone = TimeZoneUtils.getTimeZoneFromState(state);
        }

        return timezone;
    }

    private TimeZone getOriginTimeZone() {

        TimeZone timezone = null;

        // Only a trip to the airport with a known origin uses the origin's state. A trip from the
        // airport is picked up there, so it uses the airport's zone, as does a to-airport trip
        // before an origin is set.
        if ((isToAirport == true) && (origin != null)){
            String state = origin.getState();
            timezone = TimeZoneUtils.getTimeZoneFromState(state);
        } else {
            timezone = getSelectedAirportTimeZone();
        }

        return timezone;
    }



}
