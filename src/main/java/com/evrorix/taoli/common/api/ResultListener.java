/*
 * Callback that receives a tagged ApiResult, such as CouponManager's "verify_coupon" answer.
 */
package com.evrorix.taoli.common.api;

public interface ResultListener {
    void onResult(String tag, ApiResult result);
}
