/*
 * Declares one parse entry point each for a JSON object, a JSON array and raw text.
 */
package au.com.quasavel.OnTapPassenger.request.parser;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ApiResponseParserInterface {

    void parseResponse(JSONObject jobject);
    void parseResponse(JSONArray jarray);
    void parseResponse(String response);
}
