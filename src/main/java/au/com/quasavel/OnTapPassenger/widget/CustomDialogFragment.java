/*
 * A generic alert dialog with a title, a message and positive, negative and neutral buttons, whose
 * texts and tags come from the arguments bundle built by newInstance. onSaveInstanceState stores
 * the current values, and onCreateDialog prefers those saved values over the arguments when the
 * fragment is recreated. Button clicks go to a listener: first a fragment found by fragmentTag,
 * then the activity if it implements the listener interface, otherwise a logged no-op. show
 * ignores calls when a fragment with the same tag is already attached. Subclasses reuse these
 * fields and the save logic.
 */
package au.com.quasavel.OnTapPassenger.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.logger.Logger;

/**
 * Custom DialogFragment:
 *      - handles set-up AND calling of {@link CustomDialogFragmentListener} interfaces
 * Generic three-button alert dialog whose texts and tags are restored across recreation and
 * whose clicks are forwarded with the dialog tag.
 */
public class CustomDialogFragment extends DialogFragment implements CustomDialogFragmentInterface {
    public static final String TAG = CustomDialogFragment.class.getSimpleName();

    /**
     * The fields start empty and are overwritten in onCreateDialog; they become null when a key is
     * missing from both the saved state and the arguments.
     */
    public String dialogTag          = "";
    public String fragmentTag        = "";
    public String dialogTitle        = "";
    public String message            = "";
    public String posBtn             = "";
    public String negBtn             = "";
    public String neutBtn            = "";
    /**
     * Assigned in onCreateDialog and used by the button handlers.
     */
    public CustomDialogFragmentListener listener   = null;

