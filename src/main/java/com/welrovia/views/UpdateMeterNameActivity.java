/*
 * Renames one meter. The typed name is checked against a fifteen-character limit, then posted with
 * the meter id from the launching intent. The loading indicator is shown before the request and
 * hidden on both the success path and the error path. On success a toast confirms the change, and
 * this screen closes after starting the meter list.
 */
package com.welrovia.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.welrovia.BaseActivity;
import com.welrovia.R;
import com.welrovia.services.ApiClient;
import com.welrovia.utils.ApiJsonObjectRequest;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the meter in the extras ("meterId") a new name. On success the meter list is opened
 * again, so it reloads with the new name.
 */
public class UpdateMeterNameActivity extends BaseActivity {

    private EditText meterNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_meter_name);
        setUpActionBar();
        setupBaseViews();

        meterNameEdit = (EditText) findViewById(R.id.meter_name_edit);
    }

    public void onCancelClick(View view) {
        finish();
    }

    public void onUpdateMeterNameClick(View view) {
        String alias = meterNameEdit.getText().toString();

        // The same limit as on the add meter screens.
        if (alias.length() > 15) {
            // length() counts UTF-16 units, so fifteen characters pass and sixteen do not; an
            // empty name is not refused here and is sent as typed.
            DialogHelper.showAlert(this, "Meter name",
                    "Your meter name can not exceed fifteen characters. Maximum length is fifteen(15) characters");
            return;
        }

        JSONObject data = new JSONObject();
        try {
            // getStringExtra gives null when the extra is missing, and JSONObject.put with a null
            // value leaves the key out of the body.
            data.put("MeterId", getIntent().getStringExtra("meterId"));
            data.put("MeterAlias", alias);
        } catch (JSONException e) {
        }

        showLoading();
        ApiClient.getInstance(this).addToRequestQueue(new ApiJsonObjectRequest(Request.Method.POST,
                "https://api.powerapp.example/api/metermanagement/updatemetername", data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();
                        Toast.makeText(getApplicationContext(), "Meter name updated", Toast.LENGTH_LONG).show();

                        // CLEAR_TOP closes the open meter list and starts it anew, so it loads
                        // the meters again.
                        Intent meterList = new Intent(UpdateMeterNameActivity.this, MeterManagementActivity.class);
                        meterList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(meterList);
                        // finish removes this screen, so going back from the list does not return
                        // to the rename form.
                        finish();
                    }
                }, new ErrorListener(this, new Callback() {
                    @Override
                    public void run() {
                        // On error only the indicator is hidden; the form stays open with the
                        // typed name, so the user can send again.
                        hideLoading();
                    }
                })));
    }
}
