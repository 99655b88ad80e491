/*
 * Shows the logged-in passenger's favourite addresses and lets the user either pick one or delete
 * several. Each time the fragment resumes, getFavouritesAddress asks the API for the list, parses
 * it and hands it to the adapter. A tap sends the address to the host through mCallback. Where it
 * goes depends on whether the parent tab is searching for a booking origin, a booking destination,
 * or neither. A long press starts multi-choice mode: checks are mirrored into the adapter's
 * selection, the delete action removes each selected address both on the server and in the list,
 * and closing the mode clears the selection.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.adapter.FavouritesAddressListAdapter;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClient;
import au.com.quasavel.OnTapPassenger.request.parser.FavouriteAddressesParser;
import au.com.quasavel.OnTapPassenger.services.UserService;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouritesAddressListFragment extends AbstractAddressTabSubFragment
        implements AdapterView.OnItemClickListener, AbsListView.MultiChoiceModeListener {

    // Constants
    public static final String TAG = FavouritesAddressListFragment.class.getCanonicalName();
    public static final int ADDRESS_TAB_INDICATOR_RESID = R.drawable.ic_nav_favourites;
    public static final String ADDRESS_TAB_TITLE = "Favourites";

    /**
     * Single shared instance handed out by both getInstance methods; it is created on first
     * request and reused by every later call.
     */
    private static FavouritesAddressListFragment instance = null;

    // Members
    private UserService mUserService;
    private ListView mLvAddrs;
    private FavouritesAddressListAdapter mAdapter;
    private ArrayList<Address> mAddrs;
    /**
     * Set in onPrepareActionMode and cleared in onDestroyActionMode, so it is non-null only while
     * the delete toolbar is showing.
     */
    private ActionMode mAddrsActionMode = null;  // We add an action mode when addresses are longer press allowing the user to delete them

    // An UI fragment needs to be an instance because it needs to return the same instance
    public static FavouritesAddressListFragment getInstance() {
        if (instance == null) {
            instance = new FavouritesAddressListFragment();
        }
        return instance;
    }

    // Configure with arguments and return an UI fragment instance
    public static FavouritesAddressListFragment getInstance(Bundle b) {
        // Reuses the shared instance and replaces its arguments, so a later call with another
        // bundle changes the arguments of the same fragment object.
        instance = getInstance();
        instance.setArguments(b);
        return instance;
    }

    public FavouritesAddressListFragment() {
        // Starts empty; the adapter is built over this list in onCreateView and refilled from the
        // API in getFavouritesAddress.
        mAddrs = new ArrayList<Address>();
    }

    private View createListFooter() {
        TextView tvFooter = new TextView(getActivity());
        int padding = getResources().getDimensionPixelSize(R.dimen.base_padding);
        tvFooter.setPadding(padding, padding, padding, padding);
        tvFooter.setTextColor(Color.BLACK);
        tvFooter.setGravity(Gravity.CENTER);
        tvFooter.setText("Once you've made a booking, remember to tap the \u2729 to add a location to your favourites.");
        return tvFooter;
    }

    // The logged in user expects a list of addresses
    private void getFavouritesAddress() {
        // The passenger id is read at call time, so the request is made for whoever is logged in
        // when the fragment resumes.
        int userId = mUserService.getPassenger().getId();
        OnTapRestClient client = new OnTapRestClient(getActivity());
        client.favouriteAddresses(userId, new OnTapApiResponseHandler(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
                super.onFailure(statusCode, headers, e, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The adapter used here was created in onCreateView, which runs before onResume
                // starts this request; the parsed list replaces its data, while a failure leaves
                // the list as it was.
                FavouriteAddressesParser parser = new FavouriteAddressesParser(getActivity());
                parser.parseResponse(response);
                ArrayList<Address> addrs = parser.getFavouritesAddress();
                mAdapter.updateData(addrs);
            }
        });
    }

    // Remove given address from the logged in user favourites
    private void removeFavouriteAddress(Address addr) {
        int userId = mUserService.getPassenger().getId();
        OnTapRestClient client = new OnTapRestClient(getActivity());
        // The request is fired without waiting for an answer; the caller removes the row from the
        // list straight away, whatever the server replies.
        client.deleteFavouriteAddress(addr.getId(), userId, new OnTapApiResponseHandler(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserService = new UserService(getActivity());  // Initialise user service
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_fav_address_list, container, false);
        // Setup view
        mLvAddrs = (ListView) view.findViewById(android.R.id.list);
        mAdapter = new FavouritesAddressListAdapter(getActivity(), mAddrs);
        mLvAddrs.setOnItemClickListener(this);
        mLvAddrs.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);  // Enable addresses delete
        mLvAddrs.setMultiChoiceModeListener(this);
        // Added before setAdapter and marked not selectable, so taps on the footer are not passed
        // to onItemClick.
        mLvAddrs.addFooterView(createListFooter(), null, false);
        mLvAddrs.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(ADDRESS_TAB_TITLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is reloaded each time the fragment comes back into
        // view.
        getFavouritesAddress();
    }

    @Override
    public void onDetach() {
        // Finishing the mode closes the delete toolbar and leads to onDestroyActionMode, which
        // clears the adapter selection before the fragment leaves its activity.
        if (mAddrsActionMode != null) {
            mAddrsActionMode.finish();
        }
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There is no header and the footer is not selectable, so position indexes the adapter's
        // items directly.
        Address addr = (Address) mAdapter.getItem(position);
        Bundle b = new Bundle();

        // The user is picking a favourites address for the booking origin
        if (isSearchForBookingOrigin()) {
            // Both picking branches return to the previous screen and then send
            // ACTION_REFRESH_BOOKING, carrying the address under the origin or destination key
            // from IBookingFragment.
            b.putParcelable(IBookingFragment.KEY_NEW_ORIGIN, addr);
            mCallback.navigateBackFromFragment();
            mCallback.onAction("ACTION_REFRESH_BOOKING", b);

            // The user is picking a favourites address for the booking destination
        } else if (isSearchForBookingDestination()) {
            b.putParcelable(IBookingFragment.KEY_NEW_DEST, addr);
            mCallback.navigateBackFromFragment();
            mCallback.onAction("ACTION_REFRESH_BOOKING", b);

            // The user is looking at their favourites addresses
        } else {
            // When not picking for a booking, the whole address tab is closed and the host is
            // asked to show the chosen address under KEY_SELECTED_PLACE.
            mCallback.closeFragment(AddressTabFragment.TAG);
            b.putParcelable("KEY_SELECTED_PLACE", addr);
            mCallback.onAction("ACTION_SHOW_ADDRESS", b);
        }
    }

    // Long pressing on an item will active the context menu
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Records the mode so onDetach can finish it; returning false tells the framework the menu
        // was not changed.
        mAddrsActionMode = mode;
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // User presses the delete item button on the toolbar
            // Loop through all the selected addresss and delete them
            case R.id.action_delete:
                // The adapter's selection decides what is deleted, not the ListView's checked
                // items; onItemCheckedStateChanged keeps the two in step.
                SparseBooleanArray selected = mAdapter.getSelectedIds();
                // SparseBooleanArray keeps its keys in ascending order, so walking from the last
                // index visits the highest position first. For example, with rows 1 and 3
                // selected, row 3 is removed before row 1 is looked up, so that removal cannot
                // shift row 1.
                for (int i = selected.size() - 1; i >= 0; i--) {
                    if (selected.valueAt(i)) {
                        // The address is read before its row is removed, because after removal
                        // this position would refer to a different item.
                        Address addr = (Address) mAdapter.getItem(selected.keyAt(i));
                        removeFavouriteAddress(addr);
                        mAdapter.removeSelectedItem(selected.keyAt(i));
                    }
                }
                mode.finish(); // Action picked, so close the toolbar
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    // User has finished deleting addressess
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the toolbar closes, after a delete or on cancel, so old selections are not
        // carried into the next action mode.
        mAdapter.removeSelection();
        mAddrsActionMode = null;
    }

    // User has picked an address, enable the toolbar for deleting selected addresses
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Uses the ListView's own checked count; for example, two rows checked gives "2 Selected".
        mode.setTitle(mLvAddrs.getCheckedItemCount() + " Selected");
        mAdapter.toggleSelection(position);
    }
}
