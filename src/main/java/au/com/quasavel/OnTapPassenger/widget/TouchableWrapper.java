package au.com.quasavel.OnTapPassenger.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import au.com.quasavel.OnTapPassenger.MainActivity;

/**
 * Frame that reports touch down and touch up to the hosting activity so the map can be updated.
 */
public class TouchableWrapper extends FrameLayout {
    /**
     * Notifies the host before and after a touch gesture so the map can be updated around user
     * interaction.
     */
    private UpdateMapAfterUserInterection updateMapAfterUserInterection;

    /**
     * Interface for user interaction with {@link TouchableWrapper} in order to update the map
     */
    public interface UpdateMapAfterUserInterection {
        public abstract void onUpdateMapBeforeUserInterection();
        public abstract void onUpdateMapAfterUserInterection();
    }

    private long lastTouched = 0;
    private static final long SCROLL_TIME = 100L; // 0.1 Seconds

    public TouchableWrapper(Context context) {
        super(context);
        try {
            // The context must be MainActivity; any other context makes the cast fail and this
            // constructor throws.
            updateMapAfterUserInterection = (MainActivity) context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement UpdateMapAfterUserInterection");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                updateMapAfterUserInterection.onUpdateMapBeforeUserInterection();
                break;
            case MotionEvent.ACTION_UP:
                long now = SystemClock.uptimeMillis();
                // Fires only if uptime moved forward since ACTION_DOWN, so an up event in the same
                // millisecond is ignored.
                if (now - lastTouched > 0L) {
                    // Update the map
                    updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
                }
                break;
        }
        // Events are always passed on, so the wrapped children still receive every touch.
        return super.dispatchTouchEvent(ev);
    }
}
