/*
 * Sends an OnTapRequest through one shared asynchronous HTTP client. requestService reads the
 * request's HttpMethod and hands its URL and parameters to the matching private verb helper, which
 * passes the caller's handler on to receive the response.
 */
package au.com.quasavel.OnTapPassenger.request;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class AbstractOnTapRestClient implements  OnTapRestClientInterface {

    /**
     * Static and shared by every subclass, so a header added through addHeader applies to all
     * later requests.
     */
    protected static AsyncHttpClient client = new AsyncHttpClient();


    public static void addHeader(String header, String value) {
        client.addHeader(header, value);
    }


    private static void get(OnTapRequest request, AsyncHttpResponseHandler responseHandler) {
        client.get(request.getUrl(), request.getRequestParams(), responseHandler);
    }

    private static void post(OnTapRequest request, AsyncHttpResponseHandler responseHandler) {
        client.post(request.getUrl(), request.getRequestParams(), responseHandler);
    }

    private static void delete(OnTapRequest request, AsyncHttpResponseHandler responseHandler) {
        // Only the URL is sent for DELETE; the request's parameters are not passed on.
        client.delete(request.getUrl(), responseHandler);
    }

    private static void patch(OnTapRequest request, AsyncHttpResponseHandler responseHandler) {
        client.patch(request.getUrl(), request.getRequestParams(), responseHandler);
    }




    /**
     * Dispatches on the request's method; the four branches cover each HttpMethod value.
     */
    public static void requestService(OnTapRequest request, AsyncHttpResponseHandler responseHandler) {

        if (request.getMethod().equals(HttpMethod.POST)) {
            post(request, responseHandler);
        } else if (request.getMethod().equals(HttpMethod.GET)) {
            get(request, responseHandler);
        } else if (request.getMethod().equals(HttpMethod.DELETE)) {
            delete(request, responseHandler);
        } else if (request.getMethod().equals(HttpMethod.PATCH)) {
            patch(request, responseHandler);
        }
    }

}
