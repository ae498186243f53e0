package com.welrovia.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welrovia.utils.ApiJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's one Volley request queue, and the session's access token that the backend calls carry.
 */
public class ApiClient {
    private static ApiClient instance;
    /** Access token of the signed-in user; null when nobody is signed in. */
    private static String accessToken;

    private RequestQueue requestQueue;

    private ApiClient(Context context) {
        // The application context keeps the queue from holding on to an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized, so concurrent first calls create only one queue. Once it exists, the context
     * passed in is not used.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Static: shared by all calls and kept across activities until clearSession.
     */
    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static String getToken() {
        return accessToken;
    }

    public static void clearSession() {
        accessToken = null;
    }

    /** Headers of an authorized JSON call to the backend. */
    public static Map<String, String> getRequestHeaders() {
        // A new map on each call, so one request can change its headers without affecting others.
        Map<String, String> headers = new HashMap<>();
        // With no token set, this reads "Bearer null".
        headers.put("Authorization", "Bearer " + accessToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /** Stores the device's messaging token with the user, so pushes reach this device. */
    public void updateToken(String token) {
        JSONObject data = new JSONObject();
        try {
            // put only throws for a null name or a non-finite number, and neither can occur here.
            data.put("token", token);
        } catch (JSONException ignored) {
        }
        // No listeners: the response and any error are dropped. The headers come from
        // ApiJsonObjectRequest, so set the access token first.
        addToRequestQueue(new ApiJsonObjectRequest(Request.Method.POST,
                "https://api.powerapp.example/api/account/fcmtoken", data, null, null));
    }
}
