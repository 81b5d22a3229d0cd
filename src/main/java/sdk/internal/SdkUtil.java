/*
 * Helpers used around event tracking: permission checks with a process-wide cache of granted
 * permissions, app and SDK identity records, resolving an activity's title, building and reporting
 * ad impression parameters, extracting user data from nested properties, and splitting comma lists
 * into JSON arrays. The support-library or AndroidX classes are resolved at runtime, so the code
 * works with whichever one loads. Most helpers catch exceptions and return null, an empty result
 * or a permissive default instead of throwing.
 */
package sdk.internal;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.SolarEngineSdk;
import event.TrackEvent;
import model.AppInfo;
import util.ValueChecks;

public class SdkUtil {

    /**
     * Holds permissions that were seen as granted, or assumed granted when no ContextCompat class
     * resolves. Entries are only ever added.
     */
    public static final Set<String> grantedPermissions = new HashSet<>();

    /**
     * Returns ua_data.user_data, with re_data.user_data nested under the key re_data when both are
     * non-empty objects. The result is an empty object for a null property or a missing ua_data,
     * but null when ua_data has no user_data object. Example:
     * {ua_data:{user_data:{u:1}},re_data:{user_data:{r:2}}} gives {u:1,re_data:{r:2}}. The re_data
     * entry is put into the user_data object held inside property, so the input changes too.
     */
    public static JSONObject extractUserData(JSONObject property) {
        JSONObject userData = new JSONObject();
        if (ValueChecks.isNull(property)) {
            return userData;
        }
        try {
            //attempt get ua_data's user_data
            JSONObject ua_data = property.optJSONObject("ua_data");
            if (ValueChecks.isNull(ua_data)) {
                return userData;
            } else {
                userData = ua_data.optJSONObject("user_data");
            }
            //attempt add re_data's user_data if need
            JSONObject re_data = property.optJSONObject("re_data");
            if (ValueChecks.isNotNull(userData) && ValueChecks.isNotNull(re_data) && re_data.length() > 0) {
                JSONObject re_data_user = re_data.optJSONObject("user_data");
                if (ValueChecks.isNotNull(re_data_user) && re_data_user.length() > 0) {
                    userData.put("re_data", re_data_user);
                }
            }
        } catch (Exception ex) {
            //ignored
        }
        return userData;
    }

