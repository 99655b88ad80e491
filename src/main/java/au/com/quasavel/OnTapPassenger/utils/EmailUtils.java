package au.com.quasavel.OnTapPassenger.utils;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Email checks based on the platform's built-in address pattern.
 */
public class EmailUtils {
    //Method accepts a String parameter, will return Boolean.
    public static Boolean isValid(String email) {
        //Setup the email address pattern
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        //Match the given String with the pattern
        Matcher emailMatcher = emailPattern.matcher(email);
        //Check whether match found and return
        return emailMatcher.matches();
    }
}
