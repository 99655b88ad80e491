package au.com.quasavel.OnTapPassenger.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import au.com.quasavel.OnTapPassenger.common.ApiConstants;
import au.com.quasavel.OnTapPassenger.common.preferences.BookingPreferences;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.Vehicle;

import java.util.ArrayList;
import java.util.Date;

/**
 * Offers one booking to nearby vehicles one at a time, keeps the offered booking in preferences,
 * tracks the pubnub booking channel and holds the fare and fee tables per hub.
 */
public class BookingService implements IBookingService {

    public static final String KEY_RECEIVED_BOOKING_STATE = "KEY_RECEIVED_BOOKING_STATE";
    public static final String KEY_RECEIVED_VEHICLE_ID = "KEY_RECEIVED_VEHICLE_ID";
    public static final String KEY_BOOKING_CHANNEL_MESSAGE = "KEY_BOOKING_CHANNEL_MESSAGE";

    /**
     * Starts at INVALID_BOOKING_CHANNEL_ID (-1), so the first subscribeBooking call with any real
     * ID takes the fresh-subscribe branch.
     */
    private int mCurrentBookingChannelId = INVALID_BOOKING_CHANNEL_ID;
    /**
     * Index of the next vehicle to offer to; stopBookingOffer resets it to
     * BROADCAST_VEHICLE_OFFSET, and offerBookingNextVehicle stops any earlier round first.
     */
    private int mVehicleOfferIdx = BROADCAST_VEHICLE_OFFSET;
    private ArrayList<Vehicle> mVehicles = new ArrayList<Vehicle>();
    /**
     * An empty Vehicle rather than null, so isValidAcceptedBooking can call getId() before any
     * offer has been made.
     */
    private Vehicle mCurrentVehicle = new Vehicle();

    private VehicleService mVehicleService;
    private PubnubService mPnService;
    private Context mContext;

    private Handler mOfferBookingHandler = new Handler();

    /**
     * Each run offers the booking to one vehicle, then reschedules itself after
     * SINGLE_BOOKING_BROADCAST_DURATION (12 seconds); with 3 vehicles the last offer goes at 24
     * seconds and "no takers" is broadcast at 36 seconds.
     */
    private Runnable mOfferBookingRunnable = new Runnable() {

        @Override
        public void run() {

            // Past the end of the list, including an empty list on the first run: the stored offer
            // is dropped and the chain ends because nothing is reposted.
            if(mVehicleOfferIdx >= mVehicles.size()) {
                removeOfferedBooking();

                // notify no vehicle accepts this booking offer
                Intent intent = new Intent("NO_TAKERS_FOR_BOOKING_OFFER_NOTIFICATION");
                // Synchronous, so receivers have run before this method returns.
                LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
            } else {
                // Must be set before sending, since isValidAcceptedBooking compares the accepting
                // vehicle against this one.
                mCurrentVehicle = mVehicles.get(mVehicleOfferIdx);

                // Relies on an offer already being stored; with none, getOfferedBooking gives an
                // empty Booking.
                Booking bookingOffer = getOfferedBooking();
                bookingOffer.updateVehicle(mCurrentVehicle);
                // Written back so the stored offer always names the vehicle it was last sent to.
                setOfferedBooking(bookingOffer);

                mPnService.sendBooking(bookingOffer);

                mVehicleOfferIdx++;
                mOfferBookingHandler.postDelayed(this, SINGLE_BOOKING_BROADCAST_DURATION);
            }
        }
    };

    private BookingPreferences mBookingPref;

    public BookingService(Context aContext) {

        mContext = aContext;
        mVehicleService = new VehicleService(aContext);
        mPnService = new PubnubService(aContext);

        mBookingPref = new BookingPreferences(aContext);
    }

    /** Static methods **/
    public static long getDefaultOndemandBookingTime() {
        // Current wall-clock time in milliseconds; every default below is an offset from it.
        return (new Date()).getTime();
    }

    public static long getAcceptanceOndemandBookingMaxTime() {
        // Now plus 15 minutes.
        return getDefaultOndemandBookingTime() + MAX_ONDEMAND_ACCEPTANCE_TIME;
    }

    public static long getDefaultPrebookingTime() {
        return getDefaultOndemandBookingTime() + MAX_ONDEMAND_ACCEPTANCE_TIME;
    }

    public static long getDefaultPrebooking30Time() {
        // Now plus 30 minutes (2 x 15).
        return getDefaultOndemandBookingTime() + MAX_ONDEMAND_ACCEPTANCE_TIME * 2;
    }

    public static long getDefaultPrebooking60Time() {
        // Now plus 60 minutes (4 x 15).
        return getDefaultOndemandBookingTime() + MAX_ONDEMAND_ACCEPTANCE_TIME * 4;
    }

	public static long getPrebookingFloorTime() {
		// Default prebooking time plus 59 seconds, e.g. now + 15:59.
		return getDefaultPrebookingTime() + BOOKING_TIME_TOLERANCE;
	}

