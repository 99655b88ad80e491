package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;
import android.text.TextUtils;

import au.com.quasavel.OnTapPassenger.services.UserService;

import org.json.JSONObject;

/**
 * Stores the Braintree client token from the response through UserService.
 */
public class BrainTreeClientTokensParser extends ApiResponseParser {
    public BrainTreeClientTokensParser(Context ctx) {
        super(ctx);
    }

    @Override
    public void parseResponse(JSONObject response) {
        if (response != null) {
            // Store the client token through the user service
            // Always writes a value, so a missing or empty "client_token" replaces any earlier
            // stored token with "".
            UserService userService = new UserService(context);
            String value = response.optString("client_token");
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            userService.setBraintreeClientToken(value);
        }
    }
}
