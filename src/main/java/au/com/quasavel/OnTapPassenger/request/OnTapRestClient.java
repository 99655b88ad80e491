/*
 * Builds and sends the app's HTTP calls to the booking backend and to the Google Maps web
 * services. Each public method fills a string map of parameters and forms a relative path (or, for
 * images and Google calls, a full or caller-given URL). It wraps these with a request id constant
 * in an OnTapRequest and passes that, with the caller's response handler, to the inherited
 * requestService. Methods that need a signed-in user first call addAuthHeader, which reads the
 * stored token from UserService. Driver login, createUser, validate, the unauthenticated driver
 * lookup, image download and the Google calls skip that step. Every method returns void, so
 * results arrive only through the handler given to requestService.
 */
package au.com.quasavel.OnTapPassenger.request;

import android.content.Context;
import android.text.TextUtils;

import au.com.quasavel.OnTapPassenger.common.ApiConstants;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.Driver;
import au.com.quasavel.OnTapPassenger.model.Passenger;
import au.com.quasavel.OnTapPassenger.model.PaymentToken;
import au.com.quasavel.OnTapPassenger.model.Profile;
import au.com.quasavel.OnTapPassenger.services.DriverService;
import au.com.quasavel.OnTapPassenger.services.LocationService;
import au.com.quasavel.OnTapPassenger.services.UserService;
import au.com.quasavel.OnTapPassenger.utils.ImageUtils;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implementing ApiConstants lets the request id constants such as DRIVER_LOGIN and BOOKINGS_CREATE
 * be used unqualified; requestService, addHeader and client come from AbstractOnTapRestClient.
 */
public class OnTapRestClient extends AbstractOnTapRestClient implements ApiConstants {

    /**
     * Kept for cancelRequest, which cancels outstanding requests by this same context, and used to
     * build the three services.
     */
    private Context mContext;
    /**
     * Read only in validate, to add the referring driver id when one is stored.
     */
    private DriverService mDriverService;
    /**
     * Source of the token that addAuthHeader places in the Authorization header.
     */
    private UserService mUserService;
    /**
     * Supplies the current hub that both booking list requests send.
     */
    private LocationService mLocationService;

    /**
     * All three services are built once here from the same context, so every later call reads the
     * token, referral id and hub through these same instances.
     */
    public OnTapRestClient(Context context){
        this.mContext = context;
        mDriverService = new DriverService(mContext);
        mUserService = new UserService(mContext);
        mLocationService = new LocationService(mContext);
    }

    /**
     * Sends username and password as plain params and does not call addAuthHeader, like the other
     * entry calls createUser and validate.
     */
    public void driverLogin(String username, String password, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);

