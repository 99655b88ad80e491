/*
 * Maps a car type and a status string to a drawable for the car's icon, using twenty entries built
 * once at class load: four types (LUX, BLK, ECO, SUV) times five statuses. getCarImage replaces an
 * empty type with ECO and an empty status with "offline". When nothing matches, it returns the
 * shared default entry, so it never returns null. A separate method maps a fare type to an
 * "active" drawable for three of the types.
 */
package au.com.quasavel.OnTapPassenger.model.library;

import android.text.TextUtils;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.common.ApiConstants;
import au.com.quasavel.OnTapPassenger.model.CarImage;
import au.com.quasavel.OnTapPassenger.services.IBookingService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Car icons information
 */
public class CarImageLibrary implements ApiConstants {

    /**
     * getCarImage scans this list from first to last, and the first entry whose type and status
     * both match wins.
     */
    private static ArrayList<CarImage> carImages = new ArrayList<CarImage>();

    /**
     * The fallback icon, the grey ECO "offline" entry. It is also added to the list, so an
     * explicit ECO/offline query returns this same object.
     */
    private static final CarImage defaultCarImage = new CarImage(
            IBookingService.CarType.ECO.toString(),
            "offline",
            R.drawable.ic_eco_top_grey);

    static {
        // LUX
        carImages.clear();

        // Within each type, "available" gets the black icon, "offline", "in_progress" and
        // "at_pickup" get the grey one, and "close_to_destination" gets the amber one.
        setImages(new CarImage(
                IBookingService.CarType.LUX.toString(),
                "available",
                R.drawable.ic_lux_top_black));

        setImages(new CarImage(
                IBookingService.CarType.LUX.toString(),
                "offline",
                R.drawable.ic_lux_top_grey));

        setImages(new CarImage(
                IBookingService.CarType.LUX.toString(),
                "in_progress",
                R.drawable.ic_lux_top_grey));

        setImages(new CarImage(
                IBookingService.CarType.LUX.toString(),
                "at_pickup",
                R.drawable.ic_lux_top_grey));

        setImages(new CarImage(
                IBookingService.CarType.LUX.toString(),
                "close_to_destination",
                R.drawable.ic_lux_top_amber));

        // BLK

        setImages(new CarImage(
                IBookingService.CarType.BLK.toString(),
                "available",
                R.drawable.ic_blk_top_black));

        setImages(new CarImage(
                IBookingService.CarType.BLK.toString(),
                "offline",
                R.drawable.ic_blk_top_grey));

        setImages(new CarImage(
                IBookingService.CarType.BLK.toString(),
                "in_progress",
                R.drawable.ic_blk_top_grey));

        setImages(new CarImage(
                IBookingService.CarType.BLK.toString(),
                "at_pickup",
                R.drawable.ic_blk_top_grey));

        setImages(new CarImage(
                IBookingService.CarType.BLK.toString(),
                "close_to_destination",
                R.drawable.ic_blk_top_amber));

        // ECO

        setImages(new CarImage(
                IBookingService.CarType.ECO.toString(),
                "available",
                R.drawable.ic_eco_top_black));

        // The default object fills the ECO "offline" slot here instead of a second equal entry
        // being created.
        setImages(defaultCarImage);

        setImages(new CarImage(
                IBookingService.CarType.ECO.toString(),
                "in_progress",
                R.drawable.ic_eco_top_grey));

        setImages(new CarImage(
                IBookingService.CarType.ECO.toString(),
                "at_pickup",
                R.drawable.ic_eco_top_grey));

        setImages(new CarImage(
                IBookingService.CarType.ECO.toString(),
                "close_to_destination",
                R.drawable.ic_eco_top_amber));

        // SUV

        setImages(new CarImage(
                IBookingService.CarType.SUV.toString(),
                "available",
                R.drawable.ic_lux_top_black));

        // This entry, like the SUV "available" one before it and the ones after it, uses the LUX
        // drawables.
        setImages(new CarImage(
                IBookingService.CarType.SUV.toString(),
                "offline",
                R.drawable.ic_lux_top_grey));

        setImages(new CarImage(
                IBookingService.CarType.SUV.toString(),
                "in_progress",
                R.drawable.ic_lux_top_grey));

        setImages(new CarImage(
                IBookingService.CarType.SUV.toString(),
                "at_pickup",
                R.drawable.ic_lux_top_grey));

        setImages(new CarImage(
                IBookingService.CarType.SUV.toString(),
                "close_to_destination",
                R.drawable.ic_lux_top_amber));
    }

    /**
     * Appends without checking for an existing type/status pair. A later duplicate would never be
     * reached, because the scan stops at the first match.
     */
    private static void setImages(CarImage image) {
        carImages.add(image);
    }

    /**
     * Does a linear, case-sensitive equals comparison on both fields. Example: ("LUX",
     * "close_to_destination") returns the amber LUX icon, while ("LUX", "parked") matches nothing
     * and returns the grey ECO default rather than a LUX icon.
     */
    public static final CarImage getCarImage(String car_type, String status) {
        // TextUtils.isEmpty treats null and "" alike, so both are replaced here and the equals
        // calls below never receive a null argument.
        if (TextUtils.isEmpty(car_type)) {
            car_type = IBookingService.CarType.ECO.toString();
        }
        if (TextUtils.isEmpty(status)) {
            status = "offline";
        }
        Iterator<CarImage> iter = carImages.iterator();
        while (iter.hasNext()) {
            CarImage image = iter.next();
            if (image.getCarType().equals(car_type) &&
                    image.getStatus().equals(status)) {
                return image;
            }
        }
        return defaultCarImage;
    }

    /**
     * Returns the live list, so changes made by one caller affect getCarImage for everyone.
     */
    public static final ArrayList<CarImage> getAllCarImages() {
        return carImages;
    }

    /**
     * Starts at 0 and keeps it when fareType matches none of BLK, ECO or LUX, SUV included. Since
     * 0 is never a valid Android resource id, callers can test for it.
     */
    public static final int getFareTypeCarImage(String fareType) {
        int activeCarRes = 0;
        if (IBookingService.CarType.BLK.equalsName(fareType)) {
            activeCarRes = R.drawable.ic_blk_active;
        } else if (IBookingService.CarType.ECO.equalsName(fareType)) {
            activeCarRes = R.drawable.ic_eco_active;
        } else if (IBookingService.CarType.LUX.equalsName(fareType)) {
            activeCarRes = R.drawable.ic_lux_active;
        }
        return activeCarRes;
    }
}
