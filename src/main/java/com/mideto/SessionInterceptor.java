package com.mideto;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

public final class SessionInterceptor implements Interceptor {
    public final int mode;

    public SessionInterceptor(int flag) {
        this.mode = flag;
    }

    /**
     * Mode 0 adds the stored session id as a "session" header. Every mode adds the Accept header
     * and keeps the original method and body.
     */
    @Override
    public final Response a(RealInterceptorChain chain) {
        switch (mode) {
            case 0:
                Request original = chain.e;
                Request.Builder builder = new Request.Builder(original);
                // An empty string is sent when no session id is stored.
                builder.b("session", FeatureFlags2.getString2("session_id", ""));
                builder.b("Accept", "Application/JSON");
                builder.c(original.b, original.d);
                return chain.b(builder.a());
            default:
                Request original1 = chain.e;
                Request.Builder builder1 = new Request.Builder(original1);
                builder1.b("Accept", "Application/JSON");
                builder1.c(original1.b, original1.d);
                return chain.b(builder1.a());
        }
    }
}
