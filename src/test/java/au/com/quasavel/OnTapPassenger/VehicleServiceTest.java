/*
 * Checks how VehicleService chooses vehicles for an offer and how BookingService runs an offer
 * round. Each test builds vehicles with add, all due north of a Sydney pickup at a chosen
 * distance, hands the list to the service with setVehicles and reads back ids nearest first. The
 * current hub is set to SYD before each test.
 */
package au.com.quasavel.OnTapPassenger;

import android.content.Context;
import android.os.Looper;

import au.com.quasavel.OnTapPassenger.model.Address;
import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.model.FareType;
import au.com.quasavel.OnTapPassenger.model.Passenger;
import au.com.quasavel.OnTapPassenger.model.Vehicle;
import au.com.quasavel.OnTapPassenger.services.BookingService;
import au.com.quasavel.OnTapPassenger.services.IBookingService.CarType;
import au.com.quasavel.OnTapPassenger.services.LocationService;
import au.com.quasavel.OnTapPassenger.services.VehicleService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleServiceTest {
    private static final double LAT = -33.8688, LNG = 151.2093;   // Sydney
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final VehicleService service = new VehicleService(ctx);
    private final ArrayList<Vehicle> vehicles = new ArrayList<>();

    @Before public void inSydney() {
        new LocationService(ctx).setCurrentHub("SYD");
    }

    /** A vehicle north of the pickup by the given metres (about 111 km a degree). */
    private void add(int id, String hub, String status, String code, int metres) {
        Vehicle v = new Vehicle();
        v.setId(id);
        v.setHub(hub);
        v.setStatus(status);
        FareType type = new FareType();
        type.setCode(code);
        v.setFareTypes(new ArrayList<>(Arrays.asList(type)));
        // A degree of latitude is about 111 km, so 500 m adds 500/111000 ≈ 0.0045° to the
        // latitude.
        v.setLat(LAT + metres / 111000.0);
        v.setLng(LNG);
        vehicles.add(v);
    }

    private ArrayList<Integer> nearestIds(CarType type) {
        service.setVehicles(vehicles);
        ArrayList<Integer> ids = new ArrayList<>();
        for (Vehicle v : service.getNearestVehiclesToLocation(type, LAT, LNG)) ids.add(v.getId());
        return ids;
    }

    @Test public void offersGoToHubAvailableMatchingCarsWithin3Km() {
        add(1, "SYD", "available", "eco", 500);
        add(2, "SYD", "close_to_destination", "eco", 200);
        add(3, "MEL", "available", "eco", 100);
        add(4, "SYD", "in_progress", "eco", 100);
        add(5, "SYD", "available", "lux", 100);
        add(6, "SYD", "available", "eco", 3500);
        // Only 1 and 2 qualify: 3 is in MEL, 4 is in progress, 5 is lux and 6 lies 3.5 km away; 2
        // at 200 m comes before 1 at 500 m, so close_to_destination counts as free.
        assertEquals(Arrays.asList(2, 1), nearestIds(CarType.ECO));
        assertEquals(2, service.getNearestAvailableVehicle(CarType.ECO, LAT, LNG).getId());
        // No matching SUV gives null rather than an exception.
        assertNull(service.getNearestAvailableVehicle(CarType.SUV, LAT, LNG));
    }

    @Test public void aNewOfferRoundStartsAgainAtTheNearestCar() {
        StandIn.start();
        add(9999, "SYD", "available", "eco", 100);   // not in the stand-in's fleet: it never answers
        service.setVehicles(vehicles);
        BookingService bookings = new BookingService(ctx);
        Booking offer = new Booking();
        offer.setPickupAddress(new Address(LAT, LNG));
        offer.setDestinationAddress(new Address());
        offer.setPassenger(new Passenger());
        offer.setAdvancedTip("0");
        // Each round starts afresh: idle hands the offer to 9999, 12 s of looper time let the
        // unanswered offer lapse and its vehicle id fall to 0, and the second round picking 9999
        // again shows it restarts at the nearest car.
        for (int round = 0; round < 2; round++) {
            bookings.setOfferedBooking(offer);
            bookings.offerBookingNextVehicle(CarType.ECO, LAT, LNG);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(9999, bookings.getOfferedBooking().getVehicle().getId());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
            assertEquals(0, bookings.getOfferedBooking().getVehicle().getId());   // no takers: the offer is dropped
        }
    }

    @Test public void atMostEightNearestFirst() {
        // Ten cars in shuffled id order, each id*100 m away; only the eight nearest, 100 to 800 m,
        // come back, sorted by distance.
        for (int id : new int[]{5, 9, 1, 7, 3, 10, 2, 8, 4, 6}) add(id, "SYD", "available", "blk", id * 100);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), nearestIds(CarType.BLK));
    }
}
