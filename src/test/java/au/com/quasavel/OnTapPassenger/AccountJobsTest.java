/*
 * Drives the passenger app end to end under Robolectric for registration, profile, cards,
 * favourite drivers, customer care, rides, connectivity and push messages. Most tests register a
 * new passenger with their own number through loggedIn; the referral test instead walks the
 * registration screens itself from launch. Each test then clicks and types through the App helpers
 * and checks the fragment shown, dialog texts, list rows or the passenger that UserService stores.
 * Waiting goes through until, which runs the paused main looper between polls so that replies from
 * RideApi, CardGateway and PubNub are handled before each check.
 */
package au.com.quasavel.OnTapPassenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.fragment.AddCreditCardFragment;
import au.com.quasavel.OnTapPassenger.fragment.InvoiceFragment;
import au.com.quasavel.OnTapPassenger.fragment.PaymentListFragment;
import au.com.quasavel.OnTapPassenger.fragment.PinBackFragment;
import au.com.quasavel.OnTapPassenger.fragment.ProfileFragment;
import au.com.quasavel.OnTapPassenger.fragment.UpdateEmailFragment;
import au.com.quasavel.OnTapPassenger.common.ApiConstants;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.Passenger;
import au.com.quasavel.OnTapPassenger.model.PaymentToken;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.services.DriverService;
import au.com.quasavel.OnTapPassenger.services.UserService;
import au.com.quasavel.OnTapPassenger.widget.CustomDialogFragment;
import au.com.quasavel.OnTapPassenger.widget.CustomProgressDialogFragment;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.CardGateway;
import standin.PubNub;

