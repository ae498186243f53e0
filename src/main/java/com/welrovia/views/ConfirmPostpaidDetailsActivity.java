/*
 * Confirms and saves a postpaid meter. The account number, name, meter id, token and alias arrive
 * as intent extras, and the account number and name are shown on screen. Saving POSTs all five
 * values to the add-postpaid-meter endpoint. On success, a recorded MeterManagementActivity
 * instance gets its meters reloaded through MeterService and the static reference is cleared;
 * otherwise PostPaidAccountsActivity is opened. On failure, ErrorListener receives a callback that
 * hides the loading view and closes this screen.
 */
package com.welrovia.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrovia.BaseActivity;
import com.welrovia.R;
import com.welrovia.services.ApiClient;
import com.welrovia.services.MeterService;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;

import java.util.Map;

import org.json.JSONObject;

public class ConfirmPostpaidDetailsActivity extends BaseActivity {

    /**
     * All five strings are filled from the launching intent in onCreate; a missing key leaves its
     * field null.
     */
    private String token;
    private String meterId;
    private String accountNumber;
    private String name;
    private String meterAlias;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_postpaid_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        // With no extras at all, every field stays null and both TextViews show empty text.
        if (bundle != null) {
            this.extras = bundle;
            accountNumber = bundle.getString("accountNumber");
            name = bundle.getString("name");
            meterId = bundle.getString("meterId");
            token = bundle.getString("token");
            meterAlias = bundle.getString("meterAlias");
        }

        ((TextView) findViewById(R.id.customer_accnum_tv)).setText(accountNumber);
        ((TextView) findViewById(R.id.customer_name_tv)).setText(name);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the screen, and the item is still passed on to super afterwards.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the user clicks on the save postpaid Button
     */
    public void onSavePostpaidBtnClicked(View view) {

        this.showLoading();

        final ApiClient apiClient = ApiClient.getInstance(this.getApplicationContext());

        try {
            JSONObject savePostpaidJSONObj = new JSONObject();
            // org.json's put removes a key whose value is null, so a missing extra is left out of
            // the request body instead of being sent as null.
            savePostpaidJSONObj.put("Token", token);
            savePostpaidJSONObj.put("AccountNumber", accountNumber);
            savePostpaidJSONObj.put("Name", name);
            savePostpaidJSONObj.put("MeterId", meterId);
            savePostpaidJSONObj.put("MeterAlias", meterAlias);
            // Handed only to ErrorListener: on failure it hides the loading view and closes the
            // screen, returning the user to the previous one.
            final Callback destroyCallback = new Callback() {
                @Override
                public void run() {
                    hideLoading();
                    ConfirmPostpaidDetailsActivity.this.finish();
                }
            };

            JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                    "https://api-v2.powerapp.example/api/metermanagement/addpostpaidmeter",
                    savePostpaidJSONObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // The screen is finished before the branch runs. The refresh path also
                            // sets MeterManagementActivity.currentInstance back to null after
                            // calling loadMeters.
                            finish();
                            //refresh the meter management screen if it is open, otherwise show the postpaid bills
                            if (MeterManagementActivity.currentInstance != null) {
                                MeterService.loadMeters(MeterManagementActivity.currentInstance);
                                MeterManagementActivity.currentInstance = null;

                            } else {
                                Intent postpaidBillIntent = new Intent(ConfirmPostpaidDetailsActivity.this, PostPaidAccountsActivity.class);

                                finish();
                                startActivity(postpaidBillIntent);

                            }
                        }
                    },
                    new ErrorListener(this, destroyCallback)) {
                /**
                 * Passing some request headers
                 * * */

                @Override
                public Map<String, String> getHeaders() {
                    return ApiClient.getRequestHeaders();
                }
            };

            // A 10-second timeout with zero retries means the add-meter POST is sent once, and a
            // timeout goes straight to ErrorListener.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
            apiClient.addToRequestQueue(request);

        } catch (Exception e) {
            Log.v("!!!!!!!!!!!!!", e.getMessage());
        }
    }
}
