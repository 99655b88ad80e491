/*
 * Wraps one private SharedPreferences file with typed getters and setters, plus a Gson instance
 * that subclasses use to store model objects as JSON strings. The constructor opens the file and
 * its editor once. Every write goes through that editor and commits synchronously. Getters fall
 * back to an empty string or INVALID_INTEGER_VALUE when a key is absent.
 */
package au.com.quasavel.OnTapPassenger.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class AppPreferences implements AppPreferencesInterface {

    private Context mContext;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    private Gson mGson;

    public AppPreferences(Context context) {
        mContext = context;
        // Every subclass opens this same file name, so their keys share one namespace and must not
        // collide.
        mPrefs = mContext.getSharedPreferences(KEY_ONTAPKEY_PREFERENCES, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();

        // Lets NaN and infinite doubles be written as JSON instead of making toJson throw.
        mGson = new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .create();
    }

    public void removePreference(String preferenceName) {
        mEditor.remove(preferenceName).commit();
    }

    public void clearPreferences() {
        // Removes keys written by every subclass, since they all share this file.
        mEditor.clear().commit();
    }

    protected String serializeObject(Object object) {
        return mGson.toJson(object);
    }

    protected Object deserializeObject(String objectString, Class<?> clazz) {
        return mGson.fromJson(objectString, clazz);
    }

    protected Object deserializeObject(String objectString, Type type) {
        return mGson.fromJson(objectString, type);
    }

    public void setStringPreference(String preferenceName, String newValue) {
        mEditor.putString(preferenceName, newValue).commit();
    }

    public String getStringPreference(String preferenceName) {
        return mPrefs.getString(preferenceName, "");
    }

    public void setIntPreference(String preferenceName, int newValue) {
        mEditor.putInt(preferenceName, newValue).commit();
    }

    public int getIntPreference(String preferenceName) {
        return mPrefs.getInt(preferenceName, INVALID_INTEGER_VALUE);
    }
}
