package au.com.quasavel.OnTapPassenger.model;

/**
 * The icon of a card brand.
 */
public class CreditCardImage
{
    /**
     * Values are the card_type strings of a saved card; NONE's never matches one.
     */
    public enum Type
    {
        /**
         * Each value is the brand text as a saved card names it, e.g. "American Express".
         */
        NONE( "" ), AMEX( "American Express" ), DINERS( "Diners Club" ), VISA( "Visa" ), MC( "MasterCard" );

        private final String value;

        private Type( String value )
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }

    /**
     * Type and icon are fixed at construction; there are no setters.
     */
    private Type type;
    private int  imageResId;

    public CreditCardImage( Type type, int imageResId )
    {
        this.type = type;
        this.imageResId = imageResId;
    }

    public Type getType()
    {
        return type;
    }

    public int getImageResId()
    {
        return imageResId;
    }
}
