package au.com.quasavel.OnTapPassenger.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.adapter.InvoiceFareAdapter;
import au.com.quasavel.OnTapPassenger.common.Utility;
import au.com.quasavel.OnTapPassenger.model.Invoice;
import au.com.quasavel.OnTapPassenger.model.InvoiceFare;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.InvoiceParser;
import au.com.quasavel.OnTapPassenger.services.UserService;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;

public class InvoiceFragment extends AbstractFragment{

    // Constants
    public static final String TAG = InvoiceFragment.class.getCanonicalName();
    public static final String KEY_BOOKING_ID = "KEY_BOOKING_ID";

    private static InvoiceFragment instance = null;

    // Data
    private int mBookingId;  // The paid booking invoice we want to view

    // Views
    private TextView mTvInvNum;  // E.g invoice number 1234
    private TextView mTvEmailNotice;  // "A copy of this invoice has been sent to you via email" or "To receive a copy of your invoices via email click here"
    private ListView mLvFares;
    private TextView mTvCost;  // E.g $47.46
    private TextView mTvFooter;  // Show the applied minimum fare
    private InvoiceFareAdapter mAdapter;
    private ArrayList<InvoiceFare> mFares; // Model

    // An UI fragment needs to be an instance because it needs to return the same instance
    public static InvoiceFragment getInstance(Bundle b){
        if(instance == null)
            instance = new InvoiceFragment();
        instance.setArguments(b);
        return instance;
    }

    public InvoiceFragment(){
        mFares = new ArrayList<InvoiceFare>();
    }

    private void setInvoiceSummaryHeader(){
        UserService userService = new UserService(getActivity());
        // Throws if the passenger has no profile; needs a logged-in user with profile data.
        String email = userService.getPassenger().getProfile().getEmail();

        // Placeholder amounts until getInvoice returns; the invoice number shows whatever id
        // onCreate settled on.
        mTvCost.setText("$0");
        mTvInvNum.setText(String.format("Invoice number %d", mBookingId));

        // The passenger has not yet provided a valid email address to deliver the invoice
        // So prompt the user to enter one
        if(!Utility.isEmailAddressValid(email)){
            mTvEmailNotice.setText(noEmailNotice());
            // Without a link movement method the "click here" span would draw but never get taps.
            mTvEmailNotice.setMovementMethod(LinkMovementMethod.getInstance());

        // The passenger provided a valid email address.  Highlight it to draw the user attention!
        }else{
            mTvEmailNotice.setText(highlightedEmailNotice());
        }
    }

    private CharSequence highlightedEmailNotice(){
        String notice = "A copy of this invoice has been sent to you via email";
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(notice);
        // Highlights only the last 5 characters of the notice, here "email".
        spanText.setSpan(new BackgroundColorSpan(Color.parseColor("blue")), 
        		notice.length() - 5, notice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    // Return a clickable span text responsible to navigate the user to the Profile fragment if clicking on 'click here'
    private CharSequence noEmailNotice(){
        String notice = "To receive a copy of your invoices via email click here";
        String clickableText =  "click here";
        SpannableString spanText = new SpannableString(notice);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
            	// Go to the profile page
                mCallback.startFragment(ProfileFragment.getInstance(), false, ProfileFragment.TAG);
            }
        };

        // The span range comes from locating the phrase in the notice; both strings must change
        // together, or indexOf gives -1 and setSpan throws.
        spanText.setSpan(clickableSpan, notice.indexOf(clickableText),
        		notice.indexOf(clickableText) + clickableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBookingId = getArguments().getInt(KEY_BOOKING_ID);
        // getInt gives 0 when the key is missing, so a missing id turns into Integer.MIN_VALUE
        // rather than being sent as 0.
        if(mBookingId == 0){
            mBookingId = Integer.MIN_VALUE;
        }
    }

    @SuppressLint("InflateParams")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_invoice, container, false);
        mLvFares = (ListView) view.findViewById(android.R.id.list);
        mTvCost = (TextView) view.findViewById(R.id.tvCost);
        mTvInvNum = (TextView) view.findViewById(R.id.tvInvNum);
        mTvEmailNotice = (TextView) view.findViewById(R.id.tvEmailNotice);
        mAdapter = new InvoiceFareAdapter(getActivity(), mFares);

        // Add the fare breakdown header
        TextView tvHeader = (TextView) getActivity().getLayoutInflater().inflate(R.layout.invoice_breakdown_header, null);
        // Header and footer are added before setAdapter; the note below needs that order.
        mLvFares.addHeaderView(tvHeader, null, false);

        //Add minimum fare applied footer
        mTvFooter = new TextView(getActivity());
        mTvFooter.setTextColor(Color.BLACK);
        mTvFooter.setVisibility(View.GONE);
        // The footer starts hidden and only shows when the server says a minimum fare was used.
        mLvFares.addFooterView(mTvFooter, null, false);
        
        // Must be done at the end
        mLvFares.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("Invoice");
        setInvoiceSummaryHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        getInvoice();
    }

    private void getInvoice(){
        OnTapRestClient client = new OnTapRestClient(getActivity());
        client.invoiceForBooking(mBookingId, new OnTapApiResponseHandler(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
                super.onFailure(statusCode, headers, e, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                InvoiceParser parser = new InvoiceParser(getActivity());
                parser.parseResponse(response);
                Invoice invoice = parser.getInvoice();
                ArrayList<InvoiceFare> fares = invoice.getFares();
                mAdapter.updateData(fares);
                // Two decimals, e.g. a total of 47.456 shows as $47.46.
                mTvCost.setText(String.format("$%.2f", invoice.getTotal()));  // $47.46

                if(invoice.isMinimumApplied()){
                    mTvFooter.setText(String.format("Please note: The Minimum Fare of $%.2f was applied.", invoice.getMinimum()));
                    mTvFooter.setVisibility(View.VISIBLE);
                }else{
                    // Resets the footer, since onResume refetches and this shared instance may
                    // have shown a minimum note for an earlier invoice.
                    mTvFooter.setText(null);
                    mTvFooter.setVisibility(View.GONE);
                }
            }
        });
    }
}
