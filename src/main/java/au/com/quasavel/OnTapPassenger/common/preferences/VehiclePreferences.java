/*
 * Stores a list of Vehicle objects as one Gson JSON array under a single key. getVehicles returns
 * an empty list rather than null when the key is absent or holds JSON null.
 */
package au.com.quasavel.OnTapPassenger.common.preferences;

import android.content.Context;
import android.text.TextUtils;

import au.com.quasavel.OnTapPassenger.model.Vehicle;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VehiclePreferences extends AppPreferences {

    private static final String PREF_VEHILES = "PREF_VEHILES";

    public VehiclePreferences(Context context) {
        super(context);
    }

    public void setVehicles(ArrayList<Vehicle> vehicles) {
        String modelJSONString = serializeObject(vehicles);
        this.setStringPreference(PREF_VEHILES, modelJSONString);
    }

    public ArrayList<Vehicle> getVehicles() {
        String vehiclesString = this.getStringPreference(PREF_VEHILES);

        ArrayList<Vehicle> vehicles;
        if (TextUtils.isEmpty(vehiclesString)) {
            vehicles = new ArrayList<Vehicle>();
        } else {
            // The TypeToken carries the Vehicle element type past erasure, so Gson builds Vehicle
            // objects instead of generic maps.
            Type type = new TypeToken<ArrayList<Vehicle>>(){}.getType();

            vehicles = (ArrayList<Vehicle>) deserializeObject(vehiclesString, type);
            // Text such as null, written when setVehicles got a null list, parses to null here.
            if (vehicles == null) {
                vehicles = new ArrayList<Vehicle>();
            }
        }

        return vehicles;
    }

    public void removeVehicles() {
        this.removePreference(PREF_VEHILES);
    }
}
