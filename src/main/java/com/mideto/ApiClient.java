package com.mideto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Shared by getRetrofit and buildRetrofit without a callback, so whichever runs first fixes the client,
     * interceptors and converter that both return from then on.
     */
    public static volatile Retrofit retrofit = null;
    public static final SessionInterceptor interceptor = new SessionInterceptor(0);

    /**
     * Scheme and host of every service address: the system property "hscope.service" when it is set
     * (for example http://localhost:8077, a stand-in on this machine), else the address the caller names.
     */
    public static String host(String address) {
        return System.getProperty("hscope.service", address);
    }

    public static String baseUrl() {
        return host("https://service.example") + "/api/";
    }

    public static ApiService createDefaultService() {
        return getRetrofit().create(ApiService.class);
    }

    public static Retrofit getRetrofit() {

        // The null check and the assignment are not synchronized, so two threads racing here may
        // each build a client, and the last write wins.
        if (retrofit != null) return retrofit;

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        // The lenient Gson applies only when this path builds the instance first.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Answers on the main thread: Retrofit does so by itself only on Android's own VM.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .client(client)
                .build();

        return retrofit;
    }

    public static CloudWaveformApi createService(ResultListener listener) {
        return buildRetrofit(listener).create(CloudWaveformApi.class);
    }

    public static Retrofit buildRetrofit(IntCallback callback) {

        // Without a callback, an instance already built by either path is reused; with one,
        // a separate instance carrying its progress interceptor is built and not shared.
        if (callback == null && retrofit != null) return retrofit;

        OkHttpClient client;

        if (callback != null) {
            ProgressInterceptor progressInterceptor = new ProgressInterceptor(callback);

            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(0, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .addInterceptor(interceptor)
                    .addInterceptor(progressInterceptor)
                    .build();

        } else {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(0, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .addInterceptor(interceptor)
                    .build();
        }

        Retrofit built = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .client(client)
                .build();

        if (callback == null) retrofit = built;
        return built;
    }
}
