/*
 * Shows an invoice's fare components as rows of name and amount. getView turns each raw name into
 * a readable label and prints the total in dollars to two decimals. Row views are reused through a
 * ViewHolder kept in each row's tag, and updateData replaces the held list's contents and redraws.
 */
package au.com.quasavel.OnTapPassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.InvoiceFare;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The fare lines of an invoice: each component's name and amount.
 */
public class InvoiceFareAdapter extends BaseAdapter {

    private ArrayList<InvoiceFare> mFares = new ArrayList<>();
    private Context mContext;

    public InvoiceFareAdapter(Context context, ArrayList<InvoiceFare> fares) {
        // The caller's list is kept by reference, as in MyRidesListAdapter.
        mFares = fares;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mFares.size();
    }

    @Override
    public Object getItem(int position) {
        return mFares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.invoice_fare_item, parent, false);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups; the
            // else branch relies on every recycled row having come from this adapter.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        InvoiceFare fare = mFares.get(position);
        // Component names come as "advanced_tip" and the like; shown as "Advanced tip".
        String name = fare.getName().replace('_', ' ');
        // Only the first character is upper-cased and the rest is kept as it is; an empty name is
        // passed through, since substring(0, 1) would throw on it.
        viewHolder.tvName.setText(name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1));
        // Rounds to cents, e.g. a total of 12.5 shows as "$12.50"; some default locales write a
        // comma as the decimal mark.
        viewHolder.tvTotal.setText(String.format(Locale.getDefault(), "$%.2f", fare.getTotal()));
        return convertView;
    }

    public void updateData(ArrayList<InvoiceFare> fares) {
        mFares.clear();
        mFares.addAll(fares);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvName;
        TextView tvTotal;
    }
}
