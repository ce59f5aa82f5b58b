/*
 * Declares the HTTP endpoints the app calls through Retrofit, which generates the implementation;
 * each method returns an unexecuted Call whose body is read as a plain Object. The login endpoints
 * send multipart parts built from a map, and the profile and favourite updates send form fields.
 * Path values marked encoded are put into the URL without escaping.
 */
package com.mideto;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface ApiService {

    @Multipart
    @POST("login")
    Call<Object> login(@PartMap Map<String, String> body);

    @Multipart
    @POST("weblogin")
    Call<Object> webLogin(@PartMap Map<String, String> parts);

    @FormUrlEncoded
    @POST("user/profile")
    Call<Object> updateProfile(@Field("name") String name);

    @GET("user/profile")
    Call<Object> getProfile();

    @GET("user/profile/{puid}")
    Call<Object> getUserProfile(@Path(value = "puid", encoded = true) String puid);

    @GET("code/{code_type}/{code}")
    Call<Object> getCode(@Path(value = "code_type", encoded = true) String codeType, @Path("code") int codeValue);

    @GET("makers")
    Call<Object> getMakers();

    @Multipart
    @POST("user/picture")
    Call<Object> uploadPicture(@Part MultipartBody.Part picture);

    @FormUrlEncoded
    @POST("user/favourite")
    Call<Object> setFavourite(@Field("waveform_id") String waveform_id, @Field("set_favourite") String set_favourite);

    /**
     * The whole relative path is substituted unescaped, and the header asks caches to keep the
     * response for a long time.
     */
    @GET("{fullUrl}")
    @Headers("Cache-Control: max-age=640000")
    Call<Object> fetchUrl(@Path(value = "fullUrl", encoded = true) String fullUrl);

}
