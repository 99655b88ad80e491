/*
 * Checks how OnTapRequest picks its HTTP method from the action constant and builds its URL.
 * Implementing OnTapRestClientInterface lets the action constants be named unqualified. A relative
 * path is joined to the API base, an absolute URL passed with an explicit method is kept as given,
 * and the parameters come back in query-string form.
 */
package au.com.quasavel.OnTapPassenger;

import au.com.quasavel.OnTapPassenger.request.OnTapRequest;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClientInterface;
import au.com.quasavel.OnTapPassenger.request.OnTapRestClientInterface.HttpMethod;

import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.*;

public class OnTapRequestTest implements OnTapRestClientInterface {

    @Test public void methodFollowsAction() {
        Object[][] cases = {{BOOKINGS_CREATE, HttpMethod.POST}, {USERS_VALIDATE, HttpMethod.POST}, {USERS_DELETE_FAV_ADDRESS, HttpMethod.DELETE},
                {USERS_PATCH_USER, HttpMethod.PATCH}, {BOOKINGS_PATCH_BOOKING, HttpMethod.PATCH}, {USERS_GET, HttpMethod.GET},
                {BOOKINGS_GET_INVOICE, HttpMethod.GET}, {GOOGLE_PLACES, HttpMethod.GET}};
        for (Object[] c : cases) {
            // Only getMethod is checked, so the path and the empty parameters don't matter here.
            assertEquals("action " + c[0], c[1], new OnTapRequest((Integer) c[0], "x", new HashMap<String, String>()).getMethod());
        }
    }

    @Test public void relativeUrlJoinsApiBaseAndParamsAreKept() {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "paid");
        OnTapRequest request = new OnTapRequest(BOOKINGS_REQUEST, "bookings", params);
        assertEquals("https://api.rideservice.example/api/bookings", request.getUrl());
        assertEquals("status=paid", request.getRequestParams().toString());
        // Here the method is passed in, and the full URL is not joined to the API base.
        assertEquals("http://maps.example/a.png", new OnTapRequest(DOWNLOAD_IMAGE, "http://maps.example/a.png", HttpMethod.GET, params).getUrl());
    }
}