import static au.com.quasavel.OnTapPassenger.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, each run from LaunchActivity against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * App.close dereferences the main screen kept by launch, so every test must call launch or
     * loggedIn before it ends.
     */
    @After
    public void close() {
        App.close();
    }

    @Test
    public void referredRegistrationGreetsThenAddsTheDriver() {
        // The link's query carries d=21, and the next line checks that DriverService took 21 from
        // it as the referred driver.
        MainActivity main = launch("https://link.example/ontap?d=21");
        assertEquals("21", new DriverService(main).getReferredDriverId());
        until(() -> text(main, R.id.tvFooterLabel).contains("Thanks, Aiden"));
        assertTrue(visible(main, R.id.ivDriverAvatar));

        // Only eight digits, so Next must stay disabled; the ten-digit number typed next enables
        // it.
        type(main, R.id.etNumber, "41234567");
        assertFalse(find(main, R.id.bNext).isEnabled());
        type(main, R.id.etNumber, "0412000001");
        click(main, R.id.bNext);
        // The confirmation turns the typed 0412000001 into +61 412000001 by dropping the leading 0
        // and prefixing the country code.
        assertEquals("Send verification code to +61 412000001?", dialog(main, "TAG_CONFIRM_VERIFICATION_DIALOG"));
        clickDialog(main, "TAG_CONFIRM_VERIFICATION_DIALOG", AlertDialog.BUTTON_POSITIVE);
        until(() -> shown(main) instanceof PinBackFragment);
        // The code is read for +61412000001, without the space that the dialog shows.
        String code = standin.RideApi.verificationCode("+61412000001");
        // Chooses a code that surely differs from the real one: "4321" if the real code is "1234",
        // else "1234".
        type(main, R.id.etCode, code.equals("1234") ? "4321" : "1234");
        click(main, R.id.bNext);
        until(() -> "The verification code is incorrect.".equals(dialog(main, MainActivity.TAG_GENERIC_MESSAGE_DIALOG)));
        clickDialog(main, MainActivity.TAG_GENERIC_MESSAGE_DIALOG, AlertDialog.BUTTON_NEUTRAL);

        type(main, R.id.etCode, code);
        click(main, R.id.bNext);
        until(() -> shown(main) instanceof UpdateEmailFragment);
        type(main, R.id.etEmail, "rider@example");
        click(main, R.id.bNext);
        // "rider@example" has no dot after the @, and it is refused before any request is made,
        // since the dialog is checked without waiting.
        assertEquals("Please enter a valid email address.", dialog(main, MainActivity.TAG_GENERIC_MESSAGE_DIALOG));
        clickDialog(main, MainActivity.TAG_GENERIC_MESSAGE_DIALOG, AlertDialog.BUTTON_NEUTRAL);
        type(main, R.id.etEmail, "rider@example.com");
        click(main, R.id.bNext);
        // No fragment left over the map, with one favourite driver, shows that registration
        // finished and the referred driver was added.
        until(() -> shown(main) == null && ((ListView) main.findViewById(R.id.lvFavDrivers)).getCount() == 1);
        assertEquals("rider@example.com", new UserService(main).getPassenger().getProfile().getEmail());
        // With no name set yet, the drawer shows the phone number in the name field.
        assertEquals("+61412000001", text(main, R.id.tvName));
        assertEquals("CITYRIDE", main.getActionBar().getTitle());
    }

    @Test
    public void profileIsSavedAndShownAgainWithItsAvatar() throws Exception {
        MainActivity main = loggedIn("412000002");
        click(main, R.id.rlProfile);
        click(main, R.id.rlProfile);
        assertTrue(shown(main) instanceof ProfileFragment);
        type(main, R.id.etFName, "Ann");
        type(main, R.id.etLName, "Lee");
        type(main, R.id.etAlias, "annie");
        type(main, R.id.etEmail, "ann@example.com");
        ((EditText) find(main, R.id.etEmail)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(() -> "Ann".equals(new UserService(main).getPassenger().getProfile().getFirstName()));
        main.onBackPressed();
        click(main, R.id.rlProfile);
        // The reopened form must show the saved alias and last name, not blank fields.
        assertEquals("annie", text(main, R.id.etAlias));
        assertEquals("Lee", text(main, R.id.etLName));

        click(main, R.id.rlAvatar);
        // Takes the picker intent the avatar tap started, so the result below can be delivered to
        // the same request.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        File photo = new File(main.getCacheDir(), "photo.png");
        // Files.copy fails if photo.png already exists in the cache directory.
        Files.copy(Paths.get("stubs/avatars/emma.png"), photo.toPath());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Done only when the stored avatar URL points under /uploads/ and the image view has a
        // drawable.
        until(() -> new UserService(main).getPassenger().getProfile().getAvatar().contains("/uploads/")
                && ((ImageView) find(main, R.id.ivAvatar)).getDrawable() != null);
    }

    @Test
    public void cardsAreAddedOnlyWhenAcceptedThenMadeDefaultAndDeleted() {
        MainActivity main = loggedIn("412000003");
        // The list opened from a booking first: opened again from Settings, a tap keeps it open.
        click(main, R.id.bBook);
        click(main, R.id.tvPaymentMethod);
        main.onBackPressed();
        main.onBackPressed();
        click(main, R.id.rlProfile);
        click(main, R.id.tvUpdatePaymentTitle);
        click(main, R.id.bAddCard);
        assertTrue(shown(main) instanceof AddCreditCardFragment);
        // Differs from the accepted number only in its last digit, and the save action must not be
        // offered for it.
        typeCard(main, "4111111111111112");
        assertNull(shadowOf(main).getOptionsMenu().findItem(R.id.action_save));
        typeCard(main, "4111111111111111");
        shadowOf(main).clickMenuItem(R.id.action_save);
        until(() -> dialog(main, "TAG_VERIFYING_PROGRESS_DIALOG") != null);
        long declined = System.currentTimeMillis() + 1000; // in real time, so the gateway declines before it accepts
        until(() -> System.currentTimeMillis() > declined);
        // After the decline the form stays open, so the same entries can be saved again once the
        // gateway accepts.
        assertTrue(shown(main) instanceof AddCreditCardFragment);

        // The finally block turns accepting off again even if a wait fails, so later tests find
        // the gateway declining.
        CardGateway.setAccepting(true);
        try {
            shadowOf(main).clickMenuItem(R.id.action_save);
            until(() -> count(main) == 1);
            click(main, R.id.bAddCard);
            typeCard(main, "5555555555554444");
            shadowOf(main).clickMenuItem(R.id.action_save);
            until(() -> count(main) == 2);
        } finally {
            CardGateway.setAccepting(false);
        }
        ListView cards = cards(main);
        // Position 1 holds the card added second, whose row shows its last four digits after an
        // "x".
        PaymentToken master = (PaymentToken) cards.getItemAtPosition(1);
        assertEquals("4444", master.getCardLastFourDigits());
        assertEquals("x4444", ((TextView) cards.getAdapter().getView(1, null, cards)).getText().toString());

        // Tapping a card makes it the default. Because the list was opened from Settings, it stays
        // open.
        shadowOf(cards).performItemClick(1);
        assertTrue(shown(main) instanceof PaymentListFragment);
        assertEquals("4444", new UserService(main).getDefaultPayment().getCardLastFourDigits());
        // Deleting the default card leaves one card and an empty default card number, as the
        // assertion below expects.
        cards.getOnItemLongClickListener().onItemLongClick(cards, null, 1, 0);
        clickDialog(main, "TAG_DELETE_CARD_DIALOG", AlertDialog.BUTTON_POSITIVE);
        until(() -> count(main) == 1);
        assertEquals("", new UserService(main).getDefaultPayment().getCardNumber());
    }

    @Test
    public void driverFoundByCodeIsAddedThenDeletedFromTheDrawer() {
        MainActivity main = loggedIn("412000004");
        click(main, R.id.rlAddDriver);
        type(main, R.id.etDriverCode, "mn22");
        ((EditText) find(main, R.id.etDriverCode)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView found = find(main, android.R.id.list);
        until(() -> found.getCount() == 1);
        shadowOf(found).performItemClick(0);
        ListView favourites = main.findViewById(R.id.lvFavDrivers);
        until(() -> favourites.getCount() == 1);
        assertEquals("The driver was added to your favourites successfully.", dialog(main, MainActivity.TAG_GENERIC_MESSAGE_DIALOG));

        // Checking a row must start the action mode that MainActivity keeps in
        // mDriverListActionMode, whose delete item then removes the driver.
        favourites.setItemChecked(0, true);
        assertNotNull(main.mDriverListActionMode);
        main.mDriverListActionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        until(() -> favourites.getCount() == 0);
    }

    @Test
    public void customerCareFaqOpensAndClosesAndALinkOpensInTheWebView() {
        MainActivity main = loggedIn("412000005");
        click(main, R.id.bCustomerCare);
        // ExpandableListView is a ListView, so it can go to position and row, which count the
        // header too.
        ExpandableListView list = find(main, R.id.list);
        int faq = position(list, "Corporate account");
        // row builds a new view from the adapter on each call, so the visibility seen after a
        // click must be kept in the adapter's own state and not in the clicked view.
        assertEquals(View.GONE, row(list, faq).findViewById(R.id.tvContent).getVisibility());
        row(list, faq).findViewById(R.id.tvTitle).performClick();
        assertEquals(View.VISIBLE, row(list, faq).findViewById(R.id.tvContent).getVisibility());
        row(list, faq).findViewById(R.id.tvTitle).performClick();
        assertEquals(View.GONE, row(list, faq).findViewById(R.id.tvContent).getVisibility());

        int link = position(list, "Terms of Use");
        list.performItemClick(row(list, link), link, 0);
        // Lets the fragment transaction run, so the web page's fragment is the one shown.
        idle();
        // The WebView is expected as the first child of the shown fragment's root view.
        assertEquals("http://www.cityride.example/terms-and-conditions", shadowOf((WebView) ((ViewGroup) shown(main).getView()).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void myRidesShowEachStatusAndAPaidRideOpensItsInvoice() throws Exception {
        MainActivity main = loggedIn("412000006");
        // Tomorrow's pre-booking, one made two days ago, and one for now that is paid below.
        ride(main, 1);
        ride(main, -2);
        int paid = ride(main, 0);
        // Advances the paid ride one step per call and runs the looper between steps, stopping
        // once the step returned is "complete".
        while (!"complete".equals(PubNub.nextStep(paid))) {
            idle();
        }
        click(main, R.id.rlRides);
        ListView rides = find(main, android.R.id.list);
        until(() -> rides.getCount() == 4); // three rides and the footer
        // Row order expected: the past ride "Missed", the paid ride with a dollar total such as
        // "$23.50", then tomorrow's booking.
        assertEquals("Missed", label(rides, 0));
        assertTrue(label(rides, 1).matches("\\$\\d+\\.\\d\\d"));
        assertEquals("TOMORROW", label(rides, 2));
        String total = label(rides, 1);
        shadowOf(rides).performItemClick(1);
        idle();
        assertTrue(shown(main) instanceof InvoiceFragment);
        // The invoice total must equal the amount shown on the ride's row, and its list must hold
        // more than two rows.
        until(() -> total.equals(text(main, R.id.tvCost)));
        assertTrue(((ListView) find(main, android.R.id.list)).getCount() > 2);

        // One Back leaves the invoice for the main screen, and it opens again.
        main.onBackPressed();
        assertNull(shown(main));
        click(main, R.id.rlRides);
        until(() -> rows(main).size() == 4);
        clickRow(main, 1);
        assertTrue(shown(main) instanceof InvoiceFragment);
    }

    @Test
    public void lostConnectionWarnsAndAnUnauthorisedCallStartsAgainAtRegistration() {
        MainActivity main = loggedIn("412000007");
        // EXTRA_NO_CONNECTIVITY true reports that the network is lost. The broadcast without the
        // extra reports that it is back, which closes the warning.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        until(() -> main.getString(R.string.warning_network_error).equals(dialog(main, AbstractMainActivity.TAG_NETWORK_ERROR_DIALOG)));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> dialog(main, AbstractMainActivity.TAG_NETWORK_ERROR_DIALOG) == null);

        // The bad token makes the next call answer with an unauthorised error, which must log the
        // passenger out, finish the screen and start MainActivity again in a new task.
        new UserService(main).setUserOntapToken("expired");
        click(main, R.id.rlRides);
        until(() -> dialog(main, AbstractMainActivity.TAG_401ERROR_DIALOG) != null);
        clickDialog(main, AbstractMainActivity.TAG_401ERROR_DIALOG, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(new UserService(main).isLoggedIn());
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void dialogsShowAndCloseOnAScreenThatDoesNotListenToThem() {
        launch(null);
        // A second LaunchActivity provides a fragment manager on a screen that doesn't listen for
        // dialog results. The launch(null) call before it gives close a main screen to tear down.
        FragmentManager manager = Robolectric.buildActivity(LaunchActivity.class).setup().get().getSupportFragmentManager();
        CustomProgressDialogFragment.newInstance("none", "progress", "wait").show(manager, "progress");
        CustomDialogFragment.newInstance("none", "message", "", "Hello", null, null, "OK").show(manager, "message");
        idle();
        assertTrue(((DialogFragment) manager.findFragmentByTag("progress")).getDialog().isShowing());
        AlertDialog message = (AlertDialog) ((DialogFragment) manager.findFragmentByTag("message")).getDialog();
        message.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(message.isShowing());
    }

    @Test
    public void gcmIdIsSentWithProfilePatchesAndAMessagePostsANotification() throws Exception {
        MainActivity main = loggedIn("412000008");
        UserService users = new UserService(main);
        // The push registration id arrives after login, and the profile must carry it as its
        // pubnub token.
        until(() -> !users.getGcmRegId().isEmpty());
        Passenger passenger = users.getPassenger();
        assertEquals(users.getGcmRegId(), passenger.getProfile().getPubnubToken());

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the app follows the channel named "message_" plus the passenger id, so the
        // message sent next reaches it.
        until(() -> PubNub.followed("message_" + passenger.getId()));
        PubNub.sendMessage(passenger.getId(), "Your driver is here");
        until(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your driver is here", n.tickerText.toString());
    }

    /**
     * Expiry and security code are the same for every card, so only the number decides whether a
     * card is valid.
     */
    private static void typeCard(MainActivity main, String number) {
        type(main, R.id.creditcard_number_text, number);
        type(main, R.id.creditcard_expdate_text, "12/39");
        type(main, R.id.creditcard_securitycode_text, "123");
    }

    /**
     * Builds a new row view with no view to reuse, so it works whether or not the row is on
     * screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the row titled so, header included. */
    private static int position(ListView list, String title) {
        // Has no upper bound: it returns the first row whose tvTitle matches and skips rows that
        // have no tvTitle.
        for (int i = 0; ; i++) {
            TextView tv = row(list, i).findViewById(R.id.tvTitle);
            if (tv != null && title.equals(tv.getText().toString())) {
                return i;
            }
        }
    }

    /** A booking made through the app's client: a pre-booking that many days ahead, or a ride now. */
    private static int ride(MainActivity main, int days) {
        Booking booking = new Booking();
        Address pickup = new Address(LAT, LNG);
        pickup.setStreet("Martin Place");
        pickup.setSuburb("Sydney");
        pickup.setState("NSW");
        booking.setPickupAddress(pickup);
        booking.setDestinationAddress(pickup);
        // The pickup time is now plus the given days plus one minute. For days 1 that is
        // 86,460,000 ms ahead, and for -2 it is 172,740,000 ms ago. The L suffix keeps the product
        // from overflowing an int.
        booking.setPickupTime(Utility.getUTCStringFromLocalDateInMilliSeconds(System.currentTimeMillis() + days * 86400000L + 60000));
        // Only future days make a pre-booking, so 0 and -2 book on demand.
        booking.setType((days > 0 ? ApiConstants.BookingType.BOOKING_TYPE_PREBOOK : ApiConstants.BookingType.BOOKING_TYPE_ONDEMAND).toString());
        booking.setStatus(ApiConstants.BookingStatus.BOOKING_STATUS_PENDING.toString());
        booking.setFareType("eco");
        booking.setHub("SYD");
        booking.setPassenger(new UserService(main).getPassenger());
        // A one-element array lets the anonymous handler store the new id, since a captured local
        // must be effectively final. The id stays 0 until the reply arrives.
        int[] id = {0};
        new OnTapRestClient(main).createStandardBookingFromPassengerApp(booking, new OnTapApiResponseHandler(main) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                id[0] = response.optInt("id");
            }
        });
        until(() -> id[0] > 0);
        return id[0];
    }

    /** The number of saved cards listed, -1 while the list isn't shown. */
    private static int count(MainActivity main) {
        // Looks the list up twice; a null result from the first lookup gives -1 before getCount is
        // reached.
        return cards(main) == null ? -1 : cards(main).getCount();
    }

    private static ListView cards(MainActivity main) {
        return find(main, android.R.id.list);
    }

    /**
     * Reads the row's tvValue, which holds the status word or the amount.
     */
    private static String label(ListView rides, int position) {
        return ((TextView) row(rides, position).findViewById(R.id.tvValue)).getText().toString();
    }
}
