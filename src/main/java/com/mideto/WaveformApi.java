/*
 * Retrofit service: fetchWaveform streams a waveform by id with GET, inserting the id into the
 * path as already encoded, and uploadWaveform POSTs a request body.
 */
package com.mideto;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface WaveformApi {

    @Streaming
    @GET("waveform/{waveform_id}")
    Call<ResponseBody> fetchWaveform(@Path(value = "waveform_id", encoded = true) String waveformId);

    @POST("waveform")
    Call<Object> uploadWaveform(@Body RequestBody request);
}
