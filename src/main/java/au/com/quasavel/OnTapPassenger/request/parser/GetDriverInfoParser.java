/*
 * Reads the authenticated driver's JSON object into the Driver held by this parser and fills its
 * profile and its assigned vehicles with their fare types; callers read it with getDriver after
 * parseResponse. Values are set on that same instance, so a second parse overwrites the fields of
 * the first, and setDriver chooses which object gets filled.
 */
package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.Driver;
import au.com.quasavel.OnTapPassenger.model.FareType;
import au.com.quasavel.OnTapPassenger.model.Profile;
import au.com.quasavel.OnTapPassenger.model.Vehicle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get authenticated driver info parser class.
 */
public class GetDriverInfoParser extends ApiResponseParser
{
	/**
	 * Created empty in the constructor; only parseResponse with a non-null response fills it.
	 */
	private Driver driver;
	
	public GetDriverInfoParser(Context ctx)
	{
		super(ctx);
		driver = new Driver();
	}
	
	public Driver getDriver()
	{
		return driver;
	}
	
	public void setDriver(Driver driver)
	{
		this.driver = driver;
	}
	
	@Override
	public void parseResponse(JSONObject response)
	{
		// A null response leaves the driver as it was.
		if (response != null)
		{
			 driver.setId( response.optInt("id") );
			 driver.setProfile( getProfile( response.optJSONObject("profile") ) );
			 driver.setStatus( response.optInt("status") );
			 driver.setUsername( response.optString("username") );
			 driver.setAvatar( response.optString("avatar") );
			 driver.setRole( response.optInt("role") );
			 // A missing "assignedVehicles" array gives an empty list, never null.
			 driver.setVehicles( getAssignedVehicles(response.optJSONArray("assignedVehicles")) );
		}
	}
	
	private ArrayList<Vehicle> getAssignedVehicles(JSONArray json)
	{
		ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
		
		if (json != null)
		{
			for (int i = 0; i < json.length(); i++)
			{
				JSONObject obj = json.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so an array of three with one
				// null element yields two vehicles.
				if (obj != null)
				{
					Vehicle v = new Vehicle();
					v.setId( obj.optInt("id") );
					v.setModel( obj.optString("model") );
					// optDouble gives NaN when updated_at is missing or not numeric.
					v.setUpdatedAt( obj.optDouble("updated_at") );
					v.setStatus( obj.optString("status") );
					v.setYear( obj.optString("year") );
					v.setMake( obj.optString("make") );
					v.setPlateNumber( obj.optString("plate_number") );
					v.setFareTypes( getFareTypes(obj.optJSONArray("fareTypes")) );
					vehicles.add(v);
				}
			}
		}
		
		return vehicles;
	}
	
	private ArrayList<FareType> getFareTypes(JSONArray json)
	{
		ArrayList<FareType> fareTypes = new ArrayList<FareType>();
		
		if (json != null)
		{
			for (int i = 0; i < json.length(); i++)
			{
				JSONObject obj = json.optJSONObject(i);
				// Non-object fare type entries are skipped as well; each entry kept carries a name
				// and a code, "" when absent.
				if (obj != null)
				{
					FareType ft = new FareType();
					ft.setName( obj.optString("name") );
					ft.setCode( obj.optString("code") );
					fareTypes.add(ft);
				}
			}
		}
		
		return fareTypes;
	}
	
	/**
	 * Returns a Profile with nothing set when the profile object is absent; otherwise ids, spend
	 * and percentage go through optInt, which gives 0 when a key is missing, and the other fields,
	 * current coordinates included, stay strings.
	 */
	private Profile getProfile(JSONObject json)
	{
		Profile profile = new Profile();
		
		if (json != null)
		{
			profile.setEmergencyPerson( json.optString("emergency_person") );
	    	profile.setPhone( json.optString("phone") );
	    	profile.setBusinessSuburb( json.optString("business_suburb") );
	    	profile.setReferredById( json.optInt("referred_by_id") );
	    	profile.setFirstName( json.optString("first_name") );
	    	profile.setPhoneAlternate( json.optString("phone_alternate") );
	    	profile.setBusinessPostcode( json.optString("business_postcode") );
	    	profile.setUserId( json.optInt("user_id") );
	    	profile.setSpend( json.optInt("spend") );
	    	profile.setEmergencyPhone( json.optString("emergency_phone") );
	    	profile.setBirthDate( json.optString("birth_date") );
	    	profile.setNickname( json.optString("nickname") );
	    	profile.setPercentage( json.optInt("percentage") );
	    	profile.setMiddleName( json.optString("middle_name") );
	    	profile.setBusinessStreet( json.optString("business_street") );
	    	profile.setAvatar( json.optString("avatar") );
	    	profile.setBusinessState( json.optString("business_state") );
	    	profile.setEmailAlternate( json.optString("email_alternate") );
	    	profile.setPubnubToken( json.optString("pubnub_token") );
	    	profile.setBusinessName( json.optString("business_name") );
	    	profile.setBusinessPhone( json.optString("business_phone") );
	    	profile.setNick( json.optString("nick") );
	    	profile.setCurrentLatitude( json.optString("current_latitude") );
	    	profile.setEmail( json.optString("email") );
	    	profile.setLastName( json.optString("last_name") );
	    	profile.setCurrentLongitude( json.optString("current_longitude") );
		}
		
		return profile;
	}
}
