package au.com.quasavel.OnTapPassenger.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.Address;

import java.util.ArrayList;

/**
 * The user's favourite addresses. Rows picked for deletion are kept by position and shown
 * highlighted until the selection is removed.
 */
public class FavouritesAddressListAdapter extends AddressListAdapter<Address> {

    /**
     * Keys are row positions, not addresses. Once a row is removed, keys past it point at other
     * addresses until removeSelection runs.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

    public FavouritesAddressListAdapter(Context context, ArrayList<Address> addrs) {
        super(context, addrs);
    }

    @Override
    String getText(Address addr) {
        return addr.getFullAddress();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The background is set both ways on every bind, since a recycled row may still be
        // highlighted.
        View row = super.getView(position, convertView, parent);
        // Black text stays readable on both backgrounds.
        row.findViewById(R.id.tvAddress).setBackgroundColor(mContext.getResources().getColor(
                mSelectedItemsIds.get(position) ? R.color.opaque_orange_color : R.color.white));
        return row;
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void toggleSelection(int position) {
        // A second toggle deletes the key rather than storing false, so getSelectedIds holds only
        // picked positions.
        if (mSelectedItemsIds.get(position)) {
            mSelectedItemsIds.delete(position);
        } else {
            mSelectedItemsIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // A new array, so one taken earlier from getSelectedIds keeps its keys while the caller
        // walks it.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Drops the row at the position; the selection is left as it is, since the caller walks it
     * while removing and clears it afterwards.
     */
    public void removeSelectedItem(int position) {
        mItems.remove(position);
        notifyDataSetChanged();
    }
}
