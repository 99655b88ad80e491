package standin;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import standin.StandIn.Fail;
import standin.StandIn.Req;

/**
 * Stand-in for PubNub (https://pubsub-N.pubnub.com): the part of its HTTP protocol that
 * com.pubnub:pubnub:3.7.10 uses (subscribe as a long poll from a timetoken, publish, leave), so
 * that each message published on a channel reaches its subscribers; and for the drivers' devices,
 * played plainly: they publish the fleet's vehicles on "vehicles" every few seconds, accept an
 * offer on car_{vehicle id} when the car is available and its driver takes offers, and move an
 * accepted ride on, on booking_{id}, one step each time nextStep is called.
 */
public final class PubNub {

    private static final long POLL_MILLIS = 20000;
    private static final long FEED_SECONDS = 5;
    private static final long ANSWER_MILLIS = 1000;
    /** How far a car drives toward the pickup in one "enroute" step. */
    private static final double ENROUTE_METRES = 1000;
    private static final List<Object[]> MESSAGES = new ArrayList<>();
    /** The channels a subscriber follows from a timetoken, so that it gets what is published next. */
    private static final Set<String> FOLLOWED = new HashSet<>();
    private static final Random RANDOM = new Random();
    private static long sTimetoken = System.currentTimeMillis() * 10000;
    private static ExecutorService sPool;

    private PubNub() {
    }

    static void startDevices(ExecutorService pool) {
        sPool = pool;
        pool.submit(() -> {
            while (true) {
                TimeUnit.SECONDS.sleep(FEED_SECONDS);
                JSONArray vehicles = new JSONArray();
                synchronized (StandIn.LOCK) {
                    for (JSONObject vehicle : RideApi.VEHICLES.values()) {
                        if (vehicle.getString("status").equals("available")) {
                            drive(vehicle, vehicle.getDouble("lat") + (RANDOM.nextDouble() - 0.5) / 2000,
                                    vehicle.getDouble("lng") + (RANDOM.nextDouble() - 0.5) / 2000, Double.MAX_VALUE);
                        }
                        vehicles.put(vehicleMessage(vehicle));
                    }
                }
                publish("vehicles", vehicles);
            }
        });
    }

