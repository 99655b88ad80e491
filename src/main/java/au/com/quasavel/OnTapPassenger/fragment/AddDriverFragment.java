/*
 * Lets a passenger look up drivers by a typed code and add the tapped one to their favourites.
 * Pressing Done on the keyboard sends the trimmed code to the driver search endpoint. The returned
 * JSON array is parsed into Driver objects and handed to the list adapter. Tapping a row posts
 * that row's id, together with the stored passenger's id, to the add-favourite endpoint. On
 * success the host is told through mCallback so it can show a message and refresh its favourite
 * drivers.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.adapter.AddDriverListAdapter;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.model.Driver;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.SearchDriversParser;
import au.com.quasavel.OnTapPassenger.services.UserService;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDriverFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = AddDriverFragment.class.getCanonicalName();

	private static AddDriverFragment instance = null;
	
	private EditText mEtDriverCode;
	private ImageView mIvClear;
	private TextView mTvMessage;
	private ListView mLvDrivers;
	private AddDriverListAdapter mAdapter;
	/**
	 * The list handed to the adapter when it is built in onCreateView; search results reach the
	 * adapter through updateData.
	 */
	private ArrayList<Driver> mDrivers = new ArrayList<Driver>();
	
	/**
	 * Returns one shared instance; nothing in this class clears it, so it lives until the
	 * process ends.
	 */
	public static AddDriverFragment getInstance() {
		if (instance == null) {
			instance = new AddDriverFragment();
		}
		
		return instance;
	}
	
	/**
	 * Reuses the shared instance and replaces its arguments, so any caller holding the instance
	 * sees the new bundle.
	 */
	public static AddDriverFragment getInstance(Bundle b) {
		instance = getInstance();
		instance.setArguments(b);
		return instance;
	}
	
	/**
	 * Runs asynchronously. On failure only the base handler's handling runs, and the list keeps
	 * what it showed before.
	 */
	private void searchDrivers(String query) {
		OnTapRestClient client = new OnTapRestClient(getActivity());
		client.driverSearch(query, new OnTapApiResponseHandler(getActivity()) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				super.onFailure(statusCode, headers, responseString, e);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// The base handler runs first. After that, the parser turns the array into drivers
				// and the adapter shows them.
				super.onSuccess(statusCode, headers, response);
				SearchDriversParser parser = new SearchDriversParser(AddDriverFragment.this.getActivity());
				parser.parseResponse(response);
				ArrayList<Driver> drivers = parser.getDrivers();
				mAdapter.updateData(drivers);
			}
		});
	}
	
	/**
	 * The id is whatever the adapter reports as the tapped row's id. The passenger id comes from
	 * the locally stored passenger in UserService.
	 */
	private void addFavouriteDriver(int id) {
		UserService userService = new UserService(getActivity());
		int userId = userService.getPassenger().getId();
		OnTapRestClient client = new OnTapRestClient(getActivity());
		client.addFavouriteDriver(id, userId, new OnTapApiResponseHandler(getActivity()) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				super.onFailure(statusCode, headers, responseString, e);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String message = "The driver was added to your favourites successfully.";
				// Shows a confirmation first, then sends ACTION_UPDATE_FAVOURITE_DRIVERS with no
				// bundle so the host can reload its favourites.
				mCallback.showGenericMessageDialog(message);
				mCallback.onAction("ACTION_UPDATE_FAVOURITE_DRIVERS", null);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_add_driver, container, false);
		
		mEtDriverCode = (EditText) view.findViewById(R.id.etDriverCode);
		mEtDriverCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is consumed. Other editor actions return false and keep
				// their default handling.
				boolean processed = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Utility.hideSoftKeyboard(getActivity());
					String code = mEtDriverCode.getText().toString().trim();
					// An empty or all-whitespace code, such as "   ", trims to "" and sends no
					// request. The key press is still consumed.
					if (!TextUtils.isEmpty(code)) {
						searchDrivers(code);
					}
					
					processed = true;
				}
				
				return processed;
			}
		});
		mIvClear = (ImageView) view.findViewById(R.id.ivClear);
		mIvClear.setOnClickListener(this);
		mTvMessage = (TextView) view.findViewById(R.id.tvMessage);
		mLvDrivers = (ListView) view.findViewById(android.R.id.list);
		// The flags leave images loading during a normal scroll and pause loading only during a
		// fling.
		PauseOnScrollListener listener = new PauseOnScrollListener(mImageLoader, false, true);
		mLvDrivers.setOnScrollListener(listener);
		
		mAdapter = new AddDriverListAdapter(getActivity(), mDrivers);
		mLvDrivers.setAdapter(mAdapter);
		mLvDrivers.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle("Add Driver");
		// Set here, after the view exists, so tvMessage is shown whenever the adapter has no rows.
		mLvDrivers.setEmptyView(mTvMessage);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Focusing the field before showing the keyboard makes typing go straight into the driver
		// code. onPause hides the keyboard again.
		mEtDriverCode.requestFocus();
		Utility.showSoftKeyboard(mEtDriverCode, getActivity());
	}
	
	@Override
	public void onPause() {
		Utility.hideSoftKeyboard(getActivity());
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ivClear:
			// Clearing the text alone would leave old results on screen, so the adapter is also
			// reset.
			mEtDriverCode.setText(null);
			mAdapter.resetData();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		addFavouriteDriver((int) id);
	}
}
