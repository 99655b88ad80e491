/*
 * A frame layout that slides itself out of view and back with a property animation, or on older
 * platforms simply hides itself. Callers set whether it is a top panel before calling toggle,
 * because that decides the slide direction.
 */
package au.com.quasavel.OnTapPassenger.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Custom View which supports 'hiding' and 'showing' its content with a slide animation.
 */
public class PanelUi extends FrameLayout {
    private boolean isTopPanel;

    public PanelUi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTopPanel() {
        return isTopPanel;
    }

    public void setTopPanel(boolean isTopPanel) {
        this.isTopPanel = isTopPanel;
    }

    @SuppressLint("NewApi")
    public void toggle(boolean isVisible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Hiding shifts the view by its own height: up (negative) for a top panel, down for a
            // bottom one. Showing moves it back to 0. Example: a bottom panel 200 px high animates
            // to translationY 200. A view that has not been laid out has height 0 and does not
            // move.
            animate().translationY(isVisible ? 0 : (isTopPanel ? -getHeight() : getHeight()))
                    .setDuration(isVisible ? getResources().getInteger(android.R.integer.config_mediumAnimTime)
                            : getResources().getInteger(android.R.integer.config_shortAnimTime));
        } else {
            // On older versions there is no animation. GONE also removes the panel from layout,
            // unlike translation, which keeps its space.
            setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
