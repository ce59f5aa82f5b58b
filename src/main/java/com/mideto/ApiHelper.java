/*
 * Wraps Retrofit calls for the app: it builds cache file names from request URLs, turns an HTTP
 * status plus JSON body into an error-or-success verdict with toasts, runs a blocking download
 * that hands a stream to a StreamConsumer, and queues JSON requests that may first answer from an
 * offline cache file. In enqueueRequest the listener can be called twice, once at once with the
 * cached reply and later through the ApiCallback that carries the same listener. Both request
 * paths check AccessChecker.isOnline before touching the network.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ApiHelper {
    final private static int STATE_RESPONSE_CACHED = 0;
    final private static int STATE_NOT_CACHED = 5;
    final private static int OK_RESPONSE_CODE = 200;
    final private static int ERR_NO_INTERNET = 1;

    // File name of the cached response for an API request
    public static String cacheName(final Call call) {
        // Strips the base URL and turns each slash into an underscore, so baseUrl + "files/42"
        // becomes "files_42"; any query string stays in the name.
        return call.request().url().toString().replace(ApiClient.baseUrl(), "").replace("/", "_");
    }

    // Handles HTTP response codes; returns true when an error was reported.
    public static boolean handleResponseCode(int code, JSONObject response) {
        // Code 500 skips the switch and gets two toasts below; any status other than 200, 201 and
        // 202 falls to the default branch.
        if (code != 500) {
            switch(code) {
                case 200:
                case 201:
                case 202:
                    try {
                        // A 2xx body without an "error" key is a success; a reply without a JSON
                        // body breaks out of the switch and ends up reporting an error.
                        if (response != null && response.has("error")) {
                            // getBoolean throws JSONException when "error" is not a boolean, which
                            // the catch below reports as err_2.
                            if (!response.getBoolean("error"))
                                return false;

                            if (response.has("message"))
                                App.showToast(response.getString("message"));
                            return true;
                        }
                        if (response != null)
                            return false;
                        break;
                    } catch (JSONException e) {
                        App.showToastResource(R.string.err_2);
                        return true;
                    }
                default:
                    App.showToastResource(R.string.err_2);
                    return true;
            }
        }
        // Reached for code 500, and also after the break above when a 2xx reply came with a null
        // body.
        App.showToast("Internal Server Error");
        App.showToastResource(R.string.err_2);
        return true;
    }

    // Executes a download call and passes the received stream to the callback
    public static void executeDownload(Call call, StreamConsumer callback) {
        // Offline is reported with the same null name, null stream and size 0 as every failure
        // below, so consumers must treat a null stream as "no file".
        if (!AccessChecker.isOnline(false)) {
            // Unable to download; report as no file
            callback.onStreamReady(null, null, 0);
            return;
        }
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                String filename = response.headers().get("Filename");
                // The stream is passed to the callback unread, and this method does not close it.
                InputStream inputStream = response.body().source().inputStream();
                int responseCode = response.code();
                // OkHttp returns -1 here when the server sent no length.
                long remoteFileSize = response.body().contentLength();
                callback.onStreamReady(filename, inputStream, remoteFileSize);
            } else {
                try {
                    // The error body is parsed only to show its "message"; read or parse failures
                    // are swallowed so the callback below still fires.
                    JSONObject errResponse = new JSONObject(response.errorBody().string());
                    if (errResponse.has("message"))
                        App.showToast(errResponse.getString("message"));
                } catch (IOException | JSONException e) {}
                int responseCode = response.code();
                // Unable to download, report
                callback.onStreamReady(null, null, 0);
            }
        } catch (IOException e) {
            // A network failure inside execute ends the same way as a non-2xx reply.
            callback.onStreamReady(null, null, 0);
        }
    }

    /**
     * POST requests never use the offline cache, whatever the caller passes.
     */
    public static void enqueueRequest(Call call, JsonResultListener callback, boolean allowOfflineCache) {
        if (call.request().method().equals("POST")) {
            allowOfflineCache = false;
        }

        int state = STATE_NOT_CACHED;

        if (allowOfflineCache) {
            String data2 = FileUtils2.readFileText(cacheName(call));
            if (data2.isEmpty()) {
                state = STATE_NOT_CACHED;
            } else {
                JSONObject data = null;
                try {
                    // Keeps the text from the first "{" to the last "}" inclusive, so
                    // "xx{"a":1}yy" parses as {"a":1}.
                    data = new JSONObject(data2.substring(data2.indexOf("{"), 1 + data2.lastIndexOf("}")));
                    FileUtils2.writeFileText(cacheName(call), data2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Return with cached response
                callback.onJsonResult(OK_RESPONSE_CODE, data);
                state = STATE_RESPONSE_CACHED;
            }
            // When a cached reply was already delivered, the request is still enqueued even
            // offline; only "no cache and offline" returns early.
            if (state == STATE_NOT_CACHED && !AccessChecker.isOnline(false)) {
                callback.onJsonResult(ERR_NO_INTERNET, null);
                return;
            }
        } else if (!AccessChecker.isOnline(false)) {
            callback.onJsonResult(ERR_NO_INTERNET, null);
            return;
        }
        // Enqueue network request
        ApiCallback apiCallback = new ApiCallback();
        apiCallback.callbackTarget = callback;
        apiCallback.state = state;
        apiCallback.logEnabled = allowOfflineCache;
        call.enqueue(apiCallback);
    }
}
