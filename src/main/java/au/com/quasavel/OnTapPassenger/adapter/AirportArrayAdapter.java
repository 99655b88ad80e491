/*
 * Supplies a spinner with airport names and draws each row from the airport_dropdown_item layout,
 * both when the spinner is closed and when its list is open. When the to-airport flag is true the
 * rows are departure airports; otherwise they are arrival airports. updateAirportService swaps
 * that list and redraws. getSelectedAirportPosition maps an airport back to its row so a caller
 * can preselect it.
 */
package au.com.quasavel.OnTapPassenger.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.AirportAddress;
import au.com.quasavel.OnTapPassenger.model.library.AirportAddressLibrary;

import java.util.ArrayList;

public class AirportArrayAdapter extends ArrayAdapter<AirportAddress> {

    /**
     * Records which list mAirports holds, so updateAirportService can skip the refetch and redraw
     * when the direction is unchanged.
     */
    private boolean mIsToAirport = true;
    /**
     * The list that every override reads. It is fetched separately from the one handed to the
     * superclass, and it is the only list replaced later.
     */
    private ArrayList<AirportAddress> mAirports;
    private Activity mActivity;

    public AirportArrayAdapter(Activity activity, boolean toAirport) {
        super(activity, R.layout.airport_dropdown_item, toAirport ? AirportAddressLibrary.getDepartureAirports() : AirportAddressLibrary.getArrivalAirports());
        mAirports = toAirport ? AirportAddressLibrary.getDepartureAirports() : AirportAddressLibrary.getArrivalAirports();
        mActivity = activity;
        mIsToAirport = toAirport;
    }

    /**
     * Overridden together with getItem so that the count and items follow mAirports after
     * updateAirportService swaps it, not the list given to the superclass constructor.
     */
    @Override
    public int getCount() {
        return mAirports.size();
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.airport_dropdown_item, parent, false);
            viewHolder.tvAirport = (TextView) convertView.findViewById(R.id.tvAirport);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AirportAddress airport = mAirports.get(position);
        viewHolder.tvAirport.setText(airport.getName());

        // Only the open drop-down rows are forced to white text. getView leaves the text color set
        // by the layout.
        viewHolder.tvAirport.setTextColor(Color.WHITE);

        return convertView;
    }

    @Override
    public AirportAddress getItem(int position) {
        return mAirports.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Getting the Spinner view
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.airport_dropdown_item, parent, false);
            viewHolder.tvAirport = (TextView) convertView.findViewById(R.id.tvAirport);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AirportAddress airport = mAirports.get(position);
        viewHolder.tvAirport.setText(airport.getName());

        return convertView;
    }

    public void updateAirportService(boolean toAirport) {
        if (mIsToAirport != toAirport) {
            mIsToAirport = toAirport;
            mAirports = toAirport ? AirportAddressLibrary.getDepartureAirports() : AirportAddressLibrary.getArrivalAirports();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the first element equal to the argument. It returns 0 when the argument
     * is null or is not in the list, so a missing airport selects the first row. For example, with
     * [A, B, C], an airport equal to B gives 1 and an unknown D gives 0, the same result as A.
     */
    public int getSelectedAirportPosition(AirportAddress airportAddress) {
        int position = 0;
        if (airportAddress == null) return position;

        for (AirportAddress airport : mAirports) {
            if (airportAddress.equals(airport)) {
                position = mAirports.indexOf(airport);
                break;
            }
        }

        return position;
    }

    class ViewHolder {
        TextView tvAirport;
    }
}
