/*
 * Drives the passenger app end to end under Robolectric. Each test logs in with its own number
 * through loggedIn, works the screens through the App helpers (click, type, rows, dialog, until)
 * and checks the texts, dialogs and fragments that result. Ride progress comes from
 * PubNub.nextStep once the app follows the booking's channel, and after twelve idle seconds
 * without acceptance the tests expect a new car or the tip page. The helpers chain: offer reviews
 * and books, bookNow adds the driver panel and returns the id, and rideToEnd walks the steps to
 * the payment summary. After each test, close cancels the open bookings before App.close.
 */
package au.com.quasavel.OnTapPassenger;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TimePicker;

import au.com.quasavel.OnTapPassenger.fragment.AdvancedTipsFragment;
import au.com.quasavel.OnTapPassenger.fragment.InvoiceFragment;
import au.com.quasavel.OnTapPassenger.fragment.PaymentSummaryFragment;
import au.com.quasavel.OnTapPassenger.fragment.StandardBookingFragment;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.Vehicle;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.BookingsParser;
import au.com.quasavel.OnTapPassenger.services.BookingService;
import au.com.quasavel.OnTapPassenger.services.LocationService;
import au.com.quasavel.OnTapPassenger.services.VehicleService;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.PubNub;

import static au.com.quasavel.OnTapPassenger.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The booking jobs, each run from LaunchActivity against the stand-ins, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
    /**
     * Tag under which the searching dialog is looked up; dialog returns its message here, and null
     * once it has gone.
     */
    private static final String SEARCHING = StandardBookingFragment.TAG_SEARCHING_CARS;
    private static final String REQUEST = "TAG_BOOKING_REQUEST_DIALOG";
    private static final String MESSAGE = MainActivity.TAG_GENERIC_MESSAGE_DIALOG;
    private static final String DETAILS = "Please check that you have filled in all the details";
    /**
     * Every time label and picker value in this class is worked out in this zone, so Today and
     * Tomorrow flip at Sydney's midnight.
     */
    private static final TimeZone SYDNEY = TimeZone.getTimeZone("Australia/Sydney");
    /**
     * The panel message rideToEnd expects after each step; complete has no entry because it ends
     * that loop instead.
     */
    private static final Map<String, String> STEPS = Map.of("enroute", "Your driver is on the way",
            "at_pickup", "Your driver has arrived", "in_progress", "On the way to your destination");

    /** Cancels the passenger's open bookings, late acceptances too, so their cars are free again. */
    @After
    public void close() {
        // Starts at -1 so the wait below cannot pass before the active bookings arrive; an empty
        // list sets it straight to 0.
        AtomicInteger left = new AtomicInteger(-1);
        new OnTapRestClient(app()).getRecentActiveBooking(new OnTapApiResponseHandler(app()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                BookingsParser parser = new BookingsParser(app());
                parser.parseResponse(response);
                // The count is set before any cancel is sent, so each onFinish subtracts from the
                // full total and zero is reached only after the last one.
                left.set(parser.getBookings().size());
                for (Booking b : parser.getBookings()) {
                    new OnTapRestClient(app()).cancelBooking(b.getId(), new OnTapApiResponseHandler(app()) {
                        @Override
                        public void onFinish() {
                            left.decrementAndGet();
                        }
                    });
                }
            }
        });
        // App.close runs only after every cancel has finished.
        until(() -> left.get() == 0);
        App.close();
    }

    @Test
    public void mapShowsTheHubsCarsMovingAndTheEtaOfTheChosenType() {
        // No other test logs in with this number.
        MainActivity main = loggedIn("491000001");
        // marker looks a car up by marker title, so both plates must be on the map before any
        // position is read.
        until(() -> marker(main, "LX03LR") != null && marker(main, "EC01AW") != null);
        double lat = marker(main, "LX03LR").getPosition().latitude;
        // Keeping the first latitude makes this hold only once that car's marker has moved.
        until(() -> marker(main, "LX03LR").getPosition().latitude != lat);

        // The ETA starts in minutes; each type switch must change the text, and eco must end in
        // minutes again rather than the no-car text.
        until(() -> text(main, R.id.tvEta).endsWith("MIN"));
        String blk = text(main, R.id.tvEta);
        click(main, R.id.ivLux);
        until(() -> !text(main, R.id.tvEta).equals(blk));
        String lux = text(main, R.id.tvEta);
        click(main, R.id.ivEco);
        until(() -> !text(main, R.id.tvEta).equals(lux) && text(main, R.id.tvEta).endsWith("MIN"));

        // Once the pickup is moved to the beach through the search tab, the ETA shows the two-line
        // no-car text.
        browse(main, 0, "Bondi Beach");
        until(() -> text(main, R.id.tvAddr).equals("Bondi Beach, Bondi"));
        until(() -> text(main, R.id.tvEta).equals("NO\nCAR"));

        // The panels slide away while the map is touched, and back after.
        View map = main.findViewById(R.id.map);
        // Pressing the map starts the slide; one idle second lets it finish, leaving the bottom
        // panel pushed down (positive) and the top one up (negative).
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idleFor(1000);
        assertTrue(main.findViewById(R.id.bottomPanel).getTranslationY() > 0 && main.findViewById(R.id.topPanel).getTranslationY() < 0);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(1000);
        // After release only the bottom panel is checked back at zero.
        assertEquals(0, main.findViewById(R.id.bottomPanel).getTranslationY(), 0);
    }

    @Test
    public void searchAndPopularPlacesFillTheBooking() {
        MainActivity main = loggedIn("491000002");
        click(main, R.id.bPre);
        click(main, R.id.tvDestination);
        // Clear empties the field after a search has started; the one-second wait gives late
        // results time to land, so an empty list shows they were dropped.
        type(main, R.id.etSearch, "martin");
        click(main, R.id.ivClear);
        long t = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > t);
        assertTrue(rows(main).isEmpty());
        main.onBackPressed();
        // pick searches with the full place name and takes the first result.
        pick(main, R.id.tvDestination, "Martin Place, Sydney");
        until(() -> text(main, R.id.tvDestination).equals("Martin Place, Sydney"));
        click(main, R.id.tvOrigin);
        // Tab 3 holds four places here, the second starting with Central Station.
        tab(main, 3);
        assertEquals(4, rows(main).size());
        clickRow(main, 1);
        assertTrue(text(main, R.id.tvOrigin).startsWith("Central Station"));
    }

    @Test
    public void favouriteAddressMovesThePickupAndIsDeleted() {
        MainActivity main = loggedIn("491000003");
        // The current address is kept so the pickup can be moved away and brought back.
        until(() -> !text(main, R.id.tvAddr).isEmpty());
        String home = text(main, R.id.tvAddr);
        // Pressing the pin saves the address as a favourite, confirmed by a dialog.
        click(main, R.id.rlPin);
        until(() -> dialog(main, MainActivity.TAG_ADDED_FAVOURITE_ADDRESS) != null);
        // Moving to the beach from tab 3, then back through tab 2, shows the favourite can set the
        // pickup.
        browse(main, 3, "Bondi Beach");
        browse(main, 2, home);
        assertEquals(home, text(main, R.id.tvAddr));

        click(main, R.id.tvAddr);
        tab(main, 2);
        until(() -> rows(main).size() == 2);
        ListView list = find(main, android.R.id.list);
        // Checking a row starts the list's contextual action mode, which the framework keeps in
        // mChoiceActionMode; it is read to fire delete.
        list.setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals(1, rows(main).size());
        main.onBackPressed();
        click(main, R.id.tvAddr);
        tab(main, 2);
        // After reopening, the one-second wait lets the tab reload, so a single row shows the
        // delete held and didn't just leave the screen.
        long loaded = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > loaded);
        assertEquals(1, rows(main).size());
    }

    @Test
    public void recentPaidRideFillsTheBookingOrigin() throws Exception {
        MainActivity main = loggedIn("491000004");
        // Once a ride has reached the payment summary, tab 1 lists exactly one row.
        rideToEnd(main, bookNow(main));
        main.onBackPressed();
        click(main, R.id.bPre);
        click(main, R.id.tvOrigin);
        tab(main, 1);
        until(() -> rows(main).size() == 1);
        String pickup = rows(main).get(0);
        clickRow(main, 0);
        // The origin may hold only the start of the row's text, so the row is checked to begin
        // with it.
        assertTrue(pickup.startsWith(text(main, R.id.tvOrigin)));
    }

    @Test
    public void bookNowSearchesUntilACarAccepts() {
        MainActivity main = loggedIn("491000005");
        // Eco, then book, opens the review, where the type reads X and the time ASAP.
        click(main, R.id.ivEco);
        click(main, R.id.bBook);
        assertEquals("Review Booking", main.getActionBar().getTitle());
        assertEquals("Today - ASAP", text(main, R.id.tvPickupTime));
        assertEquals("X", text(main, R.id.tvType));
        // addCard leaves a card shown by its last digits, x1111.
        addCard(main);
        assertEquals("x1111", text(main, R.id.tvPaymentMethod));
        // Booking waits until vehicles have loaded.
        until(() -> !new VehicleService(main).getVehicles().isEmpty());
        click(main, R.id.bBook);
        assertEquals("Searching for nearby cars", dialog(main, SEARCHING));
        // When a car accepts, the driver panel with its plate replaces both the searching dialog
        // and any fragment.
        until(() -> visible(main, R.id.vDriverInfoPanel) && !text(main, R.id.tvPlate).isEmpty());
        assertNull(shown(main));
        assertNull(dialog(main, SEARCHING));
    }

    @Test
    public void noTakerOpensJumpTheQueueAndTheTipIsOffered() {
        MainActivity main = loggedIn("491000006");
        // A location is set before offering; it is removed before the first submit to raise the
        // location error, then set again.
        moveDevice(-33.87, 151.17);
        offer(main);
        // Twelve idle seconds with no acceptance bring up the tip page with three amounts.
        idleFor(12000);
        assertTrue(shown(main) instanceof AdvancedTipsFragment);
        assertEquals(Arrays.asList("$5", "$10", "$20"), rows(main));
        new LocationService(main).removeCurrentLocation();
        // Row 1 of the amounts is $10.
        clickRow(main, 1);
        click(main, R.id.bSubmit);
        assertEquals("Please check that you have location services enabled!", dialog(main, MESSAGE));
        clickDialog(main, MESSAGE, AlertDialog.BUTTON_NEUTRAL);
        moveDevice(-33.87, 151.17);
        // Booking again needs another twelve idle seconds before the tip rows return.
        click(main, R.id.bBook);
        idleFor(12000);
        clickRow(main, 1);
        click(main, R.id.bSubmit);
        assertEquals("Searching for nearby cars", dialog(main, SEARCHING));
        // The $10 row is kept on the offered booking as 10.0.
        assertEquals("10.0", new BookingService(main).getOfferedBooking().getAdvancedTip());
    }

    @Test
    public void bookingNeedsTheDetailsAndOnDemandALocation() {
        MainActivity main = loggedIn("491000007");
        // Moving the camera by code and calling the after-interaction hook puts the pickup on a
        // point with no known address.
        main.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-42.88, 147.33), 15));
        main.onUpdateMapAfterUserInterection();
        until(() -> text(main, R.id.tvAddr).equals("Unknown address"));
        // The first press opens the review and the second tries to book, which fails on missing
        // details.
        click(main, R.id.bBook);
        click(main, R.id.bBook);
        assertEquals(DETAILS, dialog(main, MESSAGE));
        clickDialog(main, MESSAGE, AlertDialog.BUTTON_NEUTRAL);
        // With the location removed, the same press now fails on location.
        new LocationService(main).removeCurrentLocation();
        click(main, R.id.bBook);
        assertEquals("Please check that you have location services enabled!", dialog(main, MESSAGE));
    }

    @Test
    public void preBookingIsSentShownAndItsTipRaised() {
        MainActivity main = loggedIn("491000008");
        // b15 opens a pre-booking at least 15 minutes 59 seconds ahead, as the floor test below
        // shows.
        click(main, R.id.b15);
        addCard(main);
        pick(main, R.id.tvDestination, "martin");
        until(() -> text(main, R.id.tvDestination).startsWith("Martin Place"));
        click(main, R.id.bBook);
        // The request dialog must be confirmed before the pre-booking is sent.
        clickDialog(main, REQUEST, AlertDialog.BUTTON_POSITIVE);
        until(() -> visible(main, R.id.vPreBookMessage));
        assertNull(shown(main));
        // The offered booking has an id, so it was sent.
        assertTrue(new BookingService(main).getOfferedBooking().getId() > 0);
        assertEquals("To Martin Place, Sydney", text(main, R.id.tvPrebookDest));
        assertTrue(text(main, R.id.tvPrebookMessage).endsWith("$0.00"));

        // Jump the queue opens the tip rows; row 2 is $20, so after submit the message ends
        // $20.00.
        click(main, R.id.bJumpQueue);
        clickRow(main, 2);
        click(main, R.id.bSubmit);
        until(() -> text(main, R.id.tvPrebookMessage).endsWith("$20.00"));
        assertNull(shown(main));
    }

    @Test
    public void airportTransfersAreSentAndShownFromItWithADestinationAndFlightNumber() {
        MainActivity main = loggedIn("491000009");
        // The action button opens the airport form, which books to the airport with no address
        // given.
        click(main, R.id.ibAction);
        assertEquals("Airport Service", main.getActionBar().getTitle());
        addCard(main);
        click(main, R.id.bBook);
        clickDialog(main, REQUEST, AlertDialog.BUTTON_POSITIVE);
        until(() -> visible(main, R.id.vPreBookMessage));
        assertTrue(text(main, R.id.tvPrebookDest).contains("Airport"));

        click(main, R.id.ibAction);
        // From the airport needs both an address and a flight number in the notes; each attempt
        // missing one gets the details message.
        click(main, R.id.tvFromAirport);
        click(main, R.id.bBook);
        assertEquals(DETAILS, dialog(main, MESSAGE));
        clickDialog(main, MESSAGE, AlertDialog.BUTTON_NEUTRAL);
        pick(main, R.id.tvAddress, "bondi");
        until(() -> text(main, R.id.tvAddress).startsWith("Bondi Beach"));
        click(main, R.id.bBook);
        assertEquals(DETAILS, dialog(main, MESSAGE));
        clickDialog(main, MESSAGE, AlertDialog.BUTTON_NEUTRAL);
        type(main, R.id.etNotes, "QF419");
        click(main, R.id.bBook);
        clickDialog(main, REQUEST, AlertDialog.BUTTON_POSITIVE);
        until(() -> text(main, R.id.tvPrebookDest).startsWith("To Bondi Beach"));
        assertNull(shown(main));
    }

    @Test
    public void liveRideShowsDriverCarAndStatusThenThePaymentSummary() throws Exception {
        MainActivity main = loggedIn("491000010");
        int id = bookNow(main);
        Booking booking = new BookingService(main).getOfferedBooking();
        // The car is looked up by id so its plate, make and model can be compared with the panel.
        Vehicle car = new VehicleService(main).getVehicleWithId(booking.getVehicle().getId());
        until(() -> text(main, R.id.tvPlate).equals(car.getPlateNumber()));
        assertEquals(car.getMake() + " " + car.getModel(), text(main, R.id.tvMake));
        assertTrue(text(main, R.id.tvDriverName).startsWith(booking.getDriver().getProfile().getFirstName()));
        assertEquals("Your booking has been accepted", text(main, R.id.tvMessage));
        click(main, R.id.tvCall);
        // Call starts a dial intent whose number ends in the driver's id.
        assertEquals("tel:+614000000" + booking.getDriver().getId(), shadowOf(app()).getNextStartedActivity().getDataString());
        // Steps are pushed only once the app follows booking_<id>.
        until(() -> PubNub.followed("booking_" + id));
        // One step is pushed here to see the time in minutes; rideToEnd goes on from whatever step
        // nextStep returns next.
        PubNub.nextStep(id);
        until(() -> text(main, R.id.tvTime).endsWith("MIN"));
        rideToEnd(main, id);
        // The driver panel is gone once the payment summary shows.
        assertFalse(visible(main, R.id.vDriverInfoPanel));
    }

    @Test
    public void paymentSummarySendsTipRatingAndFavouriteThenShowsTheInvoice() throws Exception {
        MainActivity main = loggedIn("491000011");
        int id = bookNow(main);
        Bundle unpaid = new Bundle();
        unpaid.putInt(PaymentSummaryFragment.KEY_BOOKING_ID, id);
        // Opening the summary for a ride that isn't finished ends in an Error message, with no
        // polling progress left.
        main.startFragment(PaymentSummaryFragment.getInstance(unpaid), true, PaymentSummaryFragment.TAG);
        until(() -> "Error".equals(dialog(main, MESSAGE)));
        assertNull(dialog(main, PaymentSummaryFragment.TAG_POLLING_PROGRESS));
        clickDialog(main, MESSAGE, AlertDialog.BUTTON_NEUTRAL);
        main.onBackPressed();
        rideToEnd(main, id);
        // Waits for a dollar cost with no minus sign before choosing the tip.
        until(() -> text(main, R.id.tvCost).startsWith("$") && !text(main, R.id.tvCost).contains("-"));
        assertEquals("Add to favourites", text(main, R.id.tvAddToFavs));
        // ll5 adds the five-dollar tip.
        click(main, R.id.ll5);
        assertEquals("Tip included $5.00", text(main, R.id.tvTipMessage));
        ((RatingBar) find(main, R.id.rbRating)).setRating(4);
        // The favourite toggle reacts to a touch release, dispatched here directly.
        find(main, R.id.rbFavourite).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        click(main, R.id.bSubmit);
        until(() -> shown(main) instanceof InvoiceFragment && rows(main).contains("Extra tip $5.00"));
        // Rows 1 and 2 are fare and tip: $3.60 + $5.00 gives the $8.60 total.
        assertEquals(Arrays.asList("Fare $3.60", "Extra tip $5.00"), rows(main).subList(1, 3));
        assertEquals("$8.60", text(main, R.id.tvCost));
        // Refreshing favourite drivers lists the one driver favourited above.
        main.onAction(MainActivity.ACTION_UPDATE_FAVOURITE_DRIVERS, null);
        until(() -> ((ListView) find(main, R.id.lvFavDrivers)).getCount() == 1);

        // From the invoice the drawer opens My Rides, and the paid ride its invoice again.
        click(main, R.id.rlRides);
        until(() -> rows(main).size() == 2);
        clickRow(main, 0);
        assertTrue(shown(main) instanceof InvoiceFragment);
        // Back from the invoice leaves no fragment, and the activity stays open.
        main.onBackPressed();
        assertNull(shown(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void ongoingRideReopensFromMyRides() {
        int id = bookNow(loggedIn("491000012"));
        // The app is closed and launched again; the driver panel stays hidden until the ride is
        // reopened.
        App.close();
        MainActivity main = launch(null);
        assertFalse(visible(main, R.id.vDriverInfoPanel));
        click(main, R.id.rlRides);
        // Row 0 must be this booking, next to one other row.
        until(() -> rows(main).size() == 2 && ((Booking) ((ListView) find(main, android.R.id.list)).getItemAtPosition(0)).getId() == id);
        clickRow(main, 0);
        until(() -> visible(main, R.id.vDriverInfoPanel) && !text(main, R.id.tvPlate).isEmpty());
        assertNull(shown(main));
    }

    @Test
    public void offerGoesToTheNextCarAfterTwelveSecondsAndALateAcceptanceIsIgnored() {
        MainActivity main = loggedIn("491000013");
        offer(main);
        int first = new BookingService(main).getOfferedBooking().getVehicle().getId();
        // After twelve idle seconds the offer has moved to a different car.
        idleFor(12000);
        Vehicle second = new BookingService(main).getOfferedBooking().getVehicle();
        assertNotEquals(first, second.getId());
        until(() -> text(main, R.id.tvPlate).equals(second.getPlateNumber()));
        // Even once the first car's status reaches in_progress, the panel keeps the second car's
        // plate.
        until(() -> new VehicleService(main).getVehicleWithId(first).getStatus().equals("in_progress"));
        assertEquals(second.getPlateNumber(), text(main, R.id.tvPlate));
    }

    @Test
    public void preBookingTimesKeepTheirFloors() {
        MainActivity main = loggedIn("491000014");
        // Each button pairs with its minutes ahead; the floor adds 59 seconds, e.g. b15 gives 15 *
        // 60000 + 59000 = 959000 ms.
        for (int[] type : new int[][] {{R.id.b15, 15}, {R.id.b30, 30}, {R.id.b60, 60}}) {
            // The label is worked out before and after the click, so a minute ticking over between
            // them still matches.
            String floor = today(type[1] * 60000 + 59000);
            click(main, type[0]);
            assertTrue(Arrays.asList(floor, today(type[1] * 60000 + 59000)).contains(text(main, R.id.tvPickupTime)));
            main.onBackPressed();
        }
        click(main, R.id.bPre);
        String floor = today(959000);
        // One day back sets only the date, and the pickup falls back to the 959000 ms floor.
        chooseTime(main, -86400000);
        assertTrue(Arrays.asList(floor, today(959000)).contains(text(main, R.id.tvPickupTime)));
        // Three hours ahead clears the floor and shows as chosen, to the minute.
        chooseTime(main, 3 * 3600000);
        assertEquals(today(3 * 3600000), text(main, R.id.tvPickupTime));
        Calendar midnight = Calendar.getInstance(SYDNEY);
        // Hour 24 rolls into the next day, so this is 00:01 tomorrow in Sydney.
        midnight.set(Calendar.HOUR_OF_DAY, 24);
        midnight.set(Calendar.MINUTE, 1);
        // The offset always reaches past midnight and is at least 20 minutes, above the floor;
        // e.g. at 23:50 it is 20 minutes, giving Tomorrow 00:10.
        long offset = Math.max(midnight.getTimeInMillis() - System.currentTimeMillis(), 20 * 60000);
        chooseTime(main, offset);
        assertEquals(today(offset), text(main, R.id.tvPickupTime));
        assertTrue(today(offset).startsWith("Tomorrow"));
    }

    @Test
    public void invoiceOfAShortRideChargesTheHubsMinimumFare() throws Exception {
        MainActivity main = loggedIn("491000016");
        moveDevice(-37.8183, 144.9671);
        until(() -> "MEL".equals(new LocationService(main).getCurrentHub()));
        click(main, R.id.ibLocate);
        until(() -> text(main, R.id.tvAddr).startsWith("Flinders Street Station"));
        rideToEnd(main, bookNow(main));
        click(main, R.id.bSubmit);
        until(() -> shown(main) instanceof InvoiceFragment && rows(main).contains("Minimum $44.00"));
        assertEquals("Please note: The Minimum Fare of $44.00 was applied.", rows(main).get(2));
        assertEquals("$44.00", text(main, R.id.tvCost));
    }

    /** Reviews a ride now in an economy car, adds a card and books it. */
    private static void offer(MainActivity main) {
        click(main, R.id.ivEco);
        click(main, R.id.bBook);
        addCard(main);
        until(() -> !new VehicleService(main).getVehicles().isEmpty());
        click(main, R.id.bBook);
    }

    /**
     * Books through offer, then returns the booking id once the driver panel shows.
     */
    private static int bookNow(MainActivity main) {
        offer(main);
        until(() -> visible(main, R.id.vDriverInfoPanel));
        return new BookingService(main).getOfferedBooking().getId();
    }

    /** Sets the pickers to now plus the offset in Sydney (the date only when it is past) and commits them. */
    private static void chooseTime(MainActivity main, long offset) {
        click(main, R.id.tvPickupTime);
        Calendar c = Calendar.getInstance(SYDNEY);
        c.setTimeInMillis(System.currentTimeMillis() + offset);
        ((DatePicker) find(main, R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // For a past offset the time pickers keep their values and only the date moves.
        if (offset > 0) {
            ((TimePicker) find(main, R.id.timePicker)).setHour(c.get(Calendar.HOUR_OF_DAY));
            ((TimePicker) find(main, R.id.timePicker)).setMinute(c.get(Calendar.MINUTE));
        }
        click(main, R.id.bDateTimeDone);
    }

    /** The label of a pickup under a day ahead: Today or, after Sydney's midnight, Tomorrow. */
    private static String today(long offset) {
        // D is the day of the year; with an offset under a day, New Year's Eve to New Year's Day
        // also differs, so Tomorrow still results.
        SimpleDateFormat day = new SimpleDateFormat("D");
        day.setTimeZone(SYDNEY);
        boolean today = day.format(System.currentTimeMillis() + offset).equals(day.format(System.currentTimeMillis()));
        SimpleDateFormat format = new SimpleDateFormat(today ? "'Today' HH:mm" : "'Tomorrow' HH:mm");
        format.setTimeZone(SYDNEY);
        // e.g. an offset of 959000 ms at 10:00 gives Today 10:15.
        return format.format(System.currentTimeMillis() + offset);
    }

    /** Moves the ride on step by step, the panel telling each, until the payment summary shows. */
    private static void rideToEnd(MainActivity main, int id) throws Exception {
        until(() -> PubNub.followed("booking_" + id));
        // nextStep returns the step it moved to; the loop stops at complete.
        for (String step = PubNub.nextStep(id); !step.equals("complete"); step = PubNub.nextStep(id)) {
            String message = STEPS.get(step);
            // message is copied into its own variable because the lambda needs an effectively
            // final value.
            until(() -> text(main, R.id.tvMessage).equals(message));
        }
        until(() -> shown(main) instanceof PaymentSummaryFragment);
    }

    /** Picks the row starting so in the address tab (searched for in Search), in browse mode. */
    private static void browse(MainActivity main, int tab, String row) {
        click(main, R.id.tvAddr);
        tab(main, tab);
        // Only tab 0 needs the text typed; the other tabs list their rows already.
        if (tab == 0) {
            type(main, R.id.etSearch, row);
        }
        until(() -> rows(main).stream().anyMatch(r -> r.startsWith(row)));
        List<String> rows = rows(main);
        // Clicks the index of the first row that starts with the text.
        clickRow(main, rows.indexOf(rows.stream().filter(r -> r.startsWith(row)).findFirst().get()));
        // Picking a row closes the address page, leaving no fragment shown.
        until(() -> shown(main) == null);
    }

    /** Searches from the booking's address field and picks the first place. */
    private static void pick(MainActivity main, int field, String search) {
        click(main, field);
        type(main, R.id.etSearch, search);
        until(() -> !rows(main).isEmpty());
        clickRow(main, 0);
    }

    private static void tab(MainActivity main, int tab) {
        ((TabHost) find(main, android.R.id.tabhost)).setCurrentTab(tab);
        // idle after switching lets the tab's content settle before rows are read.
        idle();
    }

    private static Marker marker(MainActivity main, String plate) {
        // Reads the markers from the map's private field; null when no title equals the plate.
        for (Marker m : ReflectionHelpers.<List<Marker>>getField(main.mMap, "mMarkers")) {
            if (plate.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }
}
