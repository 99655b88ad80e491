/*
 * Airport entry built on Address that adds a name and a code. Its equality and hashing are keyed
 * on that code. The constructor fills the inherited street, suburb, state, coordinates and number
 * through the parent setters.
 */
package au.com.quasavel.OnTapPassenger.model;

import android.text.TextUtils;

public class AirportAddress extends Address
{
    private String name;
    private String code;

    public AirportAddress( String name, String street, String suburb, String state, float lat, float lng, String code, String number )
    {
        this.name =  name;
        setStreet( street );
        setSuburb( suburb );
        setState( state );
        setLat( lat );
        setLng( lng );
        this.code = code;
        setNumber( number );
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode( String code )
    {
        this.code = code;
    }

    /**
     * hashCode follows the code, so hash-based collections group equal codes.
     */
    @Override
    public int hashCode()
    {
        // When the code is empty, the identity hash keeps each instance distinct, which matches
        // equals treating codeless airports as unequal to one another.
        return TextUtils.isEmpty( code ) ? System.identityHashCode( this ) : code.hashCode();
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }

        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        AirportAddress that = (AirportAddress) o;

        // Equality needs a non-empty code on both sides. Two different instances with empty codes
        // are never equal, and only the identity check above can make them match.
        if ( ! TextUtils.isEmpty( code ) && ! TextUtils.isEmpty( that.code ) )
        {
            return code.equals(that.code);
        }
        else
        {
            return false;
        }
    }
}
