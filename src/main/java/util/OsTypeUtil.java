/*
 * Returns the JVM's os.name property, which is null when the property is not set.
 */
package util;

/** The OS type the system reports. */
public final class OsTypeUtil {

    public static String getOsType() {
        return System.getProperty("os.name");
    }
}
