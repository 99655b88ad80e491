package au.com.quasavel.OnTapPassenger.adapter;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.Address;

import java.util.ArrayList;

/**
 * Popular places of the current hub, one row per full address.
 */
public class PopularAddressListAdapter extends AddressListAdapter<Address> {

    public PopularAddressListAdapter(Context context, ArrayList<Address> addrs) {
        super(context, addrs);
    }

    @Override
    String getText(Address addr) {
        // Same row text as the favourites list: the full address.
        return addr.getFullAddress();
    }
}
