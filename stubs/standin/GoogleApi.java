/*
 * Answers requests on Google's Maps web API paths from local data: autocomplete matches the
 * input's words against the place list, while distance matrix and directions derive distance and
 * time from the straight line between the given points.
 */
package standin;

import android.location.Location;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandIn.Fail;
import standin.StandIn.Req;

/**
 * Stand-in for Google's web APIs at maps.googleapis.com: place autocomplete over the Australian
 * places of stubs/places.json, and the distance matrix and directions computed from the given
 * points (road distance taken as 1.3 times the straight line, driven at 30 km/h).
 */
final class GoogleApi {

    private static final double ROAD_FACTOR = 1.3;
    private static final double METRES_PER_SECOND = 30 / 3.6;
    static final JSONArray PLACES;

    static {
        try {
            PLACES = (JSONArray) StandIn.readJson("places.json");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private GoogleApi() {
    }

    static Object handle(Req r) throws Exception {
        switch (r.path) {
            case "/maps/api/place/autocomplete/json":
                return autocomplete(r.p("input"));
            case "/maps/api/distancematrix/json":
                return matrix(r.p("origins").split("\\|"), r.p("destinations").split("\\|"));
            case "/maps/api/directions/json":
                double[] from = point(r.p("origin"));
                double[] to = point(r.p("destination"));
                // Each leg has an empty steps list, while Google's directions service gives
                // turn-by-turn steps.
                JSONObject leg = leg(from, to).put("start_location", location(from))
                        .put("end_location", location(to)).put("start_address", r.p("origin"))
                        .put("end_address", r.p("destination")).put("steps", new JSONArray());
                return ok().put("routes", StandIn.array(new JSONObject().put("summary", "")
                        .put("legs", StandIn.array(leg))));
            default:
                throw new Fail(404, "Not Found");
        }
    }

    /** Road distance in metres between two points. */
    static long roadMetres(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return Math.round(result[0] * ROAD_FACTOR);
    }

    static long seconds(long metres) {
        return Math.round(metres / METRES_PER_SECOND);
    }

    /**
     * The places that have, for each word of the input, a word starting with it: words are split on
     * anything not a letter or digit.
     */
    private static JSONObject autocomplete(String input) throws Exception {
        String[] words = input.toLowerCase(Locale.ROOT).replaceFirst("^[^\\p{Alnum}]+", "").split("[^\\p{Alnum}]+");
        if (words[0].isEmpty()) {
            return new JSONObject().put("status", "INVALID_REQUEST").put("predictions", new JSONArray());
        }
        JSONArray predictions = new JSONArray();
        for (int i = 0; i < PLACES.length() && predictions.length() < 5; i++) {
            JSONArray names = PLACES.getJSONObject(i).getJSONArray("terms");
            StringBuilder description = new StringBuilder();
            JSONArray terms = new JSONArray();
            for (int j = 0; j < names.length(); j++) {
                terms.put(new JSONObject().put("offset", description.length()).put("value", names.getString(j)));
                description.append(names.getString(j)).append(j + 1 < names.length() ? ", " : "");
            }
            if (matches(words, Arrays.asList(description.toString().toLowerCase(Locale.ROOT).split("[^\\p{Alnum}]+")))) {
                predictions.put(new JSONObject().put("description", description)
                        .put("id", String.format("%08x", description.toString().hashCode()))
                        .put("place_id", "stand-in-place-" + i).put("terms", terms));
            }
        }
        return new JSONObject().put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS")
                .put("predictions", predictions);
    }

    private static boolean matches(String[] words, Iterable<String> placeWords) {
        for (String word : words) {
            boolean found = false;
            for (String placeWord : placeWords) {
                found |= placeWord.startsWith(word);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject matrix(String[] origins, String[] destinations) throws Exception {
        JSONArray rows = new JSONArray();
        for (String origin : origins) {
            JSONArray elements = new JSONArray();
            for (String destination : destinations) {
                elements.put(leg(point(origin), point(destination)).put("status", "OK"));
            }
            rows.put(new JSONObject().put("elements", elements));
        }
        return ok().put("origin_addresses", new JSONArray(Arrays.asList(origins)))
                .put("destination_addresses", new JSONArray(Arrays.asList(destinations))).put("rows", rows);
    }

    private static JSONObject leg(double[] from, double[] to) throws Exception {
        long metres = roadMetres(from[0], from[1], to[0], to[1]);
        long seconds = seconds(metres);
        return new JSONObject()
                .put("distance", new JSONObject().put("text", String.format(Locale.US, "%.1f km", metres / 1000.0)).put("value", metres))
                .put("duration", new JSONObject().put("text", Math.max(1, Math.round(seconds / 60.0)) + " mins").put("value", seconds));
    }

    /** A "lat,lng" param. */
    private static double[] point(String text) throws Exception {
        // Only "lat,lng" text is read as a point; Google's services also take addresses and place
        // names, which here get INVALID_REQUEST.
        String[] parts = text.split(",");
        try {
            return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            throw new Fail(200, new JSONObject().put("status", "INVALID_REQUEST").put("error_message", "Invalid point: " + text));
        }
    }

    private static JSONObject location(double[] point) throws Exception {
        return new JSONObject().put("lat", point[0]).put("lng", point[1]);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "OK");
    }
}
