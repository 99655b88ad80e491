/*
 * An EditText that forces number input after its layout attributes are applied, so the keyboard
 * offers digits whatever inputType the XML sets.
 */
package au.com.quasavel.OnTapPassenger.creditcardentry.fields;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card number field: digits only.
 */
public class CreditCardText extends EditText {

    public CreditCardText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
