/*
 * Holds two fixed in-memory lists of airport terminals, one for departures and one for arrivals,
 * built once by the static initializer when the class first loads. Each entry carries a short
 * label, a longer display name, a suburb, a state, a latitude and a longitude as floats, a
 * terminal key and a trailing empty string. The departure list has ten entries and the arrival
 * list has thirteen, because arrivals split Sydney domestic into T2 and T3 and Tullamarine into
 * T1, T2 and T3. Callers read both lists through the public getters, which return the lists
 * themselves.
 */
package au.com.quasavel.OnTapPassenger.model.library;

import au.com.quasavel.OnTapPassenger.model.AirportAddress;

import java.util.ArrayList;

public class AirportAddressLibrary {

    /**
     * The reference is final but the contents are not, and callers see entries in the order they
     * are added below.
     */
    private static final ArrayList<AirportAddress> departureAirports = new ArrayList<AirportAddress>();
    /**
     * Holds per-terminal entries with no departure twin, such as the "SYD_DOM_T3" key, which
     * appears only here.
     */
    private static final ArrayList<AirportAddress> arrivalAirports = new ArrayList<AirportAddress>();

    static {
        // Empties the list before the entries are appended, so the insertion order below is the
        // order callers get.
        departureAirports.clear();
        // Entries are appended one at a time through setDepartureAirports. The coordinates are
        // narrowed from double literals to float, which keeps about seven significant digits,
        // enough for values such as -33.93509.
        setDepartureAirports(new AirportAddress(
                "Syd-International",
                "Sydney Airport, International",
                "Mascot",
                "NSW",
                (float) -33.93509,
                (float) 151.16553, "SYD_INT_T1", ""));

        // The second-to-last argument to each entry is a key such as "SYD_DOM_T2". The same key appears in
        // the arrival list for the same terminal, with the same coordinates.
        setDepartureAirports(new AirportAddress(
                "Syd-Domestic",
                "Sydney Airport, Domestic",
                "Mascot",
                "NSW",
                (float) -33.933712,
                (float) 151.17892, "SYD_DOM_T2", ""));

        // Tullamarine appears once here, under "MEL_TULL_T1", which matches only the first of the
        // three Tullamarine arrival entries.
        setDepartureAirports(new AirportAddress(
                "Melb - Tullamarine",
                "Melbourne Airport",
                "Tullamarine",
                "VIC",
                (float) -37.669395,
                (float) 144.85204, "MEL_TULL_T1", ""));

        // Avalon has the same label, name, coordinates and key here as in the arrival list, with
        // no terminal suffix.
        setDepartureAirports(new AirportAddress(
                "Melb - Avalon",
                "Avalon Airport",
                "Lara",
                "VIC",
                (float) -38.026016,
                (float) 144.47346, "MEL_AVALON", ""));

        // Brisbane's domestic and international terminals are separate entries with distinct keys
        // and coordinates, repeated the same way in the arrival list.
        setDepartureAirports(new AirportAddress(
                "Bris - Domestic",
                "Brisbane Airport, Domestic",
                "Brisbane Airport",
                "QLD",
                (float) -27.385695,
                (float) 153.12263, "BNE_DOM", ""));

        setDepartureAirports(new AirportAddress(
                "Bris - International",
                "Brisbane Airport, International",
                "Brisbane Airport",
                "QLD",
                (float) -27.403496,
                (float) 153.10956, "BNE_INT", ""));

        // Perth follows the same split as Brisbane, with one domestic entry and one international
        // entry.
        setDepartureAirports(new AirportAddress(
                "Perth - Domestic",
                "Perth Airport, Domestic",
                "Perth Airport",
                "WA",
                (float) -31.933622,
                (float) 115.95995, "PTH_DOM", ""));

        setDepartureAirports(new AirportAddress(
                "Perth - International",
                "Perth Airport, International",
                "Perth Airport",
                "WA",
                (float) -31.94166,
                (float) 115.974495, "PTH_INT", ""));

        // Adelaide uses one string for label, name and suburb, and a bare key with no terminal
        // part.
        setDepartureAirports(new AirportAddress(
                "Adelaide Airport",
                "Adelaide Airport",
                "Adelaide Airport",
                "SA",
                (float) -34.93881,
                (float) 138.53766, "ADL", ""));

        // Canberra follows the Adelaide pattern with a single entry and a bare key.
        setDepartureAirports(new AirportAddress(
                "Canberra Airport",
                "Canberra Airport",
                "Canberra Airport",
                "ACT",
                (float) -35.307728,
                (float) 149.18983, "CBR", ""));

        // Arrival entries are separate objects from their departure twins, so editing one here
        // leaves the matching departure entry unchanged.
        arrivalAirports.clear();
        // Arrival labels add the terminal in brackets, for example "(T1)", while the key stays the
        // same as in the departure entry.
        setArrivalAirports(new AirportAddress(
                "Syd-International (T1)",
                "Sydney Airport, International (T1)",
                "Mascot",
                "NSW",
                (float) -33.93509,
                (float) 151.16553, "SYD_INT_T1", ""));

        setArrivalAirports(new AirportAddress(
                "Syd-Domestic (T2)",
                "Sydney Airport, Domestic (T2)",
                "Mascot",
                "NSW",
                (float) -33.933712,
                (float) 151.17892, "SYD_DOM_T2", ""));

        // T3 exists only for arrivals. Its coordinates differ from T2's by about 0.001 degrees on
        // each axis.
        setArrivalAirports(new AirportAddress(
                "Syd-Domestic (T3)",
                "Sydney Airport, Domestic (T3)",
                "Mascot",
                "NSW",
                (float) -33.93278,
                (float) 151.18001, "SYD_DOM_T3", ""));

        setArrivalAirports(new AirportAddress(
                "Melb - Tullamarine (T1)",
                "Melbourne Airport (T1)",
                "Tullamarine",
                "VIC",
                (float) -37.669395,
                (float) 144.85204, "MEL_TULL_T1", ""));

        // Tullamarine T2 and T3, here and in the next entry, have no departure counterparts.
        setArrivalAirports(new AirportAddress(
                "Melb - Tullamarine (T2)",
                "Melbourne Airport (T2)",
                "Tullamarine",
                "VIC",
                (float) -37.670147,
                (float) 144.8495, "MEL_TULL_T2", ""));

        setArrivalAirports(new AirportAddress(
                "Melb - Tullamarine (T3)",
                "Melbourne Airport (T3)",
                "Tullamarine",
                "VIC",
                (float) -37.671036,
                (float) 144.84879, "MEL_TULL_T3", ""));

        setArrivalAirports(new AirportAddress(
                "Melb - Avalon",
                "Avalon Airport",
                "Lara",
                "VIC",
                (float) -38.026016,
                (float) 144.47346, "MEL_AVALON", ""));

        setArrivalAirports(new AirportAddress(
                "Bris - Domestic",
                "Brisbane Airport, Domestic",
                "Brisbane Airport",
                "QLD",
                (float) -27.385695,
                (float) 153.12263, "BNE_DOM", ""));

        setArrivalAirports(new AirportAddress(
                "Bris - International",
                "Brisbane Airport, International",
                "Brisbane Airport",
                "QLD",
                (float) -27.403496,
                (float) 153.10956, "BNE_INT", ""));

        setArrivalAirports(new AirportAddress(
                "Perth - Domestic",
                "Perth Airport, Domestic",
                "Perth Airport",
                "WA",
                (float) -31.933622,
                (float) 115.95995, "PTH_DOM", ""));

        setArrivalAirports(new AirportAddress(
                "Perth - International",
                "Perth Airport, International",
                "Perth Airport",
                "WA",
                (float) -31.94166,
                (float) 115.974495, "PTH_INT", ""));

        setArrivalAirports(new AirportAddress(
                "Adelaide Airport",
                "Adelaide Airport",
                "Adelaide Airport",
                "SA",
                (float) -34.93881,
                (float) 138.53766, "ADL", ""));

        setArrivalAirports(new AirportAddress(
                "Canberra Airport",
                "Canberra Airport",
                "Canberra Airport",
                "ACT",
                (float) -35.307728,
                (float) 149.18983, "CBR", ""));
    }

    /**
     * Appends to the end without checking for duplicates. Being private, it is only reached from
     * the static block.
     */
    private static void setDepartureAirports(AirportAddress departureAirport) {
        departureAirports.add(departureAirport);
    }

    /**
     * Returns the list object itself, not a copy, so a caller that adds, removes or reorders
     * entries changes what every later caller gets.
     */
    public static ArrayList<AirportAddress> getDepartureAirports() {
        return departureAirports;
    }


    /**
     * Appends to the end without checking for duplicates, the same way setDepartureAirports does.
     */
    private static void setArrivalAirports(AirportAddress arrivalAirport) {
        arrivalAirports.add(arrivalAirport);
    }

    /**
     * Returns the live arrival list, so changes made by one caller are seen by every later caller.
     */
    public static ArrayList<AirportAddress> getArrivalAirports() {
        return arrivalAirports;
    }
}
