/*
 * Base class with shared helpers for the model classes. It turns null or literal "null" strings
 * into empty text and tidies image paths. It also parses UTC timestamps in the form
 * year-month-dayThour:minute:secondZ. Three public formatters all go through formatUTCDateString,
 * which parses once and then applies a display pattern.
 */
package au.com.quasavel.OnTapPassenger.model;

import android.text.TextUtils;

import au.com.quasavel.OnTapPassenger.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AbstractModel
{
    private static final String TAG = AbstractModel.class.getCanonicalName();

    protected String suppressNullStringValue( String value )
    {
        // Both a null value and the four-letter text "null" map to "", so getters that use this
        // helper never return null.
        return TextUtils.isEmpty( value ) || value.equals( "null" ) ? "" : value;
    }

    protected String removeImagePathInvalidCharacters( String imagePath )
    {
        // The first regex matches a backslash followed by a slash and turns it into a plain slash,
        // so a path such as a\/b.png becomes a/b.png. Every double quote is then removed.
        return imagePath.replaceAll( "\\\\/", "/" ).replaceAll( "\"", "" );
    }

    protected Date getDateFromISO8601String( String utcString )
    {
        Date  output;

        try
        {
            // The trailing Z is quoted as a literal, so it is matched as text and not read as a
            // zone offset. Input with milliseconds or a numeric offset fails to parse.
            SimpleDateFormat inputFormatter = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault() );
            // Setting UTC here makes the literal Z meaningful, because the parsed fields are then
            // read as UTC and not as device-local time.
            inputFormatter.setTimeZone(TimeZone.getTimeZone( "UTC" ) );
            output = inputFormatter.parse( utcString );
        }
        catch ( ParseException ex )
        {
            Logger.printMessage( TAG, "Get date from ISO8601 string: -" + ex.getMessage(), Logger.ERROR);
            output = null;
        }

        return output;
    }

    public String getTimeCalendarFromUTCDateString( String utcString )
    {
        return formatUTCDateString( utcString, "d MMMM yyyy, HH:mm" );
    }

    public String getShortMonthCalendarTimeFromUTCDateString( String utcString )
    {
        return formatUTCDateString( utcString, "d MMM HH:mm" );
    }

    public String getShortMonthTimeCalendarFromUTCDateString( String utcString )
    {
        return formatUTCDateString( utcString, "HH:mm d MMM" );
    }

    /**
     * Output uses the device locale and default time zone, so the shown time is local. A string
     * that fails to parse gives an empty string.
     */
    private String formatUTCDateString( String utcString, String pattern )
    {
        Date date = getDateFromISO8601String( utcString );
        return date == null ? "" : new SimpleDateFormat( pattern, Locale.getDefault() ).format( date );
    }
}
