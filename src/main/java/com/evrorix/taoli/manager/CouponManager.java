/*
 * Checks and verifies ad-removal codes. isCoupon is a local format check. verifyCoupon sends the
 * code with action=verify to /web/coupon.php on a new thread and hands the resulting ApiResult to
 * the listener on the main thread. The caller decides what to do with a success; the coupon test
 * shows ads being turned off even after the screen has closed.
 */
package com.evrorix.taoli.manager;

import android.os.Handler;
import android.os.Looper;

import com.evrorix.taoli.Util;
import com.evrorix.taoli.common.api.ApiResult;
import com.evrorix.taoli.common.api.ResultListener;
import com.evrorix.taoli.common.util.UrlUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CouponManager {
    /**
     * A code is letters and digits only, and not empty.
     */
    public static boolean isCoupon(String text) {
        // matches tests the whole string, so "" and "AB-12" fail and "AB12" passes.
        return text.matches("[A-Za-z0-9]+");
    }

    /**
     * Asks the server on a background thread and answers on the main thread with the tag
     * "verify_coupon". A network failure is a failed result.
     */
    public static void verifyCoupon(final String code, final ResultListener listener) {
        // Bound explicitly to the main looper, so the answer reaches the main thread whichever
        // thread called.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the request or the parse fails, which gives an ApiResult whose
                // isSuccess is false.
                JSONObject json = null;
                try {
                    json = new JSONObject(Util.readStringFromUrl(UrlUtils.encodeUrl("/web/coupon.php", new HashMap<String, String>() {{
                        put("action", "verify");
                        put("code", code);
                    }})));
                } catch (Exception ex) {
                    Util.logError(ex.getMessage());
                }
                final ApiResult result = new ApiResult(json);
                // The listener is held until the answer arrives and is called even if the screen
                // that asked has finished since.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult("verify_coupon", result);
                    }
                });
            }
        }).start();
    }
}
