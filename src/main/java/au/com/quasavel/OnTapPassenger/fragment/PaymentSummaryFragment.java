/*
 * Shows the payment summary for a finished booking and collects a tip, a star rating and an
 * optional favourite-driver flag before moving on to the invoice screen. onViewCreated reads the
 * booking id from the arguments and calls getBooking. getBooking polls the booking endpoint with
 * one reusable handler until it gets a nonzero total or has made ten requests, and each successful
 * response fills in the driver details through updatePaymentSummary. Submit may first post the
 * driver as a favourite, then patches the booking with the chosen tip and rating and, on success,
 * opens the invoice fragment for the same id. The booking, cost, tip and view fields are inherited
 * from the parent class and shared by these steps.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.Driver;
import au.com.quasavel.OnTapPassenger.model.FavouriteDriver;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.BookingParser;
import au.com.quasavel.OnTapPassenger.services.UserService;
import au.com.quasavel.OnTapPassenger.widget.CustomDialogFragmentInterface;
import au.com.quasavel.OnTapPassenger.widget.CustomProgressDialogFragment;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class PaymentSummaryFragment extends AbstractPaymentSummaryFragment implements CustomDialogFragmentInterface.CustomDialogFragmentListener, View.OnClickListener {
    public static final String TAG = PaymentSummaryFragment.class.getCanonicalName();
    public static final String KEY_BOOKING_ID = "KEY_BOOKING_ID";

    public static final String TAG_POLLING_PROGRESS = "TAG_POLLING_PROGRESS";

    /**
     * One shared instance for every getInstance call; onDetach sets it back to null so the next
     * call builds a fresh fragment.
     */
    private static PaymentSummaryFragment instance = null;

    private UserService mUserService;

    public static PaymentSummaryFragment getInstance() {
        if (instance == null) {
            instance = new PaymentSummaryFragment();
        }

        return instance;
    }

    /**
     * Reuses the shared instance and replaces its arguments; the bundle must carry KEY_BOOKING_ID,
     * which onViewCreated reads.
     */
    public static PaymentSummaryFragment getInstance(Bundle bundle) {
        instance = getInstance();

        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu below is called at all.
        setHasOptionsMenu(true);

        // Supplies the passenger id for the favourite request and the stored favourite-driver list
        // used in updatePaymentSummary.
        mUserService = new UserService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_payment_summary, container, false);

        btnSubmit = (Button) view.findViewById(R.id.bSubmit);
        btnSubmit.setOnClickListener(this);

        tvCost = (TextView) view.findViewById(R.id.tvCost);
        tvAddToFavs = (TextView) view.findViewById(R.id.tvAddToFavs);
        tvTipMessage = (TextView) view.findViewById(R.id.tvTipMessage);
        tvDriverName = (TextView) view.findViewById(R.id.tvDriverName);

        // linear layout tips
        ll10Percent = (LinearLayout) view.findViewById(R.id.ll10Percent);
        // Each tip row is routed to onClick, which maps the row id to one Tip value for selectTip.
        ll10Percent.setOnClickListener(this);
        ll0 = (LinearLayout) view.findViewById(R.id.ll0);
        ll0.setOnClickListener(this);
        ll5 = (LinearLayout) view.findViewById(R.id.ll5);
        ll5.setOnClickListener(this);
        ll10 = (LinearLayout) view.findViewById(R.id.ll10);
        ll10.setOnClickListener(this);
        ll20 = (LinearLayout) view.findViewById(R.id.ll20);
        ll20.setOnClickListener(this);

        // text view tips
        tv10Percent = (TextView) view.findViewById(R.id.tv10Percent);
        tv0 = (TextView) view.findViewById(R.id.tv0);
        tv5 = (TextView) view.findViewById(R.id.tv5);
        tv10 = (TextView) view.findViewById(R.id.tv10);
        tv20 = (TextView) view.findViewById(R.id.tv20);

        // image view tips
        iv10Percent = (ImageView) view.findViewById(R.id.iv10Percent);
        iv0 = (ImageView) view.findViewById(R.id.iv0);
        iv5 = (ImageView) view.findViewById(R.id.iv5);
        iv10 = (ImageView) view.findViewById(R.id.iv10);
        iv20 = (ImageView) view.findViewById(R.id.iv20);

        ivDriverAvatar = (ImageView) view.findViewById(R.id.ivDriverAvatar);

        rbRating = (RatingBar) view.findViewById(R.id.rbRating);
        // Fires on every rating change, whether from the user or from code, since fromUser is
        // ignored.
        rbRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                changeRating();
            }
        });

        rbFavourite = (RatingBar) view.findViewById(R.id.rbFavourite);
        // Replaces the bar's own drag handling with a toggle: returning true consumes every event,
        // and only ACTION_UP flips the value. A rating of 1 becomes 0, and any other value becomes
        // 1, so the bar never holds a partial star.
        rbFavourite.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (rbFavourite.getRating() == 1f) {
                        rbFavourite.setRating(0f);
                    } else {
                        rbFavourite.setRating(1f);
                    }
                }
                return true;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle("Payment Summary");

        initTip();

        Bundle bundle = getArguments();
        // getInt falls back to 0 when the key is absent, so a bundle without the id polls booking
        // 0.
        int bookingId = bundle.getInt(KEY_BOOKING_ID);

        // Sets the id on the current booking before polling, so booking.getId() is valid even if
        // no response ever replaces the booking.
        booking.setId(bookingId);

        getBooking(bookingId);
    }

    /**
     * Fire-and-forget: both callbacks only defer to the base handler, so success does not change
     * the driver-added flag here.
     */
    private void addFavouriteDriver(int driverId) {
        int accountId = mUserService.getPassenger().getId();
        OnTapRestClient client = new OnTapRestClient(getActivity());

        client.addFavouriteDriver(driverId, accountId, new OnTapApiResponseHandler(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    private void updateBooking() {
        OnTapRestClient client = new OnTapRestClient(getActivity());

        // The rating is truncated to an int, so 3.5 stars is sent as 3; tips is whatever the last
        // selectTip call left.
        client.patchBooking(booking.getId(), tips, (int)rbRating.getRating(), new OnTapApiResponseHandler(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Bundle bundle = new Bundle();
                bundle.putInt(KEY_BOOKING_ID, booking.getId());

                // Only a successful patch moves on to the invoice, which receives the same booking
                // id.
                mCallback.startFragment(InvoiceFragment.getInstance(bundle), false, InvoiceFragment.TAG);
            }
        });
    }

    private void getBooking(int bookingId) {
        final OnTapRestClient client = new OnTapRestClient(getActivity());

        // polling for booking details
        getBookingResponseHandler = new OnTapApiResponseHandler(getActivity()) {
            private static final int MAX_RETRIES = 10;
            // Kept inside the handler, so the count carries across every request in the polling
            // chain.
            int retry = 0;

            @Override
            public void onStart() {
                // onStart runs for every request made with this handler; only the first shows the
                // progress dialog.
                if (retry == 0) {
                    CustomProgressDialogFragment progress = CustomProgressDialogFragment.newInstance(PaymentSummaryFragment.TAG, TAG_POLLING_PROGRESS, "processing...");
                    progress.show(PaymentSummaryFragment.this.getActivity().getSupportFragmentManager(), TAG_POLLING_PROGRESS);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only this JSON-error overload of onFailure is overridden here, so only failures
                // that reach it trigger a retry.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                retry();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                BookingParser bookingParser = new BookingParser(PaymentSummaryFragment.this.getActivity());
                bookingParser.parseResponse(response);

                booking = bookingParser.getBooking();

                cost = booking.getCost();
                // A zero total means the fare is not ready yet. For example, a cost of 0 and a tip
                // of 0 give 0 and cause another request, while a cost of 25 dismisses the dialog.
                totalCost = cost + tips;

                if (totalCost == 0) {
                    retry();
                } else {
                    mCallback.dismissDialogFragment(TAG_POLLING_PROGRESS);
                }

                // Runs after every successful response, including ones that have just queued a
                // retry, so the screen refreshes on each poll.
                updatePaymentSummary(booking);
            }

            private void retry() {
                // Pre-increment means at most 9 retries after the first request, ten requests in
                // all. Once the limit is hit the chain stops, the dialog is dismissed and an error
                // shown.
                if (++retry < MAX_RETRIES) {
                    // Passing this same handler keeps the retry count and the onStart check that
                    // shows the dialog only once.
                    client.bookingRequest(bookingId, this);
                } else {
                    mCallback.dismissDialogFragment(TAG_POLLING_PROGRESS);
                    mCallback.showGenericMessageDialog("Error");
                }
            }
        };

        client.bookingRequest(bookingId, getBookingResponseHandler);
    }

    private void updatePaymentSummary(Booking booking) {
        // Each refresh resets the tip selection to none.
        selectTip(Tip.NONE);

        Driver driver = booking.getDriver();

        mImageLoader.displayImage(driver.getAvatar(), ivDriverAvatar);
        tvDriverName.setText(driver.getProfile().getFirstName());

        // Linear scan for the booking's driver among the stored favourites; the first match sets
        // the flag, and no match leaves the flag as it was.
        ArrayList<FavouriteDriver> favouriteDrivers = mUserService.getFavouriteDrivers();
        for (int i = 0; i < favouriteDrivers.size(); i++) {
            if(driver.getId() == favouriteDrivers.get(i).getDriver().getId()) {
                setDriverAdded(true);
                break;
            }
        }

        // For an existing favourite the star is hidden, so submit can never send a duplicate
        // favourite request.
        if(isDriverAdded()) {
            rbFavourite.setVisibility(View.GONE);
            tvAddToFavs.setText("See you again soon.");
        } else {
            rbFavourite.setVisibility(View.VISIBLE);
            tvAddToFavs.setText("Add to favourites");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the shared instance so getInstance stops returning a detached fragment.
        instance = null;
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, String tag) {}

    @Override
    public void onNegativeClick(DialogInterface dialog, String tag) {}

    @Override
    public void onNeutralClick(DialogInterface dialog, String tag) {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bSubmit:
                // The favourite request goes out only when the driver is not yet a favourite and
                // the star is set. updateBooking then runs at once without waiting for it, so the
                // two requests proceed independently.
                if(!isDriverAdded() && rbFavourite.getRating() == 1f) {
                    addFavouriteDriver(booking.getDriver().getId());
                }
                updateBooking();
                break;
            case R.id.ll10Percent:
                selectTip(Tip.PERCENT);
                break;
            case R.id.ll0:
                selectTip(Tip.NONE);
                break;
            case R.id.ll5:
                selectTip(Tip.FIVE);
                break;
            case R.id.ll10:
                selectTip(Tip.TEN);
                break;
            case R.id.ll20:
                selectTip(Tip.TWENTY);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the whole menu passed in, so this screen shows no option items before the parent
        // adds its own.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }
}
