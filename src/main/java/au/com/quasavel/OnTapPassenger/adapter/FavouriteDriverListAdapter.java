/*
 * Lists the passenger's favourite drivers. Each FavouriteDriver is unwrapped to its Driver and
 * drawn by AddDriverListAdapter.getDriverView, so both lists share one row layout and view holder.
 * updateData refills the held list in place and redraws.
 */
package au.com.quasavel.OnTapPassenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import au.com.quasavel.OnTapPassenger.model.FavouriteDriver;

import java.util.ArrayList;

/**
 * The passenger's favourite drivers in the nav drawer, shown as the driver search shows them.
 */
public class FavouriteDriverListAdapter extends BaseAdapter {

    private ArrayList<FavouriteDriver> mDrivers = new ArrayList<>();
    private Context mContext;

    public FavouriteDriverListAdapter(Context context, ArrayList<FavouriteDriver> drivers) {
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
        // The row id is the wrapped driver's id, not the position, so a click handler gets the
        // driver id straight from the id argument, the same as in the driver search list.
        return mDrivers.get(position).getDriver().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return AddDriverListAdapter.getDriverView(mContext, mDrivers.get(position).getDriver(), convertView, parent);
    }

    public void updateData(ArrayList<FavouriteDriver> drivers) {
        mDrivers.clear();
        mDrivers.addAll(drivers);
        notifyDataSetChanged();
    }
}
