/*
 * Passenger account model with an id, a username, status and role codes, an avatar path, a Profile
 * and lists of favourite addresses and drivers. The string getters go through the AbstractModel
 * helpers, so null or "null" values read back as "". Each list and the profile start out non-null
 * but are handed out and replaced by reference.
 */
package au.com.quasavel.OnTapPassenger.model;

import java.util.ArrayList;

public class Passenger extends AbstractModel
{
    /**
     * -1 marks a passenger whose id has not been set yet.
     */
    private int       id       = -1;
    private String    username = "";

    private ArrayList<FavouriteAddress> favouriteAddress  = new ArrayList<>();
    private ArrayList<FavouriteDriver>  favouriteDrivers  = new ArrayList<>();

    private int       status;
    private int       role;
    private String    avatar   = "";
    private Profile   profile  = new Profile();

    public Passenger()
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

    public String getUsername()
    {
        // The raw field may hold null or "null" after setUsername, but this getter returns "" for
        // both.
        return suppressNullStringValue( username );
    }

    public void setUsername( String username )
    {
        this.username = username;
    }

    public ArrayList<FavouriteAddress> getFavouriteAddress()
    {
        return favouriteAddress;
    }

    public void setFavouriteAddress( ArrayList<FavouriteAddress> favs )
    {
        // The given list replaces the field directly, so a null argument makes getFavouriteAddress
        // return null.
        favouriteAddress = favs;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus( int status )
    {
        this.status = status;
    }

    public ArrayList<FavouriteDriver> getFavouriteDrivers()
    {
        return favouriteDrivers;
    }

    public void setFavouriteDrivers( ArrayList<FavouriteDriver> favouriteDrivers )
    {
        this.favouriteDrivers = favouriteDrivers;
    }

    public int getRole()
    {
        return role;
    }

    public void setRole( int role )
    {
        this.role = role;
    }

    public String getAvatar()
    {
        return suppressNullStringValue( avatar );
    }

    public void setAvatar( String avatar )
    {
        // The path is cleaned when stored, so getAvatar returns the cleaned form, and a null
        // argument fails in the replaceAll call.
        this.avatar = removeImagePathInvalidCharacters( avatar );
    }

    public Profile getProfile()
    {
        return profile;
    }

    public void setProfile( Profile profile )
    {
        this.profile = profile;
    }
}
