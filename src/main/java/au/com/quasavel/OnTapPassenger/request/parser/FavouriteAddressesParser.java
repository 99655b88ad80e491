package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.Address;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Favourite addresses parser
 */
public class FavouriteAddressesParser extends ApiResponseParser
{
	/**
	 * Appended to on each parse, in the order the response lists them.
	 */
	private ArrayList<Address> addrs;

	public FavouriteAddressesParser(Context ctx)
	{
		super(ctx);
		addrs = new ArrayList<Address>();
	}

	public ArrayList<Address> getFavouritesAddress()
	{
		return addrs;
	}

	public void setFavouritesAddress(ArrayList<Address> addrs)
	{
		this.addrs = addrs;
	}

	/**
	 * Parse the Api service json response.
	 */
	@Override
	public void parseResponse(JSONArray response)
	{
		if (response != null) {
			for (int i = 0; i < response.length(); i++) {
				JSONObject obj = response.optJSONObject(i);
				if (obj != null)
				{
					// Entries that are not JSON objects are skipped.
					Address addr = new Address();
					addr.setState( obj.optString("state") );
	                // The coordinates arrive as strings and are cast to float, so they keep only float
	                // precision before being stored; a missing one is 0.
	                addr.setLng( (float) obj.optDouble("longitude", 0) );
	                addr.setLat( (float) obj.optDouble("latitude", 0) );
	                addr.setId( obj.optInt("id") );
	                addr.setSuburb( obj.optString("suburb") );
	                addr.setStreet( obj.optString("street") );
                	addrs.add(addr);
				}
			}
		}
		
	}
}
