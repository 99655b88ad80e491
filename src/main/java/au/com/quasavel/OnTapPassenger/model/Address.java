/*
 * Holds one place's id, number, street, suburb, state, an optional full text and its coordinates.
 * It passes through Android parcels by writing its eight fields in a fixed order and reading them
 * back in that same order. getFullAddress returns the explicit text when it is present and
 * otherwise builds one from the parts. The text fields start as "", so their getters return null
 * only if null is set.
 */
package au.com.quasavel.OnTapPassenger.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A place with its parts and coordinates; (0,0) means no coordinates yet.
 */
public class Address extends AbstractModel implements Parcelable
{
    private int    id;
    private String number      = "";
    private String street      = "";
    private String suburb      = "";
    private String state       = "";
    private String fullAddress = "";
    private double lat;
    private double lng;

    public Address()
    {
    }

    /**
     * Sets only the coordinates. The id stays 0 and every text part stays "", so getFullAddress
     * returns "" until parts are set.
     */
    public Address( double lat, double lng )
    {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Adding or moving a field on one side
     * alone shifts every later value, for example a double read where a string was written.
     */
    protected Address( Parcel in )
    {
        id          = in.readInt();
        number      = in.readString();
        street      = in.readString();
        suburb      = in.readString();
        state       = in.readString();
        fullAddress = in.readString();
        lat         = in.readDouble();
        lng         = in.readDouble();
    }

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber( String number )
    {
        this.number = number;
    }

    public String getStreet()
    {
        return street;
    }

    public void setStreet( String street )
    {
        this.street = street;
    }

    public String getSuburb()
    {
        return suburb;
    }

    public void setSuburb( String suburb )
    {
        this.suburb = suburb;
    }

    public String getState()
    {
        return state;
    }

    public void setState( String state )
    {
        this.state = state;
    }

    /**
     * The text set with setFullAddress or, when none was set, street, suburb and state joined by
     * commas ("" when all are empty).
     */
    public String getFullAddress()
    {
        // TextUtils.isEmpty is true for both null and "", so a null full text also falls through
        // to the built form.
        if ( ! TextUtils.isEmpty( fullAddress ) )
        {
            return fullAddress;
        }

        StringBuilder out = new StringBuilder();
        // The number is not part of the built text. For example, street "George St", suburb "" and
        // state "NSW" give "George St, NSW".
        for ( String part : new String[]{ street, suburb, state } )
        {
            if ( ! TextUtils.isEmpty( part ) )
            {
                // The separator goes only before the second and later non-empty parts, so there is
                // never a leading or doubled comma.
                out.append( out.length() > 0 ? ", " : "" ).append( part );
            }
        }
        return out.toString();
    }

    public void setFullAddress( String fullAddress )
    {
        this.fullAddress = fullAddress;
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

    @Override
    public int describeContents()
    {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt( id );
        dest.writeString( number );
        dest.writeString( street );
        dest.writeString( suburb );
        dest.writeString( state );
        dest.writeString( fullAddress );
        dest.writeDouble( lat );
        dest.writeDouble( lng );
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>()
    {
        public Address createFromParcel( Parcel in )
        {
            return new Address( in );
        }

        public Address[] newArray( int size )
        {
            return new Address[ size ];
        }
    };
}
