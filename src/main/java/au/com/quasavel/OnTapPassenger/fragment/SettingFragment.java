/*
 * Shows a profile screen with the passenger's avatar, nickname and email, plus a payment row and a
 * profile row that open other screens. onCreateView binds the views and registers this fragment as
 * the click listener on both rows. onViewCreated then sets the title and fills the views from
 * UserService, so it relies on onCreateView having run first. The same shared-instance pattern as
 * the other tabs is used, through getInstance.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.Profile;
import au.com.quasavel.OnTapPassenger.services.UserService;

public class SettingFragment extends AbstractFragment implements View.OnClickListener {
	/*** CONSTANTS ***/
	public static final String TAG = SettingFragment.class.getCanonicalName();
	/**
	 * Created lazily by getInstance and returned on every later call.
	 */
	private static SettingFragment instance = null;

	/*** VIEWS ***/
	private TextView mTvName, mTvEmail, mTvUpdatePaymentTitle;
	private ImageView mIvAvatar;
	private RelativeLayout mRlProfile;

	/*************************** INSTANCES ***************************/
	public static SettingFragment getInstance() {
		if (instance == null) 
			instance = new SettingFragment();
		return instance;
	}
	public static SettingFragment getInstance(Bundle b) {
		instance = getInstance();
		instance.setArguments(b);
		return instance;
	}

	/*************************** OPERATIONS ***************************/
	private void setProfile() {
		// The passenger is read again each time the view is created, so coming back to this screen
		// shows the current stored profile.
		UserService userService = new UserService(getActivity());
		Profile profile = userService.getPassenger().getProfile();
		// mImageLoader comes from the parent class and puts the avatar address into mIvAvatar.
		mImageLoader.displayImage(profile.getAvatar(), mIvAvatar);
		mTvName.setText(profile.getNickname());
		mTvEmail.setText(profile.getEmail());
	}

	/*************************** LIFE CYCLE ***************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_setting, container, false);
		
		mTvUpdatePaymentTitle = (TextView) view.findViewById(R.id.tvUpdatePaymentTitle);
		// The credit card icon goes at the start and the chevron at the end; the zeros mean no top
		// or bottom drawable.
		mTvUpdatePaymentTitle.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_credit_card, 0, R.drawable.ic_chevron_right, 0);
		mTvUpdatePaymentTitle.setOnClickListener(this);
		
		mTvName = (TextView) view.findViewById(R.id.tvName);
		mTvEmail = (TextView) view.findViewById(R.id.tvEmail);
		mIvAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
		mRlProfile = (RelativeLayout) view.findViewById(R.id.rlProfile);
		mRlProfile.setOnClickListener(this);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle("Profile");
		setProfile();
	}

	/*************************** LISTENERS ***************************/
	@Override
	public void onClick(View v) {
		// Only the two views registered in onCreateView send clicks here, so any other id falls
		// through doing nothing.
		switch (v.getId()) {
		case R.id.tvUpdatePaymentTitle:
			// Both targets are opened through their own getInstance and tagged with their TAG, so
			// a screen that already exists is reused.
			mCallback.startFragment(PaymentListFragment.getInstance(), true, PaymentListFragment.TAG);
			break;
		case R.id.rlProfile:
			mCallback.startFragment(ProfileFragment.getInstance(), true, ProfileFragment.TAG);
			break;
		}
	}
}
