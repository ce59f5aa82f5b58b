/*
 * Adds nothing to JsonApiRequest: every constructor argument passes unchanged to the parent, so
 * all request behavior is inherited.
 */
package com.mideto;

import com.android.volley.Response;

import java.util.Map;

public final class CustomRequest extends JsonApiRequest {
    
    public CustomRequest(HscopeMarker hscopeMarker, int method, String url, Map props, Map properties, Response.Listener listener, Response.ErrorListener errorListener) {
        
        super(hscopeMarker, method, url, props, properties, listener, errorListener);

    }



}