    public String getDialogTag() {
        return dialogTag;
    }
    public void setDialogTag(String dialogTag) {
        this.dialogTag = dialogTag;
    }
    public String getFragmentTag() {
        return fragmentTag;
    }
    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }
    public String getDialogTitle() {
        return dialogTitle;
    }
    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getPosBtn() {
        return posBtn;
    }
    public void setPosBtn(String posBtn) {
        this.posBtn = posBtn;
    }
    public String getNegBtn() {
        return negBtn;
    }
    public void setNegBtn(String negBtn) {
        this.negBtn = negBtn;
    }
    public String getNeutBtn() {
        return neutBtn;
    }
    public void setNeutBtn(String neutBtn) {
        this.neutBtn = neutBtn;
    }

    /**
     * Every value goes into the arguments bundle, so it can be read again when the system
     * recreates the fragment.
     */
    public static CustomDialogFragment newInstance(String fragmentTag, String dialogTag, String title, String message, String posBtn, String negBtn, String neutBtn) {
        Bundle b = new Bundle();
        b.putString(KEY_FRAGMENT_TAG, fragmentTag);
        b.putString(KEY_DIALOG_TAG, dialogTag);
        b.putString(KEY_MESSAGE, message);
        b.putString(KEY_TITLE, title);
        b.putString(KEY_POSITIVE, posBtn);
        b.putString(KEY_NEGATIVE, negBtn);
        b.putString(KEY_NEUTRAL, neutBtn);
        return newInstance(b);
    }

    public static CustomDialogFragment newInstance(Bundle b) {
        CustomDialogFragment frag = new CustomDialogFragment();
        frag.setArguments(b);
        return frag;
    }

    /**
     * Public no-argument constructor that the fragment framework needs to re-instantiate the
     * dialog; state must come from arguments, never from constructor parameters.
     */
    public CustomDialogFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Writes the current field values under the same keys the arguments use, so onCreateDialog can
     * read either source with identical key names.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_FRAGMENT_TAG, fragmentTag);
        outState.putString(KEY_DIALOG_TAG, dialogTag);
        outState.putString(KEY_MESSAGE, message);
        outState.putString(KEY_NEGATIVE, negBtn);
        outState.putString(KEY_TITLE, dialogTitle);
        outState.putString(KEY_NEUTRAL, neutBtn);
        outState.putString(KEY_POSITIVE, posBtn);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();

        // For each field, the saved state wins if it has the key, otherwise the value falls back
        // to the argument.
        if (savedInstanceState != null) {
            //Restore Dialog Tag
            if (savedInstanceState.containsKey(KEY_DIALOG_TAG)) { setDialogTag(savedInstanceState.getString(KEY_DIALOG_TAG));
            } else { setDialogTag(b.getString(KEY_DIALOG_TAG)); }
            //Restore Fragment Tag
            if (savedInstanceState.containsKey(KEY_FRAGMENT_TAG)) { setFragmentTag(savedInstanceState.getString(KEY_FRAGMENT_TAG));
            } else { setFragmentTag(b.getString(KEY_FRAGMENT_TAG)); }
            //Restore Dialog Message
            if (savedInstanceState.containsKey(KEY_MESSAGE)) { setMessage(savedInstanceState.getString(KEY_MESSAGE));
            } else { setMessage(b.getString(KEY_MESSAGE)); }
            //Restore Positive Btn
            if (savedInstanceState.containsKey(KEY_POSITIVE)) { setPosBtn(savedInstanceState.getString(KEY_POSITIVE));
            } else { setPosBtn(b.getString(KEY_POSITIVE)); }
            //Restore Title
            if (savedInstanceState.containsKey(KEY_TITLE)) { setDialogTitle(savedInstanceState.getString(KEY_TITLE));
            } else { setDialogTitle(b.getString(KEY_TITLE)); }
            //Restore Neg Btn
            if (savedInstanceState.containsKey(KEY_NEGATIVE)) { setNegBtn(savedInstanceState.getString(KEY_NEGATIVE));
            } else { setNegBtn(b.getString(KEY_NEGATIVE)); }
            //Restore Neut Btn
            if (savedInstanceState.containsKey(KEY_NEUTRAL)) { setNeutBtn(savedInstanceState.getString(KEY_NEUTRAL));
            } else { setNeutBtn(b.getString(KEY_NEUTRAL)); }
        } else {
            //Else - Store info from Arguments Bundle
            setFragmentTag(b.getString(KEY_FRAGMENT_TAG));
            setDialogTag(b.getString(KEY_DIALOG_TAG));
            setMessage(b.getString(KEY_MESSAGE));
            setPosBtn(b.getString(KEY_POSITIVE));
            setDialogTitle(b.getString(KEY_TITLE));
            setNegBtn(b.getString(KEY_NEGATIVE));
            setNeutBtn(b.getString(KEY_NEUTRAL));
        }

        // Looked up on every dialog creation, so after recreation the listener is re-bound to the
        // new fragment or activity instance instead of a stale reference.
        listener = (CustomDialogFragmentListener) getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // The instanceof check lets an activity that is not a listener fall through to the no-op
        // listener, instead of failing the cast.
        if (listener == null && getActivity() instanceof CustomDialogFragmentListener) {
            listener = (CustomDialogFragmentListener) getActivity();
        }

        // With no listener found the dialog still works, but its clicks are only dropped after
        // logging an error.
        if (listener == null) {
            Logger.printMessage(TAG, "No Dialg Fragment Button Listener", Logger.ERROR);
            listener = new CustomDialogFragmentListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog, String dialogTag) {
                }
                @Override
                public void onNegativeClick(DialogInterface dialog, String dialogTag) {
                }
                @Override
                public void onNeutralClick(DialogInterface dialog, String dialogTag) {
                }
            };
        }

        // Titles, message and button labels come from the fields restored above, so a recreated
        // dialog shows the saved texts.
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialogFragmentStyle)
                .setTitle(dialogTitle)
                .setMessage(message)
                .setCancelable(false)   //Disable Android Dismiss
                .setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (listener != null) { listener.onNegativeClick(dialog, dialogTag);
                        }
                    }
                })
                .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (listener != null) { listener.onPositiveClick(dialog, dialogTag);
                        }
                    }
                })
                .setNeutralButton(neutBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Each handler forwards the current dialogTag, so the listener can route
                        // the click by which dialog raised it.
                        if (listener != null) { listener.onNeutralClick(dialog, dialogTag);
                        }
                    }
                })
                .create();
        // Sets both the builder and the fragment to non-cancelable; the fragment setting is what
        // keeps back presses and outside touches from dismissing the DialogFragment.
        setCancelable(false);   //Disable Android Dismiss
        return dialog;
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        // If a fragment with this tag is already in the manager, the call is ignored, so repeated
        // show calls with the same tag never stack duplicates.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }
}
