/*
 * Takes an email typed by the passenger, checks its format, and sends it with the stored profile
 * in a patch-user request. On success it replaces the stored passenger with the parsed reply and
 * tells the host to finish registration. On failure it shows the server's message. Both the Next
 * button and the keyboard's Done action lead to saveEmail. The view must already be created,
 * because saveEmail reads mEtEmail, which onCreateView assigns.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.model.Profile;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.PatchUserParser;
import au.com.quasavel.OnTapPassenger.services.UserService;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Last registration step: the passenger's email is saved to the account, then registration
 * finishes and the main screen shows.
 */
public class UpdateEmailFragment extends AbstractFragment implements View.OnClickListener, TextView.OnEditorActionListener {
	public static final String TAG = UpdateEmailFragment.class.getCanonicalName();
	private static UpdateEmailFragment instance = null;

	/**
	 * Creates the fragment on the first call and returns that same object on every later call, so
	 * it is shared wherever this screen is shown.
	 */
	public static UpdateEmailFragment getInstance() {
		if (instance == null) instance = new UpdateEmailFragment();
		return instance;
	}

	private EditText mEtEmail;

	/**
	 * Sends the email with the stored profile; the server's reply becomes the stored passenger.
	 */
	private void saveEmail() {
		// Trimming means an address typed with stray spaces still passes validation and is sent
		// without them.
		String email = mEtEmail.getText().toString().trim();
		// An invalid address stops here, before the keyboard is hidden, the profile is touched or
		// any request is made.
		if (!Utility.isEmailAddressValid(email)) {
			mCallback.showGenericMessageDialog("Please enter a valid email address.");
			return;
		}
		Utility.hideSoftKeyboard(getActivity());
		final UserService userService = new UserService(getActivity());
		// The email and token are set on the profile object that getPassenger returns. The stored
		// passenger is replaced only once the server answers with success.
		Profile p = userService.getPassenger().getProfile();
		p.setEmail(email);
		// The GCM registration id is sent with every profile patch, as the profile screen does.
		p.setPubnubToken(userService.getGcmRegId());
		new OnTapRestClient(getActivity()).patchUser(p, new OnTapApiResponseHandler(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Lets the base handler do its own success handling before this screen acts on the
				// reply.
				super.onSuccess(statusCode, headers, response);
				PatchUserParser parser = new PatchUserParser(getActivity());
				parser.parseResponse(response);
				// Storing the parsed reply, rather than the profile that was sent, means later
				// screens see the server's version of the passenger.
				userService.setPassenger(parser.getPassenger());
				mCallback.onAction(OnFragmentCallback.ACTION_FINISH_REGISTRATION, null);
			}

			@Override
			public void onError(String errorMessage) {
				// Registration is not finished on error, so the passenger stays on this screen and
				// can press Next again.
				mCallback.showGenericMessageDialog(errorMessage);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_update_email, container, false);
		mEtEmail = (EditText) view.findViewById(R.id.etEmail);
		mEtEmail.setOnEditorActionListener(this);
		view.findViewById(R.id.bNext).setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle("ONTAP - Register Now");
	}

	@Override
	public void onClick(View v) {
		saveEmail();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action saves. Returning false for every other action leaves it to the
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			saveEmail();
			return true;
		}
		return false;
	}
}
