/*
 * Shows the passenger's saved payment tokens, with check marks taken from each token's default
 * flag, and reloads them from the server on every resume. A tap stores that token as the default
 * through UserService. A long press remembers the token and asks for confirmation; Yes deletes it
 * on the server, drops a matching local default and reloads. The add button opens
 * AddCreditCardFragment. One instance is shared through getInstance until the fragment detaches.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.PaymentToken;
import au.com.quasavel.OnTapPassenger.model.library.CreditCardImageLibrary;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.PaymentTokensParser;
import au.com.quasavel.OnTapPassenger.services.UserService;
import au.com.quasavel.OnTapPassenger.widget.CustomDialogFragment;
import au.com.quasavel.OnTapPassenger.widget.CustomDialogFragmentInterface;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The passenger's saved cards, the default one checked. A tap makes a card the default (and, when
 * opened from a booking, goes back to it); a long press deletes a card; the button adds one.
 */
public class PaymentListFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener, CustomDialogFragmentInterface.CustomDialogFragmentListener {
	public static final String TAG = PaymentListFragment.class.getCanonicalName();
	public static final String KEY_IS_FOR_BOOKING = "KEY_IS_FOR_BOOKING";
	private static final String TAG_DELETE_CARD_DIALOG = "TAG_DELETE_CARD_DIALOG";
	/**
	 * Static, so the same fragment and its token list are handed out until onDetach sets this back
	 * to null and the next getInstance builds a fresh one.
	 */
	private static PaymentListFragment instance = null;

	public static PaymentListFragment getInstance() {
		if (instance == null) instance = new PaymentListFragment();
		return instance;
	}

	/**
	 * Replaces the arguments of the shared instance.
	 */
	public static PaymentListFragment getInstance(Bundle b) {
		instance = getInstance();
		// The bundle replaces any earlier arguments; a null bundle, or one without
		// KEY_IS_FOR_BOOKING, means a tap no longer returns to the booking.
		instance.setArguments(b);
		return instance;
	}

	private UserService mUserService;
	private ListView mLvCards;
	private ArrayList<PaymentToken> mTokens = new ArrayList<PaymentToken>();
	private ArrayAdapter<PaymentToken> mAdapter;
	private PaymentToken mTokenToDelete;

	private void getPaymentTokens() {
		// Needs a passenger with a profile already stored by UserService, or this line throws
		// before any request is sent.
		int userId = mUserService.getPassenger().getProfile().getUserId();
		new OnTapRestClient(getActivity()).paymentTokens(userId, new OnTapApiResponseHandler(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				PaymentTokensParser parser = new PaymentTokensParser(getActivity());
				parser.parseResponse(response);
				// The adapter was built on mTokens itself, so refilling this list in place and
				// then notifying is what updates the rows; assigning a new list would leave the
				// adapter showing the old one.
				mTokens.clear();
				mTokens.addAll(parser.getTokens());
				mAdapter.notifyDataSetChanged();
				// Old check marks are cleared first because the list keeps them by position; the
				// loop then checks each row whose token is flagged as the default.
				mLvCards.clearChoices();
				for (int i = 0; i < mTokens.size(); i++) {
					mLvCards.setItemChecked(i, mTokens.get(i).isDefault());
				}
			}
		});
	}

	private void deletePaymentToken(final PaymentToken token) {
		int userId = mUserService.getPassenger().getProfile().getUserId();
		new OnTapRestClient(getActivity()).deletePaymentToken(token, userId, new OnTapApiResponseHandler(getActivity()) {
			@Override
			public void onFinish() {
				super.onFinish();
				// This runs in onFinish, after success and failure alike; the local default is
				// dropped only when its id matches the deleted token, and the list is reloaded
				// from the server either way.
				if (mUserService.getDefaultPayment().getId() == token.getId()) {
					mUserService.removeDefaultPayment();
				}
				getPaymentTokens();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserService = new UserService(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_payment_list, container, false);
		mLvCards = (ListView) view.findViewById(android.R.id.list);
		mAdapter = new ArrayAdapter<PaymentToken>(getActivity(), R.layout.payment_list_item, mTokens) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row shows the card's brand icon and last four digits, e.g. "x1111".
				TextView row = (TextView) super.getView(position, convertView, parent);
				PaymentToken token = getItem(position);
				row.setText(String.format("x%s", token.getCardLastFourDigits()));
				row.setCompoundDrawablesWithIntrinsicBounds(
						CreditCardImageLibrary.getCreditCardImage(token.getCardType()).getImageResId(), 0, 0, 0);
				return row;
			}
		};
		mLvCards.setAdapter(mAdapter);
		mLvCards.setOnItemClickListener(this);
		mLvCards.setOnItemLongClickListener(this);
		view.findViewById(R.id.bAddCard).setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle("Payment Methods");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on each resume, so a card added on the next screen shows on return.
		getPaymentTokens();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		instance = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mTokens directly, because the adapter shows that list in the same
		// order.
		mUserService.setDefaultPayment(mTokens.get(position));
		Bundle args = getArguments();
		if (args != null && args.getBoolean(KEY_IS_FOR_BOOKING)) {
			// The booking screen reads the default payment again when it shows.
			mCallback.navigateBackFromFragment();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept in a field because the dialog answers through onPositiveClick, which gets only the
		// dialog and its tag, not the token.
		mTokenToDelete = mTokens.get(position);
		CustomDialogFragment.newInstance(TAG, TAG_DELETE_CARD_DIALOG, null,
				String.format("Delete the card x%s?", mTokenToDelete.getCardLastFourDigits()), "Yes", "No", null)
				.show(getActivity().getSupportFragmentManager(), TAG_DELETE_CARD_DIALOG);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onClick(View v) {
		mCallback.startFragment(AddCreditCardFragment.getInstance(), true, AddCreditCardFragment.TAG);
	}

	@Override
	public void onPositiveClick(DialogInterface dialog, String dialogTag) {
		// The delete dialog is the only dialog this fragment shows, so its tag is not checked.
		deletePaymentToken(mTokenToDelete);
	}

	@Override
	public void onNegativeClick(DialogInterface dialog, String dialogTag) {
	}

	@Override
	public void onNeutralClick(DialogInterface dialog, String dialogTag) {
	}
}
