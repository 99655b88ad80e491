package au.com.quasavel.OnTapPassenger.fragment;

// Keys shared by the fragments of the booking process for passing the picked origin and destination addresses.
public interface IBookingFragment {
    // Constants
    String KEY_NEW_ORIGIN = "KEY_NEW_ORIGIN";  // The new booking origin picked by the user
    /**
     * Used as Bundle keys for Parcelable Address values; senders and receivers must use these same
     * constants.
     */
    String KEY_NEW_DEST = "KEY_NEW_DEST";  // The new booking destination picked by the user
}
