/*
 * Holds the booking type and status enums. Their toString gives the lower-case string used on the
 * wire, e.g. "in_progress", while the constant names carry a prefix, so server strings must be
 * compared with toString or equalsName, not with name().
 */
package au.com.quasavel.OnTapPassenger.common;

/**
 * Booking types and statuses; toString gives the string the server uses.
 */
public interface ApiConstants {

    public enum BookingType {
        BOOKING_TYPE_NONE("none"),
        BOOKING_TYPE_ONDEMAND("ondemand"),
        BOOKING_TYPE_PREBOOK("prebook"),
        BOOKING_TYPE_PREBOOK15("prebook15"),
        BOOKING_TYPE_PREBOOK30("prebook30"),
        BOOKING_TYPE_PREBOOK60("prebook60");

        private final String type;

        private BookingType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return this.type;
        }
    }

    public enum BookingStatus {
        BOOKING_STATUS_PENDING("pending"),
        BOOKING_STATUS_ACCEPTED("accepted"),
        BOOKING_STATUS_IN_PROGRESS("in_progress"),
        BOOKING_STATUS_ENROUTE("enroute"),
        BOOKING_STATUS_PAID("paid"),
        BOOKING_STATUS_CANCELLEDPAID("cancelledpaid"),
        BOOKING_STATUS_CANCELLED("cancelled"),
        BOOKING_STATUS_COMPLETE("complete");

        private final String status;

        private BookingStatus(String status) {
            this.status = status;
        }

        public boolean equalsName(String otherName) {
            // A null name gives false instead of throwing, and the match is exact and
            // case-sensitive, e.g. "Paid" does not match BOOKING_STATUS_PAID.
            return (otherName == null) ? false : status.equals(otherName);
        }

        @Override
        public String toString() {
            return this.status;
        }
    }
}
