package au.com.quasavel.OnTapPassenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.Address;

import java.util.ArrayList;

/**
 * Popular places of the current hub, one row per full address.
 */
public class PopularAddressListAdapter extends BaseAdapter {

    private ArrayList<Address> mAddrs = new ArrayList<>();
    private Context mContext;

    public PopularAddressListAdapter(Context context, ArrayList<Address> addrs) {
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

        return convertView;
    }

    public void updateData(ArrayList<Address> addrs) {
        mAddrs.clear();
        mAddrs.addAll(addrs);
        notifyDataSetChanged();
    }

    public void resetData() {
        mAddrs.clear();
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvAddress;
    }
}
