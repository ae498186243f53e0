/*
 * Lets the user add a postpaid account by account number and an alias of up to 15 characters.
 * onSubmitBtnClicked trims both inputs, rejects a long alias or an empty account number, then
 * sends them with billingType 2 to the meter verification endpoint. On a successful reply it
 * finishes and opens ConfirmPostpaidDetailsActivity with the returned details. A toolbar Up button
 * and a menu logout, guarded by a confirmation dialog, are also set up, and every finish fades
 * out.
 */
package com.welrovia.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrovia.BaseActivity;
import com.welrovia.R;
import com.welrovia.services.ApiClient;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPostpaidAccountActivity extends BaseActivity {

    private EditText accountNumberEdit;
    private EditText meterNameEdit;
    /**
     * Set on each submit. The success listener reads meterAlias when the reply arrives, not when
     * the request is sent.
     */
    String accountNumber;
    String meterAlias;


    /**
     * Clears the stored session before opening LoginActivity. NEW_TASK together with CLEAR_TOP,
     * followed by finish, removes this screen from the back stack.
     */
    private void logout() {
        ApiClient.clearSession();
        Intent toLoginIntent = new Intent(AddPostpaidAccountActivity.this, LoginActivity.class);
        toLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AddPostpaidAccountActivity.this.startActivity(toLoginIntent);
        AddPostpaidAccountActivity.this.finish();
    }

    /**
     * Only Yes logs out. No has a null listener, so it just dismisses the dialog.
     */
    public void confirmLogout() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm Action")
                .setMessage("Are you sure you want to Log Out?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddPostpaidAccountActivity.this.logout();
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }
    /**
     * Every exit goes through here, including Cancel, Up and a successful submit. The fade is set
     * right after super.finish so it applies to this close.
     */
    @Override
    public void finish() {
        super.finish();
        //override transitions

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Has the public void(View) shape that android:onClick binding requires; the view argument is
     * not used.
     */
    public void onCancelBtnClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_postpaid_account);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

        accountNumberEdit = (EditText)  findViewById(R.id.acc_num);
        meterNameEdit = (EditText) findViewById(R.id.meter_name_edit);



        // The action bar and Up arrow are set up only if the layout contains a toolbar.
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setupBaseViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen and logout asks for confirmation. In both cases the item is still
        // passed to super, and super's result is returned.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.action_logout) {
            confirmLogout();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSubmitBtnClicked(View view) {


        // Because input is trimmed, an account number of only spaces counts as empty, and an
        // alias's padding does not count toward its length.
        accountNumber = accountNumberEdit.getText().toString().trim();
        meterAlias = meterNameEdit.getText().toString().trim();

        // Example: "My Home Account!" has 16 characters, so the dialog is shown and nothing is
        // sent.
        if (meterAlias.length() > 15){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
            builder.setMessage("Your meter name can not exceed fifteen characters. Maximum length is fifteen(15) characters")
                    .setPositiveButton("OK", dialogClickListener);

            builder.show();
        }
        else if(accountNumber.length() > 0){
            // The error callback and the JSON failure path hide this again; on success the
            // activity finishes.
            showLoading();
            ApiClient apiClient = ApiClient.getInstance(getApplicationContext());

            try {
                JSONObject data = new JSONObject();
                data.put("AccountNumber", accountNumber);
                data.put("meterAlias", meterAlias);
                // 2 here, while the meter screen sends 1 to the same endpoint.
                data.put("billingType", 2);

                JsonObjectRequest volleyRequest = new JsonObjectRequest(Request.Method.POST, "https://api.meterservice.example/api/metermanagement/verify", data,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The reply must contain token, accountNumber, name and
                                    // meterId. If any is missing, progress is hidden and the user
                                    // is told.
                                    Intent toMeterConfirmIntent = new Intent(AddPostpaidAccountActivity.this, ConfirmPostpaidDetailsActivity.class);
                                    // The reply must contain token, accountNumber, name and
                                    // meterId, or getString throws.
                                    toMeterConfirmIntent.putExtra("token", response.getString("token"));
                                    toMeterConfirmIntent.putExtra("accountNumber", response.getString("accountNumber"));
                                    toMeterConfirmIntent.putExtra("name", response.getString("name"));
                                    toMeterConfirmIntent.putExtra("meterId", response.getString("meterId"));
                                    toMeterConfirmIntent.putExtra("meterAlias", meterAlias);
                                    // Finishing first, with the fade from the overridden finish,
                                    // keeps this form off the back stack.
                                    AddPostpaidAccountActivity.this.finish();
                                    startActivity(toMeterConfirmIntent);

                                } catch (JSONException e) {
                                    hideLoading();
                                    DialogHelper.showAlert(AddPostpaidAccountActivity.this, "Error", "An error occurred. Please try again later");
                                }
                            }
                        }, new ErrorListener(AddPostpaidAccountActivity.this, new Callback() {
                    // Runs when the request fails and hides the progress indicator so the form can
                    // be used again.
                    @Override
                    public void run() {
                        AddPostpaidAccountActivity.this.hideLoading();
                    }
                })) {
                    @Override
                    public Map<String, String> getHeaders() {
                        return ApiClient.getRequestHeaders();
                    }
                };

                int socketTimeout = 10000;// 10 seconds
                // One attempt with a 10,000 ms timeout and no retries.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
                volleyRequest.setRetryPolicy(policy);
                apiClient.addToRequestQueue(volleyRequest);
            } catch (JSONException e) {
            }

        }else {
            // Reached only when the trimmed account number is empty and the alias is 15 characters
            // or fewer.
            Toast.makeText(getApplicationContext(), "Please enter a valid account number", Toast.LENGTH_LONG).show();
        }

    }
}
