/*
 * Shows the details of a meter passed in through the Intent and, on submit, registers it as a
 * prepaid meter with the backend. onCreate copies the extras into a MeterDetails that the
 * data-bound layout displays, and submitMeter posts those fields as JSON. On success the screen
 * closes. It then reloads the meter list through the static
 * MeterManagementActivity.currentInstance if one is set, or opens the payment mode screen
 * otherwise. An error hides the loading view and closes the screen.
 */
package com.welrovia.views;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;
import com.welrovia.BaseActivity;
import com.welrovia.R;
import com.welrovia.databinding.ActivityMeterConfirmBinding;
import com.welrovia.entities.MeterDetails;
import com.welrovia.services.ApiClient;
import com.welrovia.services.MeterService;
import com.welrovia.utils.ApiJsonObjectRequest;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeterConfirmActivity extends BaseActivity {

    /**
     * Set only when the Intent carries extras; submitMeter reads every field from it.
     */
    private MeterDetails meterDetails;
    private String meterAlias;

    public void onCancelMeterConfirmClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The data-bound layout is inflated only inside this branch, together with the details it
        // shows.
        if (extras != null) {
            meterDetails = new MeterDetails();
            meterDetails.setAccountNumber(extras.getString("accountNumber"));
            meterDetails.setMeterNumber(extras.getString("meterNumber"));
            meterDetails.setName(extras.getString("name"));
            meterDetails.setAddress(extras.getString("address"));
            meterDetails.setToken(extras.getString("token"));
            meterDetails.setMeterId(extras.getString("meterId"));
            meterAlias = extras.getString("meterAlias");

            ActivityMeterConfirmBinding binding =
                    DataBindingUtil.setContentView(this, R.layout.activity_meter_confirm);
            binding.setMeterDetails(meterDetails);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupBaseViews();

    }

    public void onSubmitClick(View view) {

        submitMeter();

    }

    private void submitMeter() {
        showLoading();
        final ApiClient apiClient = ApiClient.getInstance(getApplicationContext());
        try {
            // The keys are the field names of the request body; the map is turned into a
            // JSONObject below.
            final Map<String, String> params = new HashMap<>(8);
            params.put("MeterNumber", meterDetails.getMeterNumber());
            params.put("token", meterDetails.getToken());
            params.put("AccountNumber", meterDetails.getAccountNumber());
            params.put("Name", meterDetails.getName());
            params.put("MeterId", meterDetails.getMeterId());
            params.put("Address", meterDetails.getAddress());
            params.put("BillingType", "1");
            params.put("MeterAlias", meterAlias);

            // Sent as a JSON body through ApiJsonObjectRequest rather than as form parameters.
            JSONObject requestData = new JSONObject(params);
            JsonRequest<JSONObject> request =
                    new ApiJsonObjectRequest(Request.Method.POST,
                            "https://backend.example/api/metermanagement/addprepaidmeter", requestData,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    MeterConfirmActivity.this.finish();

                                    // The shared instance is used once and then cleared, so a
                                    // later confirmation with no new instance goes to the payment
                                    // mode screen.
                                    if (MeterManagementActivity.currentInstance != null) {
                                        MeterService.loadMeters(MeterManagementActivity.currentInstance);
                                        MeterManagementActivity.currentInstance = null;
                                    } else {
                                        Intent intent = new Intent(MeterConfirmActivity.this,
                                                PaymentModeActivity.class);
                                        MeterConfirmActivity.this.finish();
                                        MeterConfirmActivity.this.startActivity(intent);
                                    }

                                }

                            },
                            new ErrorListener(this, new Callback() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    finish();
                                }
                            })
                    );
            // A 10000 ms timeout with zero retries; the backoff multiplier has no effect when
            // there are no retries.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
            apiClient.addToRequestQueue(request);
        } catch(Exception e) {
            Log.v("!!!!!!!!!!!!!", e.getMessage());
        }
    }
}
