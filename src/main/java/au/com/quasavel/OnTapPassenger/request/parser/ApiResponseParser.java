/*
 * Base for parsers: it stores the context for subclasses and gives empty bodies for all three
 * parseResponse overloads, so a subclass overrides only the input kinds it handles.
 */
package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.request.OnTapRestClientInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ApiResponseParser implements OnTapRestClientInterface, ApiResponseParserInterface {


    Context context;

    public ApiResponseParser(Context context){
       this.context = context;
    }

    @Override
    public void parseResponse(JSONObject jobject) {

    }

    @Override
    public void parseResponse(JSONArray jarray) {

    }

    @Override
    public void parseResponse(String response) {

    }
}
