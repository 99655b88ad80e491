/*
 * Registers a passenger by mobile number. The user picks a dial code, enters a number, and the
 * Next button is enabled only once the digit check passes. Next validates both inputs and shows a
 * confirmation dialog. Its positive answer joins the dial code and number and sends them with the
 * activity's current location to create the user; on success the number is saved and the PIN entry
 * screen opens. On each resume, if a referring driver id is stored, the footer is personalised
 * with that driver's name and avatar from an unauthenticated request.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.MainActivity;
import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.adapter.RegistrationDialCodeArrayAdapter;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.logger.Logger;
import au.com.quasavel.OnTapPassenger.model.DialCode;
import au.com.quasavel.OnTapPassenger.model.UnauthDriver;
import au.com.quasavel.OnTapPassenger.model.library.DialCodeLibrary;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.GetUnauthDriverInfoParser;
import au.com.quasavel.OnTapPassenger.services.DriverService;
import au.com.quasavel.OnTapPassenger.services.UserService;
import au.com.quasavel.OnTapPassenger.widget.CustomDialogFragment;
import au.com.quasavel.OnTapPassenger.widget.CustomDialogFragmentInterface;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegistrationFragment extends AbstractFragment implements View.OnClickListener, CustomDialogFragmentInterface.CustomDialogFragmentListener{
    public static final String TAG = RegistrationFragment.class.getCanonicalName();
    /**
     * One shared instance is handed out, so the entered number persists on it until createUser
     * clears it.
     */
    private static RegistrationFragment instance = null;
    public static RegistrationFragment getInstance(){
        if(instance == null) instance = new RegistrationFragment();
        return instance;
    }
    private final String TAG_CONFIRM_VERIFICATION_DIALOG = "TAG_CONFIRM_VERIFICATION_DIALOG";
    private EditText mEtNumber;
    private Spinner mSpnDialCode;
    private Button mBtnNext;
    private TextView mTvFooterLabel;
    private ImageView mIvDriverAvatar;

    private void setCountryCodeSpinner(){
        // popular dial codes first, then all dial codes
        ArrayList<DialCode> dialCodeArr = new ArrayList<DialCode>();
        // Popular dial codes are added ahead of the full list, so they appear at the top of the
        // spinner.
        dialCodeArr.addAll(new DialCodeLibrary(getActivity(), "PopularDialCodes.json").getAllDialCodes(true));
        dialCodeArr.addAll(new DialCodeLibrary(getActivity(), "AllDialCodes.json").getAllDialCodes(false));
        RegistrationDialCodeArrayAdapter adapter = new RegistrationDialCodeArrayAdapter(getActivity(), dialCodeArr);
        mSpnDialCode.setAdapter(adapter);
    }

    // strips leading zeros from the mobile number
    private String formattedMobileString(String number){
        String regex = "^0*";
        return number.replaceAll(regex, "");
    }
    /**
     * Shows an error dialog and returns null when the field is empty. Callers must check for null,
     * as confirmVerificationMessageDialog does.
     */
    private String getMobileNumber(){
        String number = mEtNumber.getText().toString();
        if(TextUtils.isEmpty(number)){
            mCallback.showGenericMessageDialog("Mobile number can't be empty!");
            number = null;
        }else{
            number = formattedMobileString(number);
        }
        return number;
    }
    /**
     * Returns null with an error dialog when nothing is selected in the spinner.
     */
    private DialCode getDialCode(){
        DialCode dialCode = (DialCode)mSpnDialCode.getSelectedItem();
        if(dialCode == null) mCallback.showGenericMessageDialog("Select the country code!");
        return dialCode;
    }
    /**
     * Enables Next only when Utility.isMinimumDigitsReached accepts the current text with a
     * threshold of 9.
     */
    private void toggleNextButtonState(){
        if(Utility.isMinimumDigitsReached(mEtNumber.getText().toString(), 9)){
            mBtnNext.setEnabled(true);
        }else{
            mBtnNext.setEnabled(false);
        }
    }
    /**
     * Does nothing when no referred driver id is stored, leaving the footer as the layout defines
     * it. Otherwise the footer is cleared while the request runs.
     */
    private void getUnauthDriverInfo(){
        DriverService driverService = new DriverService(getActivity());
        String driverId = driverService.getReferredDriverId();
        if(!TextUtils.isEmpty(driverId)){
            // uses driverId to get the driver info from
            // unauthed api
            mTvFooterLabel.setText("");
            OnTapRestClient client = new OnTapRestClient(getActivity());
            // The stored id must be numeric; Integer.parseInt throws NumberFormatException
            // otherwise.
            int driverIdInt = Integer.parseInt(driverId);
            client.getUnauthedDriverInfo(driverIdInt, new OnTapApiResponseHandler(getActivity()){

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable e, JSONObject response) {
                    super.onFailure(statusCode, headers, e, response);
                    // On failure the footer falls back to the generic start message.
                    mTvFooterLabel.setText("Let's get started.\nAll we need for now is your mobile number.");
                }

                @Override
                @SuppressLint("RtlHardcoded")
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    GetUnauthDriverInfoParser parser = new GetUnauthDriverInfoParser(getActivity());
                    parser.parseResponse(response);
                    UnauthDriver driver = parser.getDriver();
                    // On success the footer addresses the user with the driver's first name, is
                    // left-aligned, and the driver's avatar is shown.
                    mTvFooterLabel.setText(String.format("Once registered I’ll be added to your favourite driver list and you can book me anytime, anyplace. Thanks, %s", driver.getFirstName()));
                    mTvFooterLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    mIvDriverAvatar.setVisibility(View.VISIBLE);
                    mImageLoader.displayImage(driver.getAvatar(), mIvDriverAvatar);
                }});
        }
    }
    /**
     * Asks the user to confirm the mobile number before
     * the verification code is sent.
     */
    public void confirmVerificationMessageDialog(){
        Utility.hideSoftKeyboard(getActivity());
        String number = getMobileNumber();
        DialCode dialCode = getDialCode();

        if(number!=null && dialCode!=null){
            String message = String.format("Send verification code to %s %s?", dialCode.getDialCode(), number);
            CustomDialogFragment dialog =
                    CustomDialogFragment.newInstance(
                            TAG,
                            TAG_CONFIRM_VERIFICATION_DIALOG,
                            null,
                            message,
                            "Yes",
                            "No",
                            null);
            dialog.show(getActivity().getSupportFragmentManager(), TAG_CONFIRM_VERIFICATION_DIALOG);
        }
    }
    /**
     * Every success path saves the registration number, opens the PIN screen and clears the number
     * field. onError shows the server's message, while onFailure only logs.
     */
    public void createUser(final String mobileNumber, double lat, double lng){
        OnTapRestClient client = new OnTapRestClient(getActivity());
        client.createUser(mobileNumber,lat, lng, new OnTapApiResponseHandler(getActivity()){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                super.onFailure(statusCode, headers, responseString, e);
                Log.d(TAG, "JORDAN3 CreateUser onFailure");
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                super.onSuccess(statusCode, headers, responseString);
                Log.d(TAG, "JORDAN3 CreateUser onSuccess");
                UserService userService = new UserService(getActivity());
                userService.setRegMobileNumber(mobileNumber);
                mCallback.startFragment(PinBackFragment.getInstance(), true, PinBackFragment.TAG);
                mEtNumber.setText(null);
            }

            // Mirrors the string success handler, so a JSON or a plain-text reply leads to the
            // same next step.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                Log.d(TAG, "JORDAN3 CreateUser onSuccess");
                UserService userService = new UserService(getActivity());
                userService.setRegMobileNumber(mobileNumber);
                mCallback.startFragment(PinBackFragment.getInstance(), true, PinBackFragment.TAG);
                mEtNumber.setText(null);
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                mCallback.showGenericMessageDialog(errorMessage);
                Log.d(TAG, "JORDAN3 CreateUser onError");
            }

          });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_registration, container, false);
        mEtNumber = (EditText)view.findViewById(R.id.etNumber);
        // The check runs in both beforeTextChanged and onTextChanged. The first sees the text
        // before the edit and the second sees it after, so the final state follows the new text.
        mEtNumber.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                toggleNextButtonState();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                toggleNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }});
        mSpnDialCode = (Spinner)view.findViewById(R.id.codeSpinner);
        mBtnNext = (Button)view.findViewById(R.id.bNext);
        mBtnNext.setOnClickListener(this);
        mTvFooterLabel = (TextView)view.findViewById(R.id.tvFooterLabel);
        mIvDriverAvatar = (ImageView)view.findViewById(R.id.ivDriverAvatar);
        // Sets the initial button state so that an empty field starts with Next disabled.
        toggleNextButtonState();
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("ONTAP - Register Now");
        setCountryCodeSpinner();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The number field takes focus and the keyboard opens on every resume, and the
        // referred-driver lookup is repeated.
        mEtNumber.requestFocus();
        Utility.showSoftKeyboard(mEtNumber, getActivity());
        getUnauthDriverInfo();
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the fragment pauses so it does not stay open over the next
        // screen.
        Utility.hideSoftKeyboard(getActivity());
        super.onPause();
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bNext:
                confirmVerificationMessageDialog();
                break;
        }
    }
    @Override
    public void onPositiveClick(DialogInterface dialog, String tag) {
        if(tag.equals(TAG_CONFIRM_VERIFICATION_DIALOG)){
            // Re-reads both inputs and joins them with no separator. For example, a dial code
            // "+61" and the entry "0412345678" give "+61412345678".
            String intNumber = getDialCode().getDialCode().concat(getMobileNumber());
            // Requires the host to be MainActivity with a non-null mCurrentLocation, whose
            // coordinates are sent with the new user.
            Location location = ((MainActivity)getActivity()).mCurrentLocation;
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            Logger.printMessage(TAG, "Send location: " + lat + "/" + lng, Logger.DEBUG);
            createUser(intNumber, lat, lng);

        }
    }
    @Override
    public void onNegativeClick(DialogInterface dialog, String tag) {
        // Only the confirmation dialog is handled; dialogs with other tags are left open.
        if(tag.equals(TAG_CONFIRM_VERIFICATION_DIALOG))	{
            dialog.dismiss();
        }
    }
    @Override
    public void onNeutralClick(DialogInterface dialog, String tag) {
    }
}
