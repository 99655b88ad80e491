/*
 * Maps a card-type string to a card logo drawable by scanning a list built once at class load, and
 * returns a generic card icon when no type matches.
 */
package au.com.quasavel.OnTapPassenger.model.library;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.CreditCardImage;

import java.util.ArrayList;
import java.util.Iterator;

public class CreditCardImageLibrary {

    /**
     * Entries are kept in scan order. The NONE default is added last, so its own type value can
     * also match it.
     */
    private static ArrayList<CreditCardImage> creditCardImages = new ArrayList<>();

    private static final CreditCardImage defaultCreditCardImage = new CreditCardImage(CreditCardImage.Type.NONE, R.drawable.ic_credit_card);

    static {
        creditCardImages.clear();

        setImages(new CreditCardImage(CreditCardImage.Type.AMEX, R.drawable.ic_payment_amex));
        setImages(new CreditCardImage(CreditCardImage.Type.DINERS, R.drawable.ic_payment_diners));
        setImages(new CreditCardImage(CreditCardImage.Type.VISA, R.drawable.ic_payment_visa));
        setImages(new CreditCardImage(CreditCardImage.Type.MC, R.drawable.ic_payment_master));
        setImages(defaultCreditCardImage);
    }

    private static void setImages(CreditCardImage image) {
        creditCardImages.add(image);
    }

    /**
     * Returns the first entry whose type value equals the argument. Otherwise it returns the
     * shared default object, so the result is never null.
     */
    public static final CreditCardImage getCreditCardImage(String creditCardType) {
        Iterator<CreditCardImage> iter = creditCardImages.iterator();
        while (iter.hasNext()) {
            CreditCardImage image = iter.next();
            if (image.getType().getValue().equals(creditCardType)) {
                return image;
            }
        }
        return defaultCreditCardImage;
    }

    /**
     * Returns the live list rather than a copy, so changes made by one caller are seen by every
     * other caller and by getCreditCardImage.
     */
    public static final ArrayList<CreditCardImage> getAllCreditCardImages() {
        return creditCardImages;
    }
}