    public static long getPrebooking30FloorTime() {
        return getDefaultPrebooking30Time() + BOOKING_TIME_TOLERANCE;
    }

    public static long getPrebooking60FloorTime() {
        return getDefaultPrebooking60Time() + BOOKING_TIME_TOLERANCE;
    }

    /**
     * Store offered booking in the shared preference.
     * @param aBooking The booking offer object.
     */
    public void setOfferedBooking(Booking aBooking) {
        mBookingPref.setOfferedBooking(aBooking);
    }

    /**
     * Get the stored offered booking from the shared preference.
     * @return Booking object if available; otherwise an empty Booking.
     */
    public Booking getOfferedBooking() {
        return mBookingPref.getOfferedBooking();
    }

    /**
     * Remove the offered booking from the shared preference.
     */
    public void removeOfferedBooking() {
        mBookingPref.removeOfferedBooking();
    }

    /**
     * Returns 0 for any hub or car type not listed; a null hub name throws NullPointerException.
     * Hub names here are plain codes such as "SYD", unlike minimumFare.
     */
    public final int cancellationFees(String aHubName, CarType aCarType) {
        int cancellationFee = 0;
        if (aHubName.equals("SYD")) {
            if (aCarType == CarType.ECO)
                cancellationFee = 10;
            else if (aCarType == CarType.BLK)
                cancellationFee = 15;
            else if (aCarType == CarType.SUV)
                cancellationFee = 15;
            else if (aCarType == CarType.LUX)
                cancellationFee = 25;
        } else if (aHubName.equals("MEL")) {
            if (aCarType == CarType.ECO)
                cancellationFee = 10;
            else if (aCarType == CarType.BLK)
                cancellationFee = 15;
            else if (aCarType == CarType.SUV)
                cancellationFee = 15;
            else if (aCarType == CarType.LUX)
                cancellationFee = 25;
        } else if (aHubName.equals("BNE")) {
            if (aCarType == CarType.ECO)
                cancellationFee = 10;
            else if (aCarType == CarType.BLK)
                cancellationFee = 25;
            else if (aCarType == CarType.SUV)
                cancellationFee = 25;
            else if (aCarType == CarType.LUX)
                cancellationFee = 25;
        } else if (aHubName.equals("PTH")) {
            if (aCarType == CarType.ECO)
                cancellationFee = 10;
            else if (aCarType == CarType.BLK)
                cancellationFee = 15;
            else if (aCarType == CarType.SUV)
                cancellationFee = 15;
            else if (aCarType == CarType.LUX)
                cancellationFee = 25;
        } else if (aHubName.equals("ADL")) {
            if (aCarType == CarType.ECO)
                cancellationFee = 10;
            else if (aCarType == CarType.BLK)
                cancellationFee = 25;
            else if (aCarType == CarType.SUV)
                cancellationFee = 25;
            else if (aCarType == CarType.LUX)
                cancellationFee = 25;
        } else if (aHubName.equals("CBR")) {
            if (aCarType == CarType.ECO)
                cancellationFee = 10;
            else if (aCarType == CarType.BLK)
                cancellationFee = 15;
            else if (aCarType == CarType.SUV)
                cancellationFee = 15;
            else if (aCarType == CarType.LUX)
                cancellationFee = 25;
        }

        return cancellationFee;
    }

