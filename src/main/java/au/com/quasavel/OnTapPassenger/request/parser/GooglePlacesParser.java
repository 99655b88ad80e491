/*
 * Turns a place-autocomplete JSON response into a list of GooglePlace objects. parseResponse reads
 * the "predictions" array only when "status" is exactly "OK". It builds a short description from
 * the first two "terms" of each prediction, copies the ids, and appends the place to the list that
 * callers read through getPlaces.
 */
package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;
import android.text.TextUtils;

import au.com.quasavel.OnTapPassenger.model.GooglePlace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePlacesParser  extends ApiResponseParser  {
    /**
     * Filled by parseResponse and never cleared by it, so parsing a second response on the same
     * instance adds to the places already held.
     */
    private ArrayList<GooglePlace> places = new ArrayList<>();

    public GooglePlacesParser(Context context)
    {
        super(context);
    }

    /**
     *
     * @return Places list based on user's input text
     * @see GooglePlace
     */
    public ArrayList<GooglePlace> getPlaces() {
        return places;
    }

    public void setPlaces(ArrayList<GooglePlace> places) {
        this.places = places;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if(response!=null)
        {
            String status = response.optString("status");
            // Any status other than "OK" leaves the list untouched, including a missing status,
            // which optString reads as an empty string.
            if(!TextUtils.isEmpty(status) && status.equals("OK"))
            {
                JSONArray predictions = response.optJSONArray("predictions");
                if(predictions!=null)
                {
                    for(int i=0; i<predictions.length(); i++)
                    {

                        // optJSONObject returns null for an entry that is not an object, so such
                        // entries are skipped instead of failing the whole parse.
                        JSONObject obj = predictions.optJSONObject(i);
                        if(obj!=null)
                        {
                            GooglePlace place = new GooglePlace();

                            // Description is built from at most the first two terms
                            String placeDescription = "";
                            JSONArray terms = obj.optJSONArray("terms");
                            // The bound caps the loop at two terms; for terms Sydney, NSW,
                            // Australia the description becomes "Sydney, NSW".
                            for(int j=0; terms!=null && j< Math.min(2,terms.length()); j++)
                            {
                                JSONObject term = terms.optJSONObject(j);
                                if(term!=null)
                                {
                                    String value = term.optString("value");
                                    // Empty values are dropped, and the separator is added only
                                    // once the description already has text, so an empty first
                                    // term yields just the second term with no leading comma.
                                    if(!TextUtils.isEmpty(value)) {
                                        if(placeDescription.length() > 0){
                                            placeDescription = placeDescription.concat(", ").concat(value);
                                        }
                                        else {
                                            placeDescription = placeDescription.concat(value);
                                        }
                                    }
                                }
                            }
                            place.setDescription(placeDescription);
                            place.setId(obj.optString("id"));
                            place.setPlaceId(obj.optString("place_id"));

                            places.add(place);
                        }
                    }
                }
            }
        }
    }

}
