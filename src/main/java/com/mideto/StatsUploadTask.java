/*
 * Background upload of one usage record. doInBackground serialises the record as a one-element
 * JSON list, POSTs it to the service's stats endpoint and returns success as a Boolean.
 */
package com.mideto;

import android.os.AsyncTask;

import com.mideto.hscope.Network.API.Stats.OscStatObj;
import com.mideto.hscope.Network.API.Stats.OscStatStorage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Sends one device usage record (name, firmware) to the stats service; failures are ignored. */
public final class StatsUploadTask extends AsyncTask<Void, Void, Boolean> {
    public final OscStatObj stat;

    public StatsUploadTask(OscStatObj stat) {
        this.stat = stat;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.baseUrl() + "stats").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // Try-with-resources closes the stream, so the body is complete before the response is
            // read.
            try (OutputStream out = c.getOutputStream()) {
                out.write(OscStatStorage.toJson2(Collections.singletonList(stat)).getBytes(StandardCharsets.UTF_8));
            }
            // Only 2xx counts as success: 204/100 is 2, while 301/100 is 3. getResponseCode sends
            // the request if it has not been sent yet.
            return c.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            // Any failure, including a malformed URL or an I/O error, yields false instead of an
            // exception.
            return false;
        }
    }
}
