/*
 * Stateless static helpers for text checks, Base64 encoding, keyboard control, screen units and
 * UTC time strings; each works only from its arguments and the given context, so call order does
 * not matter.
 */
package au.com.quasavel.OnTapPassenger.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import au.com.quasavel.OnTapPassenger.utils.EmailUtils;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens and the REST client.
 */
public class Utility {

    public static String stringToBase64Encoder(String value) {
        // NO_WRAP keeps the result on one line with no inserted newlines, e.g. "ab" encodes to
        // "YWI=".
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The versionCode of the installed app.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this lookup is not expected to fail;
            // the checked exception is rethrown unchecked so callers need no handler.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showSoftKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * True when the text holds at least minimum digits.
     */
    public static boolean isMinimumDigitsReached(String text, int minimum) {
        int digits = 0;
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) {
                digits++;
            }
        }
        // Non-digits are ignored, e.g. "04 1234" with a minimum of 6 has six digits and passes.
        return digits >= minimum;
    }

    public static boolean isInteger(String text) {
        try {
            // A leading plus or minus sign is accepted; empty text, spaces, or values outside the
            // int range such as "2147483648" all give false.
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int dpToPixels(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px, and 3 dp gives 5
        // because 4.5 rounds up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isEmailAddressValid(String email) {
        return EmailUtils.isValid(email);
    }

    /**
     * The wire form of a time, yyyy-MM-ddTHH:mm:ssZ in UTC, as AbstractModel reads it back.
     */
    public static String getUTCStringFromLocalDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Without the UTC zone the formatter would print local time followed by a literal Z; the
        // US locale keeps the digits ASCII.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    public static String getUTCStringFromLocalDateInMilliSeconds(long millis) {
        return getUTCStringFromLocalDate(new Date(millis));
    }
}
