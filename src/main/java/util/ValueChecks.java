/*
 * Static null and empty tests. isEmpty treats null and the zero-length string as empty, but a
 * string of spaces is not empty.
 */
package util;

/** Null and empty checks. */
public final class ValueChecks {

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
