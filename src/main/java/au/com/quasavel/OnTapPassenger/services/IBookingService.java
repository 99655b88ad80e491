/*
 * Shares booking timing constants and the car types with BookingService, which adds these windows
 * to the current time for booking deadlines and uses the int values as start states.
 */
package au.com.quasavel.OnTapPassenger.services;

public interface IBookingService {

    static final long BOOKING_TIME_TOLERANCE = 59 * 1000; // 59 seconds
    static final long MAX_ONDEMAND_ACCEPTANCE_TIME = 15 * 60 * 1000;   // 15 minutes
    /**
     * 3 * 4 * 1000 ms is the 12-second wait before offering to the next vehicle.
     */
    static final long SINGLE_BOOKING_BROADCAST_DURATION = 3 * 4 * 1000;

    static final int INVALID_BOOKING_CHANNEL_ID = -1;
    static final int BROADCAST_VEHICLE_OFFSET = 0;

    public enum CarType {
        LUX("lux"), BLK("blk"), ECO("eco"), SUV("suv");

        private final String type;

        private CarType(String type) {
            this.type = type;
        }

        public boolean equalsName(String otherName) {
            // Case-sensitive match on the lowercase code; null gives false.
            return (otherName == null) ? false : type.equals(otherName);
        }

        @Override
        public String toString() {
            return this.type;
        }

        public String toDisplayString() {
            return this.type == "eco" ? "x" : this.type;
        }
    }
}
