/*
 * Holds one country's name, dial code, country code and flag resource, all fixed at construction.
 * The code has no getter, so only the name, dial code and flag are read back.
 */
package au.com.quasavel.OnTapPassenger.model;

/**
 * A country's dial code, e.g. Australia, "+61", "AU", with its flag (0 for none).
 */
public class DialCode
{
    private String name;
    private String dialCode;
    private String code;
    private int    flagResId;

    public DialCode( String name, String dialCode, String code, int flagResId )
    {
        this.name = name;
        this.dialCode = dialCode;
        this.code = code;
        this.flagResId = flagResId;
    }

    public String getName()
    {
        return name;
    }

    public String getDialCode()
    {
        return dialCode;
    }

    public int getFlagResId()
    {
        return flagResId;
    }
}
