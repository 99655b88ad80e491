/*
 * Fills the held UnauthDriver from a response holding a first name and an optional nested "photo"
 * object, whose "url" becomes the avatar.
 */
package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.UnauthDriver;

import org.json.JSONObject;

public class GetUnauthDriverInfoParser extends ApiResponseParser
{
	private UnauthDriver driver;
	
	public GetUnauthDriverInfoParser(Context ctx)
	{
		super(ctx);
		driver = new UnauthDriver();
	}
	
	public UnauthDriver getDriver()
	{
		return driver;
	}
	
	public void setDriver(UnauthDriver driver)
	{
		this.driver = driver;
	}
	
	@Override
	public void parseResponse(JSONObject response)
	{
		if (response != null)
		{
			driver.setFirstName( response.optString("first_name") );
			JSONObject photo = response.optJSONObject("photo");
			// Without a photo object the avatar keeps its previous value.
			if (photo != null)
			{
				driver.setAvatar( photo.optString("url") );
			}
		}
	}
	
}
