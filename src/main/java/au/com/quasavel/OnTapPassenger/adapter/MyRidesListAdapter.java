/*
 * Fills the rides list from Booking objects, one rides_list_item row each, showing pickup time,
 * origin, destination and a status or value label. getView builds the label from the booking's
 * ongoing, completed, missed and paid flags. It colors the whole row by state: completed, then
 * pending, then any other booking. updateData and resetData change the held list in place and then
 * call notifyDataSetChanged so the list redraws.
 */
package au.com.quasavel.OnTapPassenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.common.ApiConstants;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;

import java.util.ArrayList;
import java.util.Locale;

public class MyRidesListAdapter extends BaseAdapter {

    private ArrayList<Booking> mBookings = new ArrayList<>();
    private Context mContext;

    public MyRidesListAdapter(Context context, ArrayList<Booking> bookings) {
        // Keeps a reference to the caller's list rather than a copy, so updateData and resetData
        // also clear that same list.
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
        // Uses the booking's own id as the row id.
        return mBookings.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.rides_list_item, parent, false);

            viewHolder.tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
            viewHolder.tvOrigin = (TextView) convertView.findViewById(R.id.tvOrigin);
            viewHolder.tvDest = (TextView) convertView.findViewById(R.id.tvDest);
            viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);

            viewHolder.rlRideItem = (RelativeLayout) convertView.findViewById(R.id.rlRideItem);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Booking booking = mBookings.get(position);
        Address pickupAddress = booking.getPickupAddress();
        Address destinationAddress = booking.getDestinationAddress();
        String status = booking.getStatus();

        viewHolder.tvDateTime.setText(booking.getLocalPickupTimeString());
        viewHolder.tvOrigin.setText(String.format("From %s", pickupAddress.getFullAddress()));
        // An empty destination leaves the line blank instead of showing "To ". Setting the empty
        // text stops a recycled row from showing an earlier destination.
        if (!TextUtils.isEmpty(destinationAddress.getFullAddress())) {
            viewHolder.tvDest.setText(String.format("To %s", destinationAddress.getFullAddress()));
        } else {
            viewHolder.tvDest.setText("");
        }

        // Starts empty, so a finished booking that is neither paid nor complete shows no value.
        String bookingInfoString = "";
        if (booking.isOnGoing()) {
            long diffDays = booking.getDaysDifferenceBetweenToday();
            // With a diffDays value of 0 the label is "TODAY" until the booking is completed;
            // then it stays blank. A value of 1 gives "TOMORROW".
            if (diffDays >= 0 && diffDays < 1) {
                if (!booking.isCompleted()) {
                    bookingInfoString = "TODAY";
                } else {
                    bookingInfoString = "";
                }
            } else if (diffDays >= 1 && diffDays < 2) {
                bookingInfoString = "TOMORROW";
            } else {
                // Two days or more, or anything outside the two ranges above, shows "Missed" when
                // the booking is missed and otherwise the day count. For example, diffDays 5 gives
                // "5 days".
                if (booking.isMissed()) {
                    bookingInfoString = "Missed";
                } else {
                    bookingInfoString = String.format(Locale.getDefault(), "%d days", diffDays);
                }
            }
        } else {
            // For a finished booking, a paid one shows its cost with two decimals: 42.5 gives
            // "$42.50", using the default locale's decimal separator. An unpaid one shows
            // "Processing" only when its status name matches BOOKING_STATUS_COMPLETE.
            if (booking.isPaid()) {
                bookingInfoString = String.format(Locale.getDefault(), "$%.2f", booking.getCost());
            } else {
                if (ApiConstants.BookingStatus.BOOKING_STATUS_COMPLETE.equalsName(status)) {
                    bookingInfoString = "Processing";
                }
            }
        }
        viewHolder.tvValue.setText(bookingInfoString);

        // Completed is checked before pending, so a booking that reports both gets the completed
        // style. Every branch sets the background and all four text colors, so a recycled row
        // never keeps another booking's colors.
        if (booking.isCompleted()) {
            viewHolder.rlRideItem.setBackgroundColor(mContext.getResources().getColor(R.color.clear_color));
            viewHolder.tvDateTime.setTextColor(mContext.getResources().getColor(R.color.black));
            viewHolder.tvOrigin.setTextColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.tvDest.setTextColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.tvValue.setTextColor(mContext.getResources().getColor(R.color.gray));
        } else if (booking.isPending()) {

            viewHolder.rlRideItem.setBackgroundColor(mContext.getResources().getColor(R.color.opaque_orange_color));
            viewHolder.tvDateTime.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.tvOrigin.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.tvDest.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.tvValue.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            viewHolder.rlRideItem.setBackgroundColor(mContext.getResources().getColor(R.color.opqaue_blue_color));
            viewHolder.tvDateTime.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.tvOrigin.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.tvDest.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.tvValue.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        return convertView;
    }

    /**
     * Copies the new bookings into the held list in place. The argument must be a different list:
     * if it is the held list itself, clear empties it first and the adapter ends up with no rows.
     */
    public void updateData(ArrayList<Booking> bookings) {
        mBookings.clear();
        mBookings.addAll(bookings);
        notifyDataSetChanged();
    }

    /**
     * Empties the held list, which is also the caller's list, and redraws with no rows.
     */
    public void resetData() {
        mBookings.clear();
        notifyDataSetChanged();
    }

    class ViewHolder {
        RelativeLayout rlRideItem;
        TextView tvDateTime;
        TextView tvOrigin;
        TextView tvDest;
        TextView tvValue;
    }
}
