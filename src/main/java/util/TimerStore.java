/*
 * Records, per event name, the elapsedRealtime at which a timer started; that clock is unaffected
 * by wall-clock changes. Starting a name again overwrites its earlier start, and a name never
 * started reads back as the caller's default.
 */
package util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** The elapsedRealtime at which each timer event started, keyed by event name, in memory. */
public final class TimerStore {

    private static final TimerStore instance = new TimerStore();

    private final Map<String, Long> starts = new HashMap<>();

    public static TimerStore getInstance() {
        return instance;
    }

    public void startTimer(String eventName) {
        starts.put(eventName, SystemClock.elapsedRealtime());
    }

    public long getLong(String eventName, long defaultValue) {
        Long start = starts.get(eventName);
        return start == null ? defaultValue : start;
    }
}
