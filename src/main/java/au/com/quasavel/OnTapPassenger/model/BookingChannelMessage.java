/*
 * Carries one booking update taken from a booking channel. It holds the booking id and status, the
 * car's position and crs, a timestamp, vehicle and driver ids, the current booking id, and plate,
 * make, hub, model and car type. Setters exist for every field so a parsed message can fill it,
 * but only some fields have getters. It moves between Android components as a Parcelable. The
 * private parcel constructor and writeToParcel are a matched pair over the same fourteen fields.
 * Text fields start as "" and numeric ones as 0.
 */
package au.com.quasavel.OnTapPassenger.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A state update of a booking from its booking channel: status, car position and car details.
 */
public class BookingChannelMessage implements Parcelable
{
    private int    bookingId;
    private String status = "";
    private double lat;
    private double lng;
    private int    crs;
    private String timestamp = "";
    private int    vehicleId;
    private int    driverId;
    private int    currentBookingId;
    private String plateNumber = "";
    private String make = "";
    private String hub = "";
    private String model = "";
    private String carType = "";

    /**
     * Used to build a message field by field. Every number starts at 0 and every string at "".
     */
    public BookingChannelMessage()
    {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private BookingChannelMessage( Parcel in )
    {
        bookingId        = in.readInt();
        // A string written as null comes back as null, not "", so the "" defaults hold only for
        // fields never set to null.
        status           = in.readString();
        lat              = in.readDouble();
        lng              = in.readDouble();
        crs              = in.readInt();
        timestamp        = in.readString();
        vehicleId        = in.readInt();
        driverId         = in.readInt();
        currentBookingId = in.readInt();
        plateNumber      = in.readString();
        make             = in.readString();
        hub              = in.readString();
        model            = in.readString();
        carType          = in.readString();
    }

    public int getBookingId()
    {
        return bookingId;
    }

    public void setBookingId( int bookingId )
    {
        this.bookingId = bookingId;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }

    public double getLat()
    {
        return lat;
    }

    public void setLat( double lat )
    {
        this.lat = lat;
    }

    public double getLng()
    {
        return lng;
    }

    public void setLng( double lng )
    {
        this.lng = lng;
    }

    public void setCrs( int crs )
    {
        this.crs = crs;
    }

    public void setTimestamp( String timestamp )
    {
        this.timestamp = timestamp;
    }

    public void setVehicleId( int vehicleId )
    {
        this.vehicleId = vehicleId;
    }

    public int getDriverId()
    {
        return driverId;
    }

    public void setDriverId( int driverId )
    {
        this.driverId = driverId;
    }

    public void setCurrentBookingId( int currentBookingId )
    {
        this.currentBookingId = currentBookingId;
    }

    public String getPlateNumber()
    {
        return plateNumber;
    }

    public void setPlateNumber( String plateNumber )
    {
        this.plateNumber = plateNumber;
    }

    public void setMake( String make )
    {
        this.make = make;
    }

    public void setHub( String hub )
    {
        this.hub = hub;
    }

    public void setModel( String model )
    {
        this.model = model;
    }

    public void setCarType( String carType )
    {
        this.carType = carType;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // The order is int, string, double, double, int, string, three ints, then five strings. A
        // new field must go in at the same position in the parcel constructor, or every value
        // after it is misread.
        dest.writeInt( bookingId );
        dest.writeString( status );
        dest.writeDouble( lat );
        dest.writeDouble( lng );
        dest.writeInt( crs );
        dest.writeString( timestamp );
        dest.writeInt( vehicleId );
        dest.writeInt( driverId );
        dest.writeInt( currentBookingId );
        dest.writeString( plateNumber );
        dest.writeString( make );
        dest.writeString( hub );
        dest.writeString( model );
        dest.writeString( carType );
    }

    public static final Parcelable.Creator<BookingChannelMessage> CREATOR = new Parcelable.Creator<BookingChannelMessage>()
    {
        public BookingChannelMessage createFromParcel( Parcel in )
        {
            // Android finds this public static CREATOR by name to rebuild messages from a parcel,
            // for example from an Intent extra.
            return new BookingChannelMessage( in );
        }

        public BookingChannelMessage[] newArray( int size )
        {
            return new BookingChannelMessage[ size ];
        }
    };
}