    /**
     * Checks a runtime permission through whichever ContextCompat class is present. Returns true
     * when neither class is available or the check throws.
     */
    public static boolean hasPermission(Context context, String permission) {
        // A cached grant answers at once. Otherwise checkSelfPermission is called by reflection,
        // on the support-library class if it loads and else on the AndroidX class.
        try {
            if (grantedPermissions.contains(permission)) {
                return true;
            }

            Class<?> clazz = null;
            try {
                clazz = Class.forName("android.support.v4.content.ContextCompat");
            } catch (Exception e) {
                //ignored
            }
            if (clazz == null) {
                try {
                    clazz = ContextCompat.class;
                } catch (Exception | NoClassDefFoundError e){

                }
            }

            if (clazz == null) {
                grantedPermissions.add(permission);
                return true;
            }

            // Only a granted result is cached, so a denied permission is checked again on every
            // call.
            int result = (Integer) clazz.getMethod("checkSelfPermission", Context.class, String.class).invoke(null, context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            grantedPermissions.add(permission);
            return true;
        } catch (Exception e) {
            SolarEngineSdk.getComponent().getLogger().logException(e);
            return true;
        }
    }

    /**
     * Checks INTERNET for this process's own pid and uid; a null context counts as not granted.
     */
    public static boolean hasInternetPermission(Context context) {
        if (ValueChecks.isNull(context)) {
            return false;
        }

        return context.checkPermission("android.permission.INTERNET", Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCallingOrSelfPermission(Context context, String permission) {
        if (ValueChecks.isNull(context)) {
            return false;
        }
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the support-library AppCompatActivity class if it can be loaded, otherwise the
     * AndroidX one, otherwise null.
     */
    public static Class<?> getAppCompatActivityClass() {
        Class<?> clazz = null;
        try {
            clazz = Class.forName("android.support.v7.app.AppCompatActivity");
        } catch (Exception e) {
            //ignored
        }
        if (ValueChecks.isNull(clazz)) {
            try {
                clazz = androidx.appcompat.app.AppCompatActivity.class;
            } catch (Exception | NoClassDefFoundError e) {

            }
        }
        return clazz;
    }

    /**
     * appKey is filled only when non-empty, and the AppInfo default is kept otherwise. The
     * platform and SDK version are fixed values.
     */
    public static AppInfo buildAppInfo() {
        AppInfo appInfo = new AppInfo();
        String appKey = SolarEngineSdk.getComponent().getAppKey();
        if (ValueChecks.isNotEmpty(appKey)) {
            appInfo.appKey = appKey;
        }
        SolarEngineSdk.getComponent().checkInit();
        if (ValueChecks.isNotNull(null)) {
            throw null;
        }
        appInfo.platform = "android";
        appInfo.sdkVersion = "1.2.9.7";

        return appInfo;
    }

    /**
     * Gives the same identity as buildAppInfo, as JSON, and leaves _appkey out when it is empty.
     * On a JSONException a warning is logged and the partly filled object is returned.
     */
    public static JSONObject buildSdkInfo() {
        JSONObject sdkInfo = null;
        try {
            sdkInfo = new JSONObject();
            String appKey = SolarEngineSdk.getComponent().getAppKey();
            if (ValueChecks.isNotEmpty(appKey)) {
                sdkInfo.put("_appkey", appKey);
            }
            SolarEngineSdk.getComponent().checkInit();
            if (ValueChecks.isNotNull(null)) {
                throw null;
            }
            sdkInfo.put("_sdk_type", "android");
            sdkInfo.put("_lib_version", "1.2.9.7");
        } catch (JSONException e) {
            SolarEngineSdk.getComponent().getLogger().logWarning("SolarEngineSDK.Util", e.getMessage());
        }
        return sdkInfo;
    }

    /**
     * Chooses the title in priority order: a non-empty action bar title beats the window title,
     * and the activity's manifest label is used only when both are empty. Any exception, such as
     * getActivityInfo not finding the component, yields null.
     */
    public static String getActivityTitle(Activity activity) {
        try {
            if (ValueChecks.isNull(activity)) {
                return null;
            }
            String title = null;
            if (!TextUtils.isEmpty(activity.getTitle())) {
                title = activity.getTitle().toString();
            }
            String actionBarTitle = getActionBarTitle(activity);
            if (ValueChecks.isNotEmpty(actionBarTitle)) {
                title = actionBarTitle;
            }
            // try get application name last
            if (ValueChecks.isEmpty(title)) {
                PackageManager packageManager = activity.getPackageManager();
                if (ValueChecks.isNotNull(packageManager)) {
                    PackageItemInfo info = packageManager.getActivityInfo(activity.getComponentName(), 0);
                    if (ValueChecks.isNotNull(info) && ValueChecks.isNotEmpty(info.loadLabel(packageManager).toString())) {
                        title = info.loadLabel(packageManager).toString();
                    }
                }
            }
            return title;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies _event_id, _currency_type and _ad_ecpm from the event's ad properties. Without ad
     * properties, put drops both null strings and the eCPM is 0. With ad properties, a missing
     * string is the empty string, and a missing or non-numeric eCPM comes back from optDouble as
     * NaN. put rejects NaN, so the method then returns null.
     */
    public static JSONObject buildImpressionParams(TrackEvent trackEvent) {
        if (ValueChecks.isNull(trackEvent)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            String eventId = null;
            String currencyType = null;
            double adECPM = 0;

            JSONObject adProperty = trackEvent.getAdProperties();
            if (ValueChecks.isNotNull(adProperty)) {
                eventId = adProperty.optString("_event_id");
                currencyType = adProperty.optString("_currency_type");
                adECPM = adProperty.optDouble("_ad_ecpm");
            }

            jsonObject.put("_event_id", eventId);
            jsonObject.put("_currency_type", currencyType);
            jsonObject.put("_ad_ecpm", adECPM);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the native action bar's title when one exists. Otherwise, for an AppCompatActivity,
     * it calls getSupportActionBar().getTitle() by reflection. A native action bar with an empty
     * title returns null without trying the support bar.
     */
    @TargetApi(11)
    public static String getActionBarTitle(Activity activity) {
        try {
            // This one activity class answers with its window title only and never consults an
            // action bar.
            if ("com.tencent.connect.common.AssistActivity".equals(activity.getClass().getCanonicalName())) {
                if (!TextUtils.isEmpty(activity.getTitle())) {
                    return activity.getTitle().toString();
                }
                return null;
            }
            final ActionBar actionBar = activity.getActionBar();
            if (ValueChecks.isNotNull(actionBar)) {
                if (!TextUtils.isEmpty(actionBar.getTitle())) {
                    return actionBar.getTitle().toString();
                }
                return null;
            } else {
                // Reflection failures on the support path are ignored and end in null.
                try {
                    Class<?> clazz = getAppCompatActivityClass();
                    if (ValueChecks.isNotNull(clazz) && clazz.isInstance(activity)) {
                        final Method supportActionBarMethod = activity.getClass().getMethod("getSupportActionBar");
                        Object supportActionBar = supportActionBarMethod.invoke(activity);
                        if (ValueChecks.isNotNull(supportActionBar)) {
                            Method titleMethod = supportActionBar.getClass().getMethod("getTitle");
                            CharSequence title = (CharSequence) titleMethod.invoke(supportActionBar);
                            if (ValueChecks.isNotNull(title)) {
                                return title.toString();
                            }
                        }
                    }
                } catch (Exception e) {
                    //ignored
                }
            }
        } catch (Exception exception) {
            SolarEngineSdk.getComponent().getLogger().logException(exception);
            return null;
        }
        return null;
    }

    /**
     * Sends the impression parameters as a JSON string through EventReporter. Nothing is sent for
     * a null event or when buildImpressionParams returns null.
     */
    public static void reportAppImpression(TrackEvent trackEvent) {
        if (ValueChecks.isNull(trackEvent)) {
            return;
        }

        JSONObject jsonObject = SdkUtil.buildImpressionParams(trackEvent);
        if (ValueChecks.isNotNull(jsonObject)) {
            EventReporter.report(20024, jsonObject.toString(), null, "SolarEngineSDK.Util", "sendAppImpCreate()", 0);
        }
    }

    /**
     * Splits on commas without trimming and keeps empty middle pieces, while String.split drops
     * trailing empty ones. For example, "a, b,,c" gives ["a"," b","","c"], and "," gives an empty
     * array. Empty input returns null.
     */
    public static JSONArray splitToJsonArray(String content) {
        if (ValueChecks.isEmpty(content)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray();
            String[] arrays = content.split(",");
            if (arrays.length > 0) {
                for (int index = 0; index < arrays.length; index++) {
                    array.put(arrays[index]);
                }
            }
            return array;
        } catch (Exception e) {
            SolarEngineSdk.getComponent().getLogger().logException(e);
        }
        return null;
    }
}
