package au.com.quasavel.OnTapPassenger.model;

/**
 * The map icon of a car type in a vehicle status.
 */
public class CarImage
{
    private String carType;
    private String status;
    private int    imageResId;

    /**
     * An Android resource id is never 0, so imageResId needs a real resource.
     */
    public CarImage( String carType, String status, int imageResId )
    {
        this.carType = carType;
        this.status = status;
        this.imageResId = imageResId;
    }

    public String getCarType()
    {
        return carType;
    }

    public String getStatus()
    {
        return status;
    }

    public int getImageResId()
    {
        return imageResId;
    }
}
