/*
 * Keys for PresetProperties, each naming the event kind its properties apply to.
 */
package data;

/** The event kinds an app can set preset properties for. */
public enum PresetPropertyType {
    AppStart,
    AppEnd,
    AppInstall
}
