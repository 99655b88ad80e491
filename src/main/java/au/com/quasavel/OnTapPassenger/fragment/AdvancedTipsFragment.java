/*
 * Lets the passenger pick one tip amount from a single-choice list and apply it either to the
 * current job's offer or to an existing prebooking. onCreate reads the mode flag and the
 * prebooking from the arguments before the view is built. On submit, the job path returns the
 * chosen amount to the previous screen through mCallback. The prebooking path instead sends a
 * PATCH to the server and, once it succeeds, saves the updated booking locally.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.adapter.AdvancedTipsFragmentAdapter;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.services.BookingService;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class AdvancedTipsFragment extends AbstractFragment implements View.OnClickListener {
	public static final String TAG = AdvancedTipsFragment.class.getCanonicalName();
	public static final String KEY_TIPS = "KEY_TIPS";
	public static final String KEY_IS_TIPS_FOR_PREBOOK = "KEY_IS_TIPS_FOR_PREBOOK";
	public static final String KEY_PRE_BOOKING = "KEY_PRE_BOOKING";
	
	private static AdvancedTipsFragment instance = null;
	private AdvancedTipsFragmentAdapter mAdapter;
	
	/**
	 * Stays false, and mPrebooking stays an empty Booking, unless the arguments carry
	 * KEY_IS_TIPS_FOR_PREBOOK or KEY_PRE_BOOKING.
	 */
	private boolean mIsForPrebooking = false;
	private Booking mPrebooking = new Booking();
	
	private ListView mLvTips;
	private Button mBtnSubmit;
	
	public static AdvancedTipsFragment getInstance() {
		if (instance == null) {
			instance = new AdvancedTipsFragment();
		}
		
		return instance;
	}
	
	public static AdvancedTipsFragment getInstance(Bundle b) {
		instance = getInstance();
		instance.setArguments(b);
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_advanced_tips, container, false);
		
		mLvTips = (ListView) view.findViewById(android.R.id.list);
		mBtnSubmit = (Button) view.findViewById(R.id.bSubmit);
		mBtnSubmit.setOnClickListener(this);
		
		mAdapter = new AdvancedTipsFragmentAdapter(getActivity());
		mLvTips.setAdapter(mAdapter);
		mLvTips.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Checks the first row up front, so getCheckedItemPosition gives a valid row on submit
		// even if the user never taps one.
		mLvTips.setItemChecked(0, true);
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			// Each key is checked before reading, so a missing key keeps the field's default
			// rather than getBoolean's false or getParcelable's null.
			if (b.keySet().contains(KEY_IS_TIPS_FOR_PREBOOK)) {
				mIsForPrebooking = b.getBoolean(KEY_IS_TIPS_FOR_PREBOOK);
			}
			if (b.keySet().contains(KEY_PRE_BOOKING)) {
				mPrebooking = b.getParcelable(KEY_PRE_BOOKING);
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle("Jump the Queue");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		instance = null;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bSubmit:
			// Is this for submitting a tip for a job with booking or prebooking?
			if (!mIsForPrebooking) {
				// If it is for job, then pass tips data to previous booking screen
				Bundle b = new Bundle();
				// The checked row's adapter item is taken as the tip amount and stored under
				// KEY_TIPS.
				b.putInt(KEY_TIPS, (int) mAdapter.getItem(mLvTips.getCheckedItemPosition()));
				// This screen is popped first, and only then is ACTION_OFFER_WITH_TIPS raised with
				// the tip bundle.
				mCallback.navigateBackFromFragment();
				mCallback.onAction("ACTION_OFFER_WITH_TIPS", b);
			} else {
				// If it is for prebooking, then update tips for the current prebooking
				changeBooking();
			}
			break;
		}
	}

	private void changeBooking() {
		// Declared final so the anonymous response handler below can use the same amount in
		// onSuccess.
		final int tips = (int) mAdapter.getItem(mLvTips.getCheckedItemPosition());
		
		OnTapRestClient client = new OnTapRestClient(getActivity());
		// The request carries only the booking id and the tip. On failure only the base handler
		// runs, and the local prebooking stays unchanged.
		client.patchBooking(mPrebooking.getId(), tips, new OnTapApiResponseHandler(getActivity()) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The local copy is updated only after the server accepts the change, with the tip
				// stored as text, for example 5 becomes "5".
				mPrebooking.setAdvancedTip(Integer.toString(tips));
				// Store the updated prebooking as the offered booking
				BookingService bookingService = new BookingService(AdvancedTipsFragment.this.getActivity());
				bookingService.setOfferedBooking(mPrebooking);
				// Closes this fragment by its TAG before raising ACTION_UPDATE_PREBOOKING with no
				// bundle, so the host can refresh its prebooking view.
				mCallback.closeFragment(AdvancedTipsFragment.TAG);
				mCallback.onAction("ACTION_UPDATE_PREBOOKING", null);
			}
		});
	}
}
