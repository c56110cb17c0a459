/*
 * Builds the server request addresses used by WebActivity, DownloadSongListTask and CouponManager.
 * It starts from the server_url string resource, which it reads through AppContext so that no
 * Context has to be passed in.
 */
package com.evrorix.taoli.common.util;

import android.net.Uri;

import com.evrorix.taoli.MyApplication;
import com.evrorix.taoli.R;

import java.util.Map;

public class UrlUtils {
    /**
     * The server_url resource, the path, the parameters URL-encoded as UTF-8 and then the app's
     * own parameters from MyApplication.getUrlParam().
     */
    public static String encodeUrl(String path, Map<String, String> params) {
        StringBuilder url = new StringBuilder(AppContext.getContext().getString(R.string.server_url));
        url.append(path).append('?');
        // The separator is empty before the first pair and "&" after it, giving "?a=1&b=2". With
        // no parameters, the address ends in "?" followed directly by the app's parameters.
        String separator = "";
        // The map's iteration order decides the pair order, so with several parameters, as in the
        // coupon request, the order is not fixed.
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
            separator = "&";
        }
        // The app's parameters begin with "&", so "/web/donate.php" with the title "捐助" becomes
        // server_url + "/web/donate.php?title=%E6%8D%90%E5%8A%A9&os=android&pname=...".
        return url.append(MyApplication.getUrlParam()).toString();
    }
}
