/*
 * Maps one waveform record from a server JSON response, with each public field bound to a JSON key
 * through `@SerializedName`. It can also build a picture URL from `id` and start a download. The
 * download hands `DispatchTask` a key made from `id` and `file_time`, plus a `MultiCallback` that
 * wraps this object and the caller's callback, and runs it on a new single-thread executor.
 */
package com.mideto.hscope.Network.API.Models;

import com.google.gson.annotations.SerializedName;
import com.mideto.ApiClient;
import com.mideto.CompositeCallback;
import com.mideto.DispatchTask;
import com.mideto.MultiCallback;

import java.util.concurrent.Executors;

public class CloudWaveform {

    private static final String TAG = "CloudWaveform";

    @SerializedName("id")
    public int id;

    @SerializedName("device")
    public String device;

    @SerializedName("user_id")
    public String user_id;

    @SerializedName("user_name")
    public String user_name;

    @SerializedName("socials")
    public String socials;

    @SerializedName("recording_time")
    public long recording_time;

    @SerializedName("upload_time")
    public String upload_time;

    @SerializedName("file_time")
    public String file_time;

    @SerializedName("maker")
    public String maker;

    @SerializedName("model")
    public String model;

    @SerializedName("engine_model")
    public String engine_model;

    @SerializedName("cylinders")
    public int cylinders;

    @SerializedName("fire_order")
    public String fire_order;

    @SerializedName("year")
    public int year;

    @SerializedName("rate")
    public int rate;

    @SerializedName("data_len")
    public double data_len;

    @SerializedName("cc")
    public String cc;

    @SerializedName("n_channels")
    public String n_channels;

    @SerializedName("test_result")
    public int test_result;

    @SerializedName("title")
    public String title;

    @SerializedName("note")
    public String note;

    @SerializedName("type")
    public int type;

    @SerializedName("likes_no")
    public int likes_no;

    @SerializedName("views_no")
    public int views_no;

    @SerializedName("reports_no")
    public int reports_no;

    @SerializedName("n_images")
    public int n_images;

    /**
     * Starts as false, so it stays false when the response has no "fav" key.
     */
    @SerializedName("fav")
    public Boolean isFavourite = false;

    /**
     * The index is the last path segment after `ApiClient.host`'s result, e.g. `id` 42 and `idx` 0
     * give "/api/waveform/42/pic/0" after the host.
     */
    public final String getPictureUrl(int idx) {
        return ApiClient.host("https://cdn.waveforms.example") + "/api/waveform/" + this.id + "/pic/" + idx;
    }

    public final void download(CompositeCallback cb) {
        // The key joins `id` and `file_time` with a hyphen, e.g. 42 and "abc" give "42-abc"; a
        // null `file_time` becomes the text "null".
        String key = this.id + "-" + this.file_time;
        MultiCallback multiCback = new MultiCallback(this, 1, cb);
        // Each call builds its own executor, and this method does not wait for the task, so `cb`
        // is reached on another thread.
        Executors.newSingleThreadExecutor().execute(new DispatchTask(key, 5, multiCback));
    }
}
