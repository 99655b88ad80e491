/*
 * Collects the verification code sent during registration and checks it against the stored
 * registration mobile number. The Next button is enabled only once the field passes
 * Utility.isMinimumDigitsReached with a count of four. Tapping Next disables the button, reads the
 * mobile number from UserService and the code from getCode, and passes both to validateUser. On
 * success the stored registration number and referred driver id are removed, the parsed passenger
 * is saved, this screen is popped and the update-email screen opens; failure paths re-enable the
 * button.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.model.Passenger;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.ValidationParser;
import au.com.quasavel.OnTapPassenger.services.DriverService;
import au.com.quasavel.OnTapPassenger.services.UserService;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class PinBackFragment extends AbstractFragment implements View.OnClickListener {
    public static final String TAG = PinBackFragment.class.getCanonicalName();

    public static final String TAG_VERIFICATION_FAIL_DIALOG = "TAG_VERIFICATION_FAIL_DIALOG";

    private static PinBackFragment instance = null;

    private EditText mEtCode;
    private Button mBtnNext;

    /**
     * Returns one shared instance, which nothing clears; getInstance(Bundle) overwrites the
     * arguments.
     */
    public static PinBackFragment getInstance() {
        if (instance == null) {
            instance = new PinBackFragment();
        }

        return instance;
    }

    public static PinBackFragment getInstance(Bundle bundle) {
        instance = getInstance();
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pinback, container, false);

        mEtCode = (EditText) view.findViewById(R.id.etCode);
        // Both callbacks re-check the button: beforeTextChanged sees the old text and
        // onTextChanged sees the new text, so the final state always follows the new text.
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                toggleNextButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                toggleNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mBtnNext = (Button) view.findViewById(R.id.bNext);
        mBtnNext.setOnClickListener(this);
        // Sets the initial state once at creation, before any typing, to match the field's current
        // text.
        toggleNextButtonState();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle("ONTAP - Register Now");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus and keyboard are restored on every resume; onPause hides the keyboard before
        // calling super.
        mEtCode.requestFocus();
        Utility.showSoftKeyboard(mEtCode, getActivity());
    }

    @Override
    public void onPause() {
        Utility.hideSoftKeyboard(getActivity());

        super.onPause();
    }

    private void toggleNextButtonState() {
        if (Utility.isMinimumDigitsReached(mEtCode.getText().toString(), 4)) {
            mBtnNext.setEnabled(true);
        } else {
            mBtnNext.setEnabled(false);
        }
    }

    /**
     * Returns null after showing the error dialog when the text is empty or fails
     * Utility.isInteger; validateUser treats a null code as nothing to send.
     */
    public String getCode() {
        String code = mEtCode.getText().toString();
        String errorMsg = "Invalid pin code";

        if (TextUtils.isEmpty(code)) {
            mCallback.showGenericMessageDialog(errorMsg);
            code = null;
        } else if (!Utility.isInteger(code)) {
            mCallback.showGenericMessageDialog(errorMsg);
            code = null;
        }

        return code;
    }

    public void validateUser(String mobileNumber, String code) {
        // Both values must be non-null; otherwise the button stays disabled until an edit makes
        // the watcher enable it again.
        if (code != null && mobileNumber != null) {
            OnTapRestClient client = new OnTapRestClient(getActivity());

            client.validate(mobileNumber, code, new OnTapApiResponseHandler(getActivity()) {
                // The services and parser are created once per validation request, as fields of
                // this handler.
                UserService userService = new UserService(PinBackFragment.this.getActivity());
                DriverService driverService = new DriverService(PinBackFragment.this.getActivity());
                ValidationParser parser = new ValidationParser(PinBackFragment.this.getActivity());

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                    // Re-enables the button so the user can try the same code again.
                    mBtnNext.setEnabled(true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    // The stored registration number and referred driver id are removed only after
                    // a successful validation.
                    userService.removeRegMobileNumber();
                    driverService.removeReferredDriverId();

                    // Clearing the field fires the watcher, which disables Next again.
                    mEtCode.setText(null);

                    parser.parseResponse(response);

                    Passenger passenger = parser.getPassenger();
                    userService.setPassenger(passenger);

                    // This screen is popped before the update-email screen starts, so it is not
                    // left underneath it.
                    mCallback.popFragmentBackstack();
                    mCallback.startFragment(UpdateEmailFragment.getInstance(), false, UpdateEmailFragment.TAG);
                }

                @Override
                public void onError(String errMsg) {
                    mCallback.showGenericMessageDialog(errMsg);

                    mBtnNext.setEnabled(true);
                }
            });
        } else {
            mBtnNext.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bNext:
                // Disabled first so repeated taps cannot send duplicate requests while one is
                // running.
                mBtnNext.setEnabled(false);
                Utility.hideSoftKeyboard(getActivity());

                UserService userService = new UserService(getActivity());
                String mobile = userService.getRegMobileNumber();
                String code = getCode();

                validateUser(mobile, code);

                break;
        }
    }
}
