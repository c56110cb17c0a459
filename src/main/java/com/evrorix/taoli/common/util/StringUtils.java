/*
 * notEmpty is false for null and for "", and true for any other string, including one made only of
 * spaces.
 */
package com.evrorix.taoli.common.util;

public class StringUtils {
    public static boolean notEmpty(String string) {
        return string != null && string.length() > 0;
    }
}
