/*
 * Runs an address search tab that queries places as the user types and hands the chosen place back
 * to the host screen. Each non-empty edit of the search field calls searchPlaces, whose reply is
 * parsed by GooglePlacesParser and pushed into the adapter. A tapped row is routed through
 * mCallback as a new booking origin, a new destination or a place to show. onCreateView must bind
 * the views before onViewCreated pre-fills the field. Pre-filling fires the text watcher, so a
 * default address starts a search at once.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.adapter.SearchAddressListAdapter;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.logger.Logger;
import au.com.quasavel.OnTapPassenger.model.GooglePlace;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.GooglePlacesParser;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchAddressListFragment extends AbstractAddressTabSubFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/*** CONSTANTS ***/
	public static final String TAG = SearchAddressListFragment.class.getCanonicalName();
	public static final int ADDRESS_TAB_INDICATOR_RESID = R.drawable.ic_nav_search;
	public static final String ADDRESS_TAB_TITLE = "Search";
	/**
	 * Shared by both getInstance overloads and kept until onDetach clears it, so repeated calls
	 * return the same fragment.
	 */
	private static SearchAddressListFragment instance = null;

	/*** VIEWS ***/
	private ListView mLvAddr;
	private SearchAddressListAdapter mAdapter;
	private EditText mEtSearch;
	private ImageView mIvClear;
	/**
	 * Starts empty and is handed to the adapter in onCreateView.
	 */
	private ArrayList<GooglePlace> mPlaces = new ArrayList<GooglePlace>();

	/*************************** INSTANCES ***************************/
	public static SearchAddressListFragment getInstance() {
		if (instance == null) 
			instance = new SearchAddressListFragment();
		return instance;
	}
	/**
	 * Every call replaces the arguments of the shared instance, so the latest bundle decides the
	 * pre-filled address.
	 */
	public static SearchAddressListFragment getInstance(Bundle b) {
		instance = getInstance();
		instance.setArguments(b);
		return instance;
	}

	/*************************** OPERATIONS ***************************/
	/**
	 * Fill the search input with the default address passed in the arguments, if any
	 */
	private void preFillSearchingAddress() {
		Bundle b = getArguments();
		// With no bundle or no default-address key, the field is left as it is.
		if (b != null && b.keySet().contains("KEY_DEFAULT_ADDRESS")) {
			String address = b.getString("KEY_DEFAULT_ADDRESS");
			// mEtSearch is only set once onCreateView has run; setting text here triggers
			// afterTextChanged and so a search.
			if (mEtSearch != null)
				mEtSearch.setText(address);
		}
	}

	/**
	 * Search for places based on the searching string
	 * 
	 * @param query search term
	 */
	private void searchPlaces(final String query) {
		// A new request is sent for every keystroke, so replies can come back out of order.
		OnTapRestClient client = new OnTapRestClient(getActivity());
		Logger.printMessage(TAG, "searchPlaces: " + query, Logger.INFO);
		client.searchPlaces(query, new OnTapApiResponseHandler(getActivity()) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable e, JSONObject response) {
				super.onFailure(statusCode, headers, e, response);
				Logger.printMessage(TAG, "onFailure", Logger.INFO);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Results replace the list contents wholesale, so a reply to a query that is no
				// longer in the field is dropped.
				super.onSuccess(statusCode, headers, response);
				Logger.printMessage(TAG, "onSuccess", Logger.INFO);
				// Example: the user types "ab" then "abc"; if the reply for "ab" arrives while the
				// field reads "abc", "ab" does not equal "abc" and the reply is discarded.
				if (!query.equals(mEtSearch.getText().toString())) return;
				
				GooglePlacesParser parser = new GooglePlacesParser(getActivity());
				parser.parseResponse(response);
				ArrayList<GooglePlace> places = parser.getPlaces();
				mAdapter.updateData(places);
			}
		});
	}

	/*************************** LIFE CYCLE ***************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_search_address, container, false);
		mLvAddr = (ListView) view.findViewById(android.R.id.list);

		mEtSearch = (EditText) view.findViewById(R.id.etSearch);
		mEtSearch.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3){}
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, 	int arg3){}
			// Empty text sends no request, so the list keeps its old rows until resetData is
			// called.
			public void afterTextChanged(Editable t){
				if(t.length()>0){
					String query = mEtSearch.getText().toString();
					searchPlaces(query);
				}
			}
		}); 

		mIvClear = (ImageView) view.findViewById(R.id.ivClear);
		mIvClear.setOnClickListener(this);

		mAdapter = new SearchAddressListAdapter(getActivity(), mPlaces);
		mLvAddr.setAdapter(mAdapter);
		mLvAddr.setOnItemClickListener(this);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(ADDRESS_TAB_TITLE);
		preFillSearchingAddress();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Focus and the keyboard are given on each resume and taken away again in onPause before
		// the superclass call.
		mEtSearch.requestFocus();
		Utility.showSoftKeyboard(mEtSearch, getActivity());
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the shared reference makes the next getInstance build a fresh fragment.
		instance = null;
	}

	@Override
	public void onPause() {
		Utility.hideSoftKeyboard(getActivity());
		super.onPause();
	}

	/*************************** LISTENERS ***************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clear the searching input
		case R.id.ivClear:
			// Setting null empties the field, which the watcher ignores; any reply still pending
			// then fails the query check and is dropped, so resetData leaves the list empty.
			mEtSearch.setText(null);
			mAdapter.resetData();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GooglePlace place = (GooglePlace) mAdapter.getItem(position);
		Bundle b = new Bundle();
		// The origin check comes before the destination check; both go back first and then send
		// ACTION_REFRESH_BOOKING with the place under their own key.
		if (isSearchForBookingOrigin()) {
			b.putParcelable("KEY_NEW_ORIGIN", place);
			mCallback.navigateBackFromFragment();
			mCallback.onAction("ACTION_REFRESH_BOOKING", b);
		} else if (isSearchForBookingDestination()) {
			b.putParcelable("KEY_NEW_DEST", place);
			mCallback.navigateBackFromFragment();
			mCallback.onAction("ACTION_REFRESH_BOOKING", b);
		} else {
			// For a plain search, the whole address tab fragment is closed before the place is
			// sent out under ACTION_SHOW_PLACE.
			mCallback.closeFragment(AddressTabFragment.TAG);
			b.putParcelable("KEY_SELECTED_PLACE", place);
			mCallback.onAction("ACTION_SHOW_PLACE", b);
		}
	}
}
