/*
 * Offers three fixed tip amounts as rows of the platform's single-choice list item, and getItem
 * returns the chosen Integer amount. The adapter keeps no checked state of its own, and each row's
 * label is built from its amount.
 */
package au.com.quasavel.OnTapPassenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The fixed tip amounts, in dollars, offered to jump the queue; one single-choice row each.
 */
public class AdvancedTipsFragmentAdapter extends BaseAdapter {

    /**
     * Arrays.asList gives a fixed-size list, so add and remove throw; changing the offers means
     * editing this line, and position 0 is always the $5 tip.
     */
    private static final List<Integer> TIPS = Arrays.asList(5, 10, 20);

    private Context mContext;

    public AdvancedTipsFragmentAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return TIPS.size();
    }

    @Override
    public Object getItem(int position) {
        return TIPS.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position ids are enough here because the list never changes at runtime.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);

            viewHolder.tvTip = (TextView) convertView.findViewById(android.R.id.text1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Whole dollars with no cents, e.g. 10 shows as "$10"; the default locale only affects how
        // the digits are written.
        viewHolder.tvTip.setText(String.format(Locale.getDefault(), "$%d", TIPS.get(position)));

        return convertView;
    }

    class ViewHolder {
        TextView tvTip;
    }
}
