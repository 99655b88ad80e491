/*
 * Handles a validation response that wraps the user in a "passenger" object next to a "token".
 * parseResponse fills the Passenger from that nested object and attaches a Profile when one is
 * present. It then stores the token through UserService using the inherited context, so a
 * successful parse both returns data through getPassenger and changes stored state.
 */
package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.Passenger;
import au.com.quasavel.OnTapPassenger.model.Profile;
import au.com.quasavel.OnTapPassenger.services.UserService;

import org.json.JSONObject;

public class ValidationParser extends ApiResponseParser  {
    /**
     * Filled in place by parseResponse; a Passenger given to setPassenger before parsing is the
     * object that receives the values.
     */
    private Passenger passenger = new Passenger();

    public ValidationParser(Context context)
    {
        super(context);
    }

    /**
     * @see Passenger
     * @return returns User data
     */
    public Passenger getPassenger() {
        return passenger;
    }

    public void setPassenger(Passenger passenger) {
        this.passenger = passenger;
    }

    @Override
    public void parseResponse(JSONObject response) {
        // Both the passenger fields and the token storage depend on this check. Without a
        // "passenger" object nothing is read and the stored token is left as it was.
        if(response!=null && response.optJSONObject("passenger")!=null)
        {
            JSONObject passengerJSON = response.optJSONObject("passenger");

            passenger.setId(passengerJSON.optInt("id"));
            passenger.setUsername(passengerJSON.optString("username"));
            passenger.setStatus(passengerJSON.optInt("status"));
            passenger.setAvatar(passengerJSON.optString("avatar"));
            passenger.setRole(passengerJSON.optInt("role"));

            JSONObject profileJSON = passengerJSON.optJSONObject("profile");
            // Without a "profile" object the passenger's existing profile stays as it is.
            if(profileJSON!=null)
            {
                Profile profile = getProfile(profileJSON);
                passenger.setProfile(profile);
            }

            // Store the session token returned with the validation
            String token = response.optString("token");
            // The token is read from the top-level response, not from the passenger object.
            // optString gives an empty string when it is absent, and that value is stored as it
            // is.
            UserService userService = new UserService(context);
            userService.setUserOntapToken(token);
        }
    }

    /**
     * Requires a non-null object, which parseResponse ensures. Absent keys become 0 or empty
     * strings through the opt methods, and coordinates stay as strings.
     */
    private Profile getProfile(JSONObject json)
    {
        Profile profile = new Profile();
        profile.setEmergencyPerson(json.optString("emergency_person"));
        profile.setPhone(json.optString("phone"));
        profile.setBusinessSuburb(json.optString("business_suburb"));
        profile.setReferredById(json.optInt("referred_by_id"));
        profile.setFirstName(json.optString("first_name"));
        profile.setPhoneAlternate(json.optString("phone_alternate"));
        profile.setBusinessPostcode(json.optString("business_postcode"));
        profile.setUserId(json.optInt("user_id"));
        profile.setSpend(json.optInt("spend"));
        profile.setEmergencyPhone(json.optString("emergency_phone"));
        profile.setBirthDate(json.optString("birth_date"));
        profile.setNickname(json.optString("nickname"));
        profile.setPercentage(json.optInt("percentage"));
        profile.setMiddleName(json.optString("middle_name"));
        profile.setBusinessStreet(json.optString("business_street"));
        profile.setAvatar(json.optString("avatar"));
        profile.setBusinessState(json.optString("business_state"));
        profile.setEmailAlternate(json.optString("email_alternate"));
        profile.setPubnubToken(json.optString("pubnub_token"));
        profile.setBusinessName(json.optString("business_name"));
        profile.setBusinessPhone(json.optString("business_phone"));
        profile.setNick(json.optString("nick"));
        profile.setCurrentLatitude(json.optString("current_latitude"));
        profile.setEmail(json.optString("email"));
        profile.setLastName(json.optString("last_name"));
        profile.setCurrentLongitude(json.optString("current_longitude"));
        return profile;
    }


}
