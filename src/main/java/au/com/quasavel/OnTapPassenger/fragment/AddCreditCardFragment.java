/*
 * Lets the passenger enter a credit card, turns it into a payment nonce through the Braintree SDK
 * and registers that nonce with the backend. On each resume a Braintree client is built from any
 * cached client token and a fresh token is requested from the server, whose reply rebuilds the
 * client; pausing detaches this fragment as a listener. The save action appears only while the
 * form holds a valid card. Pressing it tokenizes the card, Braintree calls back
 * onPaymentMethodNonce, and updatePaymentToken posts the nonce, closing the progress dialog and
 * leaving the screen on success.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.creditcardentry.fields.CreditCardText;
import au.com.quasavel.OnTapPassenger.creditcardentry.fields.SecurityCodeText;
import au.com.quasavel.OnTapPassenger.creditcardentry.library.CreditCard;
import au.com.quasavel.OnTapPassenger.creditcardentry.library.CreditCardForm;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.BrainTreeClientTokensParser;
import au.com.quasavel.OnTapPassenger.services.UserService;
import au.com.quasavel.OnTapPassenger.widget.CustomDialogFragmentInterface;
import au.com.quasavel.OnTapPassenger.widget.CustomProgressDialogFragment;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.models.CardBuilder;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class AddCreditCardFragment 
         extends AbstractFragment
      implements CustomDialogFragmentInterface.CustomDialogFragmentListener,
                 Braintree.PaymentMethodNonceListener {
	
	// Tags / IDs
	private static final String TAG_VERIFYING_PROGRESS_DIALOG  = "TAG_VERIFYING_PROGRESS_DIALOG";

	// static data
	public static final String TAG = AddCreditCardFragment.class.getCanonicalName();
	
	// Singleton
	private static AddCreditCardFragment instance = null;
	
	// Braintree client
	private Braintree mBraintree;
	
	// Service
	private UserService mUserService;
	
	// View attributes
	private CreditCardForm         mForm;
	private CreditCardText         mCreditCardText;
	private SecurityCodeText       mSecurityCodeText;

    /**
     * Lazily creates one shared instance and returns that same object on every later call.
     */
    public static AddCreditCardFragment getInstance()
    {
  	  if ( instance == null ) {
  		  instance = new AddCreditCardFragment();
  	  }
  	  return instance;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
  	  super.onCreate(savedInstanceState);

      // Service
  	  mUserService = new UserService(getActivity());
  	  
  	  setHasOptionsMenu(true);
  	  // Retained so the fragment object, and with it mBraintree, survives an activity recreation
  	  // such as rotation.
  	  setRetainInstance(true);
    }
    
    @Override
    public View onCreateView( LayoutInflater    inflater,
    		                  ViewGroup         container, 
                              Bundle            savedInstanceState)
    {
    	View view = inflater.inflate(R.layout.view_add_payment, container, false);
  		
  		mForm  = (CreditCardForm) view.findViewById(R.id.form);
  		mCreditCardText = (CreditCardText) view.findViewById(R.id.creditcard_number_text);
  		mSecurityCodeText = (SecurityCodeText) view.findViewById(R.id.creditcard_securitycode_text);
  		// Invalidating the menu before and after each edit makes onCreateOptionsMenu run again and
  		// re-check card validity, so the save item follows the security code as it is typed.
  		mSecurityCodeText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void afterTextChanged(Editable s) {
				getActivity().invalidateOptionsMenu();
			}
		});
  		
  		return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
  	  super.onViewCreated(view, savedInstanceState);
  	  setTitle("Add Credit Card");
  	  
  	  // Bring up keyboard
  	  Utility.showSoftKeyboard(mCreditCardText, getActivity());
    }
    
    private void getBrainTreeClientToken() {
    	// Needs a logged-in passenger with a profile; the user id selects whose client token is
    	// requested.
    	int userId = mUserService.getPassenger().getProfile().getUserId();
    	OnTapRestClient client = new OnTapRestClient(getActivity());
    	client.brainTreeClientToken(userId, new OnTapApiResponseHandler(getActivity()){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e)
			{
	    		super.onFailure(statusCode, headers, responseString, e);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				// The reply can arrive after the fragment has left its activity, in which case
				// parsing and client setup are skipped.
				if ( AddCreditCardFragment.this.getActivity() != null ) {
				  BrainTreeClientTokensParser parser = new BrainTreeClientTokensParser(AddCreditCardFragment.this.getActivity());
				  parser.parseResponse(response);
				  // The client is built from the token UserService holds after parsing, replacing
				  // any client set up in onResume.
				  mBraintree = Braintree.getInstance(AddCreditCardFragment.this.getActivity(), mUserService.getBraintreeClientToken());
				  if (mBraintree != null) {
					  mBraintree.addListener(AddCreditCardFragment.this);
					  mBraintree.unlockListeners();
				  }
				}
			}
    	});
    }
    
    @Override
    public void onResume() {
        super.onResume();
        String clientToken = mUserService.getBraintreeClientToken();
        
        // With a cached token the client is ready before the fresh token request below completes;
        // with none, saving does nothing until that request succeeds.
        if (!TextUtils.isEmpty(clientToken)) {
          mBraintree = Braintree.getInstance(getActivity(), clientToken);

	      if (mBraintree != null) {
	          mBraintree.addListener(this);
	          mBraintree.unlockListeners();
	      }
        }
        // A fresh token is fetched on every resume, even when a cached one was just used.
        getBrainTreeClientToken();
    }
    
    @Override
    public void onPause() {
    	Utility.hideSoftKeyboard(getActivity());
        // Locking and removing the listener stops nonce callbacks from reaching a paused fragment;
        // onResume adds it back.
        if (mBraintree != null) {
            mBraintree.lockListeners();
            mBraintree.removeListener(this);
        }
        super.onPause();
    }
        
	///// CustomDialogFragmentListener methods /////

	@Override
	public void onPositiveClick(DialogInterface dialog, String tag) {}

	@Override
	public void onNegativeClick(DialogInterface dialog, String tag) {}

	@Override
	public void onNeutralClick(DialogInterface dialog, String tag) {}
    
	/////// Action Bar methods /////////////

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared each time so the save item is present only while the form reports a valid card.
		menu.clear();
		if (mForm != null && mForm.isCreditCardValid()) {
		  inflater.inflate(R.menu.menu_add_cc, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.action_save:
			Utility.hideSoftKeyboard(getActivity());

			// Checked again when save is pressed; an invalid card shows a message instead of being
			// tokenized.
			if (!mForm.isCreditCardValid()) {
				mCallback.showGenericMessageDialog("Invalid credit card details.");
			} else {
			    CreditCard card = mForm.getCreditCard();
			    tokenizeWithCreditCard(card);
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void tokenizeWithCreditCard(CreditCard cc) {
    	CardBuilder cardBuilder = new CardBuilder()
    		   .cardNumber(cc.getCardNumber())
    		   .expirationMonth(cc.getExpMonth())
    		   .expirationYear(cc.getExpYear())
    		   .cvv(cc.getSecurityCode());
    	
    	// With no client yet no tokenizing happens and no progress dialog is shown.
    	if (mBraintree != null) {
    	  // Tokenizing is asynchronous; the result arrives through onPaymentMethodNonce, and the
    	  // progress dialog opened here is closed in updatePaymentToken's handlers.
    	  mBraintree.tokenize(cardBuilder);
    	  CustomProgressDialogFragment.newInstance(TAG, TAG_VERIFYING_PROGRESS_DIALOG, "verifying credit card...").show(getActivity().getSupportFragmentManager(), TAG_VERIFYING_PROGRESS_DIALOG);
    	}
	}

	/**
	 * Called by Braintree with the nonce for the card tokenized on save; the nonce, not the card
	 * details, is what goes to the server.
	 */
	@Override
	public void onPaymentMethodNonce(String paymentMethodNonce) {
		// Update account info with payment token
		updatePaymentToken(paymentMethodNonce);
	}
	
	private void updatePaymentToken(String token) {
		int userId = mUserService.getPassenger().getProfile().getUserId();
		OnTapRestClient client = new OnTapRestClient(getActivity());
		client.addPaymentToken(userId, token, new OnTapApiResponseHandler(getActivity()){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response)
			{
	    		// Both outcomes close the verifying dialog; failure keeps the user on this screen
	    		// with an error message, while success navigates back.
	    		super.onFailure(statusCode, headers, e, response);
				mCallback.dismissDialogFragment(TAG_VERIFYING_PROGRESS_DIALOG);
	    		mCallback.showGenericMessageDialog("Error");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				mCallback.dismissDialogFragment(TAG_VERIFYING_PROGRESS_DIALOG);
				mCallback.navigateBackFromFragment();
			}
			
		});
	}

}
