/*
 * Shows and edits the signed-in passenger's profile: name, alias, email and avatar. The fields are
 * filled from the profile cached in UserService. Pressing Done in any field PATCHes all four
 * values to the server. Tapping the avatar area opens an image chooser; the chosen thumbnail is
 * uploaded and its response becomes the new avatar. After each successful server call the cached
 * passenger is replaced and setProfile redraws the fields, so the screen always mirrors the cache.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.logger.Logger;
import au.com.quasavel.OnTapPassenger.model.Passenger;
import au.com.quasavel.OnTapPassenger.model.Profile;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.PatchUserParser;
import au.com.quasavel.OnTapPassenger.services.UserService;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONObject;

public class ProfileFragment extends AbstractFragment implements View.OnClickListener, TextView.OnEditorActionListener,ImageChooserListener {
	public static final String TAG = ProfileFragment.class.getCanonicalName();
	/**
	 * A single shared instance is reused across calls, so field state such as mImageChooserManager
	 * survives between uses of the same object.
	 */
	private static ProfileFragment instance = null;
	public static ProfileFragment getInstance(){
		if(instance == null) instance = new ProfileFragment();
		return instance;
	}
	/**
	 * Replaces the arguments on the shared instance rather than creating a new fragment.
	 */
	public static ProfileFragment getInstance(Bundle args){
		instance = getInstance();
		instance.setArguments(args);
		return instance;
	}
	private ImageChooserManager mImageChooserManager;
	private UserService mUserService;
	private ImageView mIvAvatar;
	private RelativeLayout mRlAvatar;
	private EditText mEtFName, mEtLName, mEtEmail, mEtAlias;
	/**
	 * Each getter returns the trimmed field text, so an entry of only spaces becomes "" and is
	 * sent to the server as an empty value.
	 */
	private String getFirstName(){
		String name = mEtFName.getText().toString().trim();
		if(TextUtils.isEmpty(name)) name="";
		return name;
	}
	private String getLastName(){
		String name = mEtLName.getText().toString().trim();
		if(TextUtils.isEmpty(name)) name="";
		return name;
	}
	private String getEmail(){
		String email = mEtEmail.getText().toString().trim();
		if(TextUtils.isEmpty(email)) email="";
		return email;
	}
	private String getAlias(){
		String alias = mEtAlias.getText().toString().trim();
		if(TextUtils.isEmpty(alias)) alias="";
		return alias;
	}
	/**
	 * Reads from the UserService cache, not from the server, so it reflects only what the last
	 * successful call stored there.
	 */
	private void setProfile(){
		Profile p = mUserService.getPassenger().getProfile();
		mImageLoader.displayImage(p.getAvatar(), mIvAvatar);
		mEtFName.setText(p.getFirstName());
		mEtLName.setText(p.getLastName());
		mEtAlias.setText(p.getNick());
		mEtEmail.setText(p.getEmail());
	}
	public synchronized void updateUser(final String email, final String username, 
			final String fName, final String lName){
		// The cached Profile is changed in place before the request, so the cache holds the edited
		// values even if the PATCH fails.
		Profile p = mUserService.getPassenger().getProfile();
		p.setFirstName(fName);
		p.setLastName(lName);
		p.setEmail(email);
		p.setNick(username);
		// The GCM registration id is sent with every profile update, not only when it changes.
		p.setPubnubToken(mUserService.getGcmRegId());
		OnTapRestClient client = new OnTapRestClient(getActivity());
		// The argument order is email, username, first name, last name; onEditorAction passes the
		// alias as username, which is stored as the nick.
		client.patchUser(p, new OnTapApiResponseHandler(getActivity()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable e) {
				super.onFailure(statusCode, headers, responseString, e);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The parsed passenger from the response replaces the cache, then setProfile
				// redraws the fields with the values the server accepted.
				PatchUserParser parser = new PatchUserParser(getActivity());
				parser.parseResponse(response);
				Passenger passenger = parser.getPassenger();
				mUserService.setPassenger(passenger);
				setProfile();
			}});
	}
	/**
	 * Uploads the image file at the given path; on failure it only logs, so the avatar shown stays
	 * the same.
	 */
	public void uploadAvatar(String uri) {
		OnTapRestClient client = new OnTapRestClient(getActivity());
		client.uploadUserPhoto(uri, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String error, Throwable e) {
				Logger.printMessage(TAG, "Upload Avatar error: " + error, Logger.DEBUG);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Logger.printMessage(TAG, statusCode + " " + responseString, Logger.DEBUG);
				Passenger p = mUserService.getPassenger();
				// The raw response body is stored as the avatar value, which setProfile then hands
				// to the image loader as the image source.
				p.getProfile().setAvatar(responseString);
				mUserService.setPassenger(p);
				setProfile();
			}
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so that setProfile, first called from onViewCreated, has a service to read
		// from.
		mUserService = new UserService(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_profile, container, false);
		mEtFName = (EditText)view.findViewById(R.id.etFName);
		mEtFName.setOnEditorActionListener(this);
		mEtLName = (EditText)view.findViewById(R.id.etLName);
		mEtLName.setOnEditorActionListener(this);
		mEtAlias = (EditText)view.findViewById(R.id.etAlias);
		mEtAlias.setOnEditorActionListener(this);
		mEtEmail = (EditText)view.findViewById(R.id.etEmail);
		mEtEmail.setOnEditorActionListener(this);
		mIvAvatar = (ImageView)view.findViewById(R.id.ivAvatar);
		mRlAvatar = (RelativeLayout)view.findViewById(R.id.rlAvatar);
		mRlAvatar.setOnClickListener(this);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle("Profile");
		setProfile();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rlAvatar:
			// A new chooser is built on every tap, and its request code must match one of the
			// codes checked in onActivityResult, or the picked image is never delivered.
			mImageChooserManager = new ImageChooserManager(this, 291, "ontap_cache_images", false);
			mImageChooserManager.setImageChooserListener(this);
			try {
				mImageChooserManager.choose();
			} catch (Exception e) {
				// Any failure to start the chooser is only logged; the user gets no message.
				Logger.printMessage(TAG, "Choosing an image from gallery " + e.getMessage(), Logger.DEBUG);
			}
			break;
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		switch(v.getId()){
		case R.id.etFName:
		case R.id.etLName:
		case R.id.etAlias:
		case R.id.etEmail:
			// Only the Done action saves; other editor actions return false so the system handles
			// them.
			if(actionId == EditorInfo.IME_ACTION_DONE){
				Utility.hideSoftKeyboard(getActivity());
				updateUser(getEmail(), getAlias(), getFirstName(), getLastName());
				handled=true;
			}
			break;
		}
		return handled;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results are forwarded only when they succeed and carry one of the chooser's request
		// codes; cancelled picks are dropped. This relies on mImageChooserManager having been set
		// in onClick.
		if (resultCode == Activity.RESULT_OK && 
				(requestCode == 291 ||
				requestCode == 294)) {
			mImageChooserManager.submit(requestCode, data);
		}
	}
	@Override
	public void onError(String error) {
		// Chooser callbacks are posted to the UI thread before touching anything.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.printMessage(TAG, "Fail to get image: "+error, Logger.DEBUG);
			}
		});
	}
	@Override
	public void onImageChosen(final ChosenImage image) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (image != null) {
					// The thumbnail file is uploaded, not the full-size image; a null image is
					// ignored.
					String filePathString = new File(image.getFileThumbnail()).getPath();

					uploadAvatar(filePathString);
				}
			}
		});
	
	}
}
