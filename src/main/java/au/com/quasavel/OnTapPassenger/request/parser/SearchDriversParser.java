/*
 * Builds a list of Driver objects from a JSON array of driver records. For each object entry,
 * parseResponse copies the account fields and builds a Profile through getProfile. It also builds
 * the driver's vehicles through getAssignedVehicles, which in turn builds each vehicle's fare
 * types through getFareTypes. The nesting runs driver, then vehicles, then fare types, and each
 * helper returns an empty list when its array is missing, so the vehicle and fare type setters
 * receive non-null lists.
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

public class SearchDriversParser  extends ApiResponseParser  {
    /**
     * Appended to on each parse and never cleared here, so one instance reused across searches
     * keeps earlier drivers.
     */
    private ArrayList<Driver> drivers = new ArrayList<>();

    public SearchDriversParser(Context context)
    {
        super(context);
    }

    /**
     *
     * @return List of drivers
     * @see Driver
     */
    public ArrayList<Driver> getDrivers() {
        return drivers;
    }

    public void setDrivers(ArrayList<Driver> drivers) {
        this.drivers = drivers;
    }

    @Override
    public void parseResponse(JSONArray response) {
        if(response!=null)
        {
            for(int i=0; i<response.length(); i++)
            {
                // Entries that are not JSON objects come back as null and are skipped.
                JSONObject json = response.optJSONObject(i);
                if(json!=null)
                {
                    // Missing numeric keys such as id, role and status read as 0.
                    Driver driver = new Driver();
                    driver.setId(json.optInt("id"));
                    driver.setRole(json.optInt("role"));
                    driver.setUsername(json.optString("username"));
                    driver.setAvatar(json.optString("avatar"));
                    driver.setStatus(json.optInt("status"));

                    // The profile is passed even when absent; getProfile then returns an empty
                    // Profile, so every driver carries a non-null profile.
                    Profile profile = getProfile(json.optJSONObject("profile"));
                    driver.setProfile(profile);

                    // A missing "assignedVehicles" array yields an empty list rather than null.
                    driver.setVehicles(getAssignedVehicles(json.optJSONArray("assignedVehicles")));
                    drivers.add(driver);
                }
            }
        }
    }

    /**
     * Reads each vehicle's fields with opt methods. "updated_at" is read as a double, which
     * org.json gives as NaN when the key is absent.
     */
    private ArrayList<Vehicle> getAssignedVehicles(JSONArray jsonArr)
    {
        ArrayList<Vehicle> vehicles = new ArrayList<>();
        if(jsonArr!=null)
        {
            for(int i=0; i<jsonArr.length(); i++)
            {
                JSONObject obj = jsonArr.optJSONObject(i);

                Vehicle vehicle = new Vehicle();
                vehicle.setId(obj.optInt("id"));
                vehicle.setModel(obj.optString("model"));
                vehicle.setUpdatedAt(obj.optDouble("updated_at"));
                vehicle.setStatus(obj.optString("status"));
                vehicle.setYear(obj.optString("year"));
                vehicle.setMake(obj.optString("make"));
                vehicle.setPlateNumber(obj.optString("plate_number"));

                // Fare types are nested under each vehicle and parsed by getFareTypes, which also
                // returns an empty list for a missing array.
                ArrayList<FareType> fareTypes = getFareTypes(obj.optJSONArray("fareTypes"));
                vehicle.setFareTypes(fareTypes);

                vehicles.add(vehicle);
            }
        }
        return vehicles;
    }

    /**
     * Keeps only the name and code of each fare type, in array order.
     */
    private ArrayList<FareType> getFareTypes(JSONArray jsonArr)
    {
        ArrayList<FareType> fareTypes = new ArrayList<>();
        if(jsonArr!=null)
        {
            for(int i=0; i<jsonArr.length(); i++)
            {
                JSONObject obj = jsonArr.optJSONObject(i);

                FareType fareType = new FareType();
                fareType.setName(obj.optString("name"));
                fareType.setCode(obj.optString("code"));
                fareTypes.add(fareType);
            }
        }
        return fareTypes;
    }

    /**
     * Accepts a null argument and then returns a Profile with no fields set, so the caller can
     * pass the result of optJSONObject directly.
     */
    private Profile getProfile(JSONObject json)
    {
        Profile profile = new Profile();
        if(json!=null)
        {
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
        }

        return profile;
    }

}
