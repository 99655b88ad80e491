/*
 * Lists preset popular addresses for the current hub and passes the tapped one back to whichever
 * screen asked for an address. The adapter wraps mAddrs when the view is created. On every resume,
 * setPopularAddress picks the hub's list from PopularAddressLibrary by hub code, or empties the
 * adapter for any other code. A tap sends the address as a new booking origin, a new booking
 * destination or a place to show, depending on the search mode held in the parent class.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.adapter.PopularAddressListAdapter;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.library.PopularAddressLibrary;
import au.com.quasavel.OnTapPassenger.services.LocationService;

import java.util.ArrayList;

public class PopularAddressListFragment extends AbstractAddressTabSubFragment implements AdapterView.OnItemClickListener {
    public static final int ADDRESS_TAB_INDICATOR_RESID = R.drawable.ic_nav_popular;
    public static final String ADDRESS_TAB_TITLE = "Popular";
    public static final String TAG = PopularAddressListFragment.class.getCanonicalName();

    /**
     * Shared by every getInstance call; nothing in this class sets it back to null.
     */
    private static PopularAddressListFragment instance = null;

    private ListView mLvAddr;
    private ArrayList<Address> mAddrs = new ArrayList<>();
    private PopularAddressListAdapter mAdapter;

    public static PopularAddressListFragment getInstance() {
        if (instance == null) {
            instance = new PopularAddressListFragment();
        }

        return instance;
    }

    public static PopularAddressListFragment getInstance(Bundle bundle) {
        instance = getInstance();
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_popular_address, container, false);

        mLvAddr = (ListView) view.findViewById(android.R.id.list);

        // The adapter starts over the empty mAddrs list, and later content changes go through its
        // updateData and resetData.
        mAdapter = new PopularAddressListAdapter(getActivity(), mAddrs);
        mLvAddr.setAdapter(mAdapter);
        mLvAddr.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle("Popular");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on each resume, so a hub change made since the last visit shows up.
        setPopularAddress();
    }

    private void setPopularAddress() {
        LocationService locationService = new LocationService(getActivity());
        String hub = locationService.getCurrentHub();

        // Hub codes are matched exactly and case-sensitively; any code other than these six clears
        // the list.
        if (hub.equals("SYD")) {
            mAdapter.updateData(PopularAddressLibrary.getPopularAddressesSyd());
        } else if (hub.equals("MEL")) {
            mAdapter.updateData(PopularAddressLibrary.getPopularAddressesMel());
        } else if (hub.equals("BNE")) {
            mAdapter.updateData(PopularAddressLibrary.getPopularAddressesBne());
        } else if (hub.equals("PTH")) {
            mAdapter.updateData(PopularAddressLibrary.getPopularAddressesPth());
        } else if (hub.equals("ADL")) {
            mAdapter.updateData(PopularAddressLibrary.getPopularAddressesAdl());
        } else if (hub.equals("CBR")) {
            mAdapter.updateData(PopularAddressLibrary.getPopularAddressesCbr());
        } else {
            mAdapter.resetData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Address addr = (Address) mAdapter.getItem(position);

        Bundle bundle = new Bundle();

        // The origin check comes first, so if both search flags are set the address becomes the
        // origin.
        if (isSearchForBookingOrigin()) {
            bundle.putParcelable("KEY_NEW_ORIGIN", addr);
            // Navigates back before posting the refresh action, with the address under
            // KEY_NEW_ORIGIN for the booking screen.
            mCallback.navigateBackFromFragment();
            mCallback.onAction("ACTION_REFRESH_BOOKING", bundle);
        } else if (isSearchForBookingDestination()) {
            bundle.putParcelable("KEY_NEW_DEST", addr);
            mCallback.navigateBackFromFragment();
            mCallback.onAction("ACTION_REFRESH_BOOKING", bundle);
        } else {
            // Outside booking search, the whole address tab fragment is closed and the address is
            // sent under KEY_SELECTED_PLACE to be shown.
            mCallback.closeFragment(AddressTabFragment.TAG);

            bundle.putParcelable("KEY_SELECTED_PLACE", addr);
            mCallback.onAction("ACTION_SHOW_ADDRESS", bundle);
        }
    }
}
