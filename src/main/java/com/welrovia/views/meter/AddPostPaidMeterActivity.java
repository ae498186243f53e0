/*
 * Lets the user enter an account number, posts it to a meter verification endpoint, and on success
 * opens the post-paid confirm screen with the returned details. The submit button leads to
 * verifyMeter, which shows progress, builds a JSON body and queues a Volley request through
 * ApiClient. Volley then calls back on the main thread. The success listener closes this screen
 * and starts the confirm screen. Both a malformed response and a failed request hide progress and
 * leave the user on this screen with an error.
 */
package com.welrovia.views.meter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrovia.BaseActivity;
import com.welrovia.R;
import com.welrovia.services.ApiClient;
import com.welrovia.utils.ErrorListener;
import com.welrovia.views.DialogHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPostPaidMeterActivity extends BaseActivity
{

    /**
     * Public and taking a View so the layout can bind it as an onClick handler. It closes the
     * screen without sending anything.
     */
    public void onCancelBtnClicked(View view)
    {
        finish();
    }

    /**
     * Bound from the layout like the cancel handler.
     */
    public void onSubmitBtnClicked(View view)
    {
        verifyMeter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_paid_api_1);

        setUpActionBar();
    }

    private void verifyMeter()
    {
        // The text is sent as typed, with no trimming and no check for an empty value.
        String accountNumber = ((EditText) findViewById(R.id.acc_num)).getText().toString();
        showLoading();

        ApiClient client = ApiClient.getInstance(getApplicationContext());
        try
        {
            JSONObject requestObject = new JSONObject();
            requestObject.put("accountNumber", accountNumber);
            // Sent as the number 2 under the key billingType. The confirm screen later sends the
            // same value as the string "2" under BillingType.
            requestObject.put("billingType", 2);

            JsonObjectRequest verifyMeterRequest = new JsonObjectRequest(
                    Method.POST,
                            "https://api.power-utility.example/api/metermanagement/verify",requestObject,

                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            try
                            {
                                // All four keys must be present, because getString throws
                                // JSONException for an absent key and the confirm screen then does
                                // not open; the user is told instead. The extra names must match what
                                // PostPaidMeterConfirmActivity reads.
                                Intent i = new Intent(AddPostPaidMeterActivity.this, PostPaidMeterConfirmActivity.class);
                                i.putExtra("token", response.getString("token"));
                                i.putExtra("accountNumber", response.getString("accountNumber"));
                                i.putExtra("name", response.getString("name"));
                                i.putExtra("meterId", response.getString("meterId"));
                                // finish only marks this activity to close, so startActivity still
                                // works. Pressing back on the confirm screen then skips this form.
                                AddPostPaidMeterActivity.this.finish();
                                AddPostPaidMeterActivity.this.startActivity(i);
                            } catch (JSONException e)
                            {
                                AddPostPaidMeterActivity.this.hideLoading();
                                DialogHelper.showAlert(AddPostPaidMeterActivity.this, "Error", "An error occurred. Please try again later");
                            }
                        }
                    },
                    new ErrorListener(this)
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Progress is hidden on error. On success this activity finishes.
                            AddPostPaidMeterActivity.this.hideLoading();
                            super.onErrorResponse(error);
                        }
                    })
            {
                // Attaches ApiClient's shared headers to this request in place of Volley's default
                // empty map.
                @Override
                public Map<String, String> getHeaders()
                {
                    return ApiClient.getRequestHeaders();
                }
            };
            // Timeout of 40000 ms (40 s), zero retries so the POST is never resent, and a backoff
            // multiplier of 0.
            verifyMeterRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 0));
            // Queuing is asynchronous, so the method returns with progress still showing until a
            // listener runs.
            client.addToRequestQueue(verifyMeterRequest);
        } catch (JSONException ignored)
        {
        }
    }
}
