/*
 * Lists pickup addresses taken from the passenger's paid bookings as a tab of the address search
 * screen. The list is fetched again on every resume and handed to the adapter. A tap returns the
 * chosen address to the caller, and the search mode decides how. When searching for a booking
 * origin or destination it goes back with a refresh action. Otherwise it closes the address tabs
 * and asks for the address to be shown.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.adapter.RecentAddressListAdapter;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.BookingsParser;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;

public class RecentAddressListFragment extends AbstractAddressTabSubFragment
		implements AdapterView.OnItemClickListener {
	public static final String TAG = RecentAddressListFragment.class.getCanonicalName();
	public static final String ADDRESS_TAB_TITLE = "Recent";
	public static final int ADDRESS_TAB_INDICATOR_RESID = R.drawable.ic_nav_recent;
	private RecentAddressListAdapter mAdapter;
	private ListView mLvAddr;
	/**
	 * Starts empty and backs the adapter until the first fetch replaces the data through
	 * updateData.
	 */
	private ArrayList<Booking> mBookings = new ArrayList<Booking>();
	
	private static RecentAddressListFragment instance = null;
	public static RecentAddressListFragment getInstance(){
		if(instance==null) instance = new RecentAddressListFragment();
		return instance;
	}
	public static RecentAddressListFragment getInstance(Bundle args){
		instance = getInstance();
		instance.setArguments(args);
		return instance;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_recent_address, container, false);
		mLvAddr = (ListView)view.findViewById(android.R.id.list);
		// The adapter is rebuilt with each new view but shares the same mBookings list.
		mAdapter = new RecentAddressListAdapter(getActivity(), mBookings);
		mLvAddr.setAdapter(mAdapter);
		mLvAddr.setOnItemClickListener(this);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle("Recent");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Running the fetch in onResume refreshes the list each time the tab becomes visible
		// again.
		getRecentAddressFromPaidBookings();
	}
	/**
	 * Loads the paid bookings and shows them in the list.
	 */
	private void getRecentAddressFromPaidBookings(){
		// A failed request only goes through the shared handler, so the list keeps its previous
		// contents.
		OnTapRestClient client = new OnTapRestClient(getActivity());
		client.getPaidBooking(new OnTapApiResponseHandler(getActivity()){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable e, JSONArray response) {
				super.onFailure(statusCode, headers, e, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				BookingsParser parser = new BookingsParser(getActivity());
				parser.parseResponse(response);
				ArrayList<Booking> bookings = parser.getBookings();
				mAdapter.updateData(bookings);
			}});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row is a Booking, and only its pickup address is used.
		Address addr = ((Booking)mAdapter.getItem(position)).getPickupAddress();
		Bundle bundle = new Bundle();
		// In the booking modes the key tells the receiver whether the address replaces the origin
		// or the destination. Navigation back happens before the refresh action is sent.
		if(isSearchForBookingOrigin()){
			bundle.putParcelable("KEY_NEW_ORIGIN", addr);
			mCallback.navigateBackFromFragment();
			mCallback.onAction("ACTION_REFRESH_BOOKING", bundle);
		}else if(isSearchForBookingDestination()){
			bundle.putParcelable("KEY_NEW_DEST", addr);
			mCallback.navigateBackFromFragment();
			mCallback.onAction("ACTION_REFRESH_BOOKING", bundle);
		}else{
			// In the plain search mode the whole address tab screen is closed before the selected
			// place is shown.
			mCallback.closeFragment(AddressTabFragment.TAG);
			bundle.putParcelable("KEY_SELECTED_PLACE", addr);
			mCallback.onAction("ACTION_SHOW_ADDRESS", bundle);
		}
	}
}
