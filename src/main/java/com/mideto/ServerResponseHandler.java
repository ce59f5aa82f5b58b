/*
 * Serves as either a JSON result listener or a byte frame listener, with target and requestId read
 * per role. The first constructor sets kind 0 for the description lookup; the second picks which
 * device handler onFrame calls.
 */
package com.mideto;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerResponseHandler implements JsonResultListener, ByteFrameListener {

    public final int kind;
    public final int requestId;
    public final Object target;

    public ServerResponseHandler(int requestId, MultiCallback callback) {
        kind = 0;
        this.target = callback;
        this.requestId = requestId;
    }

    @Override
    public void onJsonResult(int status, JSONObject response) {
        int pgn = this.requestId;
        MultiCallback callback = (MultiCallback) this.target;

        try {
            // Success needs status 200, a response, a "pgn" equal to requestId as decimal text
            // (61444 matches "61444") and a description; a missing "pgn" throws and also shows
            // "Server error".
            if (status == 200 && response != null && response.getString("pgn").equals("" + pgn) && response.has("description")) {
                String description = response.getString("description");
                callback.showDescription(description);
            } else {
                callback.showDescription("Server error");
            }
        } catch (JSONException e) {
            callback.showDescription("Server error");
        }

    }

    @Override
    public void onFrame(byte status, byte[] data, int length) {
        // Kind 1 hands over the data; kind 2 and any other kind pass only the status byte.
        switch (kind){
            case 1:
                OscilloscopeDevice.applyRangeResponse((OscilloscopeDevice) this.target, requestId, data);
                break;
            case 2:
                DeviceInfo2.handleStatus((DeviceInfo2) target, requestId, status);
                break;
            default:
                ScopeDevice.handleSample((ScopeDevice) target, requestId, status);
        }
    }

    public ServerResponseHandler(int pgn, SoundEngine functionController, int kind) {
        this.kind = kind;
        target = functionController;
        requestId = pgn;
    }
}
