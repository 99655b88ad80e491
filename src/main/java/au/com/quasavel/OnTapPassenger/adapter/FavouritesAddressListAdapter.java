package au.com.quasavel.OnTapPassenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.Address;

import java.util.ArrayList;

/**
 * The user's favourite addresses. Rows picked for deletion are kept by position and shown
 * highlighted until the selection is removed.
 */
public class FavouritesAddressListAdapter extends BaseAdapter {

    private ArrayList<Address> mAddrs = new ArrayList<>();
    private Context mContext;
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

    public FavouritesAddressListAdapter(Context context, ArrayList<Address> addrs) {
        // The caller's list is kept by reference, as in MyRidesListAdapter.
        mAddrs = addrs;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mAddrs.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddrs.get(position);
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
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.address_list_item, parent, false);

            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvAddress.setText(mAddrs.get(position).getFullAddress());
        // Black text stays readable on both backgrounds.
        viewHolder.tvAddress.setBackgroundColor(mContext.getResources().getColor(
                mSelectedItemsIds.get(position) ? R.color.opaque_orange_color : R.color.white));

        return convertView;
    }

    public void updateData(ArrayList<Address> addrs) {
        mAddrs.clear();
        mAddrs.addAll(addrs);
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void toggleSelection(int position) {
        if (mSelectedItemsIds.get(position)) {
            mSelectedItemsIds.delete(position);
        } else {
            mSelectedItemsIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Drops the row at the position; the selection is left as it is, since the caller walks it
     * while removing and clears it afterwards.
     */
    public void removeSelectedItem(int position) {
        mAddrs.remove(position);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvAddress;
    }
}
