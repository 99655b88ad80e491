/*
 * Lists bookings by their pickup address and ready-made local pickup time. Each row keeps a
 * ViewHolder in its tag, so recycled rows skip the view lookups. getItem returns the Booking and
 * getItemId its booking id, so a click handler gets the whole booking. updateData swaps the held
 * list's contents and redraws.
 */
package au.com.quasavel.OnTapPassenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.Booking;

import java.util.ArrayList;

/**
 * Paid bookings shown by their pickup address and local pickup time. One row per booking, so an
 * address used twice appears twice, each with its own time.
 */
public class RecentAddressListAdapter extends BaseAdapter {

    private ArrayList<Booking> mBookings = new ArrayList<>();
    private Context mContext;

    public RecentAddressListAdapter(Context context, ArrayList<Booking> bookings) {
        // The caller's list is kept by reference, as in MyRidesListAdapter.
        mBookings = bookings;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mBookings.size();
    }

    @Override
    public Object getItem(int position) {
        return mBookings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id argument of a click is the booking's own id, not its position, so it still names
        // the right booking after the list is refilled in a different order.
        return mBookings.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.recent_address_list_item, parent, false);

            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            viewHolder.tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Booking booking = mBookings.get(position);
        // Every booking here needs a pickup address; a null one would throw while the row is being
        // drawn.
        viewHolder.tvAddress.setText(booking.getPickupAddress().getFullAddress());
        // The time text comes already formatted from the booking; this adapter does no date or
        // time-zone work.
        viewHolder.tvDateTime.setText(booking.getLocalPickupTimeString());

        return convertView;
    }

    public void updateData(ArrayList<Booking> bookings) {
        mBookings.clear();
        mBookings.addAll(bookings);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvAddress;
        TextView tvDateTime;
    }
}