        String driverLoginUrl = "drivers/login";
        OnTapRequest request = new OnTapRequest(DRIVER_LOGIN,
                driverLoginUrl, params);
        requestService(request, handler);
    }

    public void vehiclesForDriver(Driver driver, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Locale.US keeps %d in ASCII digits whatever the device locale, because Formatter
        // localizes digits for %d; for example driver id 42 gives "drivers/42/vehicles". A null
        // driver throws before any request is built.
        String driverVehiclesUrl = String.format(Locale.US, "drivers/%d/vehicles", driver.getId());
        OnTapRequest request = new OnTapRequest(DRIVER_VEHICLES,
                driverVehiclesUrl, params);

        // The header is set before requestService in each authenticated method, so it is already
        // in place when the request is handed over.
        addAuthHeader();
        requestService(request, handler);
    }

    public void getDriverInfo(int driverId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        String driverInfoUrl = String.format(Locale.US, "drivers/%d", driverId);
        OnTapRequest request = new OnTapRequest(DRIVER_INFO, driverInfoUrl, params);

        addAuthHeader();
        requestService(request, handler);
    }

    /**
     * Same lookup as getDriverInfo but under the users/ path and with no addAuthHeader call; id 7
     * gives "users/drivers/7" rather than "drivers/7".
     */
    public void getUnauthedDriverInfo(int driverId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        String unauthedDriverUrl = String.format(Locale.US, "users/drivers/%d", driverId);
        OnTapRequest request = new OnTapRequest(DRIVER_UNAUTH_DRIVER_INFO, unauthedDriverUrl, params);

        requestService(request, handler);
    }

    public void sendReport(int driverId, String report, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // The free-text report goes under the "issue" key; driver 12 posts to "drivers/12/issues".
        params.put("issue", report);

        String reportUrl = String.format(Locale.US, "drivers/%d/issues", driverId);
        OnTapRequest request = new OnTapRequest(DRIVER_SEND_REPORT, reportUrl, params);

        addAuthHeader();
        requestService(request, handler);
    }

    public void sendPassengerSms(Driver currentDriver, String passengerMobilePhone,
            OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Prefixes the given number with +61 and no other change, so "412345678" becomes
        // "+61412345678".
        params.put("phone", String.format("+61%s", passengerMobilePhone));
        // currentDriver is dereferenced here, so a null driver throws before the request is built.
        params.put("driver_id", Integer.toString(currentDriver.getId()));

        OnTapRequest request = new OnTapRequest(DRIVER_SEND_SMS, "drivers/sms", params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void driverSearch(String driverName, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // The search text is written into the path string, not the params map, and no escaping
        // happens in this method; "Sam" gives "drivers?q=Sam".
        String driverSearchUrl = String.format(Locale.getDefault(), "drivers?q=%s", driverName);
        OnTapRequest request = new OnTapRequest(DRIVERS_SEARCH, driverSearchUrl, params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void myJobs(OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Joins the two status strings with "+", so statuses A and B give "A+B" as a single status
        // param.
        String status = String.format(Locale.getDefault(), "%s+%s", BookingStatus.BOOKING_STATUS_ACCEPTED.toString(),
                BookingStatus.BOOKING_STATUS_IN_PROGRESS.toString());

        params.put("status", status);
        // Asks the backend to expand the passenger on each job.
        params.put("expand", "passenger");

        OnTapRequest request = new OnTapRequest(DRIVERS_JOBS_LIST, "drivers/jobs", params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void createUser(String phone, double currentLat, double currentLng,
            OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);

        // Double.toString always uses a point regardless of locale, so -33.8688 is sent as
        // "-33.8688".
        params.put("current_latitude", Double.toString(currentLat));
        params.put("current_longitude", Double.toString(currentLng));

        OnTapRequest request = new OnTapRequest(USERS_LOGIN, "users", params);
        requestService(request, handler);
    }

    public void getUser(OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Uses the same "users" path as createUser and patchUser; only the request id and the
        // params differ between the three.
        OnTapRequest request = new OnTapRequest(USERS_GET, "users", params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void brainTreeClientToken(int userId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        // User 5 gives "users/5/client-token".
        String brainTreeClientTokenUrl = String.format(Locale.US, "users/%d/client-token",
                userId);
        OnTapRequest request = new OnTapRequest(USERS_GET_BRAINTREE_TOKEN, brainTreeClientTokenUrl, params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void paymentTokens(int passengerId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Shares the "users/%d/tokens" path with addPaymentToken; they differ only in request id
        // and the "nonce" param sent there.
        String paymentTokensUrl = String.format(Locale.US, "users/%d/tokens", passengerId);
        OnTapRequest request = new OnTapRequest(USERS_PAYMENT_TOKENS, paymentTokensUrl, params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void addPaymentToken(int userId, String nonce, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("nonce", nonce);
        String addPaymentTokenUrl = String.format(Locale.US, "users/%d/tokens", userId);
        OnTapRequest request = new OnTapRequest(USERS_ADD_PAYMENT_TOKEN,
                addPaymentTokenUrl, params);

        addAuthHeader();
        requestService(request, handler);
    }

    public void deletePaymentToken(PaymentToken token, int authedUserId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Both ids go into the path, user first then token; user 5 and token 9 give
        // "users/5/tokens/9". A null token throws here.
        String deletePaymentTokenUrl = String.format(Locale.US, "users/%d/tokens/%d",
                authedUserId, token.getId());
        OnTapRequest request = new OnTapRequest(USERS_DELETE_PAYMENT,
                deletePaymentTokenUrl, params);

        addAuthHeader();
        requestService(request, handler);
    }


    public void validate(String mobileNumber, String validationCode, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("phone", mobileNumber);
        params.put("code", validationCode);

        // referred_by is only added when the stored referral id is neither null nor empty, as
        // TextUtils.isEmpty treats both as empty.
        String referredDriverId = mDriverService.getReferredDriverId();
        if (!TextUtils.isEmpty(referredDriverId)) {
            params.put("referred_by", referredDriverId);
        }

        OnTapRequest request = new OnTapRequest(USERS_VALIDATE, "users/validate",
                params);
        requestService(request, handler);
    }

    public void getPassengerInfo(int passengerId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        String userInfoUrl = String.format(Locale.US, "users/%d", passengerId);
        OnTapRequest request = new OnTapRequest(USERS_GET_PASSENGER_INFO, userInfoUrl, params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void addFavouriteDriver(int driverId, int passengerId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // The driver id is sent as a param while the path carries the passenger id, e.g.
        // "users/3/drivers" with driver_id "8".
        params.put("driver_id", Integer.toString(driverId));

        String addFavouriteDriverUrl = String.format(Locale.US, "users/%d/drivers",
                passengerId);
        OnTapRequest request = new OnTapRequest(USERS_ADD_FAV_DRIVER, addFavouriteDriverUrl,
                params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void deleteFavouriteDriver(int driverId, int userId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // The driver id goes both in this param and in the path, so driver 8 of user 3 gives
        // "users/3/drivers/8" plus driver_id "8".
        params.put("driver_id", Integer.toString(driverId));

        String deleteFavouriteDriverUrl = String.format(Locale.US, "users/%d/drivers/%d",
                userId, driverId);
        OnTapRequest request = new OnTapRequest(USERS_DELETE_FAV_DRIVER,
                deleteFavouriteDriverUrl, params);

        addAuthHeader();
        requestService(request, handler);
    }

    public void deleteFavouriteAddress(int addressId, int userId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // As with favourite drivers, the address id is sent both as the "id" param and as the last
        // path segment.
        params.put("id", Integer.toString(addressId));

        String deleteFavouriteAddressUrl = String.format(Locale.US, "users/%d/favourites/%d",
                userId, addressId);
        OnTapRequest request = new OnTapRequest(USERS_DELETE_FAV_ADDRESS,
                deleteFavouriteAddressUrl, params);

        addAuthHeader();
        requestService(request, handler);
    }

    /**
     * Takes a TextHttpResponseHandler rather than an OnTapApiResponseHandler, so the caller reads
     * the raw response text.
     */
    public void uploadUserPhoto(String photoUri, TextHttpResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        String uploadPhotoUrl = "users/upload";
        OnTapRequest request = new OnTapRequest(USERS_UPLOAD, uploadPhotoUrl, params);

        // Decodes the file with 200 by 200 passed as the sample size and turns the bitmap into an
        // in-memory byte stream before sending.
        ByteArrayInputStream photoStream = ImageUtils
                .convertBitmapToByte(ImageUtils.decodeSampledBitmapFromFile(photoUri, 200,
                        200));
        // The photo is added to the request's own params after construction, so it is not in the
        // string map; it is sent under the key "photo" with file name "photo.jpg".
        request.getRequestParams().put("photo", photoStream, "photo.jpg");
        addAuthHeader();
        requestService(request, handler);
    }

    public void patchUser(Profile userProfile, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("first_name", userProfile.getFirstName());
        params.put("last_name", userProfile.getLastName());
        params.put("email", userProfile.getEmail());
        params.put("nick", userProfile.getNick());
        // The PubNub token is passed through Utility.stringToBase64Encoder before sending, while
        // the other profile fields go as they are.
        params.put("pubnub_token", Utility.stringToBase64Encoder(userProfile.getPubnubToken()));

        OnTapRequest request = new OnTapRequest(USERS_PATCH_USER, "users", params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void createStandardBookingFromPassengerApp(Booking booking, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // The pickup address, destination address and passenger are all dereferenced below, so any
        // of them being null throws before sending; pickup_number is always "0" while
        // destination_number comes from the address.
        Address pickupAddr = booking.getPickupAddress();
        Address destAddr = booking.getDestinationAddress();
        Passenger passenger = booking.getPassenger();

        //pickup address object
        params.put("pickup_number", "0");
        params.put("pickup_street", pickupAddr.getStreet());
        params.put("pickup_suburb", pickupAddr.getSuburb());
        // The state is sent as stored, unlike the airport booking and addFavouriteAddress, which
        // pass it through getAbbreviateState.
        params.put("pickup_state", pickupAddr.getState());
        params.put("pickup_time", booking.getPickupTime());

        //destination address object
        params.put("destination_number", destAddr.getNumber());
        params.put("destination_street", destAddr.getStreet());
        params.put("destination_suburb", destAddr.getSuburb());
        params.put("destination_state", destAddr.getState());
        params.put("fare_type", booking.getFareType());
        // phone is always the constant "1", not a number taken from the booking or passenger.
        params.put("phone", "1");
        params.put("notes", booking.getNotes());
        // The payment method id is an int turned to text, e.g. 14 gives "14".
        params.put("payment_method_id", Integer.toString(booking.getPaymentId()));
        params.put("advanced_tip", booking.getAdvancedTip());

        params.put("status", booking.getStatus());
        params.put("type", booking.getType());

        params.put("passenger_id", Integer.toString(passenger.getId()));
        params.put("hub", booking.getHub());
        params.put("pickup_latitude", Double.toString(pickupAddr.getLat()));
        params.put("pickup_longitude", Double.toString(pickupAddr.getLng()));
        params.put("destination_latitude", Double.toString(destAddr.getLat()));
        params.put("destination_longitude", Double.toString(destAddr.getLng()));
        params.put("current_latitude", Double.toString(booking.getCurrentLat()));
        params.put("current_longitude", Double.toString(booking.getCurrentLng()));
        // start_time, end_time and accepted_at are always sent as "0" on creation.
        params.put("start_time", "0");
        params.put("end_time", "0");
        params.put("accepted_at", "0");
        // A standard booking always sends empty airport fields; the airport variant fills them
        // from the booking.
        params.put("pickup_airport", "");
        params.put("destination_airport", "");

        OnTapRequest request = new OnTapRequest(BOOKINGS_CREATE, "bookings", params);
        addAuthHeader();
        requestService(request, handler);
    }

    /**
     * Sends the same keys to the same "bookings" path with the same request id as the standard
     * booking. It differs in two ways: states are abbreviated, and the airport fields come from
     * the booking.
     */
    public void createAirportBookingFromPassengerApp(Booking booking, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        Address pickupAddr = booking.getPickupAddress();
        Address destAddr = booking.getDestinationAddress();
        Passenger passenger = booking.getPassenger();

        //pickup address object
        params.put("pickup_number", "0");
        params.put("pickup_street", pickupAddr.getStreet());
        params.put("pickup_suburb", pickupAddr.getSuburb());
        // Applies the same state conversion that addFavouriteAddress uses, on both pickup and
        // destination.
        params.put("pickup_state", LocationService.getAbbreviateState(pickupAddr.getState()));
        params.put("pickup_time", booking.getPickupTime());

        //destination address object
        params.put("destination_number", destAddr.getNumber());
        params.put("destination_street", destAddr.getStreet());
        params.put("destination_suburb", destAddr.getSuburb());
        params.put("destination_state", LocationService.getAbbreviateState(destAddr.getState()));
        params.put("fare_type", booking.getFareType());
        params.put("phone", "1");
        params.put("notes", booking.getNotes());
        params.put("payment_method_id", Integer.toString(booking.getPaymentId()));
        params.put("advanced_tip", booking.getAdvancedTip());

        params.put("status", booking.getStatus());
        params.put("type", booking.getType());

        params.put("passenger_id", Integer.toString(passenger.getId()));
        params.put("hub", booking.getHub());
        params.put("pickup_latitude", Double.toString(pickupAddr.getLat()));
        params.put("pickup_longitude", Double.toString(pickupAddr.getLng()));
        params.put("destination_latitude", Double.toString(destAddr.getLat()));
        params.put("destination_longitude", Double.toString(destAddr.getLng()));
        params.put("current_latitude", Double.toString(booking.getCurrentLat()));
        params.put("current_longitude", Double.toString(booking.getCurrentLng()));
        params.put("start_time", "0");
        params.put("end_time", "0");
        params.put("accepted_at", "0");
        // These values come straight from the booking, so null airport values go into the map as
        // null.
        params.put("pickup_airport", booking.getPickupAirport());
        params.put("destination_airport", booking.getDestinationAirport());

        OnTapRequest request = new OnTapRequest(BOOKINGS_CREATE, "bookings", params);
        addAuthHeader();
        requestService(request, handler);
    }

    /**
     * Sends only advanced_tip as a whole number, e.g. 5 gives "5"; the other overload sends
     * extra_tip and a rating instead.
     */
    public void patchBooking(int bookingId,int tips, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("advanced_tip", Integer.toString(tips));

        String bookingInfoUrl = String.format(Locale.US, "bookings/%d", bookingId);
        OnTapRequest request = new OnTapRequest(BOOKINGS_PATCH_BOOKING, bookingInfoUrl, params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void patchBooking(int bookingId, double extraTip, int driverRating, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Double.toString keeps a decimal part, so 2.5 gives "2.5" and 3 gives "3.0".
        params.put("extra_tip", Double.toString(extraTip));
        params.put("driver_rating", Integer.toString(driverRating));

        String bookingInfoUrl = String.format(Locale.US, "bookings/%d", bookingId);
        OnTapRequest request = new OnTapRequest(BOOKINGS_PATCH_BOOKING, bookingInfoUrl, params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void cancelBooking(int bookingId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Cancelling reuses the booking patch request id and path; only the status param
        // "cancelled" marks it as a cancel.
        params.put("status", "cancelled");

        String bookingInfoUrl = String.format(Locale.US, "bookings/%d", bookingId);
        OnTapRequest request = new OnTapRequest(BOOKINGS_PATCH_BOOKING, bookingInfoUrl, params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void favouriteDrivers(int userId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Shares the "users/%d/drivers" path with addFavouriteDriver; that one differs by request
        // id and its driver_id param.
        String favouriteDriversUrl = String.format(Locale.US, "users/%d/drivers",
                userId);
        OnTapRequest request = new OnTapRequest(USERS_FAV_DRIVERS, favouriteDriversUrl,
                params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void favouriteAddresses(int userId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        String favouriteAddressesUrl = String
                .format(Locale.US, "users/%d/favourites", userId);
        OnTapRequest request = new OnTapRequest(104,
                favouriteAddressesUrl, params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void addFavouriteAddress(Address address, int userId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("street", address.getStreet());
        // The state is abbreviated while street and suburb go as stored; coordinates use
        // Double.toString, e.g. 151.2093 gives "151.2093".
        params.put("state", LocationService.getAbbreviateState(address.getState()));
        params.put("suburb", address.getSuburb());
        params.put("latitude", Double.toString(address.getLat()));
        params.put("longitude", Double.toString(address.getLng()));

        String addFavouriteAddressUrl = String.format(Locale.US, "users/%d/favourites",
                userId);

        OnTapRequest request = new OnTapRequest(USERS_ADD_FAV_ADDRESS,
                addFavouriteAddressUrl, params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void updateDriver(int driverId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Same "drivers/%d" path as getDriverInfo with no params; only the request id differs.
        String updateDriverUrl = String.format(Locale.US, "drivers/%d", driverId);
        OnTapRequest request = new OnTapRequest(DRIVER_UPDATE, updateDriverUrl, params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void getPaidBooking(OnTapApiResponseHandler handler) {
        // Reuses bookingsRequest with a single status and its default page size of 20.
        String status = BookingStatus.BOOKING_STATUS_PAID.toString();
        bookingsRequest(status, handler);
    }

    public void getMyRides(OnTapApiResponseHandler handler) {
        // Joins all eight statuses with "+" into one status param, so this listing spans active,
        // finished and cancelled bookings.
        String status = String
                .format("%s+%s+%s+%s+%s+%s+%s+%s", BookingStatus.BOOKING_STATUS_PENDING.toString(),
                        BookingStatus.BOOKING_STATUS_ACCEPTED.toString(),
                        BookingStatus.BOOKING_STATUS_IN_PROGRESS.toString(),
                        BookingStatus.BOOKING_STATUS_ENROUTE.toString(),
                        BookingStatus.BOOKING_STATUS_PAID.toString(),
                        BookingStatus.BOOKING_STATUS_CANCELLEDPAID.toString(),
                        BookingStatus.BOOKING_STATUS_CANCELLED.toString(),
                        BookingStatus.BOOKING_STATUS_COMPLETE.toString());

        // Goes through myRidesRequest with 50 per page rather than through bookingsRequest.
        myRidesRequest(50, status, handler);
    }

    public void getRecentActiveBooking(OnTapApiResponseHandler handler) {
        // Only the four statuses that are still open are joined here, and the default page size of
        // 20 applies.
        String status = String
                .format("%s+%s+%s+%s", BookingStatus.BOOKING_STATUS_PENDING.toString(),
                        BookingStatus.BOOKING_STATUS_ACCEPTED.toString(),
                        BookingStatus.BOOKING_STATUS_IN_PROGRESS.toString(),
                        BookingStatus.BOOKING_STATUS_ENROUTE.toString());
        bookingsRequest(status, handler);
    }

    public void bookingsRequest(String status, OnTapApiResponseHandler handler) {
        // Default page size for the status-only overload.
        bookingsRequest(20, status, handler);
    }

    public void bookingsRequest(int pageSize, String status,
            OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Expands only the driver, while myRidesRequest and bookingRequest also expand the
        // vehicle.
        params.put("expand", "driver");
        params.put("page_size", Integer.toString(pageSize));
        params.put("sort", "time");
        params.put("status", status);

        // The hub comes from LocationService at call time, so the list is limited to whatever hub
        // is current when the call is made.
        params.put("hub", mLocationService.getCurrentHub());

        OnTapRequest request = new OnTapRequest(BOOKINGS_REQUEST, "bookings", params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void myRidesRequest(int pageSize, String status,
            OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("expand", "driver,vehicle");
        // This endpoint takes "per-page" and "page" instead of "page_size"; page is always "1", so
        // only the first page is ever requested.
        params.put("per-page", Integer.toString(pageSize));
        params.put("page", "1");
        params.put("sort", "time");
        params.put("status", status);

        params.put("hub", mLocationService.getCurrentHub());

        // Uses the same BOOKINGS_REQUEST id as bookingsRequest although the path is "my-rides".
        OnTapRequest request = new OnTapRequest(BOOKINGS_REQUEST, "my-rides", params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void bookingRequest(int bookingId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("expand", "driver,vehicle");
        // The field list is sent exactly as written, including the spaces after the commas.
        params.put("fields", "id, status, cost");

        String bookingInfoUrl = String.format(Locale.US, "bookings/%d", bookingId);
        OnTapRequest request = new OnTapRequest(BOOKINGS_SINGLE_REQUEST, bookingInfoUrl, params);
        addAuthHeader();
        requestService(request, handler);
    }

    /**
     * The caller's map is passed to OnTapRequest as given; this method adds no keys of its own.
     */
    public void referralBonus(HashMap<String, String> params, OnTapApiResponseHandler handler) {
        OnTapRequest request = new OnTapRequest(DRIVERS_REFERRALS, "drivers/referrals",
                params);
        addAuthHeader();
        requestService(request, handler);

    }

    public void invoiceForBooking(int bookingId, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Booking 21 gives "bookings/21/invoice-items".
        String invoiceUrl = String.format(Locale.US, "bookings/%d/invoice-items", bookingId);
        OnTapRequest request = new OnTapRequest(BOOKINGS_GET_INVOICE, invoiceUrl, params);
        addAuthHeader();
        requestService(request, handler);
    }

    public void downloadImage(String photoUrl, FileAsyncHttpResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // The given URL is used as the request path with an explicit GET and no authorization
        // header, and the response goes to a file handler.
        OnTapRequest request = new OnTapRequest(DOWNLOAD_IMAGE, photoUrl, OnTapRestClientInterface.HttpMethod.GET, params);
        requestService(request, handler);
    }

    /**
     * The input text goes into the params as it is; the request encodes them.
     */
    public void searchPlaces(String searchText, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", "YOUR_PLACES_API_KEY");
        params.put("input", searchText);
        // Limits Places autocomplete results to Australia.
        params.put("components", "country:au");
        OnTapRequest request = new OnTapRequest(GOOGLE_PLACES,
                "https://maps.googleapis.com/maps/api/place/autocomplete/json",
                OnTapRestClientInterface.HttpMethod.GET, params);
        requestService(request, handler);
    }

    public void calculate2PointsDuration(double lat1, double lng1, double lat2, double lng2,
            OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // "%f" gives six decimal places with a point whatever the device locale. For example,
        // -33.8688 and 151.2093 become "-33.868800,151.209300".
        params.put("origins", String.format(Locale.US, "%f,%f", lat1, lng1));
        params.put("destinations", String.format(Locale.US, "%f,%f", lat2, lng2));
        // Sets the language of the text that the Distance Matrix response returns.
        params.put("language", "en-EN");
        OnTapRequest request = new OnTapRequest(GOOGLE_DISTANCE_MATRIX,
                "http://maps.googleapis.com/maps/api/distancematrix/json",
                OnTapRestClientInterface.HttpMethod.GET, params);
        requestService(request, handler);
    }

    public void getRoute(double latOrigin, double lngOrigin, double latDestination,
            double lngDestination, OnTapApiResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Formats coordinates the same way as calculate2PointsDuration, as "lat,lng" with six
        // decimals.
        params.put("origin", String.format(Locale.US, "%f,%f", latOrigin, lngOrigin));
        params.put("destination", String.format(Locale.US, "%f,%f", latDestination, lngDestination));
        // Requests a driving route from the Directions service.
        params.put("mode", "driving");
        OnTapRequest request = new OnTapRequest(GOOGLE_ROUTE, "http://maps.googleapis.com/maps/api/directions/json",
                OnTapRestClientInterface.HttpMethod.GET, params);
        requestService(request, handler);
    }

    private void addAuthHeader() {
        // The header value is whatever UserService returns, sent as it is with no scheme prefix
        // added here.
        addHeader("Authorization", mUserService.getUserOntapToken());
    }

    public void cancelRequest() {
        // Cancels the requests tied to mContext through the inherited client; the true argument
        // lets requests already running be interrupted.
        client.cancelRequests(mContext, true);
    }
}
