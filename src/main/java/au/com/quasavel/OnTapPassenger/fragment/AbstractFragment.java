/*
 * Base fragment that binds its host activity as an OnFragmentCallback when attached and sets the
 * action bar title through MainActivity. Subclasses send named actions with a bundle through
 * onAction and drive navigation, dialogs and the back stack through the same callback.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import au.com.quasavel.OnTapPassenger.MainActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class AbstractFragment extends Fragment {

    public static final String TAG = AbstractFragment.class.getCanonicalName();

    /**
     * The image loader library's shared singleton, so every fragment uses the same loader.
     */
    final ImageLoader mImageLoader = ImageLoader.getInstance();
    OnFragmentCallback mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast is rethrown with a message naming the activity, so a host that lacks the
            // interface fails at attach time rather than on a later callback.
            mCallback = (OnFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentCallback");
        }
    }

    public static interface OnFragmentCallback {

        // define action string
        static final String ACTION_SET_PRE_BOOKING = "ACTION_SET_PRE_BOOKING";
        static final String ACTION_FINISH_REGISTRATION= "ACTION_FINISH_REGISTRATION";
        static final String ACTION_EXISTING_BOOKING = "ACTION_EXISTING_BOOKING";
        static final String ACTION_OFFER_WITH_TIPS = "ACTION_OFFER_WITH_TIPS";
        static final String ACTION_SHOW_ADDRESS = "ACTION_SHOW_ADDRESS";
        static final String ACTION_SEARCH_ADDRESS = "ACTION_SEARCH_ADDRESS";
        static final String ACTION_SELF_LOCATE = "ACTION_SELF_LOCATE";
        static final String ACTION_UPDATE_PREBOOKING = "ACTION_UPDATE_PREBOOKING";
        static final String ACTION_SHOW_PLACE = "ACTION_SHOW_PLACE";
        static final String ACTION_ACCEPTED_OFFER = "ACTION_ACCEPTED_OFFER";
        static final String ACTION_REFRESH_BOOKING = "ACTION_REFRESH_BOOKING";
        static final String ACTION_SELECTED_BOOKING = "ACTION_SELECTED_BOOKING";
        static final String ACTION_UPDATE_FAVOURITE_DRIVERS = "ACTION_UPDATE_FAVOURITE_DRIVERS";

        /**
         * Each action constant above equals its own name; the bundle carries whatever data that
         * action needs.
         */
        public void onAction(final String action, final Bundle bundle);
        public void navigateBackFromFragment();
        public void startFragment(final Fragment fragment, final boolean addToBackStack, final String backStackName);
        public void dismissDialogFragment(final String tag);
        public void popFragmentBackstack();
        public void closeFragment(final String backStackName);

        public void showGenericMessageDialog(final String message);
    }

    public void setTitle(final String title) {

        // The host must be a MainActivity or this cast throws; before attach getActivity returns
        // null, so the following call fails.
        MainActivity parent = (MainActivity) getActivity();
        parent.setActionBarTitle(title);

    }

}
