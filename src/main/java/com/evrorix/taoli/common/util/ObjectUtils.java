/*
 * Named null checks: isNull is true only for null, and notNull is its opposite.
 */
package com.evrorix.taoli.common.util;

public class ObjectUtils {
    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean notNull(Object object) {
        return object != null;
    }
}
