/*
 * OkHttp interceptor that lets the request proceed unchanged. It returns a rebuilt response whose
 * body is wrapped in a ProgressResponseBody given the progress listener.
 */
package com.mideto;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ProgressInterceptor implements Interceptor {
   public final IntCallback progressListener;

   public ProgressInterceptor(IntCallback progressListener) {
      this.progressListener = progressListener;
   }

   @Override
   public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
      Response response = chain.proceed(chain.request());
      Response.Builder builder = response.newBuilder();
      // newBuilder keeps the status and headers; only the body is replaced.
      builder.body(new ProgressResponseBody(response.body(), progressListener));
      return builder.build();
   }
}
