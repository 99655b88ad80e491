/*
 * Fills a Booking from one booking JSON object. parseResponse copies the flat fields onto the held
 * booking and builds the nested parts: a Passenger and a Vehicle holding only their ids, pickup
 * and destination Addresses from prefixed keys, and a Driver. The private helpers build the
 * Driver's Profile and its assigned vehicles, each with its fare types. Every read uses the
 * org.json opt getters, so an absent key yields a default instead of an exception. Callers
 * construct the parser, call parseResponse, then read getBooking.
 */
package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.Driver;
import au.com.quasavel.OnTapPassenger.model.FareType;
import au.com.quasavel.OnTapPassenger.model.Passenger;
import au.com.quasavel.OnTapPassenger.model.Profile;
import au.com.quasavel.OnTapPassenger.model.Vehicle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingParser extends ApiResponseParser {

    /**
     * Created empty by the constructor; parseResponse writes into this same object, so a second
     * parse overwrites fields on the booking returned earlier.
     */
    private Booking booking;


    public BookingParser(Context context) {
        super(context);
        booking = new Booking();
    }

    public Booking getBooking() {
        return booking;
    }

    /**
     * Lets a caller supply its own Booking so that a later parseResponse fills that object.
     */
    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    @Override
    public void parseResponse(JSONObject jobject) {
        // A null object leaves the booking exactly as it was.
        if (jobject != null) {
            booking.setId(jobject.optInt("id"));
            booking.setType(jobject.optString("type"));
            booking.setFareType(jobject.optString("fare_type"));
            booking.setStatus(jobject.optString("status"));
            // passenger_id is read twice, once into the booking's id field and once into the stub
            // Passenger below; a missing key gives 0 for both.
            booking.setPassengerId(jobject.optInt("passenger_id"));

            // Only the passenger id is available
            Passenger passenger = new Passenger();
            passenger.setId(jobject.optInt("passenger_id"));
            booking.setPassenger(passenger);


            booking.setDriverId(jobject.optInt("driver_id"));
            booking.setVehicleId(jobject.optInt("vehicle_id"));

            Vehicle vehicle = new Vehicle();
            vehicle.setId(jobject.optInt("vehicle_id"));
            // Full information is not available
            booking.setVehicle(vehicle);

            booking.setPickupAirport(jobject.optString("pickup_airport"));
            booking.setDestinationAirport(jobject.optString("destination_airport"));

            Address pickUpAddress = new Address();
            // optDouble returns NaN for a missing or non-numeric value, so a booking without
            // pickup_latitude has a NaN latitude, not 0.
            pickUpAddress.setLat(jobject.optDouble("pickup_latitude"));
            pickUpAddress.setLng(jobject.optDouble("pickup_longitude"));
            pickUpAddress.setStreet(jobject.optString("pickup_street"));
            pickUpAddress.setSuburb(jobject.optString("pickup_suburb"));
            pickUpAddress.setState(jobject.optString("pickup_state"));
            booking.setPickupAddress(pickUpAddress);

            booking.setHub(jobject.optString("hub"));
            booking.setPickupTime(jobject.optString("pickup_time"));

            Address destinationAddress = new Address();
            destinationAddress.setLat(jobject.optDouble("destination_latitude"));
            destinationAddress.setLng(jobject.optDouble("destination_longitude"));
            destinationAddress.setStreet(jobject.optString("destination_street"));
            destinationAddress.setSuburb(jobject.optString("destination_suburb"));
            destinationAddress.setState(jobject.optString("destination_state"));
            booking.setDestinationAddress(destinationAddress);

            booking.setNotes(jobject.optString("notes"));
            booking.setPhone(jobject.optString("phone"));
            // Tips are kept as strings; a missing key becomes the empty string.
            booking.setAdvancedTip(jobject.optString("advanced_tip"));
            booking.setExtraTip(jobject.optString("extra_tip"));
            booking.setStartTime(jobject.optString("start_time"));
            booking.setEndTime(jobject.optString("end_time"));
            booking.setDuration(jobject.optInt("duration"));
            // cost uses optDouble, so a missing cost is NaN, while a missing distance reads as 0
            // through optLong.
            booking.setCost(jobject.optDouble("cost"));
            booking.setDistance(jobject.optLong("distance"));
            booking.setDriverRating(jobject.optInt("driver_rating"));
            booking.setFave(jobject.optString("fave"));
            booking.setTracks(jobject.optString("tracks"));

            // optJSONObject returns null when driver is absent or not an object, and getDriver
            // then returns an empty Driver rather than null.
            booking.setDriver(getDriver(jobject.optJSONObject("driver")));


            booking.setCurrentLat(jobject.optDouble("current_latitude"));
            booking.setCurrentLng(jobject.optDouble("current_longitude"));

        }
    }


    /**
     * Always returns a Driver; its fields are set only when the JSON is non-null.
     */
    private Driver getDriver(JSONObject jsonObject){
        Driver driver = new Driver();

        if (jsonObject != null) {
            driver.setId(jsonObject.optInt("id"));
            driver.setRole(jsonObject.optInt("role"));
            driver.setUsername(jsonObject.optString("username"));
            driver.setAvatar(jsonObject.optString("avatar"));
            driver.setStatus(jsonObject.optInt("status"));
            driver.setProfile(getProfile(jsonObject.optJSONObject("profile")));
            // This nested array key is camel case, unlike the snake-case keys around it.
            driver.setVehicles(getAssignedVehicles(jsonObject.optJSONArray("assignedVehicles")));
        }
        return driver;
    }


    /**
     * Returns an empty list, never null, when the array is absent; each element must be a JSON
     * object, since obj is used without a check.
     */
    private ArrayList<Vehicle> getAssignedVehicles(JSONArray jsonArray){
        ArrayList<Vehicle> vehicles = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++){

                JSONObject obj = jsonArray.optJSONObject(i);

                Vehicle vehicle = new Vehicle();
                vehicle.setId(obj.optInt("id"));

                vehicle.setModel(obj.optString("model"));
                // updated_at is read as a double, so a missing value becomes NaN.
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
     * Same shape as getAssignedVehicles: an empty list when the array is absent, and one FareType
     * per element with only name and code.
     */
    private ArrayList<FareType> getFareTypes(JSONArray jsonArray){
        ArrayList<FareType> fareTypes = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject obj = jsonArray.optJSONObject(i);
                FareType fareType = new FareType();

                fareType.setName(obj.optString("name"));
                fareType.setCode(obj.optString("code"));

                fareTypes.add(fareType);
            }
        }

        return fareTypes;
    }


    /**
     * Returns an empty Profile when the object is null; otherwise each listed key is copied, with
     * ids, spend and percentage through optInt and the rest as strings.
     */
    private Profile getProfile(JSONObject jsonObject){
        Profile profile = new Profile();

        if (jsonObject != null) {
            profile.setEmergencyPerson(jsonObject.optString("emergency_person"));
            profile.setPhone(jsonObject.optString("phone"));
            profile.setBusinessSuburb(jsonObject.optString("business_suburb"));
            profile.setReferredById(jsonObject.optInt("referred_by_id"));
            profile.setFirstName(jsonObject.optString("first_name"));
            profile.setPhoneAlternate(jsonObject.optString("phone_alternate"));
            profile.setBusinessPostcode(jsonObject.optString("business_postcode"));
            profile.setUserId(jsonObject.optInt("user_id"));
            profile.setSpend(jsonObject.optInt("spend"));
            profile.setEmergencyPhone(jsonObject.optString("emergency_phone"));
            profile.setBirthDate(jsonObject.optString("birth_date"));
            profile.setNickname(jsonObject.optString("nickname"));
            profile.setPercentage(jsonObject.optInt("percentage"));
            profile.setMiddleName(jsonObject.optString("middle_name"));
            profile.setBusinessStreet(jsonObject.optString("business_street"));
            profile.setAvatar(jsonObject.optString("avatar"));
            profile.setBusinessState(jsonObject.optString("business_state"));
            profile.setEmailAlternate(jsonObject.optString("email_alternate"));
            profile.setPubnubToken(jsonObject.optString("pubnub_token"));
            profile.setBusinessName(jsonObject.optString("business_name"));
            profile.setBusinessPhone(jsonObject.optString("business_phone"));
            profile.setNick(jsonObject.optString("nick"));
            // Coordinates are read as strings here, unlike the booking's own current_latitude and
            // current_longitude, which are doubles.
            profile.setCurrentLatitude(jsonObject.optString("current_latitude"));
            profile.setEmail(jsonObject.optString("email"));
            profile.setLastName(jsonObject.optString("last_name"));
            profile.setCurrentLongitude(jsonObject.optString("current_longitude"));
        }
        return profile;
    }



}
