package standin;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandIn.Fail;
import standin.StandIn.Req;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the card gateway: the client API that braintree-api 1.2.7 calls at the client
 * token's clientApiUrl (here http://api.braintreegateway.com/merchants/{id}/client_api, over http
 * since the SDK pins certificates only for https) to tokenise a card. A billing stand-in: it
 * declines every card until a test's own call setAccepting(true); then it answers a nonce, which
 * POST users/{id}/tokens of the ride service's API turns into the passenger's saved card.
 */
public final class CardGateway {

    private static final String MERCHANT = "stand-in-merchant";
    private static final Map<String, Integer> FINGERPRINTS = new HashMap<>();
    private static final Map<String, JSONObject> NONCES = new HashMap<>();
    private static boolean sAccepting;

    private CardGateway() {
    }

    public static void setAccepting(boolean accepting) {
        synchronized (StandIn.LOCK) {
            sAccepting = accepting;
        }
    }

    /** A client token for the passenger: the SDK reads it as Base64 of JSON. */
    static String clientToken(int userId) throws Exception {
        String fingerprint = UUID.randomUUID().toString();
        FINGERPRINTS.put(fingerprint, userId);
        JSONObject token = new JSONObject().put("authorizationFingerprint", fingerprint).put("merchantId", MERCHANT)
                .put("clientApiUrl", "http://api.braintreegateway.com/merchants/" + MERCHANT + "/client_api")
                .put("challenges", new JSONArray());
        return Base64.getEncoder().encodeToString(token.toString().getBytes(UTF_8));
    }

    /** The card that a nonce of the passenger stands for, once; null for any other nonce. */
    static JSONObject redeem(String nonce, int userId) throws Exception {
        JSONObject card = NONCES.get(nonce);
        if (card == null || card.getInt("user_id") != userId) {
            return null;
        }
        NONCES.remove(nonce);
        card.remove("user_id");
        return card;
    }

    static Object handle(Req r) throws Exception {
        if (!r.method.equals("POST")
                || !r.path.equals("/merchants/" + MERCHANT + "/client_api/v1/payment_methods/credit_cards")) {
            throw new Fail(404, declined("Not found"));
        }
        JSONObject request = new JSONObject(new String(r.body, UTF_8));
        synchronized (StandIn.LOCK) {
            Integer userId = FINGERPRINTS.get(request.optString("authorizationFingerprint"));
            if (userId == null) {
                throw new Fail(401, new JSONObject());
            }
            JSONObject card = request.getJSONObject("creditCard");
            String number = card.optString("number").replaceAll("\\D", "");
            String type = cardType(number);
            if (!sAccepting || type == null) {
                throw new Fail(422, declined("Credit card was declined"));
            }
            String nonce = UUID.randomUUID().toString();
            NONCES.put(nonce, new JSONObject().put("user_id", userId).put("card_type", type)
                    .put("card_number", number.replaceAll(".(?=.{4})", "*"))
                    .put("expiry_month", (int) RideApi.number(card.optString("expirationMonth")))
                    .put("expiry_year", (int) RideApi.number(card.optString("expirationYear"))));
            String lastTwo = number.substring(number.length() - 2);
            r.status = 201;
            return new JSONObject().put("creditCards", StandIn.array(new JSONObject().put("nonce", nonce)
                    .put("type", "CreditCard").put("description", "ending in " + lastTwo)
                    .put("details", new JSONObject().put("cardType", type).put("lastTwo", lastTwo))));
        }
    }

    /** The brand by the number's leading digits and length; null for any other. */
    private static String cardType(String number) {
        // No Luhn check is made, and Discover, JCB and other brands are declined, where
        // Braintree's gateway checks Luhn and accepts them.
        if (number.matches("3[47]\\d{13}")) {
            return "American Express";
        } else if (number.matches("3(0[0-5]|[68]\\d)\\d{11}")) {
            return "Diners Club";
        } else if (number.matches("4\\d{12}(\\d{3})?")) {
            return "Visa";
        } else if (number.matches("5[1-5]\\d{14}")) {
            return "MasterCard";
        }
        return null;
    }

    /** The gateway's error body, which the SDK turns into an ErrorWithResponse. */
    private static JSONObject declined(String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("message", message)).put("fieldErrors", new JSONArray());
    }
}
