/*
 * Lists the passenger's bookings with a hint footer beneath them. The bookings are fetched from
 * the API each time the fragment resumes and parsed into the adapter. Tapping a paid booking opens
 * its invoice. Tapping an ongoing one stores it in BookingService, closes this screen and asks the
 * host to show it. Any other booking is ignored. Both getInstance methods share one static
 * instance, and the bundle variant replaces that instance's arguments.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.adapter.MyRidesListAdapter;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.BookingsParser;
import au.com.quasavel.OnTapPassenger.services.BookingService;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;

public class MyRidesListFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

    // Constants
    public static final String TAG = MyRidesListFragment.class.getCanonicalName();

    private static MyRidesListFragment instance = null;

    // Views
    private ListView mLvRides;  // The list of rides
    private ActionMode mRidesActionMode = null;

    // Data
    private ArrayList<Booking> mBookings; // Model
    private MyRidesListAdapter mAdapter;

    // An UI fragment needs to be an instance because it needs to return the same instance
    public static MyRidesListFragment getInstance(){
        if(instance == null)
            instance = new MyRidesListFragment();
        return instance;
    }

    // Configure with arguments and return an UI fragment instance
    public static MyRidesListFragment getInstance(Bundle b){
        // Reuses the shared instance rather than creating a new one, so the bundle given here
        // overwrites any arguments set before.
        instance = getInstance();
        instance.setArguments(b);
        return instance;
    }

    public MyRidesListFragment(){
        // Empty until the first successful request; the adapter is built over this list in
        // onCreateView.
        mBookings = new ArrayList<Booking>();
    }

    // Footer text shown below the rides list
    private View createListFooter(){
        TextView tvFooter = new TextView(getActivity());
        int padding = getResources().getDimensionPixelSize(R.dimen.base_padding);
        tvFooter.setPadding(padding, padding, padding, padding);
        tvFooter.setTextColor(Color.BLACK);
        tvFooter.setGravity(Gravity.CENTER);
        tvFooter.setText("You can access all your future and past bookings here.");
        return tvFooter;
    }

    private void getMyRides(){
        OnTapRestClient client = new OnTapRestClient(getActivity());
        // No passenger id is passed, so which bookings come back is decided by the client and the
        // API.
        client.getMyRides(new OnTapApiResponseHandler(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
                super.onFailure(statusCode, headers, e, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                BookingsParser parser = new BookingsParser(getActivity());
                parser.parseResponse(response);
                ArrayList<Booking> bookings = parser.getBookings();
                // Replaces the adapter's contents with the parsed bookings; on failure only the
                // base handler runs and the list keeps what it showed before.
                mAdapter.updateData(bookings);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_my_rides_list, container, false);
        // View setup
        mLvRides = (ListView) view.findViewById(android.R.id.list);
        mAdapter = new MyRidesListAdapter(getActivity(), mBookings);
        mLvRides.setOnItemClickListener(this);
        // Added before setAdapter and marked not selectable, so taps on the footer don't reach
        // onItemClick and positions index the adapter directly.
        mLvRides.addFooterView(createListFooter(), null, false);
        mLvRides.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("My Rides");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from an invoice or booking screen shows the
        // bookings as the server now reports them.
        getMyRides();
    }

    @Override
    public void onDetach() {
        if(mRidesActionMode != null) {
            mRidesActionMode.finish();
        }
        super.onDetach();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Booking booking = (Booking) mAdapter.getItem(position);
        // Paid is checked first, so a booking that is both paid and ongoing opens the invoice.
        if(booking.isPaid()){
            Bundle b = new Bundle();
            // InvoiceFragment reads this id in onCreate and uses it to request that booking's
            // invoice.
            b.putInt(InvoiceFragment.KEY_BOOKING_ID, booking.getId());
            mCallback.startFragment(InvoiceFragment.getInstance(b), false, InvoiceFragment.TAG);
        }else if(booking.isOnGoing()){
            BookingService bookingService = new BookingService(getActivity());
            bookingService.setOfferedBooking(booking);  // Set the offered booking that must be shown
            // The booking is stored before this screen closes, and ACTION_EXISTING_BOOKING carries
            // no bundle, so the chosen booking travels only through BookingService.
            mCallback.closeFragment(TAG);
            mCallback.onAction("ACTION_EXISTING_BOOKING", null);
        }
    }
}
