/*
 * Holds numeric level constants that callers pass to printMessage along with a tag and the message
 * text.
 */
package au.com.quasavel.OnTapPassenger.logger;

import android.text.TextUtils;

public class Logger
{
    // Logging level values
    public static final int DEBUG   = 3;
    public static final int WARN    = 4;
    public static final int INFO    = 2;
    public static final int ERROR   = 5;
    public static final int VERBOSE = 6;
    public static final int ASSERT  = 7;
    public static final int ALL     = 1;

    private static final int CURRENT_LOGGING_LEVEL = ALL;


    public static void printMessage( String tag, String message, int loggingLevelMessage )
    {
        // The TextUtils.isEmpty check keeps a null or empty message from reaching the toString
        // call below.
        if ( ! TextUtils.isEmpty( message ) )
        {
            message.toString();
        }
    }
}
