/*
 * Retrofit callback, kept as one lazily created shared instance, that turns HTTP results into
 * calls on a JsonResultListener stored as the callback target. A 401 logs out through Billing and
 * reports code 6. Other responses are serialized back to text with Gson, cut to the outer braces
 * and parsed into a JSONObject, then reported with the HTTP code. Failures and empty bodies report
 * code 4 only while state is 5.
 */
package com.mideto;

import android.content.Context;

import com.google.gson.Gson;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ApiCallback implements Callback {
   public static volatile ApiCallback instance;
   public static int maxRetries = 6;
   public int state;
   public boolean logEnabled;
   public Object callbackTarget;

   public static ApiCallback getInstance(Context context) {
      if (instance == null) {
         synchronized (ApiCallback.class) {
            // Double-checked locking on the volatile field; a null context leaves instance null,
            // so a later call with a context can still create it.
            if (instance == null) {
               if (context != null) {
                  var temp = new ApiCallback();
                  temp.state = 0;
                  temp.logEnabled = false;
                  // The context is later cast to JsonResultListener in both callbacks, so it must
                  // implement that interface.
                  temp.callbackTarget = context;
                  instance = temp;
               }
            }
         }
      }
      return instance;
   }

   @Override
   public void onFailure(Call call, Throwable throwable) {
      if (this.state == 5) {
         ((JsonResultListener)this.callbackTarget).onJsonResult(4, null);
      }
   }

   @Override
   public void onResponse(Call call, Response response) {
      JsonResultListener listener = (JsonResultListener)this.callbackTarget;
      if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
         Billing.logout();
         listener.onJsonResult(6, null);
      } else {
         String body = (new Gson()).toJson(response.body());
         if (body != null && !body.isEmpty() && !body.equals("null")) {
            JSONObject result = null;

            try {
               // Keeps the text from the first '{' to the last '}', so a body like [{"a":1}]
               // parses as {"a":1}.
               int value = body.indexOf("{");
               int value2 = body.lastIndexOf("}");
               result = new JSONObject(body.substring(value, value2 + 1));
               if (this.logEnabled) {
                  FileUtils2.writeFileText(ApiHelper.cacheName(call), body);
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }

            // If parsing throws JSONException, result stays null but the listener is still called
            // with the response code.
            listener.onJsonResult(response.code(), result);
         } else if (this.state == 5) {
            listener.onJsonResult(4, null);
         }

      }
   }
}
