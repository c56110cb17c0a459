/*
 * Holds one server JSON answer, possibly null, for ResultListener callbacks; isSuccess is the only
 * thing read from it.
 */
package com.evrorix.taoli.common.api;

import org.json.JSONObject;

/**
 * A server answer: {"success": …, "message": …}. A null answer, as after a network failure, fails.
 */
public class ApiResult {
    private final JSONObject json;

    public ApiResult(JSONObject json) {
        this.json = json;
    }

    public boolean isSuccess() {
        // A missing "success" key counts as failure.
        return json != null && json.optBoolean("success", false);
    }
}
