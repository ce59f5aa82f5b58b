package com.mideto;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

public class ProgressInterceptor implements Interceptor {
   public final IntCallback progressListener;

   public ProgressInterceptor(IntCallback progressListener) {
      this.progressListener = progressListener;
   }

   @Override
   public final Response a(RealInterceptorChain chain) {
      Response response = chain.b(chain.e);
      Response.Builder builder = new Response.Builder(response);
      builder.g = new ProgressResponseBody(response.g, progressListener);
      return builder.a();
   }
}
