/*
 * Bridges the app and the PubNub real-time service: it builds per-entity channel names, subscribes
 * and publishes, and turns each incoming message into a local broadcast or a system notification.
 * Every subscription shares one callback path: successCallback hands the channel and payload to
 * notifyUser, which picks a handler from the channel name. Vehicle updates are merged into the
 * list held by VehicleService, so that service's stored vehicles and the broadcast stay in step.
 * sendBooking subscribes to a car's channel before it publishes the booking there, so replies on
 * that channel reach notifyUserCar.
 */
package au.com.quasavel.OnTapPassenger.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import au.com.quasavel.OnTapPassenger.MainActivity;
import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.logger.Logger;
import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.BookingChannelMessage;
import au.com.quasavel.OnTapPassenger.model.FareType;
import au.com.quasavel.OnTapPassenger.model.Passenger;
import au.com.quasavel.OnTapPassenger.model.Vehicle;
import au.com.quasavel.OnTapPassenger.request.parser.ApiResponseParser;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubnubService {
	public static final String TAG = PubnubService.class.getCanonicalName();

	/**
	 * Channel prefixes; ids are appended as decimal digits with Locale.US, so booking 42 becomes
	 * "booking_42", while the vehicles channel has no id.
	 */
	private static final String BOOKING_CHANNEL = "booking_";
	private static final String CAR_CHANNEL = "car_";
	private static final String MESSAGE_CHANNEL = "message_";
	private static final String VEHICLES_CHANNEL = "vehicles";

	/**
	 * Intent actions and extra keys for the in-process broadcasts; receivers must register and
	 * read with these exact strings.
	 */
	private static final String VEHICLES_CHANNEL_NOTIFICATION = "VEHICLES_CHANNEL_NOTIFICATION";
	private static final String KEY_VEHICLE_CHANNEL_MESSAGE = "KEY_VEHICLE_CHANNEL_MESSAGE";
	private static final String BOOKING_CHANNEL_NOTIFICATION = "BOOKING_CHANNEL_NOTIFICATION";
	private static final String KEY_BOOKING_CHANNEL_MESSAGE = "KEY_BOOKING_CHANNEL_MESSAGE";
	private static final String CAR_CHANNEL_NOTIFICATION = "CAR_CHANNEL_NOTIFICATION";
	private static final String KEY_RECEIVED_VEHICLE_ID = "KEY_RECEIVED_VEHICLE_ID";
	private static final String KEY_RECEIVED_BOOKING_STATE = "KEY_RECEIVED_BOOKING_STATE";

	private Context mContext;
	/**
	 * Source and sink of the shared vehicle list that PubnubVehicleParser copies, updates and
	 * writes back on each vehicles message.
	 */
	private VehicleService mVehicleService;

	private Pubnub pubnub;
	
	public PubnubService(Context context) {
		mContext = context;
		pubnub = new Pubnub("YOUR_PUBNUB_PUBLISH_KEY", "YOUR_PUBNUB_SUBSCRIBE_KEY", "YOUR_PUBNUB_SECRET_KEY", "", true);
		mVehicleService = new VehicleService(mContext);
	}

	/**
	 * Routing uses contains for the prefixed channels and is tested in this order, so the first
	 * prefix found wins; only the exact name "vehicles" reaches the vehicle handler, and any other
	 * channel is ignored.
	 */
	private void notifyUser(String channel, Object message) {
		if (channel.contains(BOOKING_CHANNEL)) { // booking channel
			notifyUserBooking(channel, message);
		} else if (channel.contains(CAR_CHANNEL)) { // car_id channel
			notifyUserCar(channel, message);
		} else if (channel.contains(MESSAGE_CHANNEL)) { // message_id channel
			notifyUserMessage(message);
		} else if (channel.equals(VEHICLES_CHANNEL)) { // vehicles channel
			notifyUserVehicles(message);
		}
	}

	/**
	 * One anonymous Callback per channel: only successCallback acts on data, and the connect,
	 * disconnect, reconnect and error callbacks just log. A PubnubException is logged and not
	 * rethrown, so the caller cannot tell whether subscribing failed.
	 */
	private void subscribe(String channel) {
		try {
			pubnub.subscribe(channel, new Callback() {
				@Override
				public void connectCallback(String channel, Object message) {
					super.connectCallback(channel, message);
					Logger.printMessage(TAG, "SUBSCRIBE : Connect - " + channel
							+ " : " + message.toString(), 3);
				}

				@Override
				public void disconnectCallback(String channel, Object message) {
					super.disconnectCallback(channel, message);
					Logger.printMessage(TAG, "SUBSCRIBE : disconnect - "
							+ channel + " : " + message.toString(), 3);
				}

				@Override
				public void reconnectCallback(String channel, Object message) {
					super.reconnectCallback(channel, message);
					Logger.printMessage(TAG, "SUBSCRIBE : reconnect - "
							+ channel + " : " + message.toString(), 3);
				}

				@Override
				public void successCallback(String channel, Object message) {
					Logger.printMessage(TAG, "SUBSCRIBE : success - " + channel
							+ " : " + message.toString(), 3);
					notifyUser(channel, message);
				}

				@Override
				public void errorCallback(String channel, Object message) {
					Logger.printMessage(TAG, "SUBSCRIBE : error -" + channel
							+ " : " + message.toString(), 3);
				}
			});
		} catch (PubnubException e) {
			Logger.printMessage(TAG, "SUBSCRIBE : exception - " + e.getMessage(), Logger.DEBUG);
		}
	}

	private void unsubscribe(String channel) {
		pubnub.unsubscribe(channel);
	}

	/**
	 * The payload is cast to the matching publish overload; a message of any type other than these
	 * five is not sent and nothing is logged.
	 */
	private void publish(String channel, Object message) {
		Callback callback = new Callback() {
			@Override
			public void successCallback(String channel, Object message) {
				Logger.printMessage(TAG, "PUBLISH : " + channel + " : "
						+ message.toString(), 3);
			}

			@Override
			public void errorCallback(String channel, Object message) {
				Logger.printMessage(TAG, "PUBLISH : error -" + channel + " : "
						+ message.toString(), 3);
			}
		};
		if (message instanceof String) {
			pubnub.publish(channel, (String) message, callback);
		} else if (message instanceof Integer) {
			pubnub.publish(channel, (Integer) message, callback);
		} else if (message instanceof Double) {
			pubnub.publish(channel, (Double) message, callback);
		} else if (message instanceof JSONObject) {
			pubnub.publish(channel, (JSONObject) message, callback);
		} else if (message instanceof JSONArray) {
			pubnub.publish(channel, (JSONArray) message, callback);
		}
	}

	public void subscribeVehicles() {
		subscribe(VEHICLES_CHANNEL);
	}

	public void unsubscribeVehicles() {
		unsubscribe(VEHICLES_CHANNEL);
	}

	/**
	 * A new parser is built per message, and its constructor copies the current stored vehicles,
	 * so each update is merged into the latest saved list.
	 */
	private void notifyUserVehicles(Object message) {
		PubnubVehicleParser parser = new PubnubVehicleParser(mContext);
		Logger.printMessage(TAG, "Parse message :" + message.toString(), Logger.DEBUG);
		try {
			if (message instanceof JSONObject) {
				parser.parseResponse((JSONObject) message);
			} else if (message instanceof String) {
			} else if (message instanceof JSONArray) {
				parser.parseResponse((JSONArray) message);
			}
		} catch (Exception e) {
			Logger.printMessage(TAG, "Parse message :" + e.getMessage(), Logger.DEBUG);
			Logger.printMessage(TAG, "Parse message :" + message.toString(), Logger.DEBUG);
		}
		// The broadcast is sent even when parsing threw, carrying whatever list the parser holds
		// at that point.
		Intent intent = new Intent(VEHICLES_CHANNEL_NOTIFICATION);
		intent.putExtra(KEY_VEHICLE_CHANNEL_MESSAGE, parser.getVehicles());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	public void subscribeBooking(int bookingId) {
		String channel = String.format(Locale.US, "%s%d", BOOKING_CHANNEL, bookingId);
		subscribe(channel);
	}

	public void unsubscribeBooking(int bookingId) {
		String channel = String.format(Locale.US, "%s%d", BOOKING_CHANNEL, bookingId);
		unsubscribe(channel);
	}

	/**
	 * Flattens the booking, its vehicle, addresses and passenger into one JSON object and
	 * publishes it on the assigned vehicle's car channel. The vehicle, both addresses and the
	 * passenger must be non-null, because each is dereferenced before the try block or inside it.
	 */
	public void sendBooking(Booking b) {
		Vehicle v = b.getVehicle();
		Address origin = b.getPickupAddress();
		Address dest = b.getDestinationAddress();
		Passenger me = b.getPassenger();

		// Subscribing first means later messages on car_<id> are routed to notifyUserCar.
		subscribeCarChannel(v.getId());
		JSONObject json = new JSONObject();
		try {
			json.put("pickup_number", 0);
			json.put("pickup_street", origin.getStreet());
			json.put("pickup_suburb", origin.getSuburb());
			json.put("pickup_state", origin.getState());
			json.put("pickup_time", b.getPickupTime());
			json.put("destination_number", dest.getNumber());
			json.put("destination_street", dest.getStreet());
			json.put("destination_suburb", dest.getSuburb());
			json.put("destination_state", dest.getState());
			json.put("fare_type", b.getFareType());
			json.put("phone", 1);
			json.put("notes", b.getNotes());
			json.put("payment_method_id", b.getPaymentId());
			// getAdvancedTip must hold a numeric string; Double.parseDouble throws
			// NumberFormatException, which the JSONException handler below does not catch.
			json.put("advanced_tip", Double.parseDouble(b.getAdvancedTip()));
			json.put("driver_id", v.getDriverId());
			json.put("vehicle_id", v.getId());
			json.put("status", b.getStatus());
			json.put("type", b.getType());
			json.put("passenger_id", me.getId());
			json.put("hub", b.getHub());
			json.put("pickup_latitude", origin.getLat());
			json.put("pickup_longitude", origin.getLng());
			json.put("destination_latitude", dest.getLat());
			json.put("destination_longitude", dest.getLng());
			json.put("current_latitude", b.getCurrentLat());
			json.put("current_longitude", b.getCurrentLng());

			Logger.printMessage(TAG, "Send booking - message: " + json.toString(), Logger.DEBUG);
			publishCarChannel(v.getId(), json);
		} catch (JSONException e) {
			Logger.printMessage(TAG, "Send booking: creating message - error: " + e.getMessage(), Logger.DEBUG);
		}
	}

	/**
	 * Copies the fields of a JSON booking-status message into a BookingChannelMessage and
	 * broadcasts it; payloads that are not a JSONObject are dropped.
	 */
	private void notifyUserBooking(String channel, Object message) {
		if (message instanceof JSONObject) {
			// The booking id is the text after the last underscore: "booking_42" splits to
			// ["booking", "42"], giving 42.
			String[] channelItems = channel.split("_");
			String bookingId = channelItems[channelItems.length - 1];
			BookingChannelMessage channelMessage = new BookingChannelMessage();
			JSONObject msg = (JSONObject) message;
			channelMessage.setBookingId(Integer.parseInt(bookingId));
			// opt getters never throw: a missing key gives "" for strings, 0 for ints and NaN for
			// doubles.
			channelMessage.setStatus(msg.optString("status"));
			channelMessage.setLat(msg.optDouble("lat"));
			channelMessage.setLng(msg.optDouble("lng"));
			channelMessage.setCrs(msg.optInt("crs"));
			channelMessage.setTimestamp(msg.optString("timestamp"));
			channelMessage.setVehicleId(msg.optInt("vehicle_id"));
			channelMessage.setDriverId(msg.optInt("driver_id"));
			channelMessage.setCurrentBookingId(msg.optInt("current_booking_id"));
			channelMessage.setPlateNumber(msg.optString("plate_number"));
			channelMessage.setMake(msg.optString("make"));
			channelMessage.setHub(msg.optString("hub"));
			channelMessage.setModel(msg.optString("model"));
			channelMessage.setCarType(msg.optString("carType"));
			Intent intent = new Intent(BOOKING_CHANNEL_NOTIFICATION);
			intent.putExtra(KEY_BOOKING_CHANNEL_MESSAGE, channelMessage);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

	public void subscribeCarChannel(int id) {
		String channel = String.format(Locale.US, "%s%d", CAR_CHANNEL, id);
		subscribe(channel);
	}

	public void publishCarChannel(int id, JSONObject message) {
		String channel = String.format(Locale.US, "%s%d", CAR_CHANNEL, id);
		publish(channel, message);
	}

	/**
	 * Rebuilds a Booking from the flat JSON that sendBooking writes, using the same keys, and
	 * broadcasts it with the vehicle id taken from the channel name as a string.
	 */
	private void notifyUserCar(String channel, Object message) {
		if (message instanceof JSONObject) {
			String[] channelItems = channel.split("_");
			String vehicleId = channelItems[channelItems.length - 1];
			Booking b = new Booking();
			Vehicle v = new Vehicle();
			Address origin = new Address();
			Address dest = new Address();
			Passenger me = new Passenger();

			JSONObject msg = (JSONObject) message;
			origin.setNumber(msg.optString("pickup_number"));
			origin.setStreet(msg.optString("pickup_street"));
			origin.setSuburb(msg.optString("pickup_suburb"));
			origin.setState(msg.optString("pickup_state"));
			origin.setLat(msg.optDouble("pickup_latitude"));
			origin.setLng(msg.optDouble("pickup_longitude"));
			b.setPickupAddress(origin);
			b.setPickupTime(msg.optString("pickup_time"));
			dest.setNumber(msg.optString("destination_number"));
			dest.setStreet(msg.optString("destination_street"));
			dest.setSuburb(msg.optString("destination_suburb"));
			dest.setState(msg.optString("destination_state"));
			dest.setLat(msg.optDouble("destination_latitude"));
			dest.setLng(msg.optDouble("destination_longitude"));
			b.setDestinationAddress(dest);
			b.setFareType(msg.optString("fare_type"));
			b.setPhone(msg.optString("phone"));
			b.setNotes(msg.optString("notes"));
			b.setPaymentId(msg.optInt("payment_method_id"));
			b.setAdvancedTip(msg.optString("advanced_tip"));
			b.setDriverId(msg.optInt("driver_id"));
			v.setDriverId(msg.optInt("driver_id"));
			v.setId(msg.optInt("vehicle_id"));
			b.setVehicleId(msg.optInt("vehicle_id"));
			b.setVehicle(v);
			b.setStatus(msg.optString("status"));
			b.setType(msg.optString("type"));
			me.setId(msg.optInt("passenger_id"));
			b.setPassenger(me);
			b.setHub(msg.optString("hub"));
			// Current position defaults to 0 when absent, unlike the address coordinates above,
			// which become NaN.
			b.setCurrentLat(msg.optDouble("current_latitude", 0));
			b.setCurrentLng(msg.optDouble("current_longitude", 0));

			Intent intent = new Intent(CAR_CHANNEL_NOTIFICATION);
			intent.putExtra(KEY_RECEIVED_VEHICLE_ID, vehicleId);
			intent.putExtra(KEY_RECEIVED_BOOKING_STATE, b);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

	public void subscribeMessageChannel(int passengerId) {
		String channel = String.format(Locale.US, "%s%d", MESSAGE_CHANNEL, passengerId);
		subscribe(channel);
	}

	/**
	 * Shows a system notification for a message-channel payload; the shown text is read from the
	 * "alert" string inside the payload's "aps" object.
	 */
	@SuppressLint("NewApi")
	private void notifyUserMessage(Object message) {
		if (message instanceof JSONObject) {
			NotificationManager mNotificationManager;
			JSONObject msg = (JSONObject) message;
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence tickerText = msg.optJSONObject("aps").optString("alert");
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_ontap_logo_small, tickerText, when);
			notification.priority = Notification.PRIORITY_HIGH;
			// Hide the notification after its selected
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;

			// Tapping the notification opens MainActivity, and FLAG_AUTO_CANCEL removes the
			// notification once it is tapped.
			CharSequence contentTitle = "OnTap!";
			CharSequence contentText = msg.optJSONObject("aps").optString("alert");
			Intent notificationIntent = new Intent(mContext, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(
					mContext,
					0,
					notificationIntent,
					0);
			notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
			// The fixed notification id 1 means each new message replaces the previous one instead
			// of stacking.
			mNotificationManager.notify(1, notification);
		}
	}

	/*
	 * Inner classes
	 */

	private class PubnubVehicleParser extends ApiResponseParser {

		/**
		 * Working copy of the vehicle list; getVehicles returns this same list, which is also the
		 * one written back to VehicleService.
		 */
		private ArrayList<Vehicle> vehicles = new ArrayList<>();

		public PubnubVehicleParser(Context context) {
			super(context);
			vehicles.addAll(mVehicleService.getVehicles());
		}

		@Override
		public void parseResponse(JSONArray response) {
			if (response != null) {
				for (int i = 0; i < response.length(); i++) {
					JSONObject obj = response.optJSONObject(i);
					if (obj != null) {
						setVehicle(obj);
					}
				}
			}
			// The list is written back even for a null response, which stores the unchanged copy.
			mVehicleService.setVehicles(vehicles);
		}

		@Override
		public void parseResponse(JSONObject response) {
			if (response != null) {
				setVehicle(response);
			}
			mVehicleService.setVehicles(vehicles);
		}

		public ArrayList<Vehicle> getVehicles() {
			return vehicles;
		}

		/**
		 * Builds a Vehicle from one message and merges it by vehicle_id, replacing a stored
		 * vehicle with the same id or appending a new one.
		 */
		private void setVehicle(JSONObject response) {
			Vehicle vehicle = new Vehicle();
			int id = response.optInt("vehicle_id");
			vehicle.setCrs(response.optInt("crs"));
			String carTypes = response.optString("carType");
			// carType is split on a literal plus sign, so "A+B" gives two FareType entries with
			// codes "A" and "B".
			String[] items = carTypes.split(Pattern.quote("+"));
			ArrayList<FareType> fareTypes = new ArrayList<>();
			for (String item : items) {
				FareType fareType = new FareType();
				fareType.setCode(item);
				fareTypes.add(fareType);
			}
			vehicle.setFareTypes(fareTypes);
			vehicle.setUpdatedAt(getUTCDateTime(response.optString("timeStamp")));
			vehicle.setStatus(response.optString("status"));
			vehicle.setLng(response.optDouble("lng"));
			vehicle.setDriverId(response.optInt("driver_id"));
			vehicle.setHub(response.optString("hub"));
			vehicle.setId(response.optInt("vehicle_id"));
			vehicle.setLat(response.optDouble("lat"));
			vehicle.setPlateNumber(response.optString("plate_number"));
			vehicle.setModel(response.optString("model"));
			vehicle.setMake(response.optString("make"));
			// With stored ids [3, 7], an update for id 7 replaces index 1 and returns, while id 9
			// goes to the end; the return keeps the loop from going on after the list has changed.
			for (Vehicle v : vehicles) {
				if (v.getId() == id) {
					vehicles.set(vehicles.indexOf(v), vehicle);
					return;
				}
			}
			vehicles.add(vehicle);
		}

		/**
		 * Returns 0 when parsing fails. The trailing 'Z' is matched as a literal and the string is
		 * read in UTC.
		 */
		private long getUTCDateTime(String dateString) {
			Date date;
			try {
				SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
				// Fixing the zone to UTC makes the epoch millis independent of the device's
				// default time zone.
				inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				date = inputFormat.parse(dateString);
			} catch (ParseException e) {
				Logger.printMessage(TAG, "Parse vehicle timestamp: " + e.getMessage(), Logger.DEBUG);
				return 0;
			}
			return date.getTime();
		}
	}

}
