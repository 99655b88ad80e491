/*
 * Holds a driver's first name and avatar, each starting as "" rather than null, with plain getters
 * and setters and no checks on the values set.
 */
package au.com.quasavel.OnTapPassenger.model;

/**
 * The public part of a driver, readable without signing in.
 */
public class UnauthDriver extends AbstractModel
{
    /**
     * Both fields stay "" until a setter runs, and a setter stores null as given.
     */
    private String firstName = "";
    private String avatar = "";

    public UnauthDriver()
    {
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName( String firstName )
    {
        this.firstName = firstName;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar( String avatar )
    {
        this.avatar = avatar;
    }
}
