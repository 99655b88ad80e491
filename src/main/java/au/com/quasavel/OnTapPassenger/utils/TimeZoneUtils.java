package au.com.quasavel.OnTapPassenger.utils;

import android.text.TextUtils;

import java.util.TimeZone;

public class TimeZoneUtils {


    /**
     * Unrecognised states, such as TAS or NT, map to an empty name.
     */
    private static String getTimeZoneNameFromState(String state){

        return TextUtils.isEmpty(state)?"":
                (state.equalsIgnoreCase("NSW") || state.equalsIgnoreCase("New South Wales")? "Australia/Sydney":
                        (state.equalsIgnoreCase("VIC") || state.equalsIgnoreCase("Victoria")? "Australia/Melbourne":
                                (state.equalsIgnoreCase("QLD") || state.equalsIgnoreCase("Queensland")? "Australia/Brisbane":
                                        (state.equalsIgnoreCase("SA") || state.equalsIgnoreCase("South Australia")? "Australia/Adelaide":
                                                (state.equalsIgnoreCase("WA") || state.equalsIgnoreCase("Western Australia")? "Australia/Perth":
                                                        (state.equalsIgnoreCase("ACT") || state.equalsIgnoreCase("Australian Capital Territory")? "Australia/Canberra":""))))));
    }

    /**
     * Null for an empty state; an unmapped state passes an empty ID, for which
     * TimeZone.getTimeZone returns GMT.
     */
    public static TimeZone getTimeZoneFromState(String state){
        return TextUtils.isEmpty(state)?null: TimeZone.getTimeZone(getTimeZoneNameFromState(state));
    }
}
