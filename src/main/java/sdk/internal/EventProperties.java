/*
 * Assembles the JSON pieces of a tracked event. buildEventParams gathers device, app, library,
 * experiment, consent and first-time/first-day fields into a fresh object. putCustomProperties and
 * putCustomPropertiesForSdk layer stored, preset and per-event properties plus device-ID limit
 * states into a "custom_properties" object, which they write into the caller's event data.
 * mergeProperties, copyProperties and putProperties copy keys between JSON objects, and a later
 * write replaces an earlier one under the same key. Values are read from the SDK component and
 * PreferenceUtil; clearFirstTimeFlag is the only method here that writes a preference, turning off
 * the per-event flag that buildEventParams reports as _is_first_time.
 */
package sdk.internal;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.PresetProperties;
import core.SolarEngineSdk;
import data.DeviceIdInfo;
import data.PresetPropertyType;
import event.TrackEvent;
import event.TrackEventType;
import util.OaidSupportUtil;
import util.OsTypeUtil;
import util.TimerStore;
import util.ValueChecks;

public final class EventProperties {

    /**
     * Event types whose _is_first_day is computed from the event timestamp against the configured
     * first-day window, rather than read from a stored flag. The anonymous-subclass initializer
     * fills the list once, when the class loads.
     */
    public static final List<TrackEventType> standardEventTypes = new ArrayList<TrackEventType>(){
        {
            add(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START);
            add(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL);
            add(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_PURCHASE);
            add(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION);
        }
    };

    /**
     * The only extra keys that mergeProperties keeps when it is called with isPurchase true.
     */
    public static final List<String> revenueParamKeys = new ArrayList<String>(){
        {
            add("_pay_amount");
            add("_currency_type");
        }
    };

