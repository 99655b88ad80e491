/*
 * Logs the results of JSON API calls and turns some error statuses into app-level actions. The
 * async HTTP library calls the onSuccess or onFailure overload that matches how the body parsed:
 * JSON object, JSON array or plain string. For a failure carrying a JSON object, ErrorParser reads
 * 500 and 401 bodies. A 500 message goes to the overridable onError hook, and a 401 message is
 * broadcast through OnTapApiErrorHandler. Subclasses override the success overloads and onError to
 * act on results, and the context given at construction is what ErrorParser and the broadcast use.
 */
package au.com.quasavel.OnTapPassenger.request;

import android.content.Context;
import android.util.Log;

import au.com.quasavel.OnTapPassenger.logger.Logger;
import au.com.quasavel.OnTapPassenger.request.parser.ErrorParser;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnTapApiResponseHandler extends JsonHttpResponseHandler {

    private final static String TAG = OnTapApiResponseHandler.class.getCanonicalName();

    /**
     * Needed by ErrorParser and by the 401 broadcast, which gets the local broadcast manager from
     * it.
     */
    private Context context;

    public OnTapApiResponseHandler(Context context){
        this.context = context;
    }

    @Override
    public void onStart() {
        // called before request is started
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Logger.printMessage(TAG, "---- Success json object response ----", Log.DEBUG);
        // Appending an empty string turns the int code into the text the logger takes.
        Logger.printMessage(TAG, statusCode + "", Log.DEBUG);
        if (response != null) {
            Logger.printMessage(TAG, response.toString(), Log.DEBUG);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        Logger.printMessage(TAG, "---- Success json array response ----", Log.DEBUG);
        Logger.printMessage(TAG, statusCode + "", Log.DEBUG);
        if (response != null) {
            Logger.printMessage(TAG, response.toString(), Log.DEBUG);
        }
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Logger.printMessage(TAG, "---- Success string response ----", Log.DEBUG);
        Logger.printMessage(TAG, statusCode + "", Log.DEBUG);
        if (responseString != null) {
            Logger.printMessage(TAG, responseString, Log.DEBUG);
        }
    }


    @Override
    public void onRetry(int retryNo) {
        // called when request is retried
    }



    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

        // A 201 that reaches the failure path is handed to the string onSuccess; the failure lines
        // below are still logged afterwards.
        switch (statusCode){
            case 201:
                onSuccess(statusCode, headers, responseString);
            default:
                break;
        }

        Logger.printMessage(TAG, "---- Failure string response ----" + throwable.getMessage(), Log.DEBUG);
        Logger.printMessage(TAG, statusCode + "", Log.DEBUG);
        if (responseString != null) {
            Logger.printMessage(TAG, responseString, Log.DEBUG);
        }
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        switch (statusCode){
            case 201:
                onSuccess(statusCode, headers, errorResponse);
                break;
            // A 500 body is parsed for its message, which goes to onError rather than being
            // broadcast.
            case 500:
                ErrorParser parser = new ErrorParser(context);
                parser.parseResponse(errorResponse);
                onError(parser.getErrorMessage());
                break;
            // A 401 is broadcast synchronously, so receivers registered for it run before the
            // logging below.
            case 401:
                ErrorParser parser401 = new ErrorParser(context);
                parser401.parseResponse(errorResponse);
                OnTapApiErrorHandler.Error401Handler(context, parser401.getErrorMessage());
                break;
            default:
                break;
        }

        Logger.printMessage(TAG, "---- Failure json object response ----" + throwable.getMessage(), Log.DEBUG);
        Logger.printMessage(TAG, statusCode + "", Log.DEBUG);
        if (errorResponse != null) {
            Logger.printMessage(TAG, errorResponse.toString(), Log.DEBUG);
        }
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

        Logger.printMessage(TAG, "---- Failure json array response ----" + throwable.getMessage(), Log.DEBUG);
        Logger.printMessage(TAG, statusCode + "", Log.DEBUG);
        if (errorResponse != null) {
            Logger.printMessage(TAG, errorResponse.toString(), Log.DEBUG);
        }

    }

    /**
     * Called by the 500 case above; here it only logs, and a subclass may override it to show the
     * message.
     */
    public void onError(String errorMessage){
        Logger.printMessage(TAG, "---- onError ----" + errorMessage, Log.DEBUG);
    }

}
