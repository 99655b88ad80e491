/*
 * Contract for the typed preference store and its shared constants.
 */
package au.com.quasavel.OnTapPassenger.common.preferences;

public interface AppPreferencesInterface {
    String KEY_ONTAPKEY_PREFERENCES = "KEY_ONTAPKEY_PREFERENCES";

    /**
     * A stored -1 reads back the same as an absent key.
     */
    int INVALID_INTEGER_VALUE = -1;

    void setStringPreference(String fieldName, String newValue);
    String getStringPreference(String fieldName);


    void setIntPreference(String preferenceName, int newValue);
    int getIntPreference(String preferenceName);

    void removePreference(String fieldName);
}
