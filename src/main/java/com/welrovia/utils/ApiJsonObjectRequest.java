/*
 * A JsonObjectRequest whose getHeaders returns ApiClient's headers, so each call made with it
 * carries the current access token and the JSON content type.
 */
package com.welrovia.utils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrovia.services.ApiClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON call to the backend that carries the session's headers.
 */
public class ApiJsonObjectRequest extends JsonObjectRequest {

    public ApiJsonObjectRequest(int method, String url, JSONObject body,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Volley reads headers when it sends the request, so a token set after the request was
        // built is still used.
        return ApiClient.getRequestHeaders();
    }
}
