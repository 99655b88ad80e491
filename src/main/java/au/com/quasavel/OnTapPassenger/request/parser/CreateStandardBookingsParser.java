/*
 * Reads one booking object into the Booking held by this parser, and callers fetch it with
 * getBooking after parseResponse. Fields are written onto that same instance, so a second parse
 * overwrites the values of the first, and setBooking changes which object gets filled. A missing
 * key becomes 0, NaN or an empty string through the opt getters.
 */
package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.Driver;
import au.com.quasavel.OnTapPassenger.model.Passenger;
import au.com.quasavel.OnTapPassenger.model.Vehicle;

import org.json.JSONObject;

/**
 * Create standard bookings parser
 *
 */
public class CreateStandardBookingsParser extends ApiResponseParser
{
	/**
	 * Created empty in the constructor and filled in place; until parseResponse runs with a
	 * non-null response it holds only default values.
	 */
	private Booking booking;
	
	public CreateStandardBookingsParser(Context ctx)
	{
		super(ctx);
		booking = new Booking();
	}
	
	public Booking getBooking()
	{
		return booking;
	}
	
	public void setBooking(Booking b)
	{
		booking = b;
	}
	
	/**
	 * Parse the Api service json response.
	 */
	@Override
	public void parseResponse(JSONObject response)
	{
		// A null response leaves the booking untouched.
		if (response != null)
		{
			Address origin = new Address();
			origin.setStreet( response.optString("pickup_street") );
			origin.setLat( response.optDouble("pickup_latitude") );
			origin.setLng( response.optDouble("pickup_longitude") );
			origin.setSuburb( response.optString("pickup_suburb") );
			origin.setState( response.optString("pickup_state") );
			booking.setPickupAddress(origin);
			
			Address dest = new Address();
			dest.setState( response.optString("destination_state") );
			dest.setLat( response.optDouble("destination_latitude") );
			dest.setSuburb( response.optString("destination_suburb") );
			dest.setStreet( response.optString("destination_street") );
			dest.setLng( response.optDouble("destination_longitude") );
			booking.setDestinationAddress(dest);
			
			booking.setFave( response.optString("fave") );
			booking.setDestinationAirport( response.optString("destination_airport") );
			booking.setHub( response.optString("hub") );
			booking.setExtraTip( response.optString("extra_tip") );
			// The vehicle, and further down the passenger, are stubs holding just an id, read from
			// the same key as the matching id field.
			Vehicle v = new Vehicle();
			v.setId( response.optInt("vehicle_id") );
			booking.setVehicle(v);
			booking.setVehicleId( response.optInt("vehicle_id") );
			booking.setType( response.optString("type") );
			booking.setDriverRating( response.optInt("driver_rating") );
			booking.setId( response.optInt("id") );
			booking.setDistance( response.optLong("distance") );
			// The driver here is a stub holding only driver_id, not a Driver built from a nested
			// object with a profile and vehicles.
			Driver d = new Driver();
			d.setId( response.optInt("driver_id") );
			booking.setDriver(d);
			booking.setDriverId( response.optInt("driver_id") );
			booking.setPickupTime( response.optString("pickup_time") );
			booking.setStatus( response.optString("status") );
			// Read with optDouble, as BookingsParser does, so cents are kept.
			booking.setCost( response.optDouble("cost") );
			booking.setTracks( response.optString("tracks") );
			booking.setPickupAirport( response.optString("pickup_airport") );
			booking.setAdvancedTip( response.optString("advanced_tip") );
			booking.setDuration( response.optInt("duration") );
			booking.setFareType( response.optString("fare_type") );
			booking.setEndTime( response.optString("end_time") );
			// The current coordinates are NaN when the response has none.
			booking.setCurrentLat( response.optDouble("current_latitude") );
			booking.setStartTime( response.optString("start_time") );
			Passenger p = new Passenger();
			p.setId( response.optInt("passenger_id") );
			booking.setPassenger(p);
			booking.setPassengerId( response.optInt("passenger_id") );
			booking.setCurrentLng( response.optDouble("current_longitude") );
			booking.setNotes( response.optString("notes") );
		}
	}
}
