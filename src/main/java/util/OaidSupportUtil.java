/*
 * Probes for one class by name. Catching Throwable means both a missing class and one that fails
 * to load report false.
 */
package util;

/** Tells whether an OAID provider library is on the class path. */
public final class OaidSupportUtil {

    public static boolean isSupported() {
        try {
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
