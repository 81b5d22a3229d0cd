/*
 * Reads the ad-tracking limit from the system's secure settings through the component's context. A
 * null context makes it throw, so init must run first.
 */
package sdk.internal;

import android.provider.Settings;

import core.SolarEngineSdk;

/** The Amazon Fire OS ad-tracking limit. */
public final class AmazonIdUtil {

    /** True when Settings.Secure limit_ad_tracking is non-zero, false when 0, null when absent. */
    public static Boolean getLimitState() {
        try {
            return Settings.Secure.getInt(SolarEngineSdk.getComponent().getContext().getContentResolver(), "limit_ad_tracking") != 0;
        } catch (Settings.SettingNotFoundException e) {
            return null;
        }
    }
}
