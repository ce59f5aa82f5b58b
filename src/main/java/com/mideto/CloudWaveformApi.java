/*
 * Retrofit interface for the cloud waveform service. Each method maps to one endpoint relative to
 * the base URL of the Retrofit instance that creates it, and returns a Call that runs only when
 * executed or enqueued. The streaming endpoints hand back the raw ResponseBody without buffering
 * it, so large waveforms and report replies can be read a piece at a time.
 */
package com.mideto;

import com.mideto.hscope.Network.API.Models.CloudWaveformList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface CloudWaveformApi {
    @GET("listFolders")
    Call<Object> listFolders();

    @GET("listWaveforms")
    Call<CloudWaveformList> listWaveforms(@Query("filter")  String searchFilter,
                                          @Query("folder") String folderId);

    @GET("waveform/search")
    Call<CloudWaveformList> searchWaveforms(@Query("s") String searchFilter);

    @POST("waveform")
    Call<Object> uploadWaveform(@Body RequestBody params);

    @GET("waveform/{waveform_id}")
    @Streaming
    Call<ResponseBody> getWaveform (@Path(value = "waveform_id", encoded = true) String wfID);

    @POST("report")
    @Streaming
    @Multipart
    Call<ResponseBody> uploadReport (@Part MultipartBody.Part waveform_id,
                          @Part MultipartBody.Part images);

    /**
     * The encoded path lets a whole relative path, slashes included, pass through unescaped, so
     * this fetches any resource under the base URL.
     */
    @GET("{fullUrl}")
    @Streaming
    Call<ResponseBody> fetchUrl(@Path(value = "fullUrl", encoded = true) String fullUrl);

}
