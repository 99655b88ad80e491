package au.com.quasavel.OnTapPassenger.model;

/**
 * A fare class a vehicle offers; its code is an IBookingService.CarType string.
 */
public class FareType extends AbstractModel
{
    private String name = "";
    /**
     * Holds an IBookingService.CarType string and stays "" until set.
     */
    private String code = "";

    public FareType()
    {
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
}
