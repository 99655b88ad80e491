/*
 * Holds one saved card: its id, masked number, brand string, expiry month and year, token, and
 * whether it is the default card. getCardLastFourDigits derives the short suffix shown for a card
 * from the masked number. Text fields start as "", numbers as 0 and the default flag as false.
 */
package au.com.quasavel.OnTapPassenger.model;

/**
 * A saved card; the server sends its number masked, e.g. "************1111".
 */
public class PaymentToken extends AbstractModel
{
    private int     id;
    private String  cardNumber = "";
    private String  cardType   = "";
    private int     expiryMonth;
    private int     expiryYear;
    private String  token      = "";
    private boolean isDefault;

    public PaymentToken()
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

    public String getCardNumber()
    {
        return cardNumber;
    }

    public void setCardNumber( String cardNumber )
    {
        this.cardNumber = cardNumber;
    }

    /**
     * The last four characters of the card number, "" when there is no number.
     */
    public String getCardLastFourDigits()
    {
        // Math.max keeps the start index at 0 for short numbers. "************1111" gives "1111",
        // "12" gives "12" and "" gives "". The number must not be null here, since substring is
        // called on it.
        return cardNumber.substring( Math.max( 0, cardNumber.length() - 4 ) );
    }

    public String getCardType()
    {
        return cardType;
    }

    public void setCardType( String cardType )
    {
        this.cardType = cardType;
    }

    public void setExpiryMonth( int expiryMonth )
    {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear( int expiryYear )
    {
        this.expiryYear = expiryYear;
    }

    public void setToken( String token )
    {
        this.token = token;
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public void setDefault( boolean isDefault )
    {
        this.isDefault = isDefault;
    }
}
