/*
 * Holds a driver's id, role, status, username, avatar, profile and assigned vehicles. The profile
 * and vehicle list start as empty objects, so getProfile and getVehicles return non-null values
 * unless null is set. setVehicles keeps the caller's list object rather than copying it. Role,
 * status and username can be set, but nothing here reads them back.
 */
package au.com.quasavel.OnTapPassenger.model;

import java.util.ArrayList;

/**
 * A driver with its profile and assigned vehicles.
 */
public class Driver extends AbstractModel
{
    private int                id;
    private int                role;
    private int                status;
    private String             username = "";
    private String             avatar = "";
    private Profile            profile = new Profile();
    private ArrayList<Vehicle> vehicles = new ArrayList<>();

    public Driver()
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

    public void setRole( int role )
    {
        this.role = role;
    }

    public void setStatus( int status )
    {
        this.status = status;
    }

    public void setUsername( String username )
    {
        this.username = username;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar( String avatar )
    {
        this.avatar = avatar;
    }

    public Profile getProfile()
    {
        return profile;
    }

    public void setProfile( Profile profile )
    {
        this.profile = profile;
    }

    public void setVehicles( ArrayList<Vehicle> vehicles )
    {
        this.vehicles = vehicles;
    }

    public ArrayList<Vehicle> getVehicles()
    {
        return vehicles;
    }
}
