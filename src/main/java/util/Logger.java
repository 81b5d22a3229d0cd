/*
 * Logs exceptions at error level under one fixed tag, and warnings under the caller's tag. A null
 * exception message is logged as the text null.
 */
package util;

import android.util.Log;

/** Writes the SDK's exceptions and warnings to the Android log. */
public class Logger {

    private static final String TAG = "Sdk";

    public void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public void logWarning(String tag, String message) {
        Log.w(tag, message);
    }
}
