/*
 * Shows the customer care screen as an expandable list with an inflated header row, filled by an
 * adapter built from the activity. Group taps are consumed, so the list itself never expands or
 * collapses a group on tap. A tap on a child whose item is a link opens it in a link screen. Like
 * the other screens, it keeps a single cached instance that is cleared in onDetach.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.adapter.CustomerCareExpandableListAdapter;
import au.com.quasavel.OnTapPassenger.model.CustomerCareChild;

public class CustomCareFragment extends AbstractFragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
	public static final String TAG = CustomCareFragment.class.getCanonicalName();
	private static CustomCareFragment instance = null;
	private ExpandableListView mListView;
	private CustomerCareExpandableListAdapter mAdapter;
	
	public static CustomCareFragment getInstance() {
		if(instance == null) {
			instance = new CustomCareFragment();
		}
		
		return instance;
	}
	
	/**
	 * Sets the arguments on the cached instance, replacing any earlier arguments.
	 */
	public static CustomCareFragment getInstance(Bundle b) {
		instance = getInstance();
		instance.setArguments(b);
		
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_customer_care, container, false);
		mListView = (ExpandableListView) view.findViewById(R.id.list);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated against the list without being attached, then added as the list's
		// header view.
		TextView tvHeader = (TextView)layoutInflater.inflate(R.layout.customer_care_header, mListView,false);
		mListView.addHeaderView(tvHeader);
		mAdapter = new CustomerCareExpandableListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnGroupClickListener(this);
		mListView.setOnChildClickListener(this);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle("Customer Care");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		instance = null;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true marks the tap as handled, which stops the default expand or collapse of
		// the group.
		return true;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Only link items react. Their content is passed as KEY_URL to the link screen, and every
		// child tap is reported as handled.
		CustomerCareChild item = (CustomerCareChild)mAdapter.getChild(groupPosition, childPosition);
		
		if(item.isLink()) {
			String url = item.getContent();
			Bundle b = new Bundle();
			b.putString("KEY_URL", url);
			mCallback.startFragment(HandlyLinkFragment.getInstance(b), true, HandlyLinkFragment.TAG);
		}
		
		return true;
	}
}
