/*
 * Builds a confirmation dialog for a booking, read from the fragment arguments. It shows the
 * pickup address, a pickup time label in the origin state's time zone, the destination and the
 * fare type. Its Change and Request buttons are forwarded to the listener as negative and positive
 * clicks, along with the dialog tag. The tags are restored across recreation the same way as in
 * CustomDialogFragment, whose onSaveInstanceState writes them.
 */
package au.com.quasavel.OnTapPassenger.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.utils.TimeZoneUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Custom DialogFragment:
 *      - handles set-up AND calling of {@link CustomDialogFragmentListener} interfaces
 */
public class BookingRequestDialogFragment extends CustomDialogFragment implements CustomDialogFragmentInterface {
    public static final String TAG = BookingRequestDialogFragment.class.getSimpleName();

    public static final String KEY_BOOKING = "KEY_BOOKING";

    public static final String BUTTON_REQUEST = "Request";
    public static final String BUTTON_CHANGE = "Change";

    /**
     * The booking travels as a Parcelable in the arguments bundle, next to the two tags, so it
     * survives recreation without being saved separately.
     */
    public static BookingRequestDialogFragment newInstance(String fragmentTag, String dialogTag, Booking booking) {
        Bundle b = new Bundle();
        b.putString(KEY_FRAGMENT_TAG, fragmentTag);
        b.putString(KEY_DIALOG_TAG, dialogTag);
        b.putParcelable(KEY_BOOKING, booking);
        return newInstance(b);
    }

    public static BookingRequestDialogFragment newInstance(Bundle b) {
        BookingRequestDialogFragment frag = new BookingRequestDialogFragment();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();

        // After recreation each tag comes from the saved state when that key is present, and
        // otherwise falls back to the arguments.
        if (savedInstanceState != null) {
            //Restore Dialog Tag
            if (savedInstanceState.containsKey(KEY_DIALOG_TAG)) { setDialogTag(savedInstanceState.getString(KEY_DIALOG_TAG));
            } else { setDialogTag(b.getString(KEY_DIALOG_TAG)); }
            //Restore Fragment Tag
            if (savedInstanceState.containsKey(KEY_FRAGMENT_TAG)) { setFragmentTag(savedInstanceState.getString(KEY_FRAGMENT_TAG));
            } else { setFragmentTag(b.getString(KEY_FRAGMENT_TAG)); }
        } else {
            //Else - Store info from Arguments Bundle
            setFragmentTag(b.getString(KEY_FRAGMENT_TAG));
            setDialogTag(b.getString(KEY_DIALOG_TAG));
        }

        // A fragment registered under fragmentTag is preferred as the listener. Otherwise the
        // activity is cast without a type check, which throws ClassCastException if it does not
        // implement CustomDialogFragmentListener.
        listener = (CustomDialogFragmentListener) getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (listener == null) {
            listener = (CustomDialogFragmentListener) getActivity();
        }

        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view  = getActivity().getLayoutInflater().inflate(R.layout.view_booking_request_dialog, null);

        //Get Booking Data from Arguments
        final Booking booking = (Booking) b.getParcelable(KEY_BOOKING);
        // The booking is always read from the arguments, even after recreation, so the arguments
        // must still hold it.
        Address origin = booking.getPickupAddress();
        Address dest = booking.getDestinationAddress();

        //Origin
        TextView tvOrigin = (TextView) view.findViewById(R.id.tvOrigin);
        tvOrigin.setText(origin.getFullAddress());

        // The time is formatted in the zone derived from the origin address's state rather than
        // the device zone, so the label matches local time at the pickup.
        TimeZone timeZone = TimeZoneUtils.getTimeZoneFromState(origin.getState());

        TextView tvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
        tvDateTime.setText(getFormattedTimestampFromDate(booking.getPickupTimeInMillis(), timeZone));

        //Destination
        TextView tvDest = (TextView) view.findViewById(R.id.tvDest);
        tvDest.setText(dest.getFullAddress());

        //Vehicle
        TextView tvVehicle = (TextView) view.findViewById(R.id.tvVehicle);
        // Upper-cased with the default locale, so the result depends on the device's language
        // settings.
        tvVehicle.setText(booking.getFareType().toUpperCase(Locale.getDefault()));

        //Create & Return Dialog
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialogFragmentStyle)
                .setView(view)
                .setNegativeButton(BUTTON_CHANGE, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Passes dialogTag so one listener can tell this dialog apart from others
                        // it handles.
                        if (listener != null) {
                            listener.onNegativeClick(dialog, dialogTag);
                        }
                    }
                })
                .setPositiveButton(BUTTON_REQUEST, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (listener != null) {
                            listener.onPositiveClick(dialog, dialogTag);
                        }
                    }
                })
                .create();

        // Makes the fragment non-cancelable, so back presses and outside touches do not dismiss
        // it; only the two buttons close it.
        setCancelable(false);   //Disable Android Dismiss
        return dialog;
    }

    /**
     * Picks the label from the time until pickup: more than 24 hours (86,400,000 ms) gives a full
     * date, 15 minutes (900,000 ms) or less, including past times, gives "ASAP", otherwise "Today
     * HH:mm", or "Tomorrow HH:mm" after midnight.
     */
    private String getFormattedTimestampFromDate(long pickupTime, TimeZone timeZone) {
        String s;
        // Each branch takes a fresh current time. Example: a pickup 30 minutes ahead is 1,800,000
        // ms away, which is neither above 86,400,000 nor at most 900,000, so formatTodayOrTomorrow
        // is used.
        if (pickupTime - new Date().getTime() > 24 * 60 * 60 * 1000) {
            // The pattern gives the short weekday, two-digit day, month and year, then 24-hour
            // time, all in the pickup time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("E dd MM yy HH:mm", Locale.getDefault());
            sdf.setTimeZone(timeZone);
            s = sdf.format(new Date(pickupTime));
        } else if (pickupTime - new Date().getTime() <= 15 * 60 * 1000) {
            s = "ASAP";
        } else {
            s = TimeZoneUtils.formatTodayOrTomorrow(pickupTime, timeZone);
        }
        return s;
    }
}
