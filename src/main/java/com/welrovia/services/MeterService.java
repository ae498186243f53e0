/*
 * loadMeters shows the listener's loading indicator and requests the meter list with the session
 * headers. Each JSON object becomes a Meter, then the indicator is hidden and the list is handed
 * to onMetersLoaded. On failure, ErrorListener shows the alert and its callback hides the
 * indicator. The listener must also be a BaseActivity, because it is cast to one for the error
 * dialog.
 */
package com.welrovia.services;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welrovia.BaseActivity;
import com.welrovia.models.Meter;
import com.welrovia.models.MeterType;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the user's meters from the backend for a screen that lists them.
 */
public class MeterService {

    /** A screen that shows the meters; the loading calls are BaseActivity's. */
    public interface MeterListener {
        void onMetersLoaded(List<Meter> meters);

        void showLoading();

        void hideLoading();

        Context getApplicationContext();
    }

    public static void loadMeters(final MeterListener listener) {
        listener.showLoading();

        JsonArrayRequest request = new JsonArrayRequest("https://api.powerapp.example/api/metermanagement/meters",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Meter> meters = new ArrayList<>(response.length());
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject json = response.optJSONObject(i);
                            // Any billingType other than 2 counts as prepaid, including a missing
                            // one, for which optInt gives 0.
                            MeterType type = json.optInt("billingType") == 2 ? MeterType.Postpaid : MeterType.Prepaid;
                            // optString gives "" for a missing key and the text "null" for a JSON
                            // null, which is where Meter's "null" name comes from.
                            meters.add(new Meter(json.optString("id"), json.optString("meterNumber"),
                                    json.optString("accountNumber"), json.optString("name"), type));
                        }
                        // The indicator is hidden before the listener gets the list.
                        listener.hideLoading();
                        listener.onMetersLoaded(meters);
                    }
                }, new ErrorListener((BaseActivity) listener, new Callback() {
                    @Override
                    public void run() {
                        listener.hideLoading();
                    }
                })) {
            @Override
            public Map<String, String> getHeaders() {
                return ApiClient.getRequestHeaders();
            }
        };

        // The application context is passed in case this call is the one that creates the shared
        // client.
        ApiClient.getInstance(listener.getApplicationContext()).addToRequestQueue(request);
    }
}
