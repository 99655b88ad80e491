/*
 * Base for address-search tab fragments: it reads from the fragment's argument bundle whether the
 * search fills in the booking origin or the booking destination.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.os.Bundle;

public class AbstractAddressTabSubFragment extends AbstractFragment {

    protected boolean isSearchForBookingOrigin() {
        boolean result = false;

        Bundle args = getArguments();
        // No argument bundle or an absent key both give false; the destination check below works
        // the same way.
        if ((args != null) && (args.keySet().contains("KEY_IS_FOR_BOOKING_ORIGIN"))) {
            result = args.getBoolean("KEY_IS_FOR_BOOKING_ORIGIN");
        }

        return result;
    }

    protected boolean isSearchForBookingDestination() {
        boolean result = false;

        Bundle args = getArguments();
        if ((args != null) && (args.keySet().contains("KEY_IS_FOR_BOOKING_DEST"))) {
            result = args.getBoolean("KEY_IS_FOR_BOOKING_DEST");
        }

        return result;
    }

}
