/*
 * Holds one page of waveform records and offers two asynchronous Retrofit queries that return one.
 * `fetchFiltered` sends a row spec and a filter through `listWaveforms`, while `fetchById` sends
 * an id through `searchWaveforms`. Both enqueue the call and report back later through their
 * listener. That listener gets the parsed page on success, or null on a network failure or an
 * empty body. A null listener is skipped on every path.
 */
package com.mideto.hscope.Network.API.Models;

import com.google.gson.annotations.SerializedName;
import com.mideto.ApiClient;
import com.mideto.CloudFolderCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class CloudWaveformList {

    @SerializedName("page")
    public Integer page;

    /**
     * Starts empty, so a response without a "data" key still gives a list to iterate rather than
     * null.
     */
    @SerializedName("data")
    public List<CloudWaveform> data = new ArrayList<>();

    /**
     * Callback for `fetchFiltered`; `onLoaded` receives null instead of a page whenever the
     * request fails or yields no body.
     */
    public interface CWLInterface {
        void onLoaded(CloudWaveformList data);
    }

    public static void fetchFiltered(String retRows, String filter, CWLInterface listener) {
        ApiClient.createService(null).listWaveforms(retRows, filter).enqueue(new Callback<CloudWaveformList>() {
            public final void onFailure(Call call, Throwable th) {
                // The failed call is cancelled before null is reported, so the listener sees the
                // same null it gets for an empty body.
                call.cancel();
                if (listener != null) {
                    listener.onLoaded(null);
                }
            }

            public final void onResponse(Call call, Response response) {
                // Retrofit leaves `body()` null for an HTTP error status as well as for an empty
                // body, so both reach the listener as null.
                CloudWaveformList cloudWaveformList = (CloudWaveformList) response.body();
                if (cloudWaveformList == null) {
                    if (listener != null) {
                        listener.onLoaded(null);
                    }
                    return;
                }
                for (CloudWaveform post : cloudWaveformList.data) {
                }
                if (listener != null) {
                    listener.onLoaded(cloudWaveformList);
                }
            }
        });
    }

    /**
     * Same flow as `fetchFiltered`, but the lookup is by id and the result goes to a
     * `CloudFolderCallback` that is also given null on failure.
     */
    public static void fetchById(String id, CloudFolderCallback listener) {
        ApiClient.createService(null).searchWaveforms(id).enqueue(new Callback<CloudWaveformList>() {
            public final void onFailure(Call call, Throwable th) {
                call.cancel();
                if (listener != null) {
                    listener.onLoaded(null);
                }
            }

            public final void onResponse(Call call, Response response) {
                CloudWaveformList cloudWaveformList = (CloudWaveformList) response.body();
                if (cloudWaveformList == null) {
                    if (listener != null) {
                        listener.onLoaded(null);
                    }
                    return;
                }
                for (CloudWaveform post : cloudWaveformList.data) {
                }
                if (listener != null) {
                    listener.onLoaded(cloudWaveformList);
                }
            }
        });
    }
}
