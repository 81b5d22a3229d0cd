/*
 * Turns each report call into one JSON record and posts it from a single background thread, so
 * records leave one at a time in call order. The address is read on the caller's thread when
 * report is called, and the record is built and sent later. Any failure, including a non-200
 * answer, is logged and dropped without retry.
 */
package sdk.internal;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import core.SolarEngineSdk;
import util.ValueChecks;

/**
 * Sends the SDK's reports, one JSON record each, to the report address set on UserConfig. Nothing
 * is sent while no address is set.
 */
public final class EventReporter {

    /** Posts off the caller's thread, since Android forbids network I/O on the main thread. */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void report(int code, String message, Throwable error, String tag, String method, int level) {
        // Read now, so a queued record keeps the address that was set at call time.
        String reportUrl = SolarEngineSdk.getComponent().getUserConfig().getReportUrl();
        if (ValueChecks.isEmpty(reportUrl)) {
            return;
        }
        executor.execute(() -> {
            try {
                JSONObject record = new JSONObject();
                record.put("code", code);
                record.put("message", message);
                // JSONObject.put with a null value leaves the key out, so a null error, message,
                // tag or method sends no such key.
                record.put("error", ValueChecks.isNull(error) ? null : error.toString());
                record.put("tag", tag);
                record.put("method", method);
                record.put("level", level);
                post(reportUrl, record.toString());
            } catch (Exception e) {
                SolarEngineSdk.getComponent().getLogger().logException(e);
            }
        });
    }

    private static void post(String reportUrl, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(reportUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Only 200 counts as success. Any other status, other 2xx codes included, is thrown
            // and then logged by report.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("report answered " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
