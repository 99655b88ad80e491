/*
 * Hides the panel while the anchor view is pressed and shows it again on release, by registering
 * itself as the anchor's touch listener in setup. It starts visible and disabled. Touches do
 * nothing until setEnabled(true) is called. hide and show always update the visible flag but only
 * notify the listener while enabled.
 */
package au.com.quasavel.OnTapPassenger.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Implementation of {@link BookingPanelHider} that hides the panel while the anchor view is touched.
 */
public class BookingPanelHiderBase extends BookingPanelHider implements View.OnTouchListener {
    private boolean mVisible = true;
    private boolean isEnabled = false;

    protected BookingPanelHiderBase(Activity activity, View anchorView) {
        super(activity, anchorView);
    }

    @Override
    public void setup() {
        mAnchorView.setOnTouchListener(this);
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }
    @Override
    public void setEnabled(boolean isEnabled) {
        // The listener hears the new state before the field changes, so isEnabled still returns
        // the old value during the callback.
        mOnVisibilityChangeListener.onViewStateChange(isEnabled);
        this.isEnabled = isEnabled;
    }
    @Override
    public void hide() {
        mVisible = false;
        if (isEnabled) { mOnVisibilityChangeListener.onVisibilityChange(mVisible); }
    }
    @Override
    public void show() {
        mVisible = true;
        if (isEnabled) { mOnVisibilityChangeListener.onVisibilityChange(mVisible); }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled) { hide(); }
                break;
            case MotionEvent.ACTION_UP:
                if (isEnabled) { show(); }
                break;
        }
        // Returning true consumes every touch on the anchor, including moves and cancels, so the
        // view's own touch handling never runs.
        return true;
    }
}
