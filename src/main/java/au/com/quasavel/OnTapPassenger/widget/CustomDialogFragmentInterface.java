/*
 * Holds the bundle keys and default button labels shared by the dialog fragments, plus the
 * listener interface through which they report button clicks together with the dialog's tag.
 */
package au.com.quasavel.OnTapPassenger.widget;

import android.content.DialogInterface;

/**
 * Custom DialogFragment:
 *      - handles set-up AND calling of {@link CustomDialogFragmentListener} interfaces
 */
public interface CustomDialogFragmentInterface {
    /**
     * These keys name entries both in the arguments bundle and in saved instance state, so the two
     * sources can be read the same way.
     */
    public static final String KEY_FRAGMENT_TAG = "KEY_FRAGMENT_TAG";
    public static final String KEY_DIALOG_TAG = "KEY_DIALOG_TAG";
    public static final String KEY_MESSAGE = "KEY_MESSAGE";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_POSITIVE = "KEY_POSITIVE";
    public static final String KEY_NEGATIVE = "KEY_NEGATIVE";
    public static final String KEY_NEUTRAL = "KEY_NEUTRAL";

    public static final String BUTTON_COMMON_CANCEL = "Cancel";
    public static final String BUTTON_COMMON_Y = "Yes";
    public static final String BUTTON_COMMON_OK = "OK";
    public static final String BUTTON_COMMON_N = "No";

    /**
     * Each callback receives the tag given at creation, which lets one fragment or activity handle
     * several dialogs by switching on it.
     */
    public interface CustomDialogFragmentListener {
        public abstract void onPositiveClick(DialogInterface dialog, String dialogTag);
        public abstract void onNegativeClick(DialogInterface dialog, String dialogTag);
        public abstract void onNeutralClick(DialogInterface dialog, String dialogTag);
    }
}
