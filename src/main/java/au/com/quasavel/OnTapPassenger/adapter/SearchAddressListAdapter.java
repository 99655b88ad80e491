package au.com.quasavel.OnTapPassenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.GooglePlace;

import java.util.ArrayList;

/**
 * Places found by the address search, one row per place description.
 */
public class SearchAddressListAdapter extends BaseAdapter {

    private ArrayList<GooglePlace> mPlaces = new ArrayList<>();
    private Context mContext;

    public SearchAddressListAdapter(Context context, ArrayList<GooglePlace> places) {
        // The caller's list is kept by reference, as in MyRidesListAdapter.
        mPlaces = places;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mPlaces.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlaces.get(position);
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

        viewHolder.tvAddress.setText(mPlaces.get(position).getDescription());

        return convertView;
    }

    public void updateData(ArrayList<GooglePlace> places) {
        mPlaces.clear();
        mPlaces.addAll(places);
        notifyDataSetChanged();
    }

    public void resetData() {
        mPlaces.clear();
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvAddress;
    }
}
