/*
 * Shows the account name and number returned by verification and, when confirmed, posts token,
 * account number, meter id, name and billing type to register a post-paid meter. onCreate copies
 * the intent extras into fields that registerMeter later sends. On success it closes, and if
 * MeterManagementActivity.currentInstance is set, it reloads that screen's meters and clears the
 * reference. On failure it hides progress and stays open.
 */
package com.welrovia.views.meter;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welrovia.BaseActivity;
import com.welrovia.R;
import com.welrovia.models.Meter;
import com.welrovia.services.ApiClient;
import com.welrovia.services.MeterService;
import com.welrovia.utils.ApiJsonObjectRequest;
import com.welrovia.utils.ErrorListener;
import com.welrovia.views.MeterManagementActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PostPaidMeterConfirmActivity extends BaseActivity implements
        MeterService.MeterListener
{
    /**
     * Filled once from the intent extras in onCreate. They stay null if the intent carried no
     * extras.
     */
    private String token;
    private String name;
    private String accountNumber;
    private String meterId;

    /**
     * Required by MeterListener. This screen shows no meter list.
     */
    @Override
    public void onMetersLoaded(List<Meter> meters)
    {
        // Nothing to do on this screen
    }

    public void onCancelMeterConfirmClick(View v)
    {
        finish();
    }

    public void onSubmitClick(View view)
    {
        registerMeter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_paid_meter_confirm);
        Bundle bundle = getIntent().getExtras();
        // Without extras the labels keep their layout text and the request later goes out with
        // null fields.
        if (bundle != null)
        {
            token = bundle.getString("token");
            name = bundle.getString("name");
            accountNumber = bundle.getString("accountNumber");
            meterId = bundle.getString("meterId");

            ((TextView) findViewById(R.id.account_name)).setText(name);
            ((TextView) findViewById(R.id.account_number))
                    .setText(accountNumber);
        }
        // The toolbar is installed before setUpActionBar so that call works on this toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar();
    }

    private void registerMeter()
    {
        showLoading();
        ApiClient client = ApiClient.getInstance(getApplicationContext());
        try
        {
            Map<String, String> params = new HashMap<>(4);
            params.put("token", token);
            // Keys other than token start with a capital letter, unlike the verify request's
            // camel-case keys. The server sees exactly these names.
            params.put("AccountNumber", accountNumber);
            params.put("MeterId", meterId);
            params.put("Name", name);
            params.put("BillingType", "2");

            ApiJsonObjectRequest registerMeterRequest = new ApiJsonObjectRequest(
                    Method.POST,
                    "https://api.power-utility.example/api/metermanagement/addpostpaidmeter",
                    new JSONObject(params), new Response.Listener<JSONObject>()
            {

                @Override
                public void onResponse(JSONObject response)
                {
                    // Progress is not hidden here because the activity is closing.
                    PostPaidMeterConfirmActivity.this.finish();
                    if (MeterManagementActivity.currentInstance != null)
                    {
                        MeterService
                                .loadMeters(MeterManagementActivity.currentInstance);
                        // Clearing the static reference means a later registration will not reload
                        // that instance again until something sets it anew.
                        MeterManagementActivity.currentInstance = null;
                    }
                }
            }, new ErrorListener(this)
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Progress is hidden only after the base listener has handled the error.
                    super.onErrorResponse(error);
                    PostPaidMeterConfirmActivity.this.hideLoading();
                }
            });
            client.addToRequestQueue(registerMeterRequest);
        } catch (Exception e)
        {
            // A failure while building the request is only logged at verbose level, and nothing is
            // queued.
            Log.v("!!!!!!!!!!!!!", e.getMessage());
        }
    }
}
