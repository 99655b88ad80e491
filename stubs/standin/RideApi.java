package standin;

import au.com.quasavel.OnTapPassenger.services.BookingService;
import au.com.quasavel.OnTapPassenger.services.IBookingService.CarType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandIn.Fail;
import standin.StandIn.Req;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the ride service's API (https://api.rideservice.example/api/...): the endpoints that
 * the app's OnTapRestClient calls, with the params it sends and the JSON its parsers read. Drivers
 * and vehicles come from stubs/fleet.json; passengers, their cards, favourites and bookings live in
 * memory. Authorization carries the raw token that POST users/validate answers. Driver avatars
 * (stubs/avatars) and uploaded photos are served at /avatars/ and /uploads/.
 */
public final class RideApi {

    private static final String BASE = "https://api.rideservice.example";
    private static final int STATUS_ACTIVE = 10;
    private static final int ROLE_PASSENGER = 1;
    private static final int ROLE_DRIVER = 2;
    /** Seconds after a driver's acceptance from which cancelling costs a fee (the app's FAQ). */
    private static final int FREE_CANCEL_SECONDS = 90;
    private static final String[] BOOKING_TEXTS = {"type", "fare_type", "hub", "pickup_time", "notes", "phone",
            "pickup_number", "pickup_street", "pickup_suburb", "pickup_state", "pickup_airport",
            "destination_number", "destination_street", "destination_suburb", "destination_state", "destination_airport"};
    private static final String[] BOOKING_NUMBERS = {"pickup_latitude", "pickup_longitude", "destination_latitude",
            "destination_longitude", "current_latitude", "current_longitude", "advanced_tip", "payment_method_id"};

    private static final Map<Integer, JSONObject> DRIVERS = new LinkedHashMap<>();
    static final Map<Integer, JSONObject> VEHICLES = new LinkedHashMap<>();
    static final Map<Integer, JSONObject> BOOKINGS = new LinkedHashMap<>();
    private static final Map<Integer, JSONObject> USERS = new HashMap<>();
    private static final Map<String, Integer> TOKENS = new HashMap<>();
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<Integer, List<JSONObject>> ADDRESSES = new HashMap<>();
    private static final Map<Integer, List<JSONObject>> FAVOURITE_DRIVERS = new HashMap<>();
    private static final Map<Integer, List<JSONObject>> CARDS = new HashMap<>();
    private static final Map<String, byte[]> UPLOADS = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static final JSONObject FARE_TYPES;
    private static final BookingService FARES = fareTables();
    private static int sNextId = 1000;

