/*
 * Holds the numeric action codes that identify each API call and the HTTP verbs a request can use.
 * OnTapRequest maps codes to verbs, and ApiResponseParser implements this interface so parsers can
 * name the codes unqualified.
 */
package au.com.quasavel.OnTapPassenger.request;

public interface OnTapRestClientInterface {

    /**
     * Codes are grouped by hundreds: drivers from 1, users from 101, bookings from 201, image
     * download at 301 and Google lookups from 401. New codes must not collide with existing ones,
     * since callers switch on them.
     */
    static final int DRIVER_LOGIN = 1;
    static final int DRIVERS_SEARCH = 2;
    static final int DRIVERS_JOBS_LIST = 3;
    static final int DRIVERS_REFERRALS = 4;
    static final int DRIVER_VEHICLES = 5;
    static final int DRIVER_INFO = 6;
    static final int DRIVER_UNAUTH_DRIVER_INFO = 7;
    static final int DRIVER_SEND_REPORT = 8;
    static final int DRIVER_SEND_SMS = 9;
    static final int DRIVER_UPDATE = 10;

    static final int USERS_VALIDATE = 101;
    static final int USERS_GET = 102;
    static final int USERS_UPLOAD = 103;
    static final int USERS_FAV_DRIVERS = 104;
    static final int USERS_PATCH_USER = 105;
    static final int USERS_ADD_FAV_ADDRESS = 106;
    static final int USERS_ADD_PAYMENT_TOKEN = 107;
    static final int USERS_PAYMENT_TOKENS = 108;
    static final int USERS_DELETE_PAYMENT = 109;
    static final int USERS_DELETE_FAV_DRIVER = 110;
    static final int USERS_LOGIN = 111;
    static final int USERS_DELETE_FAV_ADDRESS = 112;
    static final int USERS_UNAUTH_DRIVER_INFO = 113;
    static final int USERS_GET_BRAINTREE_TOKEN = 114;
    static final int USERS_GET_PASSENGER_INFO = 115;
    static final int USERS_ADD_FAV_DRIVER = 116;


    static final int BOOKINGS_CREATE = 201;
    static final int BOOKINGS_GET_INVOICE = 202;
    static final int BOOKINGS_SEND_PAYMENT = 203;
    static final int BOOKINGS_PATCH_BOOKING = 204;
    static final int BOOKINGS_REQUEST = 205;
    static final int BOOKINGS_SINGLE_REQUEST = 206;


    static final int DOWNLOAD_IMAGE = 301;

    static final int GOOGLE_PLACES = 401;
    static final int GOOGLE_DISTANCE_MATRIX = 402;
    static final int GOOGLE_ROUTE = 403;


    /**
     * Used by OnTapRequest and by the client's dispatch, which has a branch for each of these four
     * values.
     */
    public static enum HttpMethod {
        GET,
        POST,
        PATCH,
        DELETE
    }

}