    static Object handle(Req r) throws Exception {
        // Publish and subscribe keys are not checked; PubNub rejects an unknown key.
        String[] parts = r.path.split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = StandIn.decode(parts[i]);
        }
        if (r.path.startsWith("/v2/subscribe/")) {
            // The v2 path gets the v1 array reply here; PubNub's v2 subscribe answers an object
            // with t and m.
            return subscribe(parts[4], Long.parseLong(r.params.getOrDefault("tt", "0")));
        } else if (r.path.startsWith("/subscribe/")) {
            return subscribe(parts[3], Long.parseLong(parts[5]));
        } else if (r.path.startsWith("/publish/")) {
            Object message = new JSONTokener(parts[7]).nextValue();
            long timetoken = publish(parts[5], message);
            if (parts[5].startsWith("car_") && message instanceof JSONObject
                    && ((JSONObject) message).optString("status").equals("pending")) {
                sPool.execute(() -> offered(Integer.parseInt(parts[5].substring(4)), (JSONObject) message));
            }
            return StandIn.array(1, "Sent", Long.toString(timetoken));
        } else if (r.path.startsWith("/time/")) {
            // Answers the last timetoken handed out, not the current time as PubNub's time call
            // does, so it lags the clock between publishes.
            synchronized (StandIn.LOCK) {
                return StandIn.array(sTimetoken);
            }
        } else if (r.path.startsWith("/v2/presence/")) {
            // Leave is only acknowledged: no presence event ever goes out on a -pnpres channel, as
            // PubNub would send.
            JSONObject ok = new JSONObject().put("status", 200).put("message", "OK").put("service", "Presence");
            return r.path.endsWith("/leave") ? ok.put("action", "leave") : ok;
        }
        throw new Fail(404, "Invalid request");
    }

    /** Publishes as the drivers' devices and the server do; answers the message's timetoken. */
    static long publish(String channel, Object message) {
        synchronized (StandIn.LOCK) {
            sTimetoken = Math.max(sTimetoken + 1, System.currentTimeMillis() * 10000);
            MESSAGES.add(new Object[] {sTimetoken, channel, message});
            if (MESSAGES.size() > 2000) {
                MESSAGES.subList(0, 1000).clear();
            }
            StandIn.LOCK.notifyAll();
            return sTimetoken;
        }
    }

    /**
     * The messages on the channels after the timetoken, waiting for one up to POLL_MILLIS; from
     * timetoken 0, none, with the timetoken to go on from.
     */
    private static JSONArray subscribe(String channels, long since) throws Exception {
        List<String> wanted = Arrays.asList(channels.split(","));
        long deadline = System.currentTimeMillis() + POLL_MILLIS;
        synchronized (StandIn.LOCK) {
            JSONArray messages = new JSONArray();
            List<String> names = new ArrayList<>();
            if (since != 0) {
                FOLLOWED.addAll(wanted);
            }
            while (since != 0) {
                for (Object[] message : MESSAGES) {
                    if ((long) message[0] > since && wanted.contains(message[1])) {
                        messages.put(message[2]);
                        names.add((String) message[1]);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (!names.isEmpty() || left <= 0) {
                    break;
                }
                StandIn.LOCK.wait(left);
            }
            return StandIn.array(messages, Long.toString(sTimetoken), String.join(",", names));
        }
    }

    /** The driver's device answers an offer: accepted when the car is free and its driver takes offers. */
    private static void offered(int vehicleId, JSONObject offer) {
        try {
            TimeUnit.MILLISECONDS.sleep(ANSWER_MILLIS);
            JSONObject answer;
            synchronized (StandIn.LOCK) {
                JSONObject vehicle = RideApi.VEHICLES.get(vehicleId);
                if (vehicle == null || !vehicle.getBoolean("accepts_offers")
                        || !vehicle.getString("status").equals("available")) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                for (Iterator<String> keys = offer.keys(); keys.hasNext();) {
                    String key = keys.next();
                    params.put(key, offer.getString(key));
                }
                JSONObject booking = RideApi.newBooking(offer.getInt("passenger_id"), params);
                RideApi.accept(booking, vehicle);
                answer = new JSONObject(offer.toString()).put("status", "accepted").put("id", booking.getInt("id"));
            }
            publish("car_" + vehicleId, answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the booking's ride on by one step, told on booking_{id}: a pending booking is taken
     * by the nearest free car of its hub and fare type ("accepted"), the car drives toward the
     * pickup ("enroute", as often as it takes), waits there ("at_pickup"), drives the passenger
     * ("in_progress") and arrives ("complete"; the booking is then paid, its cost the invoice's).
     * Answers the step, or the booking's status when nothing moves.
     */
    public static String nextStep(int bookingId) throws Exception {
        synchronized (StandIn.LOCK) {
            JSONObject booking = RideApi.BOOKINGS.get(bookingId);
            if (booking == null) {
                throw new IllegalArgumentException("No booking " + bookingId);
            }
            JSONObject vehicle = RideApi.VEHICLES.get(booking.getInt("vehicle_id"));
            double pickupLat = booking.getDouble("pickup_latitude");
            double pickupLng = booking.getDouble("pickup_longitude");
            String step;
            switch (booking.getString("status")) {
                case "pending":
                    vehicle = taker(booking);
                    if (vehicle == null) {
                        return "pending";
                    }
                    RideApi.accept(booking, vehicle);
                    step = "accepted";
                    break;
                case "accepted":
                case "enroute":
                    if (vehicle.getString("status").equals("at_pickup")) {
                        step = "in_progress";
                        booking.put("start_time", RideApi.now());
                    } else if (booking.getString("status").equals("enroute")
                            && drive(vehicle, pickupLat, pickupLng, 0)) {
                        step = "at_pickup";
                    } else {
                        drive(vehicle, pickupLat, pickupLng, ENROUTE_METRES);
                        step = "enroute";
                    }
                    break;
                case "in_progress":
                    double lat = booking.getDouble("destination_latitude");
                    double lng = booking.getDouble("destination_longitude");
                    if (lat == 0 && lng == 0) {
                        // no destination given: the ride ends where it began
                        lat = pickupLat;
                        lng = pickupLng;
                    }
                    long metres = GoogleApi.roadMetres(pickupLat, pickupLng, lat, lng);
                    drive(vehicle, lat, lng, Double.MAX_VALUE);
                    booking.put("distance", metres).put("duration", GoogleApi.seconds(metres))
                            .put("end_time", booking.getLong("start_time") + GoogleApi.seconds(metres));
                    step = "complete";
                    break;
                default:
                    return booking.getString("status");
            }
            booking.put("status", step.equals("complete") ? "paid" : step.equals("at_pickup") ? "enroute" : step);
            vehicle.put("status", step.equals("complete") ? "available" : step.equals("at_pickup") ? "at_pickup" : "in_progress");
            publish("booking_" + bookingId, vehicleMessage(vehicle).put("status", step)
                    .put("timestamp", StandIn.utcNow()).put("current_booking_id", bookingId));
            return step;
        }
    }

    /** Whether a subscriber follows the channel, so that a test's next step or message reaches it. */
    public static boolean followed(String channel) {
        synchronized (StandIn.LOCK) {
            return FOLLOWED.contains(channel);
        }
    }

    /** A message from the server to the passenger, on message_{passenger id}. */
    public static void sendMessage(int passengerId, String text) throws Exception {
        publish("message_" + passengerId, new JSONObject().put("aps", new JSONObject().put("alert", text)));
    }

    /** The nearest available car of the booking's hub and fare type whose driver takes offers. */
    private static JSONObject taker(JSONObject booking) throws Exception {
        JSONObject nearest = null;
        float best = Float.MAX_VALUE;
        for (JSONObject vehicle : RideApi.VEHICLES.values()) {
            float[] distance = new float[1];
            Location.distanceBetween(booking.getDouble("pickup_latitude"), booking.getDouble("pickup_longitude"),
                    vehicle.getDouble("lat"), vehicle.getDouble("lng"), distance);
            if (vehicle.getString("hub").equals(booking.getString("hub")) && vehicle.getBoolean("accepts_offers")
                    && vehicle.getString("status").equals("available") && distance[0] < best
                    && vehicle.getJSONArray("fare_types").toString().contains('"' + booking.getString("fare_type") + '"')) {
                nearest = vehicle;
                best = distance[0];
            }
        }
        return nearest;
    }

    /** Drives the car toward the point, at most that many metres; answers whether it was there already. */
    private static boolean drive(JSONObject vehicle, double lat, double lng, double metres) throws Exception {
        float[] result = new float[2];
        double fromLat = vehicle.getDouble("lat");
        double fromLng = vehicle.getDouble("lng");
        Location.distanceBetween(fromLat, fromLng, lat, lng, result);
        if (result[0] < 1) {
            return true;
        }
        double part = Math.min(1, metres / result[0]);
        vehicle.put("lat", fromLat + (lat - fromLat) * part).put("lng", fromLng + (lng - fromLng) * part)
                .put("crs", Math.round(result[1] + 360) % 360).put("updated_at", RideApi.now());
        return false;
    }

    /** A vehicle as its driver's device tells it, with PubnubService's keys. */
    private static JSONObject vehicleMessage(JSONObject vehicle) throws Exception {
        JSONArray fareTypes = vehicle.getJSONArray("fare_types");
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < fareTypes.length(); i++) {
            codes.add(fareTypes.getString(i));
        }
        JSONObject message = new JSONObject().put("vehicle_id", vehicle.getInt("id"))
                .put("crs", vehicle.optInt("crs")).put("carType", String.join("+", codes))
                .put("timeStamp", StandIn.utcNow());
        for (String key : new String[] {"status", "lat", "lng", "driver_id", "hub", "plate_number", "model", "make"}) {
            message.put(key, vehicle.get(key));
        }
        return message;
    }
}