    static {
        try {
            JSONObject fleet = (JSONObject) StandIn.readJson("fleet.json");
            FARE_TYPES = fleet.getJSONObject("fare_types");
            JSONArray drivers = fleet.getJSONArray("drivers");
            for (int i = 0; i < drivers.length(); i++) {
                JSONObject driver = drivers.getJSONObject(i);
                DRIVERS.put(driver.getInt("id"), driver);
                JSONArray vehicles = driver.getJSONArray("vehicles");
                for (int j = 0; j < vehicles.length(); j++) {
                    JSONObject vehicle = vehicles.getJSONObject(j).put("driver_id", driver.getInt("id"))
                            .put("updated_at", now());
                    VEHICLES.put(vehicle.getInt("id"), vehicle);
                }
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private RideApi() {
    }

    /** The verification code last issued to the phone (there is no SMS here), or null. */
    public static String verificationCode(String phone) {
        synchronized (StandIn.LOCK) {
            return CODES.get(phone);
        }
    }

    static Object handle(Req r) throws Exception {
        if (r.path.matches("/avatars/[\\w-]+\\.png")) {
            return StandIn.readFile(r.path.substring(1));
        }
        synchronized (StandIn.LOCK) {
            if (r.path.startsWith("/uploads/")) {
                return found(UPLOADS.get(r.path));
            }
            // e.g. "GET users # tokens" for GET /api/users/12/tokens, with 12 in ids
            List<Integer> ids = new ArrayList<>();
            StringBuilder route = new StringBuilder(r.method);
            for (String part : r.path.replaceFirst("^/api/", "").split("/")) {
                if (part.matches("\\d+")) {
                    ids.add(Integer.valueOf(part));
                    route.append(" #");
                } else {
                    route.append(' ').append(part);
                }
            }
            String key = route.toString();
            switch (key) {
                case "POST users":
                    return register(r);
                case "POST users validate":
                    return validate(r);
                case "GET users drivers #":
                    JSONObject referrer = found(DRIVERS.get(ids.get(0)));
                    return new JSONObject().put("first_name", referrer.getString("first_name"))
                            .put("photo", new JSONObject().put("url", avatar(referrer)));
                default:
                    break;
            }
            JSONObject me = USERS.get(TOKENS.get(r.headers.getFirst("Authorization")));
            if (me == null) {
                throw new Fail(401, "Your request was made with invalid credentials.");
            }
            int myId = me.getInt("id");
            if (key.startsWith(r.method + " users #") && ids.get(0) != myId) {
                throw new Fail(403, "You are not allowed to perform this action.");
            }
            switch (key) {
                case "GET users":
                case "GET users #":
                    return me;
                case "PATCH users":
                    return patchUser(me, r);
                case "POST users upload":
                    return upload(me, r);
                case "GET users # client-token":
                    return new JSONObject().put("client_token", CardGateway.clientToken(myId));
                case "GET users # tokens":
                    return new JSONArray(list(CARDS, myId));
                case "POST users # tokens":
                    return created(r, saveCard(myId, r.p("nonce")));
                case "DELETE users # tokens #":
                    return remove(list(CARDS, myId), ids.get(1));
                case "GET users # drivers":
                    JSONArray favourites = new JSONArray();
                    for (JSONObject favourite : list(FAVOURITE_DRIVERS, myId)) {
                        favourites.put(favouriteDriver(favourite));
                    }
                    return favourites;
                case "POST users # drivers":
                    return created(r, favouriteDriver(addFavouriteDriver(myId, toInt(r.p("driver_id")))));
                case "DELETE users # drivers #":
                    return remove(list(FAVOURITE_DRIVERS, myId), ids.get(1));
                case "GET users # favourites":
                    return new JSONArray(list(ADDRESSES, myId));
                case "POST users # favourites":
                    JSONObject address = new JSONObject().put("id", nextId());
                    for (String field : new String[] {"street", "suburb", "state", "latitude", "longitude"}) {
                        address.put(field, r.p(field));
                    }
                    list(ADDRESSES, myId).add(address);
                    return created(r, address);
                case "DELETE users # favourites #":
                    return remove(list(ADDRESSES, myId), ids.get(1));
                case "GET drivers":
                    return searchDrivers(r.p("q").trim().toLowerCase(Locale.ROOT));
                case "GET drivers #":
                    return driverJson(found(DRIVERS.get(ids.get(0))));
                case "POST bookings":
                    return created(r, bookingJson(newBooking(myId, r.params), "", ""));
                case "GET bookings":
                case "GET my-rides":
                    return bookings(myId, r);
                case "GET bookings #":
                    return bookingJson(booking(myId, ids.get(0)), r.p("expand"), r.p("fields"));
                case "PATCH bookings #":
                    return patchBooking(booking(myId, ids.get(0)), r);
                case "GET bookings # invoice-items":
                    JSONObject paid = booking(myId, ids.get(0));
                    if (!paid.getString("status").equals("paid")) {
                        throw new Fail(404, "This ride has no invoice yet.");
                    }
                    return invoiceItems(paid);
                default:
                    throw new Fail(404, "Page not found.");
            }
        }
    }

    /** POST users: keeps the phone (with where it is) and issues a 4-digit code, logged. */
    private static JSONObject register(Req r) throws Exception {
        String phone = r.p("phone");
        if (!phone.matches("\\+\\d{8,15}")) {
            throw new Fail(500, "Please enter a valid mobile number.");
        }
        JSONObject user = null;
        for (JSONObject known : USERS.values()) {
            user = known.getString("username").equals(phone) ? known : user;
        }
        if (user == null) {
            int id = nextId();
            user = new JSONObject().put("id", id).put("username", phone).put("status", STATUS_ACTIVE)
                    .put("avatar", "").put("role", ROLE_PASSENGER)
                    .put("profile", new JSONObject().put("user_id", id).put("phone", phone));
            USERS.put(id, user);
        }
        user.getJSONObject("profile").put("current_latitude", r.p("current_latitude"))
                .put("current_longitude", r.p("current_longitude"));
        String code = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
        CODES.put(phone, code);
        System.out.println("[stand-in] verification code for " + phone + ": " + code);
        return created(r, new JSONObject().put("phone", phone));
    }

    /** POST users/validate: the right code answers the passenger and a new token. */
    private static JSONObject validate(Req r) throws Exception {
        String phone = r.p("phone");
        if (!r.p("code").equals(CODES.get(phone))) {
            throw new Fail(500, "The verification code is incorrect.");
        }
        CODES.remove(phone);
        JSONObject user = null;
        for (JSONObject known : USERS.values()) {
            user = known.getString("username").equals(phone) ? known : user;
        }
        int referrer = toInt(r.p("referred_by"));
        if (DRIVERS.containsKey(referrer)) {
            user.getJSONObject("profile").put("referred_by_id", referrer);
            addFavouriteDriver(user.getInt("id"), referrer);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, user.getInt("id"));
        return new JSONObject().put("passenger", user).put("token", token);
    }

    /** PATCH users: the alias is kept as both nick and nickname; pubnub_token arrives in Base64. */
    private static JSONObject patchUser(JSONObject me, Req r) throws Exception {
        JSONObject profile = me.getJSONObject("profile");
        for (String field : new String[] {"first_name", "last_name", "email", "nick"}) {
            if (r.params.containsKey(field)) {
                profile.put(field, r.p(field));
            }
        }
        if (r.params.containsKey("nick")) {
            profile.put("nickname", r.p("nick"));
        }
        if (r.params.containsKey("pubnub_token")) {
            profile.put("pubnub_token", new String(Base64.getDecoder().decode(r.p("pubnub_token")), UTF_8));
        }
        return me;
    }

    /** POST users/upload (multipart, part "photo"): answers the URL that then serves the photo. */
    private static String upload(JSONObject me, Req r) throws Exception {
        String type = String.valueOf(r.headers.getFirst("Content-Type"));
        String body = new String(r.body, ISO_8859_1);
        int part = body.indexOf("name=\"photo\"");
        if (part < 0) {
            throw new Fail(500, "No photo was uploaded.");
        }
        int start = body.indexOf("\r\n\r\n", part) + 4;
        int end = body.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
        String path = "/uploads/" + nextId() + ".jpg";
        UPLOADS.put(path, body.substring(start, end).getBytes(ISO_8859_1));
        me.put("avatar", BASE + path);
        me.getJSONObject("profile").put("avatar", BASE + path);
        return BASE + path;
    }

    private static JSONObject saveCard(int userId, String nonce) throws Exception {
        JSONObject card = CardGateway.redeem(nonce, userId);
        if (card == null) {
            throw new Fail(500, "The card could not be saved: unknown payment method nonce.");
        }
        card.put("id", nextId()).put("token", UUID.randomUUID().toString().substring(0, 8));
        list(CARDS, userId).add(card);
        return card;
    }

    private static JSONObject addFavouriteDriver(int userId, int driverId) throws Exception {
        found(DRIVERS.get(driverId));
        for (JSONObject favourite : list(FAVOURITE_DRIVERS, userId)) {
            if (favourite.getInt("id") == driverId) {
                return favourite;
            }
        }
        JSONObject favourite = new JSONObject().put("id", driverId).put("comments", "").put("rating", "");
        list(FAVOURITE_DRIVERS, userId).add(favourite);
        return favourite;
    }

    private static JSONObject favouriteDriver(JSONObject favourite) throws Exception {
        return new JSONObject().put("comments", favourite.getString("comments"))
                .put("rating", favourite.getString("rating"))
                .put("driver", driverJson(DRIVERS.get(favourite.getInt("id"))));
    }

    /** GET drivers?q=: by the driver's code, or by a part of the name. */
    private static JSONArray searchDrivers(String q) throws Exception {
        JSONArray found = new JSONArray();
        for (JSONObject driver : DRIVERS.values()) {
            String name = (driver.getString("first_name") + " " + driver.getString("last_name")).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && (driver.getString("code").equalsIgnoreCase(q) || name.contains(q))) {
                found.put(driverJson(driver));
            }
        }
        return found;
    }

    private static JSONObject driverJson(JSONObject driver) throws Exception {
        JSONArray vehicles = new JSONArray();
        for (JSONObject vehicle : VEHICLES.values()) {
            if (vehicle.getInt("driver_id") == driver.getInt("id")) {
                vehicles.put(vehicleJson(vehicle));
            }
        }
        return new JSONObject().put("id", driver.getInt("id")).put("role", ROLE_DRIVER)
                .put("username", driver.getString("code")).put("avatar", avatar(driver)).put("status", STATUS_ACTIVE)
                .put("profile", new JSONObject().put("user_id", driver.getInt("id"))
                        .put("first_name", driver.getString("first_name"))
                        .put("last_name", driver.getString("last_name")).put("phone", driver.getString("phone"))
                        .put("avatar", avatar(driver)))
                .put("assignedVehicles", vehicles);
    }

    private static JSONObject vehicleJson(JSONObject vehicle) throws Exception {
        JSONArray fareTypes = new JSONArray();
        JSONArray codes = vehicle.getJSONArray("fare_types");
        for (int i = 0; i < codes.length(); i++) {
            fareTypes.put(new JSONObject().put("name", FARE_TYPES.getJSONObject(codes.getString(i)).getString("name"))
                    .put("code", codes.getString(i)));
        }
        JSONObject json = new JSONObject().put("fareTypes", fareTypes);
        for (String field : new String[] {"id", "make", "model", "year", "plate_number", "status", "updated_at"}) {
            json.put(field, vehicle.get(field));
        }
        return json;
    }

    private static String avatar(JSONObject driver) throws Exception {
        return BASE + "/avatars/" + driver.getString("avatar");
    }

    /** Stores a pending booking of the passenger from the params of POST bookings (or an offer). */
    static JSONObject newBooking(int passengerId, Map<String, String> params) throws Exception {
        JSONObject booking = new JSONObject().put("id", nextId()).put("status", "pending")
                .put("passenger_id", passengerId).put("driver_id", 0).put("vehicle_id", 0).put("extra_tip", 0)
                .put("driver_rating", 0).put("cost", 0).put("distance", 0).put("duration", 0)
                .put("start_time", 0).put("end_time", 0).put("accepted_at", 0).put("fave", "").put("tracks", "");
        for (String field : BOOKING_TEXTS) {
            booking.put(field, params.getOrDefault(field, ""));
        }
        for (String field : BOOKING_NUMBERS) {
            booking.put(field, number(params.get(field)));
        }
        BOOKINGS.put(booking.getInt("id"), booking);
        return booking;
    }

    /** The driver of the vehicle takes the booking. */
    static void accept(JSONObject booking, JSONObject vehicle) throws Exception {
        booking.put("status", "accepted").put("driver_id", vehicle.getInt("driver_id"))
                .put("vehicle_id", vehicle.getInt("id")).put("accepted_at", now());
        vehicle.put("status", "in_progress");
    }

    private static JSONObject booking(int passengerId, int id) throws Exception {
        JSONObject booking = BOOKINGS.get(id);
        if (booking == null || booking.getInt("passenger_id") != passengerId) {
            throw new Fail(404, "Booking not found.");
        }
        return booking;
    }

    /** GET bookings and my-rides: the passenger's, by status ("a+b") and hub, sorted, one page. */
    private static JSONArray bookings(int passengerId, Req r) throws Exception {
        List<String> statuses = Arrays.asList(r.p("status").split("\\+"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject booking : BOOKINGS.values()) {
            if (booking.getInt("passenger_id") == passengerId
                    && (r.p("status").isEmpty() || statuses.contains(booking.getString("status")))
                    && (r.p("hub").isEmpty() || r.p("hub").equals(booking.getString("hub")))) {
                found.add(booking);
            }
        }
        if (!r.p("sort").isEmpty()) {
            Comparator<JSONObject> byTime = Comparator.comparing(booking -> booking.optString("pickup_time"));
            found.sort(r.p("sort").startsWith("-") ? byTime.reversed() : byTime);
        }
        int size = toInt(r.params.getOrDefault("per-page", r.params.getOrDefault("page_size", "20")));
        int from = Math.min(found.size(), (Math.max(1, toInt(r.p("page"))) - 1) * size);
        JSONArray page = new JSONArray();
        for (JSONObject booking : found.subList(from, Math.min(found.size(), from + size))) {
            page.put(bookingJson(booking, r.p("expand"), r.p("fields")));
        }
        return page;
    }

    /** A booking as answered: a paid one costs its invoice; fields and expand as asked. */
    private static JSONObject bookingJson(JSONObject booking, String expand, String fields) throws Exception {
        JSONObject json = new JSONObject(booking.toString());
        if (booking.getString("status").equals("paid")) {
            double total = 0;
            JSONArray items = invoiceItems(booking);
            for (int i = 0; i < items.length(); i++) {
                total += items.getJSONObject(i).getDouble("total");
            }
            json.put("cost", total);
        }
        if (!fields.trim().isEmpty()) {
            JSONObject kept = new JSONObject();
            for (String field : fields.split(",")) {
                kept.putOpt(field.trim(), json.opt(field.trim()));
            }
            json = kept;
        }
        List<String> expands = Arrays.asList(expand.split(","));
        JSONObject driver = DRIVERS.get(booking.getInt("driver_id"));
        JSONObject vehicle = VEHICLES.get(booking.getInt("vehicle_id"));
        if (expands.contains("driver") && driver != null) {
            json.put("driver", driverJson(driver));
        }
        if (expands.contains("vehicle") && vehicle != null) {
            json.put("vehicle", vehicleJson(vehicle));
        }
        return json;
    }

    /** PATCH bookings/{id}: tips, the driver's rating, or status=cancelled. */
    private static JSONObject patchBooking(JSONObject booking, Req r) throws Exception {
        for (String field : new String[] {"advanced_tip", "extra_tip", "driver_rating"}) {
            if (r.params.containsKey(field)) {
                booking.put(field, number(r.p(field)));
            }
        }
        if (r.p("status").equals("cancelled")) {
            if (!Arrays.asList("pending", "accepted", "enroute").contains(booking.getString("status"))) {
                throw new Fail(500, "This booking can no longer be cancelled.");
            }
            JSONObject vehicle = VEHICLES.get(booking.getInt("vehicle_id"));
            if (vehicle != null) {
                vehicle.put("status", "available");
            }
            long accepted = booking.getLong("accepted_at");
            boolean fee = accepted > 0 && now() - accepted > FREE_CANCEL_SECONDS;
            booking.put("status", fee ? "cancelledpaid" : "cancelled").put("cost", fee
                    ? FARES.cancellationFees(booking.getString("hub"), carType(booking.getString("fare_type"))) : 0);
        }
        return bookingJson(booking, "", "");
    }

    /**
     * The fare by distance and car type (or BookingService's minimum fare of the hub and car type
     * when that is more), and the tips that are set.
     */
    private static JSONArray invoiceItems(JSONObject booking) throws Exception {
        JSONObject rate = FARE_TYPES.getJSONObject(booking.getString("fare_type"));
        double fare = Math.round((rate.getDouble("flagfall")
                + rate.getDouble("per_km") * booking.getLong("distance") / 1000.0) * 100) / 100.0;
        int minimum = FARES.minimumFare(booking.getString("hub"), carType(booking.getString("fare_type")));
        JSONArray items = StandIn.array(fare < minimum ? item("minimum", minimum) : item("fare", fare));
        for (String tip : new String[] {"advanced_tip", "extra_tip"}) {
            if (booking.getDouble(tip) > 0) {
                items.put(item(tip, booking.getDouble(tip)));
            }
        }
        return items;
    }

    private static JSONObject item(String name, double total) throws Exception {
        return new JSONObject().put("name", name).put("total", total);
    }

    private static CarType carType(String code) {
        for (CarType type : CarType.values()) {
            if (type.equalsName(code)) {
                return type;
            }
        }
        return null;
    }

    /**
     * BookingService's fare tables. minimumFare and cancellationFees read only their arguments, so
     * the instance is made without running its constructor, which needs a looper and a context.
     */
    private static BookingService fareTables() {
        try {
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            return (BookingService) unsafe.getClass().getMethod("allocateInstance", Class.class)
                    .invoke(unsafe, BookingService.class);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static <T> T found(T value) {
        if (value == null) {
            throw new Fail(404, "Not found.");
        }
        return value;
    }

    private static JSONObject created(Req r, JSONObject body) {
        r.status = 201;
        return body;
    }

    /** Deletes the item with the id: 204, or 404 when there is none. */
    private static Object remove(List<JSONObject> items, int id) throws Exception {
        for (JSONObject item : items) {
            if (item.getInt("id") == id) {
                items.remove(item);
                return null;
            }
        }
        throw new Fail(404, "Not found.");
    }

    private static List<JSONObject> list(Map<Integer, List<JSONObject>> lists, int userId) {
        return lists.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    private static int nextId() {
        return sNextId++;
    }

    /** Epoch seconds, as the server's times are ("0" until set). */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static double number(String text) {
        try {
            double value = Double.parseDouble(text);
            return Double.isNaN(value) || Double.isInfinite(value) ? 0 : value;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int toInt(String text) {
        return (int) number(text);
    }
}
