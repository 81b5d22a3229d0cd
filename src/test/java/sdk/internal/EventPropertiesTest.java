/*
 * Checks through Robolectric how EventProperties turns a TrackEvent and the SDK's shared state
 * into event parameters and custom properties. Each test starts from a fresh init with an empty
 * UserConfig. It then plants state in preferences, the component, PresetProperties, TimerStore or
 * system settings, calls the builder and asserts on the resulting JSON.
 */
package sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import core.PresetProperties;
import core.SolarEngineSdk;
import data.DeviceIdInfo;
import data.PresetPropertyType;
import data.UserConfig;
import event.TrackEvent;
import event.TrackEventType;
import util.TimerStore;

@RunWith(RobolectricTestRunner.class)
public class EventPropertiesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can change settings after init, since the component holds this same object.
     */
    private UserConfig config;

    @Before
    public void init() {
        config = new UserConfig();
        SolarEngineSdk.init(app, "key", config);
        // The component and PresetProperties are static and can carry values over from an earlier
        // test. Init rebuilds DeviceIdInfo but not the channel or presets, so those two are
        // cleared here.
        SolarEngineSdk.getComponent().getChannelInfo().setChannel(null);
        PresetProperties.getInstance().set(PresetPropertyType.AppInstall, null);
    }

    private static TrackEvent event(TrackEventType type) {
        return new TrackEvent(type, type.getEventName());
    }

    @Test
    public void buildEventParamsFillsDeviceAppChannelListsAndInstallFields() throws Exception {
        SolarEngineSdk.getComponent().getChannelInfo().setChannel("store");
        // Planted under the preference keys the builder reads. The group list is comma-separated
        // text, so g1,g2 becomes an array whose index 1 is g2.
        PreferenceUtil.putString("combination_id", "c1");
        PreferenceUtil.putString("group_id_list", "g1,g2");
        config.setAdPersonalization(true);
        DeviceIdInfo ids = SolarEngineSdk.getComponent().getDeviceIdInfo();
        ids.setReferrer(new JSONObject().put("utm", "x"));
        ids.setTurlId("turl");

        JSONObject params = EventProperties.buildEventParams(event(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL));

        assertEquals(Build.MODEL, params.getString("_device_model"));
        assertEquals(Build.MANUFACTURER, params.getString("_manufacturer"));
        assertEquals(app.getPackageName(), params.getString("_package_name"));
        assertEquals("store", params.getString("_channel"));
        assertEquals("c1", params.getString("_combination_id"));
        assertEquals("g2", params.getJSONArray("_group_id_list").getString(1));
        // No experiment list was stored, so the key is left out rather than sent empty.
        assertFalse(params.has("_experiment_group_id_list"));
        // Fresh preferences make this init a first launch, and the event falls inside the window
        // that starts at setup.
        assertTrue(params.getBoolean("_is_first_time"));
        assertTrue(params.getBoolean("_is_first_day"));
        assertTrue(params.getBoolean("_ad_personalization_enabled"));
        // adUserData was never set and stays null, so its key is absent.
        assertFalse(params.has("_ad_user_data_enabled"));
        assertEquals("x", params.getJSONObject("_meta_install_referrer").getString("utm"));
        assertEquals("turl", params.getString("_turl_id"));
        assertFalse(EventProperties.buildEventParams(event(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START)).has("_turl_id"));
    }

    @Test
    public void channelFallsBackToManifestMetaData() {
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "meta-channel");
        // Puts a channel into the app's manifest meta-data. With ChannelInfo cleared in init, the
        // builder has to fall back to it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        assertEquals("meta-channel", EventProperties.buildEventParams(event(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START)).optString("_channel"));
    }

    @Test
    public void durationsComeFromTimerStoreAndQuitEvent() throws Exception {
        TrackEvent timer = new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_TIMER_EVENT, "level");
        TimerStore.getInstance().startTimer("level");
        // TimerStore reads elapsedRealtime, which Robolectric's shadow clock controls, so
        // advancing it by 1,500 ms gives exactly 1500.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        assertEquals(1500, EventProperties.buildEventParams(timer).getLong("_duration"));

        TrackEvent quit = event(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_QUIT);
        // Quit events take their duration from the event itself, not from TimerStore.
        quit.setDuration(42);
        assertEquals(42, EventProperties.buildEventParams(quit).getLong("_duration"));
    }

    @Test
    public void firstDayFollowsWindowForStandardTypesAndStoredFlagForOthers() throws Exception {
        // A first launch two days ago: this init is no first launch and falls outside the window.
        PreferenceUtil.putString("first_launch_time", String.valueOf(System.currentTimeMillis() - 2 * 86_400_000L));
        // Re-running init reads the planted time. Worked: the window starts at now minus two days
        // and ends at now minus one day, so setup falls outside and is_frist_day is stored false.
        SolarEngineSdk.init(app, "key", config);
        assertFalse(config.isFirstLaunch());

        TrackEvent install = event(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL);
        TrackEvent custom = new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APP_GET_COINS, "coins");
        assertFalse(EventProperties.buildEventParams(install).getBoolean("_is_first_day"));
        // A custom type ignores the window and follows the stored flag, which is false here.
        assertFalse(EventProperties.buildEventParams(custom).getBoolean("_is_first_day"));

        // The end is inclusive, so an end exactly at the install's timestamp puts that event back
        // inside the window.
        SolarEngineSdk.getComponent().getTimeConfig().setFirstDayEnd(install.getTimestamp());
        assertTrue(EventProperties.buildEventParams(install).getBoolean("_is_first_day"));
        assertFalse(EventProperties.buildEventParams(custom).getBoolean("_is_first_day"));
        // Expected true even though this init is no first launch.
        assertTrue(EventProperties.buildEventParams(custom).getBoolean("_is_first_time"));

        // Clearing the flag for the custom event must leave the install event's flag set, as the
        // next asserts check.
        EventProperties.clearFirstTimeFlag(custom);
        assertFalse(EventProperties.buildEventParams(custom).getBoolean("_is_first_time"));
        assertTrue(EventProperties.buildEventParams(install).getBoolean("_is_first_time"));
    }

    @Test
    public void gameAndAdTypesCopyTheirPropertiesIn() throws Exception {
        TrackEvent adShow = event(TrackEventType.TRACK_EVENT_TYPE_APP_AD_SHOW_START);
        adShow.setProperties(new JSONObject().put("_ad_platform", "net").put("_channel", "override"));
        TrackEvent purchase = event(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_PURCHASE);
        purchase.setProperties(new JSONObject().put("_ad_platform", "net"));

        JSONObject params = EventProperties.buildEventParams(adShow);
        assertEquals("net", params.getString("_ad_platform"));
        // The event's own _channel replaces the one the builder fills.
        assertEquals("override", params.getString("_channel"));
        // Purchase properties are not copied in, so _ad_platform stays out.
        assertFalse(EventProperties.buildEventParams(purchase).has("_ad_platform"));
    }

    @Test
    public void putCustomPropertiesLayersSourcesAndAddsIdsAndInstallTimings() throws Exception {
        // Three layers share keys, lowest first: the stored user properties, the install preset,
        // then the event's own user properties. Worked: a comes only from storage (1), b from the
        // preset (2 over 1), and c from the event (3 over 2).
        PreferenceUtil.putString("se_user_property", "{\"a\":1,\"b\":1}");
        PresetProperties.getInstance().set(PresetPropertyType.AppInstall, new JSONObject().put("b", 2).put("c", 2));
        TrackEvent install = event(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL);
        install.setUserProperties(new JSONObject().put("c", 3));
        SolarEngineSdk.getComponent().getDeviceIdInfo().setGaid("gaid");
        // A non-zero setting makes getLimitState return true, which the test expects as close.
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 1);
        config.setFbAppId("fb");

        JSONObject data = new JSONObject();
        EventProperties.putCustomProperties(data, install);
        JSONObject custom = data.getJSONObject("custom_properties");
        assertEquals(1, custom.getInt("a"));
        assertEquals(2, custom.getInt("b"));
        assertEquals(3, custom.getInt("c"));
        assertEquals("gaid", custom.getString("gaidLimitSolarEngineState"));
        assertEquals("close", custom.getString("amazonIdLimitSolarEngineState"));
        assertEquals(SolarEngineSdk.getComponent().getSdkSetupTime(), custom.getLong("sdk_set_up_time"));
        assertEquals("fb", custom.getString("solarengine_fb_appid"));
        // The next test shows the process name equal to the package name here, so this process
        // counts as the main one.
        assertTrue(custom.getBoolean("solarEngine_main_process"));

        TrackEvent start = event(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START);
        // The same data object is reused, and custom_properties is rebuilt for the start event.
        // The preset applies only to AppInstall, so c and the install-only setup time are gone.
        EventProperties.putCustomProperties(data, start);
        custom = data.getJSONObject("custom_properties");
        assertFalse(custom.has("c"));
        assertFalse(custom.has("sdk_set_up_time"));

        config.setKidsAppEnabled(true);
        EventProperties.putCustomProperties(data, start);
        custom = data.getJSONObject("custom_properties");
        assertFalse(custom.has("gaidLimitSolarEngineState"));
        assertFalse(custom.has("amazonIdLimitSolarEngineState"));
    }

    @Test
    public void putCustomPropertiesLeavesItOutWhenStoredUserPropertyIsNoObject() {
        // Stored text that parses as an array, not an object, keeps the whole custom_properties
        // key out.
        PreferenceUtil.putString("se_user_property", "[1]");
        JSONObject data = new JSONObject();
        EventProperties.putCustomProperties(data, event(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START));
        assertFalse(data.has("custom_properties"));
    }

    @Test
    public void putCustomPropertiesForSdkTakesGivenPropertiesIdsAndProcess() throws Exception {
        SolarEngineSdk.getComponent().getDeviceIdInfo().setGaid("gaid");
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 1);
        JSONObject data = new JSONObject();
        // This variant takes its properties as an argument. The asserts show it adds the gaid
        // limit state and the process name but not the other limit state.
        EventProperties.putCustomPropertiesForSdk(data, new JSONObject().put("k", "v"));
        JSONObject custom = data.getJSONObject("custom_properties");
        assertEquals("v", custom.getString("k"));
        assertEquals("gaid", custom.getString("gaidLimitSolarEngineState"));
        assertFalse(custom.has("amazonIdLimitSolarEngineState"));
        assertEquals(app.getPackageName(), custom.getString("solarEngine_process_name"));

        config.setGdprArea(true);
        // In a GDPR area the gaid limit state is left out, and null properties are accepted.
        EventProperties.putCustomPropertiesForSdk(data, null);
        assertFalse(data.getJSONObject("custom_properties").has("gaidLimitSolarEngineState"));
    }

    @Test
    public void mergeCopyAndPutProperties() throws Exception {
        JSONObject properties = new JSONObject().put("a", 1).put("_pay_amount", 5);
        JSONObject extra = new JSONObject().put("_pay_amount", 9).put("b", 2);
        // With true, only keys already in properties are updated, so _pay_amount becomes 9 and b
        // is dropped. With false, b is added too.
        assertEquals("{\"a\":1,\"_pay_amount\":9}", EventProperties.mergeProperties(properties, extra, true).toString());
        assertEquals(2, EventProperties.mergeProperties(properties, extra, false).getInt("b"));
        // Neither call changes the first argument, and two nulls give null.
        assertEquals(5, properties.getInt("_pay_amount"));
        assertNull(EventProperties.mergeProperties(null, null, false));

        JSONObject target = new JSONObject().put("a", 0);
        // Source keys overwrite the target's, so a goes from 0 to 1. A null source leaves the
        // target as it was.
        EventProperties.copyProperties(properties, target);
        EventProperties.copyProperties(null, target);
        assertEquals(1, target.getInt("a"));

        EventProperties.putProperties(target, extra);
        // putProperties nests the given object under the properties key.
        assertEquals(9, target.getJSONObject("properties").getInt("_pay_amount"));
    }
}
