/*
 * Keeps one process-wide EnumMap from event kind to the JSON properties an app set for it, reached
 * through getInstance. A null type throws NullPointerException, and a stored null reads back the
 * same as a kind that was never set.
 */
package core;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

import data.PresetPropertyType;

/** The properties an app sets once for every start, end or install event. */
public final class PresetProperties {

    private static final PresetProperties instance = new PresetProperties();

    private final Map<PresetPropertyType, JSONObject> properties = new EnumMap<>(PresetPropertyType.class);

    public static PresetProperties getInstance() {
        return instance;
    }

    /** Returns what the app set for this type, or null. */
    public JSONObject get(PresetPropertyType type) {
        return properties.get(type);
    }

    public void set(PresetPropertyType type, JSONObject value) {
        properties.put(type, value);
    }
}
