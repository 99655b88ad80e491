/*
 * Hosts a single fragment container and routes fragment swaps, back-stack pops and dialogs through
 * the support FragmentManager. pState tracks whether the activity is stopped. onStop marks it
 * BACKGROUND, and a pop requested while it is BACKGROUND is stored as a pending state instead of
 * being run. onResume replays that pop before returning to FOREGROUND. startFragment and
 * closeFragment commit with state loss allowed, so they can run after state is saved. Subclasses
 * share the ImageLoader singleton.
 */
package au.com.quasavel.OnTapPassenger;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import au.com.quasavel.OnTapPassenger.services.GCMService;
import au.com.quasavel.OnTapPassenger.widget.CustomDialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class AbstractFragmentActivity extends FragmentActivity {
	private static final String TAG = AbstractFragmentActivity.class.getCanonicalName();

	public enum PopState{FOREGROUND,BACKGROUND,BACKGROUND_PENDING,BACKGROUND_PENDING_BACK};
	/**
	 * Null until the first onResume, so pop requests made before then match no branch and are
	 * dropped.
	 */
	private PopState pState;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

    public void onResume() {
        super.onResume();
        // A pop requested while stopped is replayed here: the whole stack, or one step for a
        // deferred navigateBackFromFragment.
        if (pState == PopState.BACKGROUND_PENDING) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (pState == PopState.BACKGROUND_PENDING_BACK) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        pState = PopState.FOREGROUND;
        
        // Check device for Play Services APK.
        GCMService gcmService = new GCMService(this);
        if (gcmService.isPlayServicesInstalled()) {
        	gcmService.registerGcmId();
        }
    }

    protected void onStop() {
        super.onStop();
        pState = PopState.BACKGROUND;
    }
    
    /**
     * Replaces whatever is in R.id.fragment_container. The tag names both the fragment and its
     * back-stack entry, so popping that entry brings back the previous fragment.
     */
    public void startFragment(Fragment frag, boolean isAddToBackStack, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, frag, tag);
        if (isAddToBackStack) {
            transaction.addToBackStack(tag);
        }
        else {
            transaction.disallowAddToBackStack();
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pops every back-stack entry. Only a BACKGROUND state is turned into a pending one. Once
     * BACKGROUND_PENDING_BACK is set, a later full pop leaves it as a one-step pop, so the first
     * deferred request wins.
     */
    public void popFragmentBackstack() {
        if (pState == PopState.BACKGROUND)
            pState = PopState.BACKGROUND_PENDING;
        else if (pState == PopState.FOREGROUND) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void navigateBackFromFragment() {
    	// Same deferral as popFragmentBackstack, but on resume the deferred request pops one
    	// entry.
    	if (pState == PopState.BACKGROUND)
    		pState = PopState.BACKGROUND_PENDING_BACK;
    	else if (pState == PopState.FOREGROUND) 
            getSupportFragmentManager().popBackStackImmediate();
    }

    public void showGenericMessage(String message, String dialogTag) {
    	CustomDialogFragment dialog = CustomDialogFragment.newInstance(TAG, dialogTag, null, message, null, null, "OK");
    	
        dialog.show(getSupportFragmentManager(), dialogTag);
    }
    
    /**
     * Dismiss the dialog fragment that has the provided tag
     * @param dialogTag
     */
    public void dismissDialogFragment(String dialogTag) {
    	android.support.v4.app.Fragment frag = getSupportFragmentManager().findFragmentByTag(dialogTag);
    	// A fragment that is both detached and not visible is skipped, as is any fragment under
    	// the tag that is not a DialogFragment.
    	if (frag != null && !(frag.isDetached() && !frag.isVisible()) && frag instanceof DialogFragment) {
    		((DialogFragment)frag).dismissAllowingStateLoss();
    	}
    }

    
    public void closeFragment (String fragmentTag) {
    	// Removes the fragment without touching the back stack; an unknown tag is a no-op.
    	android.support.v4.app.Fragment frag = getSupportFragmentManager().findFragmentByTag(fragmentTag);
    	if (frag!=null) {
    		getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
    	}
    }
}
