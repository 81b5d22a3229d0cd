/*
 * A mutable event record whose type, name and wall-clock timestamp are fixed when it is built. The
 * duration and the three property objects are filled by setters before the event is turned into
 * parameters, and they stay null or 0 until then.
 */
package event;

import org.json.JSONObject;

/** One tracked event: its type and name, the time it was made, and what it carries. */
public class TrackEvent {

    private final TrackEventType eventType;
    /**
     * Can differ from eventType's own name, since a custom event such as an ad impression carries
     * the app's chosen name.
     */
    private final String eventName;
    /**
     * Taken when the object is built, not when the event is sent. The tests use it as the exact
     * moment when they move the first-day window end.
     */
    private final long timestamp = System.currentTimeMillis();
    private long duration;
    private int logCount;
    private JSONObject properties;
    private JSONObject userProperties;
    private JSONObject adProperties;

    public TrackEvent(TrackEventType eventType, String eventName) {
        this.eventType = eventType;
        this.eventName = eventName;
    }

    public TrackEventType getEventType() {
        return eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getLogCount() {
        return logCount;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public void setProperties(JSONObject properties) {
        this.properties = properties;
    }

    public JSONObject getUserProperties() {
        return userProperties;
    }

    public void setUserProperties(JSONObject userProperties) {
        this.userProperties = userProperties;
    }

    public JSONObject getAdProperties() {
        return adProperties;
    }

    public void setAdProperties(JSONObject adProperties) {
        this.adProperties = adProperties;
    }
}
