/*
 * Loads country dialling codes from a JSON array in the app's assets and turns each object into a
 * DialCode with a name, dial code and country code. The result is returned sorted by name. An
 * instance holds the Context and asset file name used for every read, and each getAllDialCodes
 * call re-reads and re-parses the file. When isPopular is true, a flag drawable is also looked up
 * for each code; otherwise the image id stays 0. An IOException or JSONException is logged and
 * yields an empty list.
 */
package au.com.quasavel.OnTapPassenger.model.library;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.logger.Logger;
import au.com.quasavel.OnTapPassenger.model.DialCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialCodeLibrary {

    private static final String TAG = DialCodeLibrary.class.getCanonicalName();

    private Context context;
    private String assetFileName;

    public DialCodeLibrary(Context context, String assetFileName) {
        this.context = context;
        this.assetFileName = assetFileName;
    }

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and parses it
     * as a JSON array. Each caught exception is logged at DEBUG level and replaced by an empty
     * array, so callers see zero entries instead of an error.
     */
    private JSONArray readJSONAsset() {
        JSONArray array;
        try {
            InputStream in = context.getAssets().open(assetFileName);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            String jsonString = new String(buffer, "UTF-8");
            array = new JSONArray(jsonString);
        } catch (UnsupportedEncodingException e) {
            Logger.printMessage(TAG, e.getMessage(), Logger.DEBUG);
            array = new JSONArray();
        } catch (JSONException e) {
            Logger.printMessage(TAG, e.getMessage(), Logger.DEBUG);
            array = new JSONArray();
        } catch (IOException e) {
            Logger.printMessage(TAG, e.getMessage(), Logger.DEBUG);
            array = new JSONArray();
        }
        return array;
    }

    /**
     * The flag name is derived from the code. For example, "AU" gives the drawable "ic_flag_au".
     * getIdentifier returns 0 when no such drawable exists. Lowercasing ignores the device locale,
     * so a Turkish device gets the same name.
     */
    private int getImageResId(String code) {
        return context.getResources().getIdentifier("ic_flag_" + code.toLowerCase(Locale.ROOT)
                , "drawable", context.getPackageName());
    }

    /**
     * Skips elements that are not JSON objects. A missing field becomes "" through optString, so
     * names are never null when sorted.
     */
    public ArrayList<DialCode> getAllDialCodes(boolean isPopular) {
        ArrayList<DialCode> dialCodes = new ArrayList<>();
        JSONArray jArray = readJSONAsset();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject json = jArray.optJSONObject(i);
            if (json != null) {
                String name = json.optString("name");
                String dialCode = json.optString("dial_code");
                String code = json.optString("code");
                int resId = 0;
                if (isPopular) {
                    resId = getImageResId(code);
                }

                DialCode dialCodeObj = new DialCode(name, dialCode, code, resId);
                dialCodes.add(dialCodeObj);
            }
        }
        // Sorts after all entries are built, so the order in the asset does not matter.
        // String.compareTo is case-sensitive, which places uppercase initials before lowercase
        // ones.
        Collections.sort(dialCodes, new Comparator<DialCode>() {
            @Override
            public int compare(DialCode lhs, DialCode rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        return dialCodes;
    }
}
