/*
 * Feeds hand-written JSON bodies to the app's response parsers and checks the model objects they
 * build, under Robolectric with the real application context. Some tests go past the parser: a
 * booking is stored in BookingPreferences and rebuilt from a Parcel, and drivers and a passenger
 * go through UserService storage. The last test drives the base response handler's error path
 * directly. The JSON uses unquoted keys and single-quoted strings, which org.json's parser
 * accepts.
 */
package au.com.quasavel.OnTapPassenger;

import android.content.Context;
import android.os.Parcel;

import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.common.preferences.BookingPreferences;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.FavouriteDriver;
import au.com.quasavel.OnTapPassenger.model.Invoice;
import au.com.quasavel.OnTapPassenger.model.PaymentToken;
import au.com.quasavel.OnTapPassenger.model.library.CreditCardImageLibrary;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.parser.BookingParser;
import au.com.quasavel.OnTapPassenger.request.parser.BookingsParser;
import au.com.quasavel.OnTapPassenger.request.parser.CreateStandardBookingsParser;
import au.com.quasavel.OnTapPassenger.request.parser.FavouriteAddressesParser;
import au.com.quasavel.OnTapPassenger.request.parser.FavouriteDriversParser;
import au.com.quasavel.OnTapPassenger.request.parser.InvoiceParser;
import au.com.quasavel.OnTapPassenger.request.parser.PaymentTokensParser;
import au.com.quasavel.OnTapPassenger.request.parser.ValidationParser;
import au.com.quasavel.OnTapPassenger.services.UserService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Every parser, preference store and service here is built on this application context; JUnit
     * makes a new instance per test, so both fields are rebuilt for each test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final UserService users = new UserService(ctx);

    @Test public void bookingWithDriverAndVehicleSurvivesStoreAndParcel() throws Exception {
        BookingParser parser = new BookingParser(ctx);
        // The nested driver lists an assigned vehicle whose id equals vehicle_id 7, and the
        // assertions below expect that vehicle and the driver's profile to survive storage and
        // parcelling.
        parser.parseResponse(new JSONObject("{id:42,status:'accepted',fare_type:'eco',vehicle_id:7,pickup_street:'1 George St',"
                + "pickup_suburb:'Sydney',pickup_state:'NSW',pickup_latitude:-33.86,pickup_longitude:151.2,cost:23.5,"
                + "driver:{id:5,profile:{first_name:'Ann'},assignedVehicles:[{id:7,fareTypes:[{code:'eco'}]}]}}"));
        BookingPreferences prefs = new BookingPreferences(ctx);
        prefs.setOfferedBooking(parser.getBooking());
        Parcel parcel = Parcel.obtain();
        // Parcels the booking read back from preferences, not the parser's object, so the checks
        // cover both the preference store and the Parcel format.
        prefs.getOfferedBooking().writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise createFromParcel would start at the end of the written
        // data.
        parcel.setDataPosition(0);
        Booking b = Booking.CREATOR.createFromParcel(parcel);
        assertEquals("Ann", b.getDriver().getProfile().getFirstName());
        assertEquals(7, b.getVehicle().getId());
        assertEquals(23.5, b.getCost(), 0);
        assertEquals("1 George St, Sydney, NSW", b.getPickupAddress().getFullAddress());
        // With no destination fields in the input the destination still exists, with an empty full
        // address and a NaN latitude rather than 0.
        assertEquals("", b.getDestinationAddress().getFullAddress());
        assertTrue(Double.isNaN(b.getDestinationAddress().getLat()));
        assertTrue(b.isOnGoing());

        CreateStandardBookingsParser created = new CreateStandardBookingsParser(ctx);
        created.parseResponse(new JSONObject("{id:43,cost:12.75,pickup_time:'2020-01-02T03:04:05.000Z'}"));
        assertEquals(12.75, created.getBooking().getCost(), 0);
        assertEquals("", created.getBooking().getLocalPickupTimeString());
    }

    @Test public void bookingListGivesStatesForMyRides() throws Exception {
        // day is 24*3600*1000 = 86,400,000 ms, computed in int arithmetic, well below
        // Integer.MAX_VALUE, then widened to long.
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000;
        // Built with the app's own converter, so the parser reads the UTC format the app writes:
        // three days ago and one day ahead.
        String past = Utility.getUTCStringFromLocalDateInMilliSeconds(now - 3 * day);
        String tomorrow = Utility.getUTCStringFromLocalDateInMilliSeconds(now + day);
        BookingsParser parser = new BookingsParser(ctx);
        parser.parseResponse(new JSONArray("[{id:1,status:'paid',pickup_time:'" + past + "'},{id:2,status:'pending',pickup_time:'"
                + past + "'},{id:3,status:'pending',pickup_time:'" + tomorrow + "'}]"));
        ArrayList<Booking> rides = parser.getBookings();
        assertTrue(rides.get(0).isPaid() && !rides.get(0).isOnGoing() && !rides.get(0).isMissed());
        // A pending booking whose pickup has passed is both missed and completed, three days back.
        assertTrue(rides.get(1).isMissed() && rides.get(1).isCompleted());
        assertEquals(-3, rides.get(1).getDaysDifferenceBetweenToday());
        // A pending booking for tomorrow stays ongoing, one day ahead.
        assertTrue(rides.get(2).isOnGoing() && !rides.get(2).isCompleted() && !rides.get(2).isMissed());
        assertEquals(1, rides.get(2).getDaysDifferenceBetweenToday());
    }

    @Test public void paymentTokensMarkStoredDefault() throws Exception {
        PaymentToken stored = new PaymentToken();
        stored.setId(2);
        // The stored default carries only an id; the parser is expected to flag the parsed token
        // with the same id 2 as default.
        users.setDefaultPayment(stored);
        PaymentTokensParser parser = new PaymentTokensParser(ctx);
        parser.parseResponse(new JSONArray("[{id:1,card_number:'************1111',card_type:'Visa'},"
                + "{id:2,card_number:'************5454',card_type:'MasterCard'}]"));
        PaymentToken visa = parser.getTokens().get(0), master = parser.getTokens().get(1);
        assertFalse(visa.isDefault());
        assertTrue(master.isDefault());
        assertEquals("1111", visa.getCardLastFourDigits());
        // The card_type string 'MasterCard' selects the master card image.
        assertEquals(R.drawable.ic_payment_master, CreditCardImageLibrary.getCreditCardImage(master.getCardType()).getImageResId());
    }

    @Test public void favouriteDriversAndAddresses() throws Exception {
        FavouriteDriversParser drivers = new FavouriteDriversParser(ctx);
        drivers.parseResponse(new JSONArray("[{comments:'great',rating:'5',driver:{id:9,profile:{first_name:'Bob'}}}]"));
        // The reads below check the copy kept by UserService, not the parser's list.
        users.setFavouriteDrivers(drivers.getDrivers());
        FavouriteDriver stored = users.getFavouriteDrivers().get(0);
        assertEquals(9, stored.getDriver().getId());
        assertEquals("Bob", stored.getDriver().getProfile().getFirstName());

        FavouriteAddressesParser addrs = new FavouriteAddressesParser(ctx);
        // The second address has only a street and a null latitude yet still counts; the first
        // gives its coordinates as strings, read as doubles.
        addrs.parseResponse(new JSONArray("[{id:3,street:'1 Hay St',suburb:'Perth',state:'WA',latitude:'-31.95',longitude:'115.86'},"
                + "{id:4,street:'Jetty Rd',latitude:null}]"));
        assertEquals(2, addrs.getFavouritesAddress().size());
        Address a = addrs.getFavouritesAddress().get(0);
        assertEquals(3, a.getId());
        assertEquals("1 Hay St, Perth, WA", a.getFullAddress());
        assertEquals(-31.95, a.getLat(), 1e-5);
    }

    @Test public void validationStoresPassengerAndToken() throws Exception {
        ValidationParser parser = new ValidationParser(ctx);
        parser.parseResponse(new JSONObject("{token:'tok1',passenger:{id:11,username:'0412000111',profile:{first_name:'Cat'}}}"));
        users.setPassenger(parser.getPassenger());
        // Storing the parsed passenger is enough for UserService to report a login and to return
        // the token taken from the response's top level.
        assertTrue(users.isLoggedIn());
        assertEquals("tok1", users.getUserOntapToken());
        assertEquals(11, users.getPassenger().getId());
        assertEquals("Cat", users.getPassenger().getProfile().getFirstName());
        // An error body with no token or passenger leaves the stored token as it was.
        new ValidationParser(ctx).parseResponse(new JSONObject("{name:'Bad Request',status:400}"));
        assertEquals("tok1", users.getUserOntapToken());
    }

    @Test public void invoiceItemsWithAndWithoutMinimum() throws Exception {
        // A minimum of 25 plus an advanced tip of 2.5 totals 27.5, with the minimum flagged.
        Invoice minimum = invoice("[{name:'minimum',total:25},{name:'advanced_tip',total:2.5}]");
        assertTrue(minimum.isMinimumApplied());
        assertEquals(25, minimum.getMinimum(), 0);
        assertEquals(27.5, minimum.getTotal(), 1e-4);
        // A fare item alone leaves the minimum unflagged and the total equal to the fare.
        Invoice fare = invoice("[{name:'fare',total:31.2}]");
        assertFalse(fare.isMinimumApplied());
        assertEquals(31.2, fare.getTotal(), 1e-4);
    }

    private Invoice invoice(String json) throws Exception {
        InvoiceParser parser = new InvoiceParser(ctx);
        parser.parseResponse(new JSONArray(json));
        return parser.getInvoice();
    }

    @Test public void serverErrorGivesItsMessageOrEmpty() throws Exception {
        // A one-element array lets the anonymous handler write back, since captured locals must be
        // effectively final.
        final String[] shown = new String[1];
        OnTapApiResponseHandler handler = new OnTapApiResponseHandler(ctx) {
            @Override public void onError(String message) { shown[0] = message; }
        };
        handler.onFailure(500, null, new Exception(), new JSONObject("{name:'Error',message:'Phone taken',code:0,status:500}"));
        assertEquals("Phone taken", shown[0]);
        // With no body, onError still fires, with an empty string rather than null.
        handler.onFailure(500, null, new Exception(), (JSONObject) null);
        assertEquals("", shown[0]);
    }
}
