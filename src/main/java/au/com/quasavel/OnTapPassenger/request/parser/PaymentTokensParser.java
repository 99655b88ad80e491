/*
 * Converts a JSON array of saved payment cards into PaymentToken objects and flags the one whose
 * id matches the default payment held by UserService. Each array entry that is an object becomes
 * one token appended to the tokens list.
 */
package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.PaymentToken;
import au.com.quasavel.OnTapPassenger.services.UserService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentTokensParser extends ApiResponseParser {
    /**
     * Appended to by parseResponse without being cleared, so repeated parses accumulate tokens.
     */
    private ArrayList<PaymentToken> tokens = new ArrayList<>();

    public PaymentTokensParser(Context context)
    {
        super(context);
    }

    /**
     *
     * @return List of User's payment tokens
     * @see PaymentToken
     */
    public ArrayList<PaymentToken> getTokens() {
        return tokens;
    }

    public void setTokens(ArrayList<PaymentToken> tokens) {
        this.tokens = tokens;
    }

    @Override
    public void parseResponse(JSONArray response) {
        if(response!=null)
        {
            for(int i=0; i<response.length(); i++)
            {
                JSONObject obj = response.optJSONObject(i);
                if(obj!=null)
                {
                    PaymentToken token = new PaymentToken();
                    token.setCardNumber(obj.optString("card_number"));
                    token.setCardType(obj.optString("card_type"));
                    token.setExpiryMonth(obj.optInt("expiry_month"));
                    token.setExpiryYear(obj.optInt("expiry_year"));
                    token.setToken(obj.optString("token"));
                    int tokenId = obj.optInt("id");
                    token.setId(tokenId);

                    // Mark the token matching the stored default payment
                    UserService userService = new UserService(context);
                    // The default is looked up again for every entry through a new UserService
                    // built from the inherited context. When no default is stored, no token is
                    // flagged. A missing "id" reads as 0 and is compared as such.
                    PaymentToken defaultToken = userService.getDefaultPayment();
                    if(defaultToken!=null)
                    {
                        if(defaultToken.getId()==tokenId)
                        {
                            token.setDefault(true);
                        }
                    }

                    tokens.add(token);
                }
            }
        }
    }
}
