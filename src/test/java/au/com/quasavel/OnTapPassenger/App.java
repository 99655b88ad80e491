package au.com.quasavel.OnTapPassenger;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.fragment.PaymentListFragment;
import au.com.quasavel.OnTapPassenger.services.UserService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CardGateway;
import standin.RideApi;
import standin.StandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: from LaunchActivity, at a place in Sydney, against the stand-ins,
 * on Robolectric's paused main looper.
 */
final class App {
    /**
     * The centre of Sydney, used for the device fix and for the pickups in bookings.
     */
    static final double LAT = -33.8688, LNG = 151.2093;

    /** The test's main screen, closed after the test: the app's screens are singletons. */
    private static ActivityController<MainActivity> sMain;

    private App() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-ins and gives the device a fix in Sydney's centre. */
    static void device() {
        // Starts the servers before any screen opens, since LaunchActivity calls them at once.
        StandIn.start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        // A 10 m accuracy and the current time, so the fix counts as fresh and precise.
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Opens LaunchActivity, from a link when given, and waits through the splash to MainActivity. */
    static MainActivity launch(String link) {
        device();
        Intent intent = new Intent(app(), LaunchActivity.class);
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        // Runs two seconds of looper time for the splash. A longer splash would leave no activity
        // started, and next would be null.
        idleFor(2000);
        Intent next = shadowOf(app()).getNextStartedActivity();
        sMain = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return sMain.get();
    }

    /** Registers a new passenger through the registration screens and returns on the main screen. */
    static MainActivity loggedIn(String number) {
        MainActivity main = launch(null);
        type(main, R.id.etNumber, number);
        click(main, R.id.bNext);
        clickDialog(main, "TAG_CONFIRM_VERIFICATION_DIALOG", AlertDialog.BUTTON_POSITIVE);
        until(() -> find(main, R.id.etCode) != null);
        type(main, R.id.etCode, RideApi.verificationCode("+61" + number));
        click(main, R.id.bNext);
        until(() -> find(main, R.id.etEmail) != null);
        type(main, R.id.etEmail, "rider" + number + "@example.com");
        click(main, R.id.bNext);
        until(() -> shown(main) == null);
        return main;
    }

    static void close() {
        // Destroys the screen so that the next test starts with a fresh one. It needs launch to
        // have run first, or sMain is null.
        sMain.pause().stop().destroy();
        sMain = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the stand-ins answer and the main looper run until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) {
        // Wall-clock time, not looper time: the servers answer on other threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before the check, so a condition that is already true returns without
            // sleeping.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails only after the condition has been false past the 10 s limit.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The 20 ms pause lets the server threads reply.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The view in the screen shown above the map, else in the main screen (some ids are in both). */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(MainActivity main, int id) {
        Fragment f = shown(main);
        // A fragment can be attached before it has a view, so its view may be null.
        View v = f == null || f.getView() == null ? null : f.getView().findViewById(id);
        // Unchecked: a caller expecting the wrong view type gets a ClassCastException at its own
        // assignment.
        return (T) (v != null ? v : main.findViewById(id));
    }

    static void type(MainActivity main, int id, String text) {
        ((EditText) find(main, id)).setText(text);
        // Idles so that listeners and posted work run before the next step.
        idle();
    }

    static void click(MainActivity main, int id) {
        find(main, id).performClick();
        idle();
    }

    /** The view's text, "" while it is not on screen. */
    static String text(MainActivity main, int id) {
        TextView v = find(main, id);
        return v == null ? "" : v.getText().toString();
    }

    static boolean visible(MainActivity main, int id) {
        View v = find(main, id);
        return v != null && v.isShown();
    }

    /** The message of the dialog shown under the tag ("" when it has none), or null when none is shown. */
    static String dialog(MainActivity main, String tag) {
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // Null means the fragment is absent or its dialog is not yet created.
        if (f == null || f.getDialog() == null) {
            return null;
        }
        TextView message = f.getDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static void clickDialog(MainActivity main, String tag, int button) {
        // Waits for the dialog first, since it may be shown after a server reply.
        until(() -> dialog(main, tag) != null);
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) f.getDialog()).getButton(button).performClick();
        idle();
    }

    /** Saves a card from a booking screen's payment method (the gateway accepting) and picks it. */
    static void addCard(MainActivity main) {
        click(main, R.id.tvPaymentMethod);
        click(main, R.id.bAddCard);
        type(main, R.id.creditcard_number_text, "4111111111111111");
        type(main, R.id.creditcard_expdate_text, "12/39");
        type(main, R.id.creditcard_securitycode_text, "123");
        // Waits for the client token, as saving a card needs it.
        until(() -> !TextUtils.isEmpty(new UserService(main).getBraintreeClientToken()));
        CardGateway.setAccepting(true);
        shadowOf(main).clickMenuItem(R.id.action_save);
        until(() -> shown(main) instanceof PaymentListFragment && !rows(main).isEmpty());
        CardGateway.setAccepting(false);
        clickRow(main, 0);
    }

    /** The texts of the rows of the list shown, a line each. */
    static List<String> rows(MainActivity main) {
        ListView list = find(main, android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Gives an empty list while no list is shown.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            // The trailing space separates the texts of the child views; rows trims the last one.
            return ((TextView) v).getText() + " ";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    static void clickRow(MainActivity main, int position) {
        ListView list = find(main, android.R.id.list);
        // The position is passed as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Gives the device a new fix there, as when it has moved. */
    static void moveDevice(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the app's listeners, where setLastKnownLocation in
        // device only stores it.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }
}
