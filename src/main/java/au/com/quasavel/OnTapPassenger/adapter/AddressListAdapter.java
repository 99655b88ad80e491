/*
 * Base for lists that show one line of text per item: a subclass supplies only getText, and this
 * class inflates address_list_item, puts that text in its tvAddress view, and holds the item list
 * that updateData and resetData change in place before telling the list view to redraw.
 */
package au.com.quasavel.OnTapPassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;

import java.util.ArrayList;

/**
 * Places listed one text row each: the search, favourites and popular address lists.
 */
public abstract class AddressListAdapter<T> extends BaseAdapter {

    ArrayList<T> mItems = new ArrayList<>();
    Context mContext;

    public AddressListAdapter(Context context, ArrayList<T> items) {
        // The caller's list is kept by reference, as in MyRidesListAdapter.
        mItems = items;
        mContext = context;
    }

    /** The row's text for the item. */
    abstract String getText(T item);

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after updateData the same id can belong to a different
        // item; click handlers should read the item through getItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is and only its text is replaced, so a subclass that
            // restyles rows must set that style on every call, as FavouritesAddressListAdapter
            // does for both background colours.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.address_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvAddress)).setText(getText(mItems.get(position)));
        return convertView;
    }

    public void updateData(ArrayList<T> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void resetData() {
        mItems.clear();
        notifyDataSetChanged();
    }
}
