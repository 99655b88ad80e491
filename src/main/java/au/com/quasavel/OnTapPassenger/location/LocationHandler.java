package au.com.quasavel.OnTapPassenger.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Wraps LocationManager for one activity: starts and stops updates and picks the best fix from the
 * cached and last known readings.
 */
public class LocationHandler
{
    /**
     * Five minutes in milliseconds (1000 * 60 * 5 = 300000), the gap beyond which a fix counts as
     * significantly newer or older.
     */
    private static final long THRESHOLD_LOCATION_AGE = 1000 * 60 * 5;
    /**
     * Request code passed with the settings intent so the activity can recognise the result.
     */
    private static final int  LOCATION_SETTING_REQUEST = 5000;

    private Activity        activity;
    private Location        location        = null;
    private LocationManager locationManager;

    public LocationHandler( Activity context )
    {
        activity        = context;
        locationManager = ( LocationManager ) context.getSystemService( Context.LOCATION_SERVICE );
    }

    public Location getLocation()
    {
        // Falls back to the providers' last known fixes until a location has been set.
        return location == null ?  lastKnownLocation() : location;
    }

    public void setLocation( Location location )
    {
        this.location = location;
    }

    public void updateLocation( LocationListener locHandler )
    {
        // Registers the same listener with both providers; removeLocationUpdate unregisters it
        // from both at once.
        updateLocationByNetwork( locHandler );
        updateLocationByGPS( locHandler );
    }

    public void updateLocationByNetwork( LocationListener locHandler )
    {
        // Update by Google Network
        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, locHandler );
    }

    public void updateLocationByGPS( LocationListener locHandler )
    {
        // Update by GPS
        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locHandler );
    }

    public void removeLocationUpdate( LocationListener locHandler )
    {
        locationManager.removeUpdates( locHandler );
    }

    /**
     * Compares the stored fix with the last known network and GPS fixes and returns the best,
     * which may be null if all three are.
     */
    public Location lastKnownLocation()
    {
        Location gpsLocation = lastKnownLocationByGPS();
        Location networkLocation = lastKnownLocationByNetwork();
        Location best = location;

        // Network is checked against the stored fix first; GPS then only has to beat whichever of
        // the two won.
        if ( isBetterLocation( networkLocation, location ) )
        {
            if ( isBetterLocation( gpsLocation, networkLocation ) )
            {
               best = gpsLocation;
            }
            else
            {
                best = networkLocation;
            }
        }
        else
        {
            if ( isBetterLocation( gpsLocation, location ) )
            {
                best = gpsLocation;
            }
        }

        return best;
    }

    public Location lastKnownLocationByNetwork()
    {
        return locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
    }

    public Location lastKnownLocationByGPS()
    {
        return locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    public boolean isBetterLocation( Location location, Location currentBestLocation )
    {
        // Null handling: any fix beats none, and a null candidate never beats an existing fix.
        if ( currentBestLocation == null )
        {
            // A new location is always better than no location
            return location != null;
        }
        else if ( location == null )
        {
            return false;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // A fix over five minutes newer wins outright, and one over five minutes older loses,
        // whatever their accuracy.
        boolean isSignificantlyNewer = timeDelta > THRESHOLD_LOCATION_AGE;
        boolean isSignificantlyOlder = timeDelta < -THRESHOLD_LOCATION_AGE;
        boolean isNewer = timeDelta > 0;

        // If it's been more than five minutes since the current location, use the new location
        if ( isSignificantlyNewer )
        {
            return true;
            // If the new location is more than five minutes older, it must be worse
        }
        else if ( isSignificantlyOlder )
        {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = ( int ) ( location.getAccuracy()  - currentBestLocation.getAccuracy() );
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A candidate up to 200 metres worse can still win if it is newer and from the same
        // provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider( location.getProvider(), currentBestLocation.getProvider() );

        // Determine location quality using a combination of timeliness and accuracy
        return isMoreAccurate
               ||
               ( isNewer && ! isLessAccurate )
               ||
               ( isNewer && ! isSignificantlyLessAccurate && isFromSameProvider );
    }

    /** Checks whether two providers are the same
     */
    private boolean isSameProvider( String provider1, String provider2 )
    {
        // Two null providers count as the same.
        if ( provider1 == null )
        {
            return provider2 == null;
        }

        return provider1.equals( provider2 );
    }

    public void openLocationSetting()
    {
        Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        activity.startActivityForResult( intent, LOCATION_SETTING_REQUEST );
    }

    public boolean isGPSEnabled()
    {
        return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    public boolean isGoogleLocationEnabled()
    {
        return locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
    }
}
