/*
 * Builds six fixed lists of landmark addresses, one each for Sydney, Melbourne, Brisbane, Perth,
 * Adelaide and Canberra. The static block fills them once, in a set order, through one helper, and
 * each getter hands back its list. All six lists hold four entries, and each entry carries a
 * street line that starts with the place name, plus a suburb, a state code and coordinates.
 * Nothing in the class refills or resets a list, so a change a caller makes to a returned list
 * persists for the rest of the process.
 */
package au.com.quasavel.OnTapPassenger.model.library;

import au.com.quasavel.OnTapPassenger.model.Address;

import java.util.ArrayList;

/**
 * Static catalogue of well-known places per hub, built once when the class loads. Like the
 * airport lists, the getters return the live static lists, not copies.
 */
public class PopularAddressLibrary {

    /**
     * The lists are final references but not unmodifiable, so only the reference is fixed and the
     * contents can still change.
     */
    private static final ArrayList<Address> popularAddressesSyd = new ArrayList<Address>();
    private static final ArrayList<Address> popularAddressesMel = new ArrayList<Address>();
    private static final ArrayList<Address> popularAddressesBne = new ArrayList<Address>();
    private static final ArrayList<Address> popularAddressesPth = new ArrayList<Address>();
    private static final ArrayList<Address> popularAddressesAdl = new ArrayList<Address>();
    private static final ArrayList<Address> popularAddressesCbr = new ArrayList<Address>();

    static {
        // Entries are in display order. As in the airport list, the street carries the place name.
        setPopularAddress(popularAddressesSyd, "Sydney Opera House, Bennelong Point", "Sydney", "NSW", -33.856784, 151.215297);
        // Each call appends at the end of its list, so the order of these lines is the order
        // shown; this entry is index 1 of the Sydney list.
        setPopularAddress(popularAddressesSyd, "Central Station, Eddy Avenue", "Haymarket", "NSW", -33.883200, 151.206500);
        setPopularAddress(popularAddressesSyd, "Sydney Cricket Ground, Driver Avenue", "Moore Park", "NSW", -33.891525, 151.224121);
        setPopularAddress(popularAddressesSyd, "Bondi Beach, Campbell Parade", "Bondi Beach", "NSW", -33.890842, 151.274292);

        // Melbourne entries carry state "VIC". The pattern repeats below: Brisbane "QLD", Perth
        // "WA", Adelaide "SA", Canberra "ACT".
        setPopularAddress(popularAddressesMel, "Flinders Street Station, Flinders Street", "Melbourne", "VIC", -37.818305, 144.966964);
        setPopularAddress(popularAddressesMel, "Southern Cross Station, Spencer Street", "Docklands", "VIC", -37.818078, 144.952592);
        setPopularAddress(popularAddressesMel, "Melbourne Cricket Ground, Brunton Avenue", "East Melbourne", "VIC", -37.819967, 144.983449);
        setPopularAddress(popularAddressesMel, "Queen Victoria Market, Queen Street", "Melbourne", "VIC", -37.807620, 144.956770);

        setPopularAddress(popularAddressesBne, "Roma Street Station, Roma Street", "Brisbane City", "QLD", -27.466048, 153.019444);
        setPopularAddress(popularAddressesBne, "South Bank Parklands, Grey Street", "South Brisbane", "QLD", -27.476600, 153.023300);
        setPopularAddress(popularAddressesBne, "Suncorp Stadium, Castlemaine Street", "Milton", "QLD", -27.464722, 153.009444);
        setPopularAddress(popularAddressesBne, "The Gabba, Vulture Street", "Woolloongabba", "QLD", -27.485833, 153.038056);

        setPopularAddress(popularAddressesPth, "Perth Station, Wellington Street", "Perth", "WA", -31.951300, 115.859700);
        setPopularAddress(popularAddressesPth, "Kings Park, Fraser Avenue", "West Perth", "WA", -31.960500, 115.831500);
        setPopularAddress(popularAddressesPth, "Optus Stadium, Victoria Park Drive", "Burswood", "WA", -31.951111, 115.889167);
        setPopularAddress(popularAddressesPth, "Fremantle Markets, South Terrace", "Fremantle", "WA", -32.056800, 115.748800);

        setPopularAddress(popularAddressesAdl, "Adelaide Railway Station, North Terrace", "Adelaide", "SA", -34.921000, 138.596000);
        setPopularAddress(popularAddressesAdl, "Adelaide Oval, War Memorial Drive", "North Adelaide", "SA", -34.915556, 138.596111);
        setPopularAddress(popularAddressesAdl, "Adelaide Central Market, Gouger Street", "Adelaide", "SA", -34.929800, 138.596600);
        setPopularAddress(popularAddressesAdl, "Glenelg Beach, Moseley Square", "Glenelg", "SA", -34.980300, 138.512500);

        setPopularAddress(popularAddressesCbr, "Parliament House, Parliament Drive", "Capital Hill", "ACT", -35.308056, 149.124444);
        setPopularAddress(popularAddressesCbr, "Australian War Memorial, Treloar Crescent", "Campbell", "ACT", -35.280833, 149.148611);
        setPopularAddress(popularAddressesCbr, "National Gallery of Australia, Parkes Place", "Parkes", "ACT", -35.300278, 149.136667);
        setPopularAddress(popularAddressesCbr, "Canberra Centre, Bunda Street", "Canberra", "ACT", -35.279000, 149.134000);
    }

    /**
     * Builds one Address from the coordinates, sets only street, suburb and state, and appends it.
     * Any other Address field keeps whatever the constructor gives it. For example, the first
     * Sydney call puts an address at index 0 of popularAddressesSyd with street "Sydney Opera
     * House, Bennelong Point", suburb "Sydney", state "NSW" and lat -33.856784.
     */
    private static void setPopularAddress(ArrayList<Address> addresses, String street, String suburb, String state, double lat, double lng) {
        Address address = new Address(lat, lng);
        address.setStreet(street);
        address.setSuburb(suburb);
        address.setState(state);
        addresses.add(address);
    }

    /**
     * Every call returns the same list object, so two callers that both edit it see each other's
     * changes.
     */
    public static ArrayList<Address> getPopularAddressesSyd() {
        return popularAddressesSyd;
    }

    public static ArrayList<Address> getPopularAddressesMel() {
        return popularAddressesMel;
    }

    public static ArrayList<Address> getPopularAddressesBne() {
        return popularAddressesBne;
    }

    public static ArrayList<Address> getPopularAddressesPth() {
        return popularAddressesPth;
    }

    public static ArrayList<Address> getPopularAddressesAdl() {
        return popularAddressesAdl;
    }

    public static ArrayList<Address> getPopularAddressesCbr() {
        return popularAddressesCbr;
    }
}
