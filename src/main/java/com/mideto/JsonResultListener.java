/*
 * Callback receiving a request id together with the JSON object returned for it.
 */
package com.mideto;

import org.json.JSONObject;

public interface JsonResultListener {
    void onJsonResult(int requestId, JSONObject jsonResponse);
}
