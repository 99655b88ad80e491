package au.com.quasavel.OnTapPassenger.adapter;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.GooglePlace;

import java.util.ArrayList;

/**
 * Places found by the address search, one row per place description.
 */
public class SearchAddressListAdapter extends AddressListAdapter<GooglePlace> {

    public SearchAddressListAdapter(Context context, ArrayList<GooglePlace> places) {
        super(context, places);
    }

    @Override
    String getText(GooglePlace place) {
        // The place description is shown as it is.
        return place.getDescription();
    }
}