    /**
     * Returns a new object holding every key of properties, then the keys of extraProperties, so
     * an extra value overrides a base value under the same key. With isPurchase true, only the
     * _pay_amount and _currency_type extras are copied. It returns null only when both inputs are
     * null. If a JSONException is logged part-way, the partly filled object is still returned.
     * Example: properties {a:1,_pay_amount:5}, extras {_pay_amount:9,b:2} and isPurchase true give
     * {a:1,_pay_amount:9}.
     */
    public static JSONObject mergeProperties(JSONObject properties, JSONObject extraProperties, boolean isPurchase) {
        JSONObject mergedObj = new JSONObject();
        try {
            if (ValueChecks.isNull(properties) && ValueChecks.isNull(extraProperties)) {
                return null;
            }

            if (!ValueChecks.isNull(properties)) {
                Iterator<String> properIterator = properties.keys();
                String key;
                while (properIterator.hasNext()) {
                    key = properIterator.next();
                    mergedObj.put(key, properties.get(key));
                }
            }

            if (!ValueChecks.isNull(extraProperties)) {
                Iterator<String> eventPropertiesIterator = extraProperties.keys();
                String key;
                Object value;
                while (eventPropertiesIterator.hasNext()) {
                    key = eventPropertiesIterator.next();
                    value = extraProperties.get(key);
                    if (isPurchase) {
                        if (revenueParamKeys.contains(key)) {
                            mergedObj.put(key, value);
                        }
                    } else {
                        mergedObj.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            SolarEngineSdk.getComponent().getLogger().logException(e);
        }
        return mergedObj;
    }

    /**
     * Copies each key of source into target in place, overwriting values target already holds. A
     * null source does nothing. target must be non-null whenever source has keys, since only
     * JSONException is caught here.
     */
    public static void copyProperties(JSONObject source, JSONObject target) {
        if (ValueChecks.isNull(source)) {
            return;
        }
        try {
            Iterator<String> iterator = source.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                target.put(key, source.get(key));
            }
        } catch (JSONException e) {
            SolarEngineSdk.getComponent().getLogger().logException(e);
        }
    }

    /**
     * Builds a new object for one event from device and app info, SDK identity, stored experiment
     * IDs, timer and quit durations, first-time/first-day flags, consent settings and install
     * referrer data. For a fixed set of game and ad event types it also merges in the event's own
     * properties. A JSONException stops the filling, and the object built so far is returned.
     */
    public static JSONObject buildEventParams(TrackEvent event) {
        Context context = SolarEngineSdk.getComponent().getContext();

        final JSONObject properties = new JSONObject();
        try {
            properties.put("_language", DeviceInfoUtil.getLanguage());
            properties.put("_locale", DeviceInfoUtil.getLocale());
            properties.put("_time_zone", DeviceInfoUtil.getTimeZone());
            properties.put("_log_count", event.getLogCount());
            properties.put("_manufacturer", PreferenceUtil.getString("manufacturer"));
            properties.put("_platform", 1);
            properties.put("_os_version", PreferenceUtil.getString("os_version"));
            properties.put("_screen_height", DeviceInfoUtil.getScreenHeight(context));
            properties.put("_screen_width", DeviceInfoUtil.getScreenWidth(context));
            properties.put("_density", DeviceInfoUtil.getDensity(context));
            properties.put("_device_model", PreferenceUtil.getString("device_modle"));
            // Tablets are reported as 2 and every other device as 1.
            properties.put("_device_type", DeviceInfoUtil.isTablet(context) ? 2 : 1);
            properties.put("_network_type", NetworkUtil.getNetworkType(context));
            properties.put("_app_version", DeviceInfoUtil.getAppVersion(context));
            properties.put("_app_version_code", String.valueOf(DeviceInfoUtil.getAppVersionCode(context)));
            properties.put("_package_name", DeviceInfoUtil.getPackageName(context));
            properties.put("_app_name", DeviceInfoUtil.getAppName(context));

            String channel = SolarEngineSdk.getComponent().getChannelInfo().getChannel();
            // An empty channel from the channel info falls back to a value read from the
            // application's manifest meta-data.
            properties.put("_channel", ValueChecks.isEmpty(channel) ? DeviceInfoUtil.getMetaData(context, "UMENG_CHANNEL") : channel);

            //add sdk information, like sdk version
            properties.put("_lib", 1);
            properties.put("_lib_version", "1.2.9.7");
            properties.put("_os_type", OsTypeUtil.getOsType());
            //add preset information, like combination id
            SolarEngineSdk.getComponent().checkInit();
            if (ValueChecks.isNotNull(null)) {
                throw null;
            }
            // Experiment identifiers are stored as comma-separated strings, and each non-empty one
            // is sent as a JSON array; for example, a stored group_id_list of "3,7" becomes
            // ["3","7"].
            String combinationId = PreferenceUtil.getString("combination_id", "");
            if (!ValueChecks.isEmpty(combinationId)) {
                properties.put("_combination_id", combinationId);
            }
            String groupId = PreferenceUtil.getString("group_id_list", "");
            if (!ValueChecks.isEmpty(groupId)) {
                JSONArray jsonGroupIdList = SdkUtil.splitToJsonArray(groupId);
                if (ValueChecks.isNotNull(jsonGroupIdList)) {
                    properties.put("_group_id_list", jsonGroupIdList);
                }
            }
            String experimentId = PreferenceUtil.getString("experiments_group_id_list", "");
            if (!ValueChecks.isEmpty(experimentId)) {
                JSONArray jsonGroupIdList = SdkUtil.splitToJsonArray(experimentId);
                if (ValueChecks.isNotNull(jsonGroupIdList)) {
                    properties.put("_experiment_group_id_list", jsonGroupIdList);
                }
            }

            //add duration for timer event
            TrackEventType eventType = event.getEventType();
            if (eventType == TrackEventType.TRACK_EVENT_TYPE_TIMER_EVENT) {
                // The stored value, keyed by event name, is treated as a start time on the
                // elapsedRealtime clock, and the duration is now minus that start. Example: stored
                // 10000 and now 12500 give 2500 ms. If nothing is stored, the start defaults to 0
                // and the duration equals the time since boot.
                long duration = TimerStore.getInstance().getLong(event.getEventName(), 0);
                duration = SystemClock.elapsedRealtime() - duration;
                properties.put("_duration", duration);
            } else if (eventType == TrackEventType.TRACK_EVENT_TYPE_APPLICATION_QUIT) {
                // Quit events carry their own precomputed duration.
                properties.put("_duration", event.getDuration());
            }

            // On the first launch both flags are forced true, whatever the event type.
            if (SolarEngineSdk.getComponent().getUserConfig().isFirstLaunch()) {
                properties.put("_is_first_time", true);
                properties.put("_is_first_day", true);
            } else {
                // For event types outside standardEventTypes, the first-day flag comes from a
                // single stored preference that defaults to true.
                if (!standardEventTypes.contains(eventType)) {
                    // This per-event preference, keyed by the event name, stays true until
                    // clearFirstTimeFlag sets it false.
                    properties.put("_is_first_time", PreferenceUtil.getBoolean(event.getEventName(), true));
                    properties.put("_is_first_day", PreferenceUtil.getBoolean("is_frist_day", true));
                } else {
                    properties.put("_is_first_time", PreferenceUtil.getBoolean(event.getEventName(), true));
                    long firstDayStart = SolarEngineSdk.getComponent().getTimeConfig().getFirstDayStart();
                    long firstDayEnd = SolarEngineSdk.getComponent().getTimeConfig().getFirstDayEnd();
                    long eventTime = event.getTimestamp();
                    // The window check is inclusive at both ends. Example: start 1000 and end 2000
                    // give true for a timestamp of 2000 and false for 2001.
                    boolean isFirstDay = eventTime >= firstDayStart && eventTime <= firstDayEnd;
                    properties.put("_is_first_day", isFirstDay);
                }
            }
            SolarEngineSdk.getComponent().refreshDeviceInfo();
            if (ValueChecks.isNotNull(null)) {
                throw null;
            }
            properties.put("_isGDPRArea", SolarEngineSdk.getComponent().getUserConfig().isGdprArea());
            final Boolean adPersonalization = SolarEngineSdk.getComponent().getUserConfig().getAdPersonalization();
            // These two settings are nullable Booleans, and the key is left out entirely while the
            // value is null.
            if (ValueChecks.isNotNull(adPersonalization)) {
                properties.put("_ad_personalization_enabled", adPersonalization);
            }
            final Boolean adUserData = SolarEngineSdk.getComponent().getUserConfig().getAdUserData();
            if (ValueChecks.isNotNull(adUserData)) {
                properties.put("_ad_user_data_enabled", adUserData);
            }
            properties.put("_coppa_enabled", SolarEngineSdk.getComponent().getUserConfig().isCoppaEnabled());
            properties.put("_kidsapp_enabled", SolarEngineSdk.getComponent().getUserConfig().isKidsAppEnabled());

            DeviceIdInfo deviceIdInfo = SolarEngineSdk.getComponent().getDeviceIdInfo();
            if (ValueChecks.isNotNull(deviceIdInfo)) {
                // Referrer and turl id are attached only to install events, and only when device
                // ID info is present.
                if (event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL) {
                    // add referrer to install event
                    JSONObject referrer = deviceIdInfo.getReferrer();
                    if (ValueChecks.isNotNull(referrer)) {
                        properties.put("_meta_install_referrer", referrer);
                    }

                    // turl id
                    if (event.getEventType().getEventName().equals("_appInstall")) {
                        String turlId = SolarEngineSdk.getComponent().getDeviceIdInfo().getTurlId();
                        if (ValueChecks.isNotEmpty(turlId)) {
                            properties.put("_turl_id", turlId);
                        }
                    }
                }
            }

            // For these game and ad types the event's own properties are merged in last, so they
            // override any built-in key of the same name. Entries with an empty key or a null
            // value are skipped.
            if (event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APP_AD_SHOW_START ||
                    event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APP_AD_SHOW_END ||
                    event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APP_UPDATE_LEVEL ||
                    event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APP_START_PLAY ||
                    event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APP_END_PLAY ||
                    event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APP_GET_COINS ||
                    event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APP_GAME_INIT_INFO ||
                    event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APP_COST_COINS ||
                    event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APP_AD_BUTTON_CLICK) {

                JSONObject extraProperties = event.getProperties();
                if (extraProperties != null) {
                    Iterator<String> eventPropertiesIterator = extraProperties.keys();
                    while (eventPropertiesIterator.hasNext()) {
                        String key = eventPropertiesIterator.next();
                        Object value = extraProperties.get(key);
                        if (!TextUtils.isEmpty(key) && value != null) {
                            properties.put(key, value);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            SolarEngineSdk.getComponent().getLogger().logException(e);
        }
        return properties;
    }

    /**
     * Writes custom_properties into eventData. Sources are applied in rising precedence: stored
     * user properties from the se_user_property preference, then preset properties for start, quit
     * or install events, then the event's own user properties. Device ID limit states are added
     * only when none of the GDPR, COPPA or kids-app modes is on. Install events also get ID lookup
     * timings and setup data. Any exception, including malformed stored JSON, is logged, and
     * custom_properties is then not written.
     */
    public static void putCustomProperties(JSONObject eventData, TrackEvent event) {
        JSONObject resultProperties = new JSONObject();

        try {
            JSONObject preUserProperty;
            String userPropertyKeydata = PreferenceUtil.getString("se_user_property", "");

            // An empty stored string gives an empty base, so no JSON parsing is attempted.
            if (TextUtils.isEmpty(userPropertyKeydata)) {
                preUserProperty = new JSONObject();
            } else {
                preUserProperty = new JSONObject(userPropertyKeydata);
            }

            Iterator<String> userPropertyIterator = preUserProperty.keys();
            String key;
            while (userPropertyIterator.hasNext()) {
                key = userPropertyIterator.next();
                resultProperties.put(key, preUserProperty.get(key));
            }

            // Event types other than these three get no preset properties, since the switch has no
            // default branch.
            switch (event.getEventType()) {
                case TRACK_EVENT_TYPE_APPLICATION_START:
                    copyProperties(PresetProperties.getInstance().get(PresetPropertyType.AppStart), resultProperties);
                    break;
                case TRACK_EVENT_TYPE_APPLICATION_QUIT:
                    copyProperties(PresetProperties.getInstance().get(PresetPropertyType.AppEnd), resultProperties);
                    break;
                case TRACK_EVENT_TYPE_APPLICATION_INSTALL:
                    copyProperties(PresetProperties.getInstance().get(PresetPropertyType.AppInstall), resultProperties);
                    break;
            }

            JSONObject eventProperties = event.getUserProperties();
            if (ValueChecks.isNotNull(eventProperties)) {
                copyProperties(eventProperties, resultProperties);
            }

            DeviceIdInfo deviceIdInfo = SolarEngineSdk.getComponent().getDeviceIdInfo();

            // The empty branch means no device identifiers or limit states are added while any of
            // these privacy modes is on.
            if (SolarEngineSdk.getComponent().getUserConfig().isGdprArea() ||
                    SolarEngineSdk.getComponent().getUserConfig().isCoppaEnabled() ||
                    SolarEngineSdk.getComponent().getUserConfig().isKidsAppEnabled()) {

            } else {
                // A non-null DeviceIdInfo is required here and in the install block below.
                // Otherwise the outer catch logs the exception, and custom_properties is not
                // written.
                String gaidLimit = deviceIdInfo.getGaid();
                if (ValueChecks.isNotEmpty(gaidLimit) && ValueChecks.isNotNull(gaidLimit)){
                    resultProperties.put("gaidLimitSolarEngineState", gaidLimit);
                }

                if (OaidSupportUtil.isSupported()) {
                    String oaidLimit = deviceIdInfo.getOaid();
                    if (ValueChecks.isNotEmpty(oaidLimit)) {
                        resultProperties.put("oaidLimitSolarEngineState", oaidLimit);
                    }
                }

                Boolean amazonLimit = AmazonIdUtil.getLimitState();
                if (ValueChecks.isNotNull(amazonLimit)) {
                    // The Boolean limit state is sent as text: true maps to "close" and false to
                    // "open".
                    resultProperties.put("amazonIdLimitSolarEngineState", amazonLimit ? "close" : "open");
                }
            }

            // Install events record how long each ID lookup took and how many retries it needed.
            // The OAID pair is added only where OAID is supported.
            if (event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL) {
                if (OaidSupportUtil.isSupported()) {
                    resultProperties.put("get_oaid_duration", deviceIdInfo.getOaidDuration());
                    resultProperties.put("oaid_retry_times", deviceIdInfo.getOaidRetryTimes());
                }
                resultProperties.put("get_gaid_duration", deviceIdInfo.getGaidDuration());
                resultProperties.put("gaid_retry_times", deviceIdInfo.getGaidRetryTimes());
                resultProperties.put("sdk_set_up_time", SolarEngineSdk.getComponent().getSdkSetupTime());

                // 延迟事件
                if (SolarEngineSdk.getComponent().getUserConfig().isDeferredDeeplinkEnabled()) {
                    resultProperties.put("getDeferredDeeplinkDuration", SolarEngineSdk.getComponent().getTimeConfig().getDeferredDeeplinkDuration());
                }

                String fbAppId = SolarEngineSdk.getComponent().getUserConfig().getFbAppId();
                if (ValueChecks.isNotEmpty(fbAppId)) {
                    resultProperties.put("solarengine_fb_appid", fbAppId);
                }
            }

            // The process name and main-process flag are written after every other source, so they
            // override any user or preset property with the same name.
            resultProperties.put("solarEngine_process_name", SolarEngineSdk.getComponent().getProcessName());
            resultProperties.put("solarEngine_main_process", SolarEngineSdk.getComponent().isMainProcess());

            eventData.put("custom_properties", resultProperties);
        } catch (Exception e) {
            SolarEngineSdk.getComponent().getLogger().logException(e);
        }
    }

    /**
     * Copies every key of log into a new object and stores it under "properties" in target,
     * replacing any earlier value there. log must be non-null. After a JSONException, target does
     * not get the new object.
     */
    public static void putProperties(JSONObject target, JSONObject log) {
        JSONObject properties = new JSONObject();
        try {
            Iterator<String> keyIter = log.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                properties.put(key, log.get(key));
            }
            target.put("properties", properties);
        } catch (JSONException e) {
            SolarEngineSdk.getComponent().getLogger().logException(e);
        }
    }

    /**
     * A narrower counterpart of putCustomProperties. It starts from the given properties only and
     * adds no stored, preset or install data and no Amazon limit state. It then applies the same
     * privacy gate and process fields before writing custom_properties.
     */
    public static void putCustomPropertiesForSdk(JSONObject eventData, JSONObject eventProperties) {
        JSONObject resultProperties = new JSONObject();
        try {
            if (ValueChecks.isNotNull(eventProperties)) {
                Iterator<String> userPropertyIterator = eventProperties.keys();
                while (userPropertyIterator.hasNext()) {
                    String key = userPropertyIterator.next();
                    resultProperties.put(key, eventProperties.get(key));
                }
            }

            // Only JSONException is caught in this method, so a null DeviceIdInfo throws to the
            // caller instead of being logged.
            DeviceIdInfo deviceIdInfo = SolarEngineSdk.getComponent().getDeviceIdInfo();
            String gaidLimit = deviceIdInfo.getGaid();

            if (SolarEngineSdk.getComponent().getUserConfig().isGdprArea() ||
                    SolarEngineSdk.getComponent().getUserConfig().isCoppaEnabled() ||
                    SolarEngineSdk.getComponent().getUserConfig().isKidsAppEnabled()) {

            } else {
                if (ValueChecks.isNotEmpty(gaidLimit)) {
                    resultProperties.put("gaidLimitSolarEngineState", gaidLimit);
                }

                if (OaidSupportUtil.isSupported()) {
                    String oaidLimit = deviceIdInfo.getOaid();
                    if (ValueChecks.isNotEmpty(oaidLimit)) {
                        resultProperties.put("oaidLimitSolarEngineState", oaidLimit);
                    }
                }
            }

            resultProperties.put("solarEngine_process_name", SolarEngineSdk.getComponent().getProcessName());
            resultProperties.put("solarEngine_main_process", SolarEngineSdk.getComponent().isMainProcess());

            eventData.put("custom_properties", resultProperties);
        } catch (JSONException e) {
            SolarEngineSdk.getComponent().getLogger().logException(e);
        }
    }

    /**
     * Marks the event name as seen, so that outside the first launch buildEventParams later
     * reports _is_first_time as false. The preference is written only while it is still true,
     * which avoids repeated writes.
     */
    public static void clearFirstTimeFlag(TrackEvent event) {
        if (PreferenceUtil.getBoolean(event.getEventName(), true)) {
            PreferenceUtil.putBoolean(event.getEventName(), false);
        }
    }
}
