/*
 * Keeps the app's vehicle list in VehiclePreferences and narrows it for booking screens.
 * getNearestVehiclesToLocation() copies the stored list and keeps only vehicles in the hub
 * reported by LocationService whose status is available or close_to_destination. Both
 * location-aware methods start from that result, drop vehicles with no fare type matching the
 * requested car type, and sort the rest by straight-line distance to the given point. The time
 * helpers scale a duration in milliseconds by 1.5 before turning it into whole minutes or a label.
 */
package au.com.quasavel.OnTapPassenger.services;

import android.content.Context;
import android.location.Location;

import au.com.quasavel.OnTapPassenger.common.preferences.VehiclePreferences;
import au.com.quasavel.OnTapPassenger.model.FareType;
import au.com.quasavel.OnTapPassenger.model.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class VehicleService {
    public static final String
            KEY_VEHICLE_CHANNEL_MESSAGE         = "KEY_VEHICLE_CHANNEL_MESSAGE";

    private Context mContext;
    private VehiclePreferences mVehiclePref;

    /**
     * VehiclePreferences is built from the same context, so every read and write here goes through
     * that one store.
     */
    public VehicleService(Context context){
        mContext = context;

        mVehiclePref = new VehiclePreferences(mContext);
    }

    public void setVehicles(ArrayList<Vehicle> vehicles){
        mVehiclePref.setVehicles(vehicles);
    }

    public ArrayList<Vehicle> getVehicles(){
        return mVehiclePref.getVehicles();
    }

    public void removeVehicles(){
        mVehiclePref.removeVehicles();
    }

    /**
     * Returns the first vehicle with a matching id, or a freshly constructed Vehicle when none
     * matches, so a miss is not signalled by null.
     */
    public Vehicle getVehicleWithId(int vehicleId){
        Vehicle v = new Vehicle();

        ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
        vehicles.addAll(getVehicles());

        for(int i = 0; i < vehicles.size(); i++){
            if(vehicles.get(i).getId() == vehicleId){
                v = vehicles.get(i);
                break;
            }
        }

        return v;
    }

    public ArrayList<Vehicle> getNearestVehiclesToLocation(){
        ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
        vehicles.addAll(getVehicles());

        if(vehicles.size() > 0) {
            // Walking from the end means removing the current vehicle shifts only elements already
            // visited, so none is skipped.
            for (int i = vehicles.size() - 1; i >= 0; i--) {

                Vehicle v = vehicles.get(i);

                // The hub is read again for each vehicle, and a vehicle stays only when its hub
                // equals it exactly.
                LocationService locationService = new LocationService(mContext);
                String hub = locationService.getCurrentHub();

                // Only get vehicles within the current hub
                if(!v.getHub().equals(hub)){
                    vehicles.remove(v);
                }
                else{
                    // Keep only vehicles that are available or about to become available
                    if(!v.getStatus().equals("available") && !v.getStatus().equals("close_to_destination")){
                        vehicles.remove(v);
                    }
                }
            }
        }

        return vehicles;
    }

    /**
     * A negative duration yields "NO\nCAR"; anything from 0 up to just under 80 seconds (two
     * minutes once scaled by 1.5) shows "1\nMIN" because minutes are floored.
     */
    public String getTimeToNearestVehicle(double durationInMills){
        String timestampInString = "NO\nCAR";

        if(durationInMills >= 0) {
            int minutes = getMinutesToNearestVehicles(durationInMills);


            if (minutes <= 1) {
                timestampInString = "1\nMIN";
            } else {
                timestampInString = String.format(Locale.getDefault(), "%d\nMIN", minutes);
            }
        }

        return timestampInString;
    }

    public int getMinutesToNearestVehicles(double durationInMills){
        // Minutes are scaled by 1.5 and truncated toward zero: 100000 ms is about 1.67 minutes,
        // times 1.5 is 2.5, giving 2.
        return (int) (durationInMills / 1000 / 60 * 1.5);
    }

    public long getTimeToNearestVehiclesInMills(double durationInMills){
        // Same 1.5 factor without rounding to minutes, e.g. 60000 ms becomes 90000.
        return (long) (durationInMills * 1.5);
    }

    /**
     * Returns the matching vehicle closest to lat/lng with no distance limit, or null when no
     * vehicle in the filtered hub list offers the car type.
     */
    public Vehicle getNearestAvailableVehicle(final IBookingService.CarType carType, final double lat, final double lng){
        ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
        vehicles.addAll(getNearestVehiclesToLocation());

        if(vehicles.size() > 0) {
            for (int i = vehicles.size() - 1; i >= 0; i--) {
                Vehicle v = vehicles.get(i);

                boolean isFareTypeMatched = false;
                for(FareType t : v.getFareTypes()){
                    // A vehicle qualifies when any one of its fare type codes matches the car type
                    // by name.
                    if(carType.equalsName(t.getCode())){
                        isFareTypeMatched = true;
                        break;
                    }
                }

                if(!isFareTypeMatched){
                    vehicles.remove(v);
                }
            }
        }

        if(vehicles.size() > 1){
            // Sort the vehicles based on their distance
            Collections.sort(vehicles, new Comparator<Vehicle>() {
                @Override
                public int compare(Vehicle v1, Vehicle v2) {
                    float[] results1 = new float[2];
                    // Location.distanceBetween writes the distance in metres to results[0];
                    // distances are recomputed on every comparison, and Float.compare puts the
                    // nearest first.
                    Location.distanceBetween(lat, lng, v1.getLat(), v1.getLng(), results1);
                    float[] results2 = new float[2];
                    Location.distanceBetween(lat, lng, v2.getLat(), v2.getLng(), results2);
                    return Float.compare(results1[0], results2[0]);
                }
            });
        }

        // After sorting, index 0 is the nearest; an empty list yields null.
        return vehicles.size() > 0 ? vehicles.get(0) : null;
    }

    /**
     * Like getNearestAvailableVehicle but returns up to eight matching vehicles nearer than 3000
     * metres, nearest first, and an empty list rather than null when none qualify.
     */
    public ArrayList<Vehicle> getNearestVehiclesToLocation(final IBookingService.CarType carType, final double lat, final double lng){
        ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
        vehicles.addAll(getNearestVehiclesToLocation());

        if(vehicles.size() > 0) {
            for (int i = vehicles.size() - 1; i >= 0; i--) {
                Vehicle v = vehicles.get(i);

                boolean isFareTypeMatched = false;
                for(FareType t : v.getFareTypes()){
                    if(carType.equalsName(t.getCode())){
                        isFareTypeMatched = true;
                        break;
                    }
                }

                if(!isFareTypeMatched){
                    vehicles.remove(v);
                }
                else{
                    float[] results = new float[2];
                    Location.distanceBetween(lat, lng, v.getLat(), v.getLng(), results);

                    // A vehicle exactly 3000 metres away or further is dropped, so 2999.9 stays
                    // and 3000 goes.
                    if(results[0] >= 3000){
                        vehicles.remove(v);
                    }
                }
            }
        }

        if(vehicles.size() > 1){
            // Sort the vehicles based on their distance
            Collections.sort(vehicles, new Comparator<Vehicle>() {
                @Override
                public int compare(Vehicle v1, Vehicle v2) {
                    float[] results1 = new float[2];
                    Location.distanceBetween(lat, lng, v1.getLat(), v1.getLng(), results1);
                    float[] results2 = new float[2];
                    Location.distanceBetween(lat, lng, v2.getLat(), v2.getLng(), results2);
                    return Float.compare(results1[0], results2[0]);
                }
            });
        }

        List<Vehicle> sublists = new ArrayList<>();
        // Keeps the first min(size, 8) sorted entries, so 12 candidates become the 8 nearest and 5
        // stay 5; the entries are copied out of the subList view before clear(), since that view
        // is no longer usable once its backing list is structurally changed.
        sublists.addAll(vehicles.subList(0, Math.min(vehicles.size(), 8)));

        vehicles.clear();
        vehicles.addAll(sublists);

        return vehicles;
    }
}
