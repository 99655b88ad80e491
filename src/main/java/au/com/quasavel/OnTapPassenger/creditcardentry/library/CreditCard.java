package au.com.quasavel.OnTapPassenger.creditcardentry.library;

/**
 * Card details as entered, each as a string of digits (the expiry month and year as two digits
 * each), ready for the payment gateway's card builder.
 */
public class CreditCard {

    private final String cardNumber;
    private final String expMonth;
    private final String expYear;
    private final String securityCode;

    /**
     * Stores the values without checking them; CreditCardForm.isCreditCardValid does the checks.
     * The fields are final, so a card never changes once built.
     */
    public CreditCard(String cardNumber, String expMonth, String expYear, String securityCode) {
        this.cardNumber = cardNumber;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.securityCode = securityCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
