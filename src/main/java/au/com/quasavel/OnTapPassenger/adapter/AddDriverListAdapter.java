package au.com.quasavel.OnTapPassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.Driver;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Drivers found by a search, each row with the driver's avatar and name.
 */
public class AddDriverListAdapter extends BaseAdapter {

    private ArrayList<Driver> mDrivers = new ArrayList<>();
    private Context mContext;

    public AddDriverListAdapter(Context context, ArrayList<Driver> drivers) {
        // The caller's list is kept by reference, as in MyRidesListAdapter.
        mDrivers = drivers;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDrivers.size();
    }

    @Override
    public Object getItem(int position) {
        return mDrivers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the driver id: a tap adds the driver by it.
        return mDrivers.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getDriverView(mContext, mDrivers.get(position), convertView, parent);
    }

    /**
     * A driver row: avatar and full name. The favourite drivers list shows its drivers the same way.
     */
    static View getDriverView(Context context, Driver driver, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder as its tag, so only a fresh row looks its
        // views up. Any row passed in must come from driver_list_item, since the tag is cast to
        // this ViewHolder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.driver_list_item, parent, false);
            viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // String.format prints a missing first or last name as the text "null".
        viewHolder.tvName.setText(String.format("%s %s", driver.getProfile().getFirstName(), driver.getProfile().getLastName()));
        // Set on every bind, so a recycled row shows this driver's avatar instead of the one it
        // last held.
        ImageLoader.getInstance().displayImage(driver.getAvatar(), viewHolder.ivAvatar);
        return convertView;
    }

    /**
     * Copies into the list held since construction, which is the caller's own list, so that list
     * changes too.
     */
    public void updateData(ArrayList<Driver> drivers) {
        mDrivers.clear();
        mDrivers.addAll(drivers);
        notifyDataSetChanged();
    }

    /**
     * Empties the held list, which is also the caller's list.
     */
    public void resetData() {
        mDrivers.clear();
        notifyDataSetChanged();
    }

    /**
     * Static so that FavouriteDriverListAdapter's rows, built by getDriverView, use the same
     * holder.
     */
    static class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
    }
}
