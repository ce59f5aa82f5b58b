package com.mideto;

import retrofit2.Retrofit;

/**
 * Holds the shared Retrofit instance.
 **/
public class RetrofitHolder {

    /**
     * Shared across all users; retrofit is volatile so a value set on one thread is seen on
     * others.
     */
    public static final SessionInterceptor interceptor = new SessionInterceptor(1);
    public static volatile Retrofit retrofit;
}
