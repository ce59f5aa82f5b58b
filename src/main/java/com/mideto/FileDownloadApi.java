/*
 * Retrofit GET of a caller-supplied path, kept encoded so slashes pass unescaped, sent with a long
 * Cache-Control max-age.
 */
package com.mideto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface FileDownloadApi {
    @Headers("Cache-Control: max-age=640000")
    @GET("{fullUrl}")
    Call<Object> downloadFile(@Path(value = "fullUrl", encoded = true) String fullModelUrl);
}
