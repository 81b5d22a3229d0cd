/*
 * A mutable holder that SdkComponent.init fills with the first-day bounds. There the end is always
 * the start plus one day, but the setters accept any values, and the tests move the end directly.
 */
package data;

/**
 * The first-day window worked out at init, in ms, both ends inclusive, and the time the deferred
 * deeplink took to arrive. The deferred deeplink service is not rebuilt here: its setter stands in
 * for it.
 */
public class TimeConfig {

    private long firstDayStart;
    private long firstDayEnd;
    /**
     * Stays 0 until set.
     */
    private long deferredDeeplinkDuration;

    public long getFirstDayStart() {
        return firstDayStart;
    }

    public void setFirstDayStart(long firstDayStart) {
        this.firstDayStart = firstDayStart;
    }

    public long getFirstDayEnd() {
        return firstDayEnd;
    }

    public void setFirstDayEnd(long firstDayEnd) {
        this.firstDayEnd = firstDayEnd;
    }

    public long getDeferredDeeplinkDuration() {
        return deferredDeeplinkDuration;
    }

    public void setDeferredDeeplinkDuration(long deferredDeeplinkDuration) {
        this.deferredDeeplinkDuration = deferredDeeplinkDuration;
    }
}
