/*
 * Robolectric tests of the SdkUtil helpers, plus UrlUtil's funcName parsing. They cover cached
 * permission checks, fallbacks when androidx is absent, activity title resolution, app and SDK
 * info, impression parameters and their upload, user-data extraction and comma splitting. Before
 * every test, init re-initialises SolarEngineSdk with key "key" and a fresh UserConfig, and
 * empties the static permission cache so results cached by one test cannot leak into another.
 */
package sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.SolarEngineSdk;
import data.UserConfig;
import event.TrackEvent;
import event.TrackEventType;
import model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated per test; the impression test changes its report URL after init and expects the
     * SDK to send reports there.
     */
    private UserConfig config;

    @Before
    public void init() {
        config = new UserConfig();
        SolarEngineSdk.init(app, "key", config);
        // grantedPermissions is static and only ever gains entries during a test, so without this
        // a permission cached by permissionChecks would make later checks return true.
        SdkUtil.grantedPermissions.clear();
    }

    @Test
    public void permissionChecks() {
        String camera = Manifest.permission.CAMERA;
        // Robolectric grants nothing by default, and a null context gives false rather than an
        // exception.
        assertFalse(SdkUtil.hasPermission(app, camera));
        assertFalse(SdkUtil.hasInternetPermission(app));
        assertFalse(SdkUtil.hasCallingOrSelfPermission(app, camera));
        assertFalse(SdkUtil.hasCallingOrSelfPermission(null, camera));
        assertFalse(SdkUtil.hasInternetPermission(null));

        shadowOf(app).grantPermissions(camera, Manifest.permission.INTERNET);
        assertTrue(SdkUtil.hasPermission(app, camera));
        assertTrue(SdkUtil.hasInternetPermission(app));
        assertTrue(SdkUtil.hasCallingOrSelfPermission(app, camera));

        // Denying after a positive check changes nothing, because hasPermission answers from
        // grantedPermissions before asking the context again.
        shadowOf(app).denyPermissions(camera);
        assertTrue("a granted permission is cached", SdkUtil.hasPermission(app, camera));
    }

    @Test
    public void fallbacksWhenNoCompatLibraryIsPresent() throws Exception {
        // Loads SdkUtil again from the build output, with every androidx class hidden.
        ClassLoader withoutCompat = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Every androidx class fails to resolve, imitating an app built without the compat
                // library.
                if (name.startsWith("androidx.")) {
                    throw new ClassNotFoundException(name);
                }
                // SdkUtil is defined by this loader instead of being delegated to the parent, so
                // its own references to androidx go through the override above and fail.
                if (name.equals(SdkUtil.class.getName())) {
                    // Checking findLoadedClass under the loading lock stops a second request from
                    // defining SdkUtil twice, which would throw LinkageError.
                    synchronized (getClassLoadingLock(name)) {
                        Class<?> loaded = findLoadedClass(name);
                        return loaded != null ? loaded : findClass(name);
                    }
                }
                return super.loadClass(name, resolve);
            }
        };
        Class<?> util = withoutCompat.loadClass(SdkUtil.class.getName());
        // Reflection is needed because this SdkUtil is a different class from the one the test
        // imports. It expects true even though this test never grants CAMERA.
        assertEquals(true, util.getMethod("hasPermission", Context.class, String.class).invoke(null, app, Manifest.permission.CAMERA));
        // Without androidx, no AppCompatActivity class can be found, so null is expected.
        assertNull(util.getMethod("getAppCompatActivityClass").invoke(null));
    }

    @Test
    public void activityTitleFromActionBarActivityOrLabel() {
        ActivityInfo info = new ActivityInfo();
        info.name = Activity.class.getName();
        info.packageName = app.getPackageName();
        info.nonLocalizedLabel = "Label";
        // Registering the activity with a non-localised label gives getActivityTitle a manifest
        // label to fall back on.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTitle("Activity");
        assertEquals("Activity", SdkUtil.getActivityTitle(activity));
        // A non-empty action bar title takes priority over the activity's own title.
        activity.getActionBar().setTitle("Bar");
        assertEquals("Bar", SdkUtil.getActivityTitle(activity));

        // Empty titles count as missing, so the lookup falls through to the manifest label.
        activity.getActionBar().setTitle("");
        activity.setTitle("");
        assertEquals("Label", SdkUtil.getActivityTitle(activity));
        assertNull(SdkUtil.getActivityTitle(null));
    }

    @Test
    public void appAndSdkInfo() throws Exception {
        AppInfo appInfo = SdkUtil.buildAppInfo();
        assertEquals("key", appInfo.appKey);
        assertEquals("android", appInfo.platform);
        assertEquals("1.2.9.7", appInfo.sdkVersion);
        JSONObject sdkInfo = SdkUtil.buildSdkInfo();
        assertEquals("key", sdkInfo.getString("_appkey"));
        assertEquals("1.2.9.7", sdkInfo.getString("_lib_version"));

        // An empty app key is treated as absent: appKey becomes null and _appkey is left out.
        SolarEngineSdk.init(app, "", config);
        assertNull(SdkUtil.buildAppInfo().appKey);
        assertFalse(SdkUtil.buildSdkInfo().has("_appkey"));
    }

    @Test
    public void impressionParamsAndReport() throws Exception {
        TrackEvent event = new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION, "imp");
        // With no ad properties set, only _ad_ecpm with value 0 is produced.
        assertEquals("{\"_ad_ecpm\":0}", SdkUtil.buildImpressionParams(event).toString());
        assertNull(SdkUtil.buildImpressionParams(null));

        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 makes the system pick a free loopback port. Each request body is queued for the
        // test thread to read.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            config.setReportUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            // Properties without _ad_ecpm give null parameters, and that report is expected to
            // send nothing, so the first record polled must be the e1 one.
            event.setAdProperties(new JSONObject().put("_event_id", "no-ecpm"));
            assertNull(SdkUtil.buildImpressionParams(event));
            SdkUtil.reportAppImpression(event);
            event.setAdProperties(new JSONObject().put("_event_id", "e1").put("_currency_type", "USD").put("_ad_ecpm", 2.5));
            SdkUtil.reportAppImpression(event);

            // Waits up to 10 seconds; if no record arrives, poll returns null and building the
            // JSONObject fails the test.
            JSONObject record = new JSONObject(received.poll(10, TimeUnit.SECONDS));
            // Each upload wraps the parameters as a JSON string in "message", alongside code 20024
            // and the method name.
            assertEquals(20024, record.getInt("code"));
            assertEquals("sendAppImpCreate()", record.getString("method"));
            JSONObject message = new JSONObject(record.getString("message"));
            assertEquals("e1", message.getString("_event_id"));
            assertEquals(2.5, message.getDouble("_ad_ecpm"), 0);
        } finally {
            // A delay of 0 closes the server at once, even when a test assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void extractUserDataAndSplit() throws Exception {
        JSONObject reUser = new JSONObject().put("r", 1);
        JSONObject property = new JSONObject()
                .put("ua_data", new JSONObject().put("user_data", new JSONObject().put("u", 1)))
                .put("re_data", new JSONObject().put("user_data", reUser));
        // Fields of ua_data.user_data are copied to the top level, while re_data.user_data is
        // nested whole under the key "re_data".
        JSONObject userData = SdkUtil.extractUserData(property);
        assertEquals(1, userData.getInt("u"));
        assertEquals(reUser, userData.getJSONObject("re_data"));
        // A null or empty property gives an empty object, but ua_data without user_data gives
        // null.
        assertEquals(0, SdkUtil.extractUserData(null).length());
        assertEquals(0, SdkUtil.extractUserData(new JSONObject()).length());
        assertNull(SdkUtil.extractUserData(new JSONObject().put("ua_data", new JSONObject())));

        // Splits on commas and drops empty pieces, but keeps surrounding spaces, so "a, b,," gives
        // "a" and " b". An empty string gives null.
        assertEquals("[\"a\",\" b\"]", SdkUtil.splitToJsonArray("a, b,,").toString());
        assertNull(SdkUtil.splitToJsonArray(""));
    }

    @Test
    public void funcNameFromUrl() {
        // The first funcName wins. A value containing '=', a missing query or an unparsable URL
        // all give "".
        assertEquals("pay", UrlUtil.getFuncNameFromUrl("https://h/p?x=1&funcName=pay&funcName=other"));
        assertEquals("", UrlUtil.getFuncNameFromUrl("https://h/p?funcName=a=b"));
        assertEquals("", UrlUtil.getFuncNameFromUrl("https://h/p"));
        assertEquals("", UrlUtil.getFuncNameFromUrl("not a url"));
    }
}
