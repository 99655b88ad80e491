/*
 * Stores one offered booking as JSON under a single key and reads it back through Gson.
 */
package au.com.quasavel.OnTapPassenger.common.preferences;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.Booking;

public class BookingPreferences extends AppPreferences {

    private static final String PREF_OFFERED_BOOKING = "PREF_OFFERED_BOOKING";

    public BookingPreferences(Context context) {
        super(context);
    }

    public void setOfferedBooking(Booking booking) {
        String modelJSONString = serializeObject(booking);
        this.setStringPreference(PREF_OFFERED_BOOKING, modelJSONString);
    }

    public Booking getOfferedBooking() {
        String bookingString = this.getStringPreference(PREF_OFFERED_BOOKING);
        Booking booking = (Booking) deserializeObject(bookingString, Booking.class);

        // An absent key reads as an empty string, which Gson turns into null, so callers get an
        // empty Booking instead of null. Text that is not valid JSON would make Gson throw.
        return booking == null ? new Booking() : booking;
    }

    public void removeOfferedBooking() {
        removePreference(PREF_OFFERED_BOOKING);
    }
}
