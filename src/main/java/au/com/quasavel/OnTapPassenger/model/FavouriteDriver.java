package au.com.quasavel.OnTapPassenger.model;

/**
 * A driver the passenger marked as favourite, with the passenger's comments and rating.
 */
public class FavouriteDriver extends AbstractModel
{
    private String comments = "";
    /**
     * The rating is kept as text, as received, not as a number.
     */
    private String rating = "";
    /**
     * Non-null by default, so getDriver can be chained before a driver is set.
     */
    private Driver driver = new Driver();

    public FavouriteDriver()
    {
    }

    public void setComments( String comments )
    {
        this.comments = comments;
    }

    public void setRating( String rating )
    {
        this.rating = rating;
    }

    public Driver getDriver()
    {
        return driver;
    }

    public void setDriver( Driver driver )
    {
        this.driver = driver;
    }
}
