/*
 * Collects a meter number, account number and alias, checks them, and sends them with billingType
 * 1 to the meter verification endpoint. On a successful reply it copies the verified details into
 * an Intent, finishes itself and opens MeterConfirmActivity. A failed request hides the progress
 * indicator through the Callback given to ErrorListener. onCreate first shows a notice the user
 * must dismiss, then finds the inputs and registers a validator for the meter number field only,
 * so onCreate must run before submitMeter.
 */
package com.welrovia.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrovia.BaseActivity;
import com.welrovia.R;
import com.welrovia.validation.FieldValidator;
import com.welrovia.validation.FormField;
import com.welrovia.services.ApiClient;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMeterActivity extends BaseActivity {
    /**
     * Validators checked in order by validateFields; onCreate fills it, so it is empty until
     * onCreate has run.
     */
    private List<FormField> fields = new ArrayList<>();
    private EditText meterNumberEdit;
    private EditText accountNumberEdit;
    private EditText meterNameEdit;
    /**
     * Holds the builder for the supported-meters notice that onCreate builds and shows.
     */
    AlertDialog.Builder supportDialog = null;

    /**
     * Stops at the first invalid field and gives it focus, so at most one field is focused per
     * call. Returns true when every registered field passes, and also when the list is empty.
     */
    private boolean validateFields() {
        boolean valid = true;

        for (FormField formField : fields) {
            if(!formField.isValid()) {
                valid = false;
                formField.getView().requestFocus();
                break;
            }
        }

        return valid;
    }

    /**
     * The alias check runs before validation and before any network work. Example: a 16-character
     * alias shows the dialog and returns; a 15-character alias goes on to validateFields.
     */
    private void submitMeter() {
        String meterNumber = meterNumberEdit.getText().toString();
        String accountNumber = accountNumberEdit.getText().toString();
        final String alias = meterNameEdit.getText().toString();

        // The alias is not trimmed here, so leading or trailing spaces count toward the 15.
        if (alias.length() > 15){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // The OK button needs no action, because an AlertDialog button dismisses the dialog
            // when clicked.
            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
            builder.setMessage("Your meter name can not exceed fifteen characters. Maximum length is fifteen(15) characters")
                    .setPositiveButton("OK", dialogClickListener);

            builder.show();
            return;
        }
        // If any validator fails, nothing is sent and focus stays on the failing field.
        if (validateFields()) {
            // Each failure path below calls hideLoading; the success path finishes the activity
            // instead.
            showLoading();
            ApiClient apiClient = ApiClient.getInstance(getApplicationContext());

            try {
                JSONObject data = new JSONObject();
                data.put("MeterNumber", meterNumber);
                data.put("AccountNumber", accountNumber);
                data.put("MeterAlias", alias);
                // The postpaid account screen sends 2 to the same endpoint, so this value selects
                // the meter flow.
                data.put("billingType", 1);

                // An anonymous subclass, so getHeaders can be overridden below.
                JsonObjectRequest volleyRequest = new JsonObjectRequest(Request.Method.POST, "https://api.meterservice.example/api/metermanagement/verify", data,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Intent toMeterConfirmIntent = new Intent(AddMeterActivity.this, MeterConfirmActivity.class);
                                    // Every key read here must be in the reply. If any one is
                                    // missing, getString throws and the catch below hides the
                                    // progress indicator and tells the user; no navigation happens.
                                    toMeterConfirmIntent.putExtra("token", response.getString("token"));
                                    toMeterConfirmIntent.putExtra("accountNumber", response.getString("accountNumber"));
                                    toMeterConfirmIntent.putExtra("meterNumber", response.getString("meterNumber"));
                                    toMeterConfirmIntent.putExtra("name", response.getString("name"));
                                    toMeterConfirmIntent.putExtra("address", response.getString("address"));
                                    toMeterConfirmIntent.putExtra("meterId", response.getString("meterId"));
                                    // The alias comes from the user's input, not from the reply.
                                    toMeterConfirmIntent.putExtra("meterAlias", alias);
                                    // Because this screen finishes first, going back from the
                                    // confirmation screen does not return to this form.
                                    AddMeterActivity.this.finish();
                                    startActivity(toMeterConfirmIntent);

                                } catch (JSONException e) {
                                    hideLoading();
                                    DialogHelper.showAlert(AddMeterActivity.this, "Error", "An error occurred. Please try again later");
                                }
                            }
                        }, new ErrorListener(AddMeterActivity.this, new Callback() {
                            @Override
                            public void run() {
                                AddMeterActivity.this.hideLoading();
                            }
                        })) {
                    // Volley calls this when it sends the request, so the headers come from
                    // ApiClient at send time.
                    @Override
                    public Map<String, String> getHeaders() {
                        return ApiClient.getRequestHeaders();
                    }
                };

                int socketTimeout = 10000;// 10 seconds
                // Arguments are the timeout, zero retries and a backoff multiplier of 1, so the
                // request is tried once and gives up after 10,000 ms.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
                volleyRequest.setRetryPolicy(policy);
                // Volley sends the request off the main thread and delivers the listener callbacks
                // back on the main thread.
                apiClient.addToRequestQueue(volleyRequest);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupBaseViews();



        supportDialog = new AlertDialog.Builder(AddMeterActivity.this);

        // Because it is not cancellable, Back and outside taps do not close the notice; only
        // PROCEED does.
        supportDialog.setMessage("Only smart prepaid meters are currently supported")
                .setCancelable(false)
                .setNegativeButton("PROCEED", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }

        });
        // The title is set on the built dialog, after create, rather than on the builder.
        AlertDialog alert = supportDialog.create();
        alert.setTitle("Meters Supported");
        alert.show();

        meterNumberEdit = (EditText) findViewById(R.id.meter_number_edit);
        accountNumberEdit = (EditText) findViewById(R.id.account_number_edit);
        meterNameEdit = (EditText) findViewById(R.id.meter_name_edit);

        // Only the meter number field is registered, so validateFields does not check the account
        // number or the name.
        fields.add(new FieldValidator(this, meterNumberEdit, "", R.string.error_invalid_input));

        Button addMeterBtn = (Button) findViewById(R.id.add_meter_button);
        addMeterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMeter();
            }
        });

        Button cancelMeterBtn = (Button) findViewById(R.id.cancel_add_meter_button);
        cancelMeterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling also clears the static MeterManagementActivity.currentInstance
                // reference; a successful submit does not.
                AddMeterActivity.this.finish();
                MeterManagementActivity.currentInstance = null;
            }
        });
    }

}
