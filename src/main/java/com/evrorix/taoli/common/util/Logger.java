/*
 * Forwards error messages to Util.logError so that common code logs under the same tag.
 */
package com.evrorix.taoli.common.util;

import com.evrorix.taoli.Util;

public class Logger {
    public static void logError(String message) {
        Util.logError(message);
    }
}
