/*
 * Geocodes a text address off the UI thread and returns it as the app's Address model.
 * doInBackground reads the first string parameter and asks the platform Geocoder for at most one
 * match. It copies that match's first address line, locality, admin area and coordinates into one
 * Address held by the task, then gives the matched state to a new LocationService. Geocoder I/O or
 * argument errors give null, while an empty result gives the Address with its initial values.
 */
package au.com.quasavel.OnTapPassenger.location;

import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;

import au.com.quasavel.OnTapPassenger.logger.Logger;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.services.LocationService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GetLocationFromAddressTask extends AsyncTask<String, Void, Address>
{
    public static final String TAG = GetLocationFromAddressTask.class.getCanonicalName();

    private Context context;

    private Geocoder geocoder;

    /**
     * Created with the task and filled in place by doInBackground; it is returned both when a
     * match is copied in and when nothing is found.
     */
    private Address addr = new Address();

    public GetLocationFromAddressTask( Context context )
    {
        this.context = context;
        // The Geocoder uses the device's default locale, so the returned address text follows the
        // device language settings.
        geocoder = new Geocoder( context, Locale.getDefault() );
    }


    @Override
    protected Address doInBackground( String... params )
    {
        // Only the first parameter is read, and calling execute with no arguments throws here.
        String inputLocation = params[ 0 ];
        List<android.location.Address> addresses = null;

        try
        {
            // A maxResults of 1 limits the lookup to a single candidate, so index 0 below is the
            // only match there can be.
            addresses = geocoder.getFromLocationName( inputLocation, 1 );
        }
        catch ( IOException e )
        {
            Logger.printMessage( TAG, "IO Exception in getFromLocation(): " + e.getMessage(), Logger.DEBUG );
            // Returning null tells the caller that the lookup failed, which differs from the
            // unfilled Address returned when nothing matched.
            return null;
        }
        catch ( IllegalArgumentException e2 )
        {
            Logger.printMessage( TAG, "Illegal arguments " + e2.getMessage(), Logger.DEBUG );
            return null;
        }

        // Handle case where no address was found
        if ( addresses == null || addresses.size() <= 0 )
        {
            ;   // nothing found, the empty address is returned
        }
        else
        {
            // Get the first address
            android.location.Address match = addresses.get( 0 );

            String street = "";
            String suburb = "";
            String state  = "";
            double lat    = 0;
            double lng    = 0;


            // The first address line is used when the match has any line (max index zero or
            // above).
            street = ( match.getMaxAddressLineIndex() >= 0 ) ? match.getAddressLine( 0 ) : "";
            suburb = match.getLocality();
            state  = match.getAdminArea();
            lat    = match.getLatitude();
            lng    = match.getLongitude();

            addr.setStreet( street );
            addr.setSuburb( suburb );
            addr.setState( state );
            addr.setLat( lat );
            addr.setLng( lng );

            LocationService locationService = new LocationService( context );
            // The hub is chosen from the match's admin area, and this call runs on the background
            // thread using the task's context.
            locationService.setHubByState( state );
        }

        return addr;
    }
}
