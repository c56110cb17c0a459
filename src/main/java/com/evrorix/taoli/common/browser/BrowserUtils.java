/*
 * Hands a url to whichever app handles ACTION_VIEW, unlike WebActivity, which shows pages inside
 * this app.
 */
package com.evrorix.taoli.common.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {
    /**
     * Opens the url in the system browser.
     */
    public static void startBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