    /**
     * Hub keys differ from cancellationFees ("SYD-D", "SYD-I", "AVV" and so on), so a plain "SYD"
     * from LocationService gives 0 here. Unknown pairs give 0; null hub throws.
     */
    public final int minimumFare(String aHubName, CarType aCarType) {

        // get the min price by hub and car type
        int minCharge = 0;
        if (aHubName.equals("SYD-D")) {
            if (aCarType == CarType.ECO)
                minCharge = 44;
            else if (aCarType == CarType.BLK)
                minCharge = 65;
            else if (aCarType == CarType.SUV)
                minCharge = 90;
            else if (aCarType == CarType.LUX)
                minCharge = 90;
        } else if (aHubName.equals("SYD-I")) {
            if (aCarType == CarType.ECO)
                minCharge = 54;
            else if (aCarType == CarType.BLK)
                minCharge = 75;
            else if (aCarType == CarType.SUV)
                minCharge = 102;
            else if (aCarType == CarType.LUX)
                minCharge = 102;
        } else if (aHubName.equals("AVV")) {
            if (aCarType == CarType.ECO)
                minCharge = 101;
            else if (aCarType == CarType.BLK)
                minCharge = 140;
            else if (aCarType == CarType.SUV)
                minCharge = 205;
            else if (aCarType == CarType.LUX)
                minCharge = 205;
        } else if (aHubName.equals("MEL")) {
            if (aCarType == CarType.ECO)
                minCharge = 44;
            else if (aCarType == CarType.BLK)
                minCharge = 80;
            else if (aCarType == CarType.SUV)
                minCharge = 102;
            else if (aCarType == CarType.LUX)
                minCharge = 102;
        } else if (aHubName.equals("BNE-D")) {
            if (aCarType == CarType.ECO)
                minCharge = 55;
            else if (aCarType == CarType.BLK)
                minCharge = 75;
            else if (aCarType == CarType.SUV)
                minCharge = 100;
            else if (aCarType == CarType.LUX)
                minCharge = 100;
        } else if (aHubName.equals("BNE-I")) {
            if (aCarType == CarType.ECO)
                minCharge = 55;
            else if (aCarType == CarType.BLK)
                minCharge = 75;
            else if (aCarType == CarType.SUV)
                minCharge = 100;
            else if (aCarType == CarType.LUX)
                minCharge = 100;
        } else if (aHubName.equals("PTH-D")) {
            if (aCarType == CarType.ECO)
                minCharge = 55;
            else if (aCarType == CarType.BLK)
                minCharge = 75;
            else if (aCarType == CarType.SUV)
                minCharge = 88;
            else if (aCarType == CarType.LUX)
                minCharge = 88;
        } else if (aHubName.equals("PTH-I")) {
            if (aCarType == CarType.ECO)
                minCharge = 55;
            else if (aCarType == CarType.BLK)
                minCharge = 75;
            else if (aCarType == CarType.SUV)
                minCharge = 88;
            else if (aCarType == CarType.LUX)
                minCharge = 88;
        } else if (aHubName.equals("ADL")) {
            if (aCarType == CarType.ECO)
                minCharge = 36;
            else if (aCarType == CarType.BLK)
                minCharge = 44;
            else if (aCarType == CarType.SUV)
                minCharge = 70;
            else if (aCarType == CarType.LUX)
                minCharge = 77;
        } else if (aHubName.equals("CBR")) {
            if (aCarType == CarType.ECO)
                minCharge = 40;
            else if (aCarType == CarType.BLK)
                minCharge = 60;
            else if (aCarType == CarType.SUV)
                minCharge = 80;
            else if (aCarType == CarType.LUX)
                minCharge = 80;
        }

        return minCharge;
    }

    /**
     * Offers a booking to the nearest vehicles of a particular car type in a periodic basis.
     * @param aCarType The type of car to send booking offer.
     * @param aLatitude Latitude of the pickup area.
     * @param aLongitude Longitude of the pickup area.
     */
    public void offerBookingNextVehicle(CarType aCarType, double aLatitude, double aLongitude) {
        // A new round starts from the first vehicle, with no earlier round still running.
        stopBookingOffer();
        mVehicles = new ArrayList<Vehicle>();
        mVehicles.addAll(mVehicleService.getNearestVehiclesToLocation(aCarType,
                aLatitude, aLongitude));

        mOfferBookingHandler.post(mOfferBookingRunnable);
    }

    /**
     * Check whether the accepted booking is valid. Validation for the accepted booking is as follows:
     * 1. Booking must come from the vehicle it was last offered to and have the accepted status.
     * @param aBooking Accepted booking from the vehicle.
     * @return True if a booking is valid; otherwise, false.
     */
    public boolean isValidAcceptedBooking(Booking aBooking) {
        Vehicle v = aBooking.getVehicle();
        // Compares IDs with ==, so they must be primitive for this to compare values. A booking
        // without a vehicle throws NullPointerException.
        return ((mCurrentVehicle.getId() == v.getId())
                && ApiConstants.BookingStatus.BOOKING_STATUS_ACCEPTED.equalsName(
                aBooking.getStatus()));
    }

    /**
     * Stop offering booking to any vehicle.
     */
    public void stopBookingOffer() {
        mOfferBookingHandler.removeCallbacks(mOfferBookingRunnable);
        // A fresh Handler is made after removing callbacks, so nothing queued on the old one can
        // be removed later by this service.
        mOfferBookingHandler = new Handler();
        mVehicleOfferIdx = BROADCAST_VEHICLE_OFFSET;
        // An empty Vehicle means no later acceptance matches the last offered vehicle.
        mCurrentVehicle = new Vehicle();
    }

    /**
     * The subscription to pubnub booking channel based on booking ID.
     * @param aBookingId The booking ID.
     */
    public void subscribeBooking(int aBookingId) {
        // The same ID unsubscribes and subscribes again; a different ID subscribes without leaving
        // the previous channel.
        if(aBookingId != mCurrentBookingChannelId) {
            mCurrentBookingChannelId = aBookingId;
            mPnService.subscribeBooking(aBookingId);
        }
        // will re-subscribe if channel id is the same
        else {
            mPnService.unsubscribeBooking(aBookingId);
            mPnService.subscribeBooking(aBookingId);
        }
    }

    /**
     * Unsubscribe to current booking.
     */
    public void unsubscribeCurrentBooking() {
        // Before any subscription this passes -1 through to the pubnub service.
        unsubscribeBooking(mCurrentBookingChannelId);
    }

    /**
     * Unsubscribe from the pubnub booking channel based on booking ID.
     * @param aBookingId The booking ID.
     */
    public void unsubscribeBooking(int aBookingId) {
        mPnService.unsubscribeBooking(aBookingId);
    }
}
