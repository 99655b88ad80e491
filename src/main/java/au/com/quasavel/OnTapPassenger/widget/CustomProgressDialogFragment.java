/*
 * Shows an indeterminate progress dialog with a message that neither back presses nor outside
 * touches can dismiss. It reuses the parent's fields, its onSaveInstanceState and its
 * duplicate-tag check in show. Only the two tags and the message are restored here; the other
 * saved keys are ignored. A listener is looked up as in the parent, but the dialog has no buttons
 * and this class never calls the listener. It can stay null, because there is no fallback.
 */
package au.com.quasavel.OnTapPassenger.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public class CustomProgressDialogFragment extends CustomDialogFragment implements CustomDialogFragmentInterface {
    public static final String TAG = CustomProgressDialogFragment.class.getSimpleName();

    public static CustomProgressDialogFragment newInstance(String fragmentTag, String dialogTag, String message) {
        Bundle b = new Bundle();
        b.putString(KEY_FRAGMENT_TAG, fragmentTag);
        b.putString(KEY_DIALOG_TAG, dialogTag);
        b.putString(KEY_MESSAGE, message);
        return newInstance(b);
    }

    public static CustomProgressDialogFragment newInstance(Bundle b) {
        CustomProgressDialogFragment frag = new CustomProgressDialogFragment();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();

        // Same restore order as the parent: the saved state when it has the key, otherwise the
        // arguments.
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
        } else {
            //Else - Store info from Arguments Bundle
            setFragmentTag(b.getString(KEY_FRAGMENT_TAG));
            setDialogTag(b.getString(KEY_DIALOG_TAG));
            setMessage(b.getString(KEY_MESSAGE));
        }

        // Unlike the parent, there is no no-op fallback, so listener stays null when neither the
        // tagged fragment nor the activity implements the interface.
        listener = (CustomDialogFragmentListener) getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (listener == null && getActivity() instanceof CustomDialogFragmentListener) {
            listener = (CustomDialogFragmentListener) getActivity();
        }

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        // Indeterminate mode shows a spinner with no progress value, so callers never have to
        // report progress.
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key marks it handled, so it cannot close the dialog;
                // every other key is passed on.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        // The fragment-level setting is what blocks dismissal of the DialogFragment, alongside the
        // dialog's own setCancelable above.
        setCancelable(false);   //Disable Android Dismiss
        return dialog;
    }
}
