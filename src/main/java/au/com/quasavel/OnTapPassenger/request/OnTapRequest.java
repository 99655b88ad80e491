/*
 * Builds a request description for the REST client: the target URL, the HTTP verb and the form
 * parameters, tagged with an action code from OnTapRestClientInterface. The short constructor
 * derives the verb from the action code and puts the fixed API base in front of the relative path.
 * It then delegates to the full constructor, which stores everything through the Request setters.
 */
package au.com.quasavel.OnTapPassenger.request;

import android.util.Log;

import au.com.quasavel.OnTapPassenger.logger.Logger;

import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class OnTapRequest extends Request {

    private final static String TAG = OnTapRequest.class.getCanonicalName();

    /**
     * Takes an already complete URL and an explicit verb; the parameter map is wrapped in the
     * library's RequestParams.
     */
    public OnTapRequest(int action, String absoluteUrl, HttpMethod method, HashMap<String, String> paramMap){
        this.setUrl(absoluteUrl);
        this.setMethod(method);
        this.setAction(action);
        this.setRequestParams(new RequestParams(paramMap));
    }


    public OnTapRequest(int action, String relativeUrl, HashMap<String, String> paramMap){
        // The helpers are static because nothing on the instance may be used before the this(...)
        // call.
        this(action, getAbsoluteUrl(relativeUrl), getMethod(action), paramMap);
    }



    /**
     * Maps an action code to its verb; any code without a case, such as DRIVERS_JOBS_LIST or
     * DOWNLOAD_IMAGE, falls to the default and becomes GET.
     */
    private static HttpMethod getMethod(int action){
        switch (action){
            case OnTapRestClientInterface.USERS_GET:
                return HttpMethod.GET;

            case OnTapRestClientInterface.USERS_ADD_PAYMENT_TOKEN:
                return HttpMethod.POST;

            case OnTapRestClientInterface.USERS_DELETE_PAYMENT:
                return HttpMethod.DELETE;

            case OnTapRestClientInterface.BOOKINGS_CREATE:
                return HttpMethod.POST;

            case OnTapRestClientInterface.USERS_LOGIN:
                return HttpMethod.POST;

            case OnTapRestClientInterface.USERS_ADD_FAV_ADDRESS:
                return HttpMethod.POST;

            case OnTapRestClientInterface.USERS_DELETE_FAV_ADDRESS:
                return HttpMethod.DELETE;

            case OnTapRestClientInterface.USERS_ADD_FAV_DRIVER:
                return HttpMethod.POST;

            case OnTapRestClientInterface.USERS_DELETE_FAV_DRIVER:
                return HttpMethod.DELETE;

            case OnTapRestClientInterface.USERS_PATCH_USER:
                return HttpMethod.PATCH;

            case OnTapRestClientInterface.USERS_GET_BRAINTREE_TOKEN:
                return HttpMethod.GET;

            case OnTapRestClientInterface.USERS_VALIDATE:
                return HttpMethod.POST;

            case OnTapRestClientInterface.USERS_UPLOAD:
                return HttpMethod.POST;

            case OnTapRestClientInterface.BOOKINGS_PATCH_BOOKING:
                return HttpMethod.PATCH;

            case OnTapRestClientInterface.BOOKINGS_SEND_PAYMENT:
                return HttpMethod.PATCH;

            case OnTapRestClientInterface.DRIVER_UPDATE:
                return HttpMethod.GET;

            case OnTapRestClientInterface.DRIVERS_SEARCH:
                return HttpMethod.GET;

            case OnTapRestClientInterface.USERS_UNAUTH_DRIVER_INFO:
                return HttpMethod.GET;

            case OnTapRestClientInterface.DRIVER_LOGIN:
                return HttpMethod.POST;

            case OnTapRestClientInterface.DRIVER_SEND_REPORT:
                return  HttpMethod.POST;

            case OnTapRestClientInterface.DRIVER_SEND_SMS:
                return HttpMethod.POST;

            default:
                return HttpMethod.GET;
        }

    }


    private static String getAbsoluteUrl(String relativeUrl) {

        String apiUrl = null;

        try {

            URL url = new URL("https", "api.rideservice.example", "/api/");
            // The built base ends in /api/, so a relative path like users/5 gives the host
            // followed by /api/users/5 with no extra slash, while a leading slash in relativeUrl
            // would give a double slash.
            apiUrl = url.toString()
                    + relativeUrl;

            Logger.printMessage(TAG, "Api Url" + " - " + apiUrl, Log.DEBUG);


        } catch (MalformedURLException mue){
            Logger.printMessage(TAG,mue.getMessage(), Log.DEBUG);
            // The fallback is the base alone, without relativeUrl appended.
            apiUrl = "https://api.rideservice.example/api/";
        }
        return apiUrl;
    }

}
