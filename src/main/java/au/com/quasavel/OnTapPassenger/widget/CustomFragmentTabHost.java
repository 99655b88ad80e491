package au.com.quasavel.OnTapPassenger.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * Fragment tab host that also tells a listener when the tab already shown is picked again.
 */
public class CustomFragmentTabHost extends FragmentTabHost {
    private OnCurrentTabReselectListener mOnCurrentTabReselectListener;

    public interface OnCurrentTabReselectListener {
        void onReselect();
    }

    public CustomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCurrentTabReselectListener(OnCurrentTabReselectListener listener) {
        mOnCurrentTabReselectListener = listener;
    }

    /**
     * A tap on a tab arrives here with its index; TabHost itself ignores the index of the tab
     * already shown, so that case is the reselect.
     */
    @Override
    public void setCurrentTab(int index) {
        // Compared before super.setCurrentTab runs. super still runs on a reselect, so the normal
        // tab handling is kept and the listener fires first.
        if (index == getCurrentTab() && mOnCurrentTabReselectListener != null) {
            mOnCurrentTabReselectListener.onReselect();
        }
        super.setCurrentTab(index);
    }
}
