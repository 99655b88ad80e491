/*
 * Holds one vehicle's details, its position and its fare types as plain mutable fields, with no
 * checks or rules applied to the values set. String fields start as "" and numbers start at 0
 * until set. Lat and lng are meaningful only after a caller has stored a position.
 */
package au.com.quasavel.OnTapPassenger.model;

import java.util.ArrayList;

/**
 * A car on the network, from the REST API or the vehicles channel; hub and status are "" until set.
 */
public class Vehicle extends AbstractModel
{
    private int                 id;
    private String              model = "";
    private String              make = "";
    private String              year = "";
    private String              plateNumber = "";
    private String              status = "";
    private double              updatedAt;
    /**
     * Starts as an empty list rather than null, so a vehicle built with the no-argument
     * constructor can be iterated at once.
     */
    private ArrayList<FareType> fareTypes = new ArrayList<>();
    private int                 crs;
    /**
     * Lat and lng default to 0.0, so an unset position reads as 0,0 and not as missing.
     */
    private double              lat;
    private double              lng;
    private int                 driverId;
    private String              hub = "";

    public Vehicle()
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

    public void setModel( String model )
    {
        this.model = model;
    }

    public String getModel()
    {
        return model;
    }

    public void setMake( String make )
    {
        this.make = make;
    }

    public String getMake()
    {
        return make;
    }

    public void setYear( String year )
    {
        this.year = year;
    }

    public void setPlateNumber( String plateNumber )
    {
        this.plateNumber = plateNumber;
    }

    public String getPlateNumber()
    {
        return plateNumber;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }

    public void setUpdatedAt( double updatedAt )
    {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns the list the vehicle holds, not a copy, so adding to it changes this vehicle's fare
     * types.
     */
    public ArrayList<FareType> getFareTypes()
    {
        return fareTypes;
    }

    /**
     * Replaces the held list with the caller's own list object, and a later change to that list
     * shows up here; passing null also replaces it.
     */
    public void setFareTypes( ArrayList<FareType> fareTypes )
    {
        this.fareTypes = fareTypes;
    }

    public void setCrs( int crs )
    {
        this.crs = crs;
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

    public int getDriverId()
    {
        return driverId;
    }

    public void setDriverId( int driverId )
    {
        this.driverId = driverId;
    }

    public String getHub()
    {
        return hub;
    }

    public void setHub( String hub )
    {
        this.hub = hub;
    }
}
