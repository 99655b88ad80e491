/*
 * Turns a JSON array of favourite-driver entries into FavouriteDriver models, each pairing the
 * comments and rating with a full Driver built from the nested "driver" object. The models collect
 * in a list that callers read through getDrivers after parseResponse. getDriver fills the driver
 * through getProfile and getAssignedVehicles, and getAssignedVehicles calls getFareTypes for each
 * vehicle; these helpers read the same keys as the ones in BookingsParser.
 */
package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.Driver;
import au.com.quasavel.OnTapPassenger.model.FareType;
import au.com.quasavel.OnTapPassenger.model.FavouriteDriver;
import au.com.quasavel.OnTapPassenger.model.Profile;
import au.com.quasavel.OnTapPassenger.model.Vehicle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteDriversParser extends ApiResponseParser {
    /**
     * Starts empty and is only appended to, so one instance reused for two responses returns the
     * entries of both.
     */
    private ArrayList<FavouriteDriver> drivers;

    public FavouriteDriversParser(Context ctx) {
        super(ctx);
        drivers = new ArrayList<FavouriteDriver>();
    }

    public ArrayList<FavouriteDriver> getDrivers() {
        return drivers;
    }

    public void setDrivers(ArrayList<FavouriteDriver> drivers) {
        this.drivers = drivers;
    }

    @Override
    public void parseResponse(JSONArray response) {
        // A null array adds nothing, and non-object elements are skipped, so an array of four with
        // one null entry gives three favourites.
        if (response != null) {
            for (int i = 0; i < response.length(); i++) {
                JSONObject obj = response.optJSONObject(i);
                if (obj != null) {
                    FavouriteDriver driver = new FavouriteDriver();
                    driver.setComments(obj.optString("comments"));
                    // The rating is kept as the raw string, "" when the key is absent, so no
                    // numeric range is checked here.
                    driver.setRating(obj.optString("rating"));
                    // Always sets a Driver: if "driver" is missing or is not an object, a Driver
                    // with default fields is stored.
                    driver.setDriver(getDriver(obj.optJSONObject("driver")));
                    drivers.add(driver);
                }
            }
        }
    }

    /**
     * Numeric fields become 0 when they are absent or unreadable; the profile and vehicles come
     * from the helpers below, and a null argument returns an unfilled Driver.
     */
    private Driver getDriver(JSONObject json) {
        Driver driver = new Driver();

        if (json != null) {
            driver.setId(json.optInt("id"));
            driver.setRole(json.optInt("role"));
            driver.setUsername(json.optString("username"));
            driver.setAvatar(json.optString("avatar"));
            driver.setStatus(json.optInt("status"));
            driver.setProfile(getProfile(json.optJSONObject("profile")));
            driver.setVehicles(getAssignedVehicles(json.optJSONArray("assignedVehicles")));
        }

        return driver;
    }

    /**
     * Returns vehicles in array order, each with its fare types; a missing array gives an empty
     * list, and a missing updated_at becomes NaN through optDouble.
     */
    private ArrayList<Vehicle> getAssignedVehicles(JSONArray jsonArr) {
        ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();

        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = jsonArr.optJSONObject(i);
                Vehicle vehicle = new Vehicle();
                vehicle.setId(obj.optInt("id"));
                vehicle.setModel(obj.optString("model"));
                vehicle.setUpdatedAt(obj.optDouble("updated_at"));
                vehicle.setStatus(obj.optString("status"));
                vehicle.setYear(obj.optString("year"));
                vehicle.setMake(obj.optString("make"));
                vehicle.setPlateNumber(obj.optString("plate_number"));
                vehicle.setFareTypes(getFareTypes(obj.optJSONArray("fareTypes")));
                vehicles.add(vehicle);
            }
        }

        return vehicles;
    }

    /**
     * Each entry contributes a name and a code string, "" when absent; a null array yields an
     * empty list, not null.
     */
    private ArrayList<FareType> getFareTypes(JSONArray jsonArr) {
        ArrayList<FareType> fareTypes = new ArrayList<FareType>();

        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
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
     * A null profile object returns a Profile with no setters called; otherwise ids, spend and
     * percentage use optInt, which gives 0 when a key is absent, and the rest, current coordinates
     * included, are stored as strings.
     */
    private Profile getProfile(JSONObject json) {
        Profile profile = new Profile();

        if (json != null) {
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
