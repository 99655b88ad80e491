/*
 * Holds one place suggestion's description, id and placeId. It moves through Android parcels as
 * three strings, written and read in the same order. Only the description has a getter; id and
 * placeId are set and carried along with it. All three start as "" until set.
 */
package au.com.quasavel.OnTapPassenger.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place suggested by the places search; it is geocoded from its description when picked.
 */
public class GooglePlace implements Parcelable
{
    private String description = "";
    private String id          = "";
    private String placeId     = "";

    public GooglePlace()
    {
    }

    /**
     * Reads the three strings in writeToParcel's order. Reordering either side alone would swap
     * the values, for example putting the id into the description.
     */
    private GooglePlace( Parcel in )
    {
        description = in.readString();
        id          = in.readString();
        placeId     = in.readString();
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public void setPlaceId( String placeId )
    {
        this.placeId = placeId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( description );
        dest.writeString( id );
        dest.writeString( placeId );
    }

    public static final Parcelable.Creator<GooglePlace> CREATOR = new Parcelable.Creator<GooglePlace>()
    {
        public GooglePlace createFromParcel( Parcel in )
        {
            return new GooglePlace( in );
        }

        public GooglePlace[] newArray( int size )
        {
            return new GooglePlace[ size ];
        }
    };
}
