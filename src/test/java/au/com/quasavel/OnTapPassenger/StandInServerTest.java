/*
 * Runs the app's OnTapRestClient and parsers end to end against the StandIn server, which the
 * constructor starts. Each request is sent with an Answer handler, and call pumps the main looper
 * until that handler records a status, so tests read the status, JSON body and error message as
 * plain fields. login registers a phone and validates it with the code RideApi exposes, then
 * stores the passenger in UserService so later calls in the test run as that user; each test logs
 * in with its own number. Other tests step a ride through PubNub, tokenize a card through
 * Braintree and wait for the vehicle feed.
 */
package au.com.quasavel.OnTapPassenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import au.com.quasavel.OnTapPassenger.common.ApiConstants.BookingStatus;
import au.com.quasavel.OnTapPassenger.common.ApiConstants.BookingType;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.Invoice;
import au.com.quasavel.OnTapPassenger.model.PaymentToken;
import au.com.quasavel.OnTapPassenger.model.Profile;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.BookingsParser;
import au.com.quasavel.OnTapPassenger.request.parser.BrainTreeClientTokensParser;
import au.com.quasavel.OnTapPassenger.request.parser.CreateStandardBookingsParser;
import au.com.quasavel.OnTapPassenger.request.parser.FavouriteAddressesParser;
import au.com.quasavel.OnTapPassenger.request.parser.GooglePlacesParser;
import au.com.quasavel.OnTapPassenger.request.parser.InvoiceParser;
import au.com.quasavel.OnTapPassenger.request.parser.PatchUserParser;
import au.com.quasavel.OnTapPassenger.request.parser.PaymentTokensParser;
import au.com.quasavel.OnTapPassenger.request.parser.ValidationParser;
import au.com.quasavel.OnTapPassenger.services.BookingService;
import au.com.quasavel.OnTapPassenger.services.IBookingService.CarType;
import au.com.quasavel.OnTapPassenger.services.LocationService;
import au.com.quasavel.OnTapPassenger.services.PubnubService;
import au.com.quasavel.OnTapPassenger.services.UserService;
import au.com.quasavel.OnTapPassenger.services.VehicleService;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CardGateway;
import standin.PubNub;
import standin.RideApi;
import standin.StandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final OnTapRestClient client = new OnTapRestClient(ctx);
    private final UserService users = new UserService(ctx);

    public StandInServerTest() {
        // JUnit builds one instance per test, so this start runs before every test.
        StandIn.start();
    }

    @Test public void registeredPhoneValidatesWithTheLoggedCodeThenPatchesItsProfile() throws Exception {
        login("+61400000001");
        // The stored passenger's profile is edited in place and sent as the patch.
        Profile profile = users.getPassenger().getProfile();
        profile.setFirstName("Ann");
        profile.setNick("annie");
        PatchUserParser parser = new PatchUserParser(ctx);
        parser.parseResponse((JSONObject) call(a -> client.patchUser(profile, a)).body);
        assertEquals("Ann", parser.getPassenger().getProfile().getFirstName());
        assertEquals("annie", parser.getPassenger().getProfile().getNickname());
    }

    @Test public void registrationErrorsShowTheServersMessage() throws Exception {
        // The short number is rejected; the server's message reaches onError and is kept in
        // Answer.error.
        assertEquals("Please enter a valid mobile number.", call(a -> client.createUser("0400", 0, 0, a)).error);
        // Registering first means the validation below meets a known number with a wrong code.
        call(a -> client.createUser("+61400000002", -33.87, 151.21, a));
        assertEquals("The verification code is incorrect.", call(a -> client.validate("+61400000002", "x", a)).error);
    }

    @Test public void callWithoutTokenBroadcasts401() throws Exception {
        AtomicReference<String> message = new AtomicReference<>();
        // Registered before the call so it is in place when the 401 is broadcast with the server's
        // message as the "message" extra; no login happens in this test, so the call carries no
        // token.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                message.set(intent.getStringExtra("message"));
            }
        }, new IntentFilter("HTTP_401_NOTIFICATION"));
        assertEquals(401, call(a -> client.getUser(a)).status);
        assertEquals("Your request was made with invalid credentials.", message.get());
    }

    @Test public void favouriteAddressIsAddedListedAndDeleted() throws Exception {
        int id = login("+61400000003");
        Address home = new Address(-33.8915, 151.2767);
        home.setStreet("Campbell Parade");
        home.setSuburb("Bondi Beach");
        home.setState("New South Wales");
        assertEquals(201, call(a -> client.addFavouriteAddress(home, id, a)).status);
        FavouriteAddressesParser parser = new FavouriteAddressesParser(ctx);
        parser.parseResponse((JSONArray) call(a -> client.favouriteAddresses(id, a)).body);
        Address saved = parser.getFavouritesAddress().get(0);
        // The state, sent as "New South Wales", comes back abbreviated, and the longitude within
        // 1e-4.
        assertEquals("NSW", saved.getState());
        assertEquals(151.2767, saved.getLng(), 1e-4);
        // The delete answers 204, after which the list is empty.
        assertEquals(204, call(a -> client.deleteFavouriteAddress(saved.getId(), id, a)).status);
        assertEquals(0, ((JSONArray) call(a -> client.favouriteAddresses(id, a)).body).length());
    }

    @Test public void placesMatchEveryWordOfTheInput() throws Exception {
        GooglePlacesParser parser = new GooglePlacesParser(ctx);
        // "george st" yields one place, the one whose description holds both words.
        parser.parseResponse((JSONObject) call(a -> client.searchPlaces("george st", a)).body);
        assertEquals(1, parser.getPlaces().size());
        assertEquals("George Street, Sydney", parser.getPlaces().get(0).getDescription());
    }

    @Test public void requestsKeepLatinDigitsAndDecimalPointsOnAnyDevice() throws Exception {
        int id = login("+61400000008");
        Locale device = Locale.getDefault();
        // German formats numbers with a decimal comma, and Arabic (Egypt) formatting can use
        // Arabic-Indic digits; a request with an id in it and two with coordinates must still
        // succeed under them.
        try {
            Locale.setDefault(new Locale("ar", "EG"));
            assertEquals(200, call(a -> client.favouriteAddresses(id, a)).status);
            Locale.setDefault(Locale.GERMANY);
            JSONObject matrix = (JSONObject) call(a -> client.calculate2PointsDuration(-33.8688, 151.2093, -33.87, 151.2085, a)).body;
            assertEquals("OK", matrix.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getString("status"));
            assertEquals("OK", ((JSONObject) call(a -> client.getRoute(-33.8688, 151.2093, -33.87, 151.2085, a)).body).getString("status"));
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails,
            // before later tests run.
            Locale.setDefault(device);
        }
    }

    @Test public void preBookingIsListedInMyRidesOfItsHub() throws Exception {
        int bookingId = preBook(login("+61400000004"));
        // My rides follow the current hub kept by LocationService: the Melbourne pre-booking
        // shows, still pending, under MEL and not under SYD.
        new LocationService(ctx).setCurrentHub("MEL");
        BookingsParser parser = new BookingsParser(ctx);
        parser.parseResponse((JSONArray) call(a -> client.getMyRides(a)).body);
        assertEquals(bookingId, parser.getBookings().get(0).getId());
        assertTrue(parser.getBookings().get(0).isPending());
        new LocationService(ctx).setCurrentHub("SYD");
        assertEquals(0, ((JSONArray) call(a -> client.getMyRides(a)).body).length());
    }

    @Test public void completedShortRideIsInvoicedTheMinimumFareAndTips() throws Exception {
        int bookingId = preBook(login("+61400000005"));
        String step = "";
        // At most ten steps, stopping once PubNub reports "complete", so a ride that never
        // completes ends the loop instead of hanging.
        for (int i = 0; i < 10 && !step.equals("complete"); i++) {
            step = PubNub.nextStep(bookingId);
        }
        call(a -> client.patchBooking(bookingId, 2.5, 5, a));
        InvoiceParser parser = new InvoiceParser(ctx);
        parser.parseResponse((JSONArray) call(a -> client.invoiceForBooking(bookingId, a)).body);
        Invoice invoice = parser.getInvoice();
        assertTrue(invoice.isMinimumApplied());
        assertEquals(44, invoice.getMinimum(), 0);
        // 51.5 expected: the 44 minimum plus 5 and 2.5; preBook set a 5.0 advanced tip and
        // patchBooking sent 2.5 and 5.
        assertEquals(44 + 5 + 2.5, invoice.getTotal(), 0.001);
    }

    @Test public void cardIsDeclinedUntilTheGatewayAcceptsThenSaved() throws Exception {
        int id = login("+61400000006");
        // The parsed result is not kept: the client token it stores is what
        // users.getBraintreeClientToken reads next.
        new BrainTreeClientTokensParser(ctx).parseResponse((JSONObject) call(a -> client.brainTreeClientToken(id, a)).body);
        AtomicReference<String> nonce = new AtomicReference<>();
        AtomicReference<String> declined = new AtomicReference<>();
        Braintree braintree = Braintree.getInstance(ctx, users.getBraintreeClientToken());
        // The cast gives the method reference its listener type, so each nonce lands in nonce.
        braintree.addListener((Braintree.PaymentMethodNonceListener) nonce::set);
        braintree.addListener(new Braintree.ErrorListener() {
            @Override public void onUnrecoverableError(Throwable throwable) {
                declined.set(throwable.toString());
            }

            @Override public void onRecoverableError(ErrorWithResponse error) {
                declined.set(error.getMessage());
            }
        });
        braintree.unlockListeners();
        CardBuilder card = new CardBuilder().cardNumber("4111111111111111").expirationMonth("12")
                .expirationYear("2030").cvv("123");
        // With the gateway declining, this first attempt ends in onRecoverableError with the
        // decline message.
        braintree.tokenize(card);
        waitFor(() -> declined.get() != null);
        assertEquals("Credit card was declined", declined.get());
        try {
            // Accepting is on only around the second attempt and switched off in finally, so later
            // tests meet a declining gateway even if the wait times out.
            CardGateway.setAccepting(true);
            braintree.tokenize(card);
            waitFor(() -> nonce.get() != null);
        } finally {
            CardGateway.setAccepting(false);
        }
        // The nonce is saved as a payment token; Visa and 1111 follow from the test card number
        // 4111111111111111.
        assertEquals(201, call(a -> client.addPaymentToken(id, nonce.get(), a)).status);
        PaymentTokensParser parser = new PaymentTokensParser(ctx);
        parser.parseResponse((JSONArray) call(a -> client.paymentTokens(id, a)).body);
        PaymentToken saved = parser.getTokens().get(0);
        assertEquals("Visa", saved.getCardType());
        assertEquals("1111", saved.getCardLastFourDigits());
    }

    @Test public void offerToTheNearestFreeCarIsAcceptedOnItsChannelAndStored() throws Exception {
        login("+61400000007");
        new LocationService(ctx).setCurrentHub("SYD");
        new PubnubService(ctx).subscribeVehicles();
        // The offer needs cars to choose from, so the test waits until the feed has filled
        // VehicleService.
        waitFor(() -> !new VehicleService(ctx).getVehicles().isEmpty());
        BookingService bookings = new BookingService(ctx);
        AtomicReference<Booking> accepted = new AtomicReference<>();
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // Every car-channel broadcast lands here; only a booking BookingService accepts as
                // a valid acceptance is kept, so other states do not end the wait.
                Booking booking = intent.getParcelableExtra(BookingService.KEY_RECEIVED_BOOKING_STATE);
                if (bookings.isValidAcceptedBooking(booking)) {
                    accepted.set(booking);
                }
            }
        }, new IntentFilter("CAR_CHANNEL_NOTIFICATION"));
        Booking offer = new Booking();
        offer.setPickupAddress(new Address(-33.8688, 151.2093));
        offer.setHub("SYD");
        offer.setType(BookingType.BOOKING_TYPE_ONDEMAND.toString());
        offer.setStatus(BookingStatus.BOOKING_STATUS_PENDING.toString());
        offer.setFareType(CarType.ECO.toString());
        offer.setPassenger(users.getPassenger());
        bookings.setOfferedBooking(offer);
        // Sends the offer to the nearest ECO car from the pickup; vehicle 101 is expected to take
        // it.
        bookings.offerBookingNextVehicle(CarType.ECO, -33.8688, 151.2093);
        waitFor(() -> accepted.get() != null);
        bookings.stopBookingOffer();
        assertEquals(101, accepted.get().getVehicle().getId());
        BookingsParser parser = new BookingsParser(ctx);
        // Reads the booking back from the server to check the acceptance was stored with its
        // status and driver.
        parser.parseResponse((JSONArray) call(a -> client.getRecentActiveBooking(a)).body);
        Booking stored = parser.getBookings().get(0);
        assertTrue(BookingStatus.BOOKING_STATUS_ACCEPTED.equalsName(stored.getStatus()));
        assertEquals("Aiden", stored.getDriver().getProfile().getFirstName());
        call(a -> client.cancelBooking(stored.getId(), a));
    }

    /** Registers the phone and validates it with the logged code, as PinBackFragment does. */
    private int login(String phone) throws Exception {
        call(a -> client.createUser(phone, -33.87, 151.21, a));
        ValidationParser parser = new ValidationParser(ctx);
        // The code is read from RideApi, as logged by the server, instead of arriving by SMS.
        parser.parseResponse((JSONObject) call(a -> client.validate(phone, RideApi.verificationCode(phone), a)).body);
        users.setPassenger(parser.getPassenger());
        // Later calls use this id as the passenger in their paths.
        return parser.getPassenger().getId();
    }

    /** A Melbourne pre-booking in an hour, a short ride with a $5 advanced tip. */
    private int preBook(int passengerId) throws Exception {
        Booking booking = new Booking();
        // Pickup and destination lie a few hundred metres apart, which the later test expects to
        // fall under the minimum fare.
        booking.setPickupAddress(new Address(-37.8152, 144.9630));
        booking.setDestinationAddress(new Address(-37.8183, 144.9671));
        // 3,600,000 ms puts the pickup one hour ahead, converted to the app's UTC string format.
        booking.setPickupTime(Utility.getUTCStringFromLocalDateInMilliSeconds(System.currentTimeMillis() + 3600000));
        booking.setHub("MEL");
        booking.setType(BookingType.BOOKING_TYPE_PREBOOK.toString());
        booking.setStatus(BookingStatus.BOOKING_STATUS_PENDING.toString());
        booking.setFareType(CarType.ECO.toString());
        booking.setAdvancedTip("5.0");
        booking.setPassenger(users.getPassenger());
        CreateStandardBookingsParser parser = new CreateStandardBookingsParser(ctx);
        parser.parseResponse((JSONObject) call(a -> client.createStandardBookingFromPassengerApp(booking, a)).body);
        return parser.getBooking().getId();
    }

    /** Sends a call and waits for the stand-in's answer, delivered on the main looper. */
    private Answer call(Consumer<Answer> request) throws InterruptedException {
        // Status 0 means no callback yet; each override sets the status, but a failure reported
        // with status 0 would look like no answer and end in the timeout assertion.
        Answer answer = new Answer();
        request.accept(answer);
        waitFor(() -> answer.status != 0);
        return answer;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a 20 ms sleep give about 10 s, plus the time spent running queued
        // main-looper tasks, where the client's callbacks are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that turned true in the last round
        // still passes.
        assertTrue("no answer within 10 s", done.getAsBoolean());
    }

    /** One answer, as the app's handler gets it. */
    private class Answer extends OnTapApiResponseHandler {
        /**
         * One response per Answer; a second callback would overwrite these fields.
         */
        int status;
        Object body;
        String error;

        Answer() {
            super(ctx);
        }

        @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            status = statusCode;
            body = response;
        }

        @Override public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            status = statusCode;
            body = response;
        }

        @Override public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
            // The base handler runs first, so its onError call fills error before status turns
            // nonzero; waitFor stops on status, so error is already set when call returns.
            super.onFailure(statusCode, headers, e, response);
            status = statusCode;
            body = response;
        }

        @Override public void onError(String errorMessage) {
            error = errorMessage;
        }
    }
}
