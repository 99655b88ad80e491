/*
 * Defines a panel that is hidden while an anchor view is touched; getInstance always returns a
 * BookingPanelHiderBase. Callers create it with getInstance, call setup to attach the touch
 * handling, and may register a listener for visibility and enabled-state changes. toggle uses
 * isVisible to choose between hide and show.
 */
package au.com.quasavel.OnTapPassenger.widget;

import android.app.Activity;
import android.view.View;

public abstract class BookingPanelHider {
    protected Activity mActivity;
    protected View mAnchorView;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
        void onViewStateChange(boolean enable);
    }

    /**
     * No-op listener used whenever no listener is set, so subclasses can call
     * mOnVisibilityChangeListener without null checks.
     */
    private static OnVisibilityChangeListener sDummyListener = new OnVisibilityChangeListener() {
        @Override public void onVisibilityChange(boolean visible) { }
        @Override public void onViewStateChange(boolean enable) { }
    };

    protected OnVisibilityChangeListener mOnVisibilityChangeListener = sDummyListener;

    protected BookingPanelHider(Activity activity, View anchorView) {
        mActivity = activity;
        mAnchorView = anchorView;
    }

    public static BookingPanelHider getInstance(Activity activity, View anchorView) {
        return new BookingPanelHiderBase(activity, anchorView);
    }

    public abstract void setup();
    public abstract boolean isVisible();
    public abstract boolean isEnabled();
    public abstract void setEnabled(boolean isEnabled);
    public abstract void hide();
    public abstract void show();

    public void toggle() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        // Passing null puts back the no-op listener instead of storing null.
        mOnVisibilityChangeListener = listener == null ? sDummyListener : listener;
    }
}
