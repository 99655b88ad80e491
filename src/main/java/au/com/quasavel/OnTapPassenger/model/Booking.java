/*
 * Holds a ride booking as the server describes it: ids, related passenger, vehicle and driver,
 * addresses, times, tips, cost and live position. It derives pickup facts from the pickupTime
 * string through the inherited date helpers. These facts are epoch millis, a local time string and
 * the calendar-day offset from today. Status checks compare the status string with BookingStatus
 * names. isCompleted and isMissed also depend on the current clock, so their answers change as
 * time passes. Parcelling writes the whole object graph as one Gson JSON string and reads it back
 * the same way.
 */
package au.com.quasavel.OnTapPassenger.model;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.quasavel.OnTapPassenger.common.ApiConstants.BookingStatus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;

/**
 * A ride booking; pickupTime is a UTC string (yyyy-MM-ddTHH:mm:ssZ). It travels in a parcel as
 * the same JSON the preferences store it as, since its passenger, vehicle and driver are not
 * Parcelable.
 */
public class Booking extends AbstractModel implements Parcelable
{
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, which fits in an int. It is used only to turn the gap
     * between two local midnights into days.
     */
    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    // Parsed bookings may hold NaN coordinates
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    private int       id;
    private String    type = "";
    private String    fareType = "";
    private String    status = "";
    private int       passengerId;
    /**
     * Because Booking has a no-arg constructor, Gson keeps these non-null defaults for any fields
     * missing from the JSON it reads.
     */
    private Passenger passenger = new Passenger();
    private int       driverId;
    private int       vehicleId;
    private Vehicle   vehicle = new Vehicle();
    private Driver    driver = new Driver();
    private String    pickupAirport = "";
    private String    destinationAirport = "";
    private Address   pickupAddress = new Address();
    private Address   destinationAddress = new Address();
    private String    hub = "";
    private String    pickupTime = "";
    private String    notes = "";
    private String    phone = "";
    /**
     * Unlike the other text fields, the advance tip starts as "0", not "".
     */
    private String    advancedTip = "0";
    private String    extraTip = "";
    private String    startTime = "";
    private String    endTime = "";
    private int       duration;
    private double    cost;
    private long      distance;
    private int       driverRating;
    private String    fave = "";
    private String    tracks = "";
    private double    currentLat;
    private double    currentLng;
    private int       paymentId;

    public Booking()
    {
    }

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public String getFareType()
    {
        return fareType;
    }

    public void setFareType( String fareType )
    {
        this.fareType = fareType;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }

    public void setPassengerId( int passengerId )
    {
        this.passengerId = passengerId;
    }

    public Passenger getPassenger()
    {
        return passenger;
    }

    public void setPassenger( Passenger passenger )
    {
        this.passenger = passenger;
    }

    public void setDriverId( int driverId )
    {
        this.driverId = driverId;
    }

    public void setVehicleId( int vehicleId )
    {
        this.vehicleId = vehicleId;
    }

    public Vehicle getVehicle()
    {
        return vehicle;
    }

    public void setVehicle( Vehicle vehicle )
    {
        this.vehicle = vehicle;
    }

    public Driver getDriver()
    {
        return driver;
    }

    public void setDriver( Driver driver )
    {
        this.driver = driver;
    }

    public String getPickupAirport()
    {
        return pickupAirport;
    }

    public void setPickupAirport( String pickupAirport )
    {
        this.pickupAirport = pickupAirport;
    }

    public String getDestinationAirport()
    {
        return destinationAirport;
    }

    public void setDestinationAirport( String destinationAirport )
    {
        this.destinationAirport = destinationAirport;
    }

    public Address getPickupAddress()
    {
        return pickupAddress;
    }

    public void setPickupAddress( Address pickupAddress )
    {
        this.pickupAddress = pickupAddress;
    }

    public Address getDestinationAddress()
    {
        return destinationAddress;
    }

    public void setDestinationAddress( Address destinationAddress )
    {
        this.destinationAddress = destinationAddress;
    }

    public String getHub()
    {
        return hub;
    }

    public void setHub( String hub )
    {
        this.hub = hub;
    }

    public String getPickupTime()
    {
        return pickupTime;
    }

