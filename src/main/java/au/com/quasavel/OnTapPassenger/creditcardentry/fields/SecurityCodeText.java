/*
 * An EditText for the card security code; its input type is set after the layout's attributes,
 * giving a numeric keyboard and masking the typed digits.
 */
package au.com.quasavel.OnTapPassenger.creditcardentry.fields;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Security code (CVV) field: digits only, shown masked.
 */
public class SecurityCodeText extends EditText {

    public SecurityCodeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }
}
