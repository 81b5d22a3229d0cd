/*
 * Wraps one private SharedPreferences file named sdk_preferences. Each call looks the file up
 * again through the component's context, so any call before SdkComponent.init has set that context
 * fails.
 */
package sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import core.SolarEngineSdk;

/** The SDK's one SharedPreferences file, in the component's context. */
public final class PreferenceUtil {

    private static final String NAME = "sdk_preferences";

    private static SharedPreferences preferences() {
        return SolarEngineSdk.getComponent().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