    public void setPickupTime( String pickupTime )
    {
        this.pickupTime = pickupTime;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes( String notes )
    {
        this.notes = notes;
    }

    public void setPhone( String phone )
    {
        this.phone = phone;
    }

    public String getAdvancedTip()
    {
        return advancedTip;
    }

    public void setAdvancedTip( String advancedTip )
    {
        this.advancedTip = advancedTip;
    }

    public void setExtraTip( String extraTip )
    {
        this.extraTip = extraTip;
    }

    public void setStartTime( String startTime )
    {
        this.startTime = startTime;
    }

    public void setEndTime( String endTime )
    {
        this.endTime = endTime;
    }

    public void setDuration( int duration )
    {
        this.duration = duration;
    }

    public double getCost()
    {
        return cost;
    }

    public void setCost( double cost )
    {
        this.cost = cost;
    }

    public void setDistance( long distance )
    {
        this.distance = distance;
    }

    public void setDriverRating( int driverRating )
    {
        this.driverRating = driverRating;
    }

    public void setFave( String fave )
    {
        this.fave = fave;
    }

    public void setTracks( String tracks )
    {
        this.tracks = tracks;
    }

    public double getCurrentLat()
    {
        return currentLat;
    }

    public void setCurrentLat( double currentLat )
    {
        this.currentLat = currentLat;
    }

    public double getCurrentLng()
    {
        return currentLng;
    }

    public void setCurrentLng( double currentLng )
    {
        this.currentLng = currentLng;
    }

    public int getPaymentId()
    {
        return paymentId;
    }

    public void setPaymentId( int paymentId )
    {
        this.paymentId = paymentId;
    }

    /**
     * The stored offer names the vehicle (and its driver) it is sent to.
     */
    public void updateVehicle( Vehicle vehicle )
    {
        // Keeps vehicleId and driverId in step with the vehicle object. The vehicle passed in must
        // not be null.
        this.vehicle = vehicle;
        vehicleId = vehicle.getId();
        driverId = vehicle.getDriverId();
    }

    public long getPickupTimeInMillis()
    {
        // The result is epoch millis, so it is the same instant whatever the device's time zone.
        return getDateFromISO8601String( pickupTime ).getTime();
    }

    public String getLocalPickupTimeString()
    {
        return getTimeCalendarFromUTCDateString( pickupTime );
    }

    /**
     * Calendar days from today to the pickup day in local time: 0 today, 1 tomorrow, negative
     * for past days.
     */
    public long getDaysDifferenceBetweenToday()
    {
        // Calendar.getInstance uses the default time zone, so the midnights compared below are
        // local midnights.
        Calendar pickupDay = Calendar.getInstance();
        pickupDay.setTimeInMillis( getPickupTimeInMillis() );
        // Rounded, as a day across a daylight saving change is an hour short or long
        return Math.round( ( getStartOfDay( pickupDay ) - getStartOfDay( Calendar.getInstance() ) ) / (double) DAY_IN_MILLIS );
    }

    /**
     * Changes the calendar passed in to that day's midnight and returns its millis. Both callers
     * pass a calendar created just for this.
     */
    private static long getStartOfDay( Calendar day )
    {
        day.set( Calendar.HOUR_OF_DAY, 0 );
        day.set( Calendar.MINUTE, 0 );
        day.set( Calendar.SECOND, 0 );
        day.set( Calendar.MILLISECOND, 0 );
        return day.getTimeInMillis();
    }

    public boolean isPaid()
    {
        return BookingStatus.BOOKING_STATUS_PAID.equalsName( status );
    }

    public boolean isPending()
    {
        return BookingStatus.BOOKING_STATUS_PENDING.equalsName( status );
    }

    /**
     * Pending, accepted, in progress or en route: the bookings still active.
     */
    public boolean isOnGoing()
    {
        return isPending()
                || BookingStatus.BOOKING_STATUS_ACCEPTED.equalsName( status )
                || BookingStatus.BOOKING_STATUS_IN_PROGRESS.equalsName( status )
                || BookingStatus.BOOKING_STATUS_ENROUTE.equalsName( status );
    }

    /**
     * Time based: the pickup time has passed, whatever the status.
     */
    public boolean isCompleted()
    {
        // Strictly before now, so a pickup at this very millisecond is not yet completed. It is
        // worked out fresh on each call.
        return getPickupTimeInMillis() < System.currentTimeMillis();
    }

    /**
     * Still pending after its pickup time.
     */
    public boolean isMissed()
    {
        // Example: status pending with a pickup an hour ago gives true, while the same booking an
        // hour before pickup gives false.
        return isPending() && isCompleted();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // The special-value setting on GSON matters here: plain Gson refuses to write NaN
        // coordinates and would throw during parcelling.
        dest.writeString( GSON.toJson( this ) );
    }

    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>()
    {
        public Booking createFromParcel( Parcel in )
        {
            // Builds a new Booking with new nested passenger, vehicle, driver and addresses, so
            // object identity with the sender is not kept.
            return GSON.fromJson( in.readString(), Booking.class );
        }

        public Booking[] newArray( int size )
        {
            return new Booking[ size ];
        }
    };
}
