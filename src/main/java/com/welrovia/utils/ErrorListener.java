/*
 * Picks a title and message from the kind of VolleyError, then shows them with DialogHelper. The
 * callback is passed along, so it runs once the alert is closed. Connection failures and timeouts
 * get fixed texts. Other errors use the "message" field of the backend's JSON body when it is
 * present, and the generic text otherwise.
 */
package com.welrovia.utils;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welrovia.views.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the user why a backend call failed and, once the message is closed, runs the callback.
 */
public class ErrorListener implements Response.ErrorListener {
    private Context context;
    private Callback callback;

    public ErrorListener(Context context) {
        this(context, null);
    }

    public ErrorListener(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String title = "Error";
        String message = "An error occurred. Please try again later";
        if (error instanceof NoConnectionError) {
            title = "Internet Connectivity";
            message = "Problem with internet connection.\nPlease check your internet connection and try again.";
        } else if (error instanceof TimeoutError) {
            title = "Time Out Error...";
            message = "Network Connectivity could not be established for this operation. Please check network connectivity and try again";
        } else if (error.networkResponse != null && error.networkResponse.data != null) {
            // The backend explains the failure in the "message" of its JSON answer.
            try {
                // A body that is not JSON, or has no "message", keeps the generic text; the bytes
                // are decoded with the platform's default charset.
                message = new JSONObject(new String(error.networkResponse.data)).optString("message", message);
            } catch (JSONException ignored) {
            }
        }
        // The callback runs only after the alert is closed; the screens use it, for example, to
        // hide their loading indicator.
        DialogHelper.showAlert(context, title, message, callback);
    }
}
