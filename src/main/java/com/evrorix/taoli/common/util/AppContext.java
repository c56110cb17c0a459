/*
 * A static holder for one Context, read by UrlUtils, AdManager and the managers so they need no
 * Context parameter. Every getter uses the stored value directly, so init must run before any of
 * them. getApplicationInfo copies the manifest meta-data into a new map of strings. The map is
 * empty when there is no meta-data or when the package lookup fails.
 */
package com.evrorix.taoli.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's context for code that has none at hand. MyApplication sets it first thing.
 */
public class AppContext {
    private static Context context;

    public static void init(Context applicationContext) {
        // The reference is kept for the life of the process, so it should be the application
        // context and not an activity.
        context = applicationContext;
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    /**
     * The manifest's application meta-data, each value as a string.
     */
    public static Map<String, String> getApplicationInfo() {
        Map<String, String> info = new HashMap<>();
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    // String.valueOf also turns number and boolean values into text; for example,
                    // 1 becomes "1".
                    info.put(key, String.valueOf(metaData.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged, and the caller gets the empty map.
            Logger.logError(e.getMessage());
        }
        return info;
    }
}
