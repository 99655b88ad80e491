/*
 * Hosts four address-list tabs (Search, Recent, Favourites, Popular) inside a fragment tab host
 * nested in this fragment. The host is set up with the child fragment manager in onCreateView and
 * then filled, so each tab's fragment lives in R.id.realtabcontent. Each tab fragment is created
 * with this fragment's own arguments, such as KEY_IS_FOR_BOOKING_DEST or KEY_DEFAULT_ADDRESS. The
 * first tab is selected once the view exists.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.widget.CustomFragmentTabHost;

public class AddressTabFragment extends AbstractFragment implements CustomFragmentTabHost.OnCurrentTabReselectListener {
	public static final String TAG = AddressTabFragment.class.getCanonicalName();
	public static final String KEY_IS_FOR_BOOKING_DEST = "KEY_IS_FOR_BOOKING_DEST";
	public static final String KEY_IS_FOR_BOOKING_ORIGIN = "KEY_IS_FOR_BOOKING_ORIGIN";
	public static final String KEY_DEFAULT_ADDRESS = "KEY_DEFAULT_ADDRESS";
	
	/**
	 * Cleared in onDetach, so the next getInstance call after detaching builds a fresh fragment.
	 */
	private static AddressTabFragment instance = null;
	
	private CustomFragmentTabHost mTabHost;
	
	public static AddressTabFragment getInstance() {
		if (instance == null) {
			instance = new AddressTabFragment();
		}
		
		return instance;
	}
	
	public static AddressTabFragment getInstance(Bundle b) {
		instance = getInstance();
		instance.setArguments(b);
		return instance;
	}
	
	private void setTabs() {
		// The same bundle, possibly null, goes to all four tabs, so each list receives the same
		// booking flags.
		Bundle b = getArguments();
		
		addTab("Search", R.drawable.ic_nav_search, SearchAddressListFragment.class, b);
		addTab("Recent", R.drawable.ic_nav_recent, RecentAddressListFragment.class, b);
		addTab("Favourites", R.drawable.ic_nav_favourites, FavouritesAddressListFragment.class, b);
		addTab("Popular", R.drawable.ic_nav_popular, PopularAddressListFragment.class, b);
	}
	
	/**
	 * Inflating with a null parent is what triggers the suppressed lint warning. The indicator is
	 * added to the tab widget by the tab host.
	 */
	@SuppressLint("InflateParams")
	private void addTab(String label, int drawableId, Class<?> fragmentClass, Bundle args) {
		TabHost.TabSpec spec = mTabHost.newTabSpec(label);
		spec.setIndicator(label, getResources().getDrawable(drawableId));
		
		// Inflate a tab indicator view
		View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator, null);
		// Tag the indicator with its label
		tabIndicator.setTag(label);
		// Edit indicator text
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(label);
		// Edit indicator icon
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		
		// This call replaces the label-and-drawable indicator set above, so the custom view is
		// what the tab shows.
		spec.setIndicator(tabIndicator);
		mTabHost.addTab(spec, fragmentClass, args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_address_tab, container, false);
		
		mTabHost = (CustomFragmentTabHost) view.findViewById(android.R.id.tabhost);
		// This must run before any addTab call; setTabs depends on the host already having its
		// fragment manager and content container.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		mTabHost.setOnCurrentTabReselectListener(this);
		
		setTabs();
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView has added the tabs, so index 0 is the Search tab.
		mTabHost.setCurrentTab(0);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		instance = null;
	}

	@Override
	public void onReselect() {
		
	}
}
