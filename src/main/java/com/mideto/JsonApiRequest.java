/*
 * Volley string request that carries caller-supplied headers and form parameters, retries once on
 * timeout, and turns response bodies into UTF-8 text with cache headers attached.
 */
package com.mideto;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonApiRequest extends StringRequest {

	/**
	 * Headers and parameters belong to this request only.
	 */
	public Map headers;
	public Map params;

	public JsonApiRequest(HscopeMarker aOpts, int method, String url,
	Map<String, String> headers_,
	Map<String, String> params_,
	Response.Listener<String> listener_,
	Response.ErrorListener errorListener_) {
		super(method, url, listener_, errorListener_);
		this.headers = headers_;
		this.params = params_;
		// 5000 ms timeout, one retry and multiplier 1.0. Volley adds timeout times multiplier on
		// each retry, so the second attempt gets 5000 + 5000 = 10000 ms.
		setRetryPolicy(new DefaultRetryPolicy(
			5000,
			1,
			1.0F));
	}

	@Override
	public final Map getHeaders() {
		// Null headers fall back to an immutable empty map, the same value Volley's base request
		// returns.
		if (headers != null)
			return headers;
		else
			return Collections.emptyMap();
	}

	@Override
	public final Map getParams() {
		// May return null, in which case Volley sends no form body.
		return params;
	}

	@Override
	public final VolleyError parseNetworkError(VolleyError volleyError) {

		// Tries to read the error body as UTF-8 JSON. Parse and encoding failures are only
		// printed, and the original error is returned on every path.
		if (volleyError != null && volleyError.networkResponse != null) {

			if (volleyError.networkResponse.data != null) {

				try {
					final String temp = new String(
						volleyError.networkResponse.data, "utf-8");
					JSONObject obj = new JSONObject(temp);

					if (obj.getBoolean("error") && obj.has("error_code")) {
						final int err_code = obj.getInt("error_code");
						return volleyError;
					}

				} catch (final JSONException je) {
					je.printStackTrace();
				} catch (final UnsupportedEncodingException uee) {
					uee.printStackTrace();
				}

			}
		}

		return volleyError;
	}

	@Override
	public final Response parseNetworkResponse(final NetworkResponse response)
	{
		try {
			// Decodes as UTF-8 whatever the Content-Type charset says, and passes the parsed cache
			// headers on so Volley can cache the result.
			String jsonString = new String(response.data,
				"UTF-8");

			return Response.success(jsonString,
				HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
