/*
 * Turns an Australian state, given as abbreviation or full name, into a time zone, falling back to
 * the device zone, and labels a time as today or tomorrow in a chosen zone.
 */
package au.com.quasavel.OnTapPassenger.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtils {


    /**
     * Unrecognised states map to an empty name.
     */
    private static String getTimeZoneNameFromState(String state){

        // Checks are case-insensitive and tried in order, so "qld" and "Queensland" both give
        // Australia/Brisbane; null or empty input gives the empty name.
        return TextUtils.isEmpty(state)?"":
                (state.equalsIgnoreCase("NSW") || state.equalsIgnoreCase("New South Wales")? "Australia/Sydney":
                        (state.equalsIgnoreCase("VIC") || state.equalsIgnoreCase("Victoria")? "Australia/Melbourne":
                                (state.equalsIgnoreCase("QLD") || state.equalsIgnoreCase("Queensland")? "Australia/Brisbane":
                                        (state.equalsIgnoreCase("SA") || state.equalsIgnoreCase("South Australia")? "Australia/Adelaide":
                                                (state.equalsIgnoreCase("WA") || state.equalsIgnoreCase("Western Australia")? "Australia/Perth":
                                                        (state.equalsIgnoreCase("ACT") || state.equalsIgnoreCase("Australian Capital Territory")? "Australia/Canberra":
                                                                (state.equalsIgnoreCase("TAS") || state.equalsIgnoreCase("Tasmania")? "Australia/Hobart":
                                                                        (state.equalsIgnoreCase("NT") || state.equalsIgnoreCase("Northern Territory")? "Australia/Darwin":""))))))));
    }

    /**
     * The device zone for an empty or unmapped state.
     */
    public static TimeZone getTimeZoneFromState(String state){
        String name = getTimeZoneNameFromState(state);
        return TextUtils.isEmpty(name)?TimeZone.getDefault(): TimeZone.getTimeZone(name);
    }

    /**
     * "Today HH:mm" in the zone, or "Tomorrow HH:mm" when the time falls on another date there.
     */
    public static String formatTodayOrTomorrow(long time, TimeZone zone){
        // Pattern "D" is the day of the year, 1 to 366; both instants are formatted in the given
        // zone, so the date comparison follows that zone and not the device's.
        SimpleDateFormat day = new SimpleDateFormat("D", Locale.getDefault());
        day.setTimeZone(zone);
        boolean today = day.format(new Date(time)).equals(day.format(new Date()));
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        sdf.setTimeZone(zone);
        // HH is a 24-hour clock, so 2:05 pm in the zone reads "Today 14:05" or "Tomorrow 14:05".
        return String.format(today ? "Today %s" : "Tomorrow %s", sdf.format(new Date(time)));
    }
}
