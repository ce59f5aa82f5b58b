/*
 * OkHttp interceptor that rebuilds each outgoing request with an Accept header of
 * Application/JSON, and also adds a session header when built with mode 0.
 */
package com.mideto;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class SessionInterceptor implements Interceptor {
    public final int mode;

    public SessionInterceptor(int flag) {
        this.mode = flag;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        // Mode 0 copies the stored session_id into the session header; every other mode only sets
        // Accept. header() replaces any existing value of the same name, and method() re-applies
        // the original method and body.
        switch (mode) {
            case 0:
                Request original = chain.request();
                Request.Builder builder = original.newBuilder();
                builder.header("session", FeatureFlags2.getString2("session_id", ""));
                builder.header("Accept", "Application/JSON");
                builder.method(original.method(), original.body());
                return chain.proceed(builder.build());
            default:
                Request original1 = chain.request();
                Request.Builder builder1 = original1.newBuilder();
                builder1.header("Accept", "Application/JSON");
                builder1.method(original1.method(), original1.body());
                return chain.proceed(builder1.build());
        }
    }
}
