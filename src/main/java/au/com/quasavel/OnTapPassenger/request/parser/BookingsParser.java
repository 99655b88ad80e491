/*
 * Turns a JSON array of booking objects from the API into Booking models and appends each one to a
 * list, which callers read through getBookings after parseResponse. Every field is read with the
 * org.json opt getters, so a missing key becomes 0, NaN or an empty string instead of raising an
 * error. Passenger and vehicle are stubs that carry only their ids. The driver is built in full
 * from the nested "driver" object by getDriver, which uses getProfile and getAssignedVehicles, and
 * getAssignedVehicles calls getFareTypes.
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

/**
 * Bookings parser.
 */
public class BookingsParser extends ApiResponseParser
{
	/**
	 * Result list owned by this parser; it starts empty and is only appended to, so parsing two
	 * responses with one instance yields the bookings of both.
	 */
	private ArrayList<Booking> bookings;

	public BookingsParser(Context ctx)
	{
		super(ctx);
		bookings = new ArrayList<Booking>();
	}

	public ArrayList<Booking> getBookings()
	{
		return bookings;
	}

	public void setBookings(ArrayList<Booking> bookings)
	{
		this.bookings = bookings;
	}

	/**
	 * Parse the Api service json response.
	 */
	@Override
	public void parseResponse(JSONArray response)
	{
		if (response != null)
		{
			for (int i = 0; i < response.length(); i++) {
				JSONObject obj = response.optJSONObject(i);
				// Skips array elements that are not JSON objects, so for example a three-element
				// array with one string in it yields two bookings.
				if (obj != null)
				{
					Booking booking = new Booking();
					// optInt yields 0 when the key is missing or its value cannot be read as a
					// number, so a booking without an id gets id 0.
					booking.setId(obj.optInt("id"));
					booking.setType(obj.optString("type"));
					booking.setFareType(obj.optString("fare_type"));
					booking.setStatus(obj.optString("status"));

					booking.setPassengerId(obj.optInt("passenger_id"));
					// The passenger is only a stub: passenger_id is read a second time and stored
					// as its id, with no other passenger fields filled.
					Passenger passenger = new Passenger();
					passenger.setId(obj.optInt("passenger_id"));
					booking.setPassenger(passenger);

					// Only the id is kept here; the Driver object comes from the nested "driver"
					// object further down, so this id and that driver's id are read from different
					// keys and are not compared.
					booking.setDriverId(obj.optInt("driver_id"));

					booking.setVehicleId(obj.optInt("vehicle_id"));
					Vehicle vehicle = new Vehicle();
					vehicle.setId(obj.optInt("vehicle_id"));
					booking.setVehicle(vehicle);

					booking.setPickupAirport(obj.optString("pickup_airport"));
					booking.setDestinationAirport(obj.optString("destination_airport"));

					Address origin = new Address();
					origin.setLat(obj.optDouble("pickup_latitude"));
					origin.setLng(obj.optDouble("pickup_longitude"));
					origin.setStreet(obj.optString("pickup_street"));
					origin.setSuburb(obj.optString("pickup_suburb"));
					origin.setState(obj.optString("pickup_state"));
					booking.setPickupAddress(origin);

					booking.setHub(obj.optString("hub"));
					booking.setPickupTime(obj.optString("pickup_time"));

					Address dest = new Address();
					dest.setLat(obj.optDouble("destination_latitude"));
					dest.setLng(obj.optDouble("destination_longitude"));
					dest.setStreet(obj.optString("destination_street"));
					dest.setSuburb(obj.optString("destination_suburb"));
					dest.setState(obj.optString("destination_state"));
					booking.setDestinationAddress(dest);

					booking.setNotes(obj.optString("notes"));
					booking.setPhone(obj.optString("phone"));
					booking.setAdvancedTip(obj.optString("advanced_tip"));
					booking.setExtraTip(obj.optString("extra_tip"));
					booking.setStartTime(obj.optString("start_time"));
					booking.setEndTime(obj.optString("end_time"));
					// Duration is read as an int, distance as a long and cost as a double, so a
					// distance of 12.7 is stored as 12 while a cost of 12.7 stays 12.7.
					booking.setDuration(obj.optInt("duration"));
					booking.setCost(obj.optDouble("cost"));
					booking.setDistance(obj.optLong("distance"));
					booking.setDriverRating(obj.optInt("driver_rating"));
					booking.setFave(obj.optString("fave"));
					booking.setTracks(obj.optString("tracks"));

					// getDriver always returns a Driver, so the booking's driver is never null;
					// when "driver" is missing or is not an object, it is a Driver with default
					// fields.
					booking.setDriver(getDriver(obj.optJSONObject("driver")));

					// assign current location if exist
					booking.setCurrentLat(obj.optDouble("current_latitude"));
					// When the current position is absent, optDouble leaves both values as NaN
					// rather than 0.
					booking.setCurrentLng(obj.optDouble("current_longitude"));

					// Add booking to array
					bookings.add(booking);
				}
			}
		}
	}
	
	private Driver getDriver(JSONObject json)
	{
		Driver driver = new Driver();
		if (json != null)
		{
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
	 * Converts the "assignedVehicles" array into Vehicle models in array order, each with its fare
	 * types; a null array gives an empty list, and a missing updated_at becomes NaN.
	 */
	private ArrayList<Vehicle> getAssignedVehicles(JSONArray jsonArr)
	{
		ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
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
				vehicle.setFareTypes(getFareTypes(obj.optJSONArray("fareTypes")));
				vehicles.add(vehicle);
			}
		} 
		 
		return vehicles;
	}
	 
	private ArrayList<FareType> getFareTypes(JSONArray jsonArr)
	{
		ArrayList<FareType> fareTypes = new ArrayList<FareType>();
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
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
	 * A null argument returns a Profile with no setters called; otherwise ids, spend and
	 * percentage go through optInt, and every other field is kept as a string, the current
	 * coordinates included.
	 */
	private Profile getProfile(JSONObject json)
	{
		Profile profile = new Profile();
		 
		if (json != null)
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
