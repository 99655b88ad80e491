package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads the human readable "message" of an error reply; a null reply or a missing key gives "".
 */
public class ErrorParser extends ApiResponseParser {

    private String errorMessage = "";

    public ErrorParser(Context context) {
        super(context);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void parseResponse(JSONObject jobject) {
        if (jobject != null) {
            // optString gives "" for a missing key. A later reply overwrites the message, while a
            // null reply leaves the previous one in place.
            errorMessage = jobject.optString("message");
        }
    }
}
