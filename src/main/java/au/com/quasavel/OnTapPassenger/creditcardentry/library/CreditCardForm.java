package au.com.quasavel.OnTapPassenger.creditcardentry.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.creditcardentry.fields.CreditCardText;
import au.com.quasavel.OnTapPassenger.creditcardentry.fields.SecurityCodeText;

import java.util.Calendar;

/**
 * Card entry form (layout view_add_payment): number, expiry as MM/YY and security code, checked
 * together by isCreditCardValid.
 */
public class CreditCardForm extends LinearLayout {

    private CreditCardText mNumberText;
    private EditText mExpDateText;
    private SecurityCodeText mSecurityCodeText;

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist among the inflated children, and the casts fail if the layout uses
        // other view types.
        mNumberText = (CreditCardText) findViewById(R.id.creditcard_number_text);
        mExpDateText = (EditText) findViewById(R.id.creditcard_expdate_text);
        mSecurityCodeText = (SecurityCodeText) findViewById(R.id.creditcard_securitycode_text);
    }

    /**
     * Valid when the number (12 to 19 digits) passes its Luhn check digit, the expiry month is
     * this month or later, and the security code has 4 digits for American Express (numbers
     * starting 34 or 37) or 3 for any other card.
     */
    public boolean isCreditCardValid() {
        CreditCard card = getCreditCard();
        String number = card.getCardNumber();
        if (!number.matches("\\d{12,19}") || !passesLuhnCheck(number)) {
            return false;
        }
        // The month must be two digits from 01 to 12, so "3" is rejected; the year must be exactly
        // two digits.
        if (!card.getExpMonth().matches("0[1-9]|1[0-2]") || !card.getExpYear().matches("\\d\\d")) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // Counts months from year 0 so that expiry and today compare as one number, e.g. 08/27
        // gives 2027*12+8 = 24332.
        int expiry = (2000 + Integer.parseInt(card.getExpYear())) * 12 + Integer.parseInt(card.getExpMonth());
        // Calendar.MONTH is zero-based, hence the +1. A card stays valid through its whole expiry
        // month.
        if (expiry < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return false;
        }
        boolean isAmex = number.startsWith("34") || number.startsWith("37");
        return card.getSecurityCode().matches(isAmex ? "\\d{4}" : "\\d{3}");
    }

    /**
     * The expiry's parts are split at the slash of MM/YY; text without one gives an empty year.
     */
    public CreditCard getCreditCard() {
        // The limit of 2 keeps any later slash in the year, e.g. "12/25/1" gives the year "25/1",
        // which fails the year check.
        String[] expiry = mExpDateText.getText().toString().trim().split("/", 2);
        return new CreditCard(mNumberText.getText().toString().trim(), expiry[0],
                expiry.length > 1 ? expiry[1] : "", mSecurityCodeText.getText().toString().trim());
    }

    /**
     * From the right, every second digit is doubled (less 9 when over 9); the sum must end in 0.
     */
    private static boolean passesLuhnCheck(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            // Counts from the right, so the check digit is i = 0 and is never doubled. E.g. "18"
            // passes: 8 + 1*2 = 10. Only digits reach here because of the regex check.
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
