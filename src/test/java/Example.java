/*
 * Drives the SDK the way an app would under Robolectric. It configures UserConfig, inits with the
 * test application and sets a channel. It then builds and prints the parameters and custom
 * properties of an install event and an ad-show event, and reports the impression.
 */
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.SolarEngineSdk;
import data.UserConfig;
import event.TrackEvent;
import event.TrackEventType;
import sdk.internal.EventProperties;
import sdk.internal.SdkUtil;

/**
 * The app's part: start the SDK, build an install event and a custom event, print their payloads and
 * report an ad impression to the address in the system property report.url.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        UserConfig userConfig = new UserConfig();
        userConfig.setFbAppId("fb-1234");
        // When report.url is not set, getProperty returns null and the config holds no report
        // address.
        userConfig.setReportUrl(System.getProperty("report.url"));
        SolarEngineSdk.init(RuntimeEnvironment.getApplication(), "example-app-key", userConfig);
        // Init does not reset ChannelInfo, so this value stays in place. The tests expect it as
        // _channel in each event's parameters.
        SolarEngineSdk.getComponent().getChannelInfo().setChannel("example-store");

        TrackEvent install = new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL,
                TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getEventName());
        // An ad-show type with a custom name, so this event does not go out under the type's fixed
        // name.
        TrackEvent adShow = new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APP_AD_SHOW_START, "rewarded_video_shown");
        adShow.setProperties(new JSONObject().put("_ad_platform", "example-network"));
        adShow.setUserProperties(new JSONObject().put("vip_level", 3));
        adShow.setAdProperties(new JSONObject().put("_event_id", "imp-1").put("_currency_type", "USD").put("_ad_ecpm", 12.5));

        for (TrackEvent event : new TrackEvent[]{install, adShow}) {
            JSONObject eventData = EventProperties.buildEventParams(event);
            // Adds custom_properties to the same object built above, so each printout shows both.
            EventProperties.putCustomProperties(eventData, event);
            System.out.println(event.getEventName() + ": " + eventData.toString(2));
        }
        SdkUtil.reportAppImpression(adShow);
        // The report is posted off this thread: give it time to leave before the JVM exits.
        Thread.sleep(2000);
    }
}
