package com.welrovia.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrovia.BaseActivity;
import com.welrovia.R;
import com.welrovia.services.ApiClient;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's address, phone number and post code fetched from the account endpoint.
 */
public class CustomerInfoActivity extends BaseActivity {

    //Views for the loading indicator
    private View progressOverlay;
    private View registerForm;
    private String address;
    private String postCode;
    private String phoneNumber;

    /**
     * Same overlay toggle as on the complaint screen: true hides the form and app bar, false
     * restores them.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        //@TargetApi is added to avoid android build checking conflict with API 13
        //This is because, there is not animation for versions below API 13, just basic showing/hiding of the views
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            //animation is only supported from API 13 and above

            // First we get the Android "short" animation time.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            //effecting the opacity of the action bar based on what's to be shown
            findViewById(R.id.appBar).setVisibility(show ? View.GONE : View.VISIBLE);

            // Next is to change the opacity of content based on its visibility and then animate it based on the animTime we got earlier
            registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
            registerForm.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 0f : 1f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });

            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
            progressOverlay.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 1f : 0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //here we are still doing the opacity on the layout even though its on loading view
                            //this gives a feel of a MaterialDesign fading effect (just an opacity on the xml view)
                            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            // below API 13, there's no animation to do
            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
            registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        this.registerForm = findViewById(R.id.register_form);
        this.progressOverlay = findViewById(R.id.progress_overlay);

        // If the request fails, the overlay comes down once the error message is closed.
        showProgress(true);//The loading indicator is initially show for some time as data is being loaded from the server

        ApiClient apiclient = ApiClient.getInstance(this);

        // A null body with this constructor means a GET request.
        JsonObjectRequest request = new JsonObjectRequest("https://api-v2.powerapp.example/api/account/customerdetails",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            showProgress(false);

                            // A JSON null is returned by getString as the text "null", which is
                            // checked for below; a missing key throws and the user is told.
                            address = response.getString("address");
                            phoneNumber = response.getString("phoneNumber");
                            postCode = response.getString("postCode");

                            // The labels reuse ids from other layouts: address goes in the account
                            // number view and post code in the balance view.
                            TextView accountNumLbl = (TextView) findViewById(R.id.customer_accnum_tv);
                            if (address.equals("null")) {
                                accountNumLbl.setText("");
                            } else {
                                accountNumLbl.setText(address);
                            }
                            TextView customerNameLbl = (TextView) findViewById(R.id.customer_name_tv);
                            customerNameLbl.setText(phoneNumber);
                            TextView customerBalanceLbl = (TextView) findViewById(R.id.current_balance_tv);
                            if (postCode.equals("null")) {
                                customerBalanceLbl.setText("");
                            } else {
                                customerBalanceLbl.setText(postCode);
                            }

                        } catch (JSONException e) {
                            DialogHelper.showAlert(CustomerInfoActivity.this, "Error", "An error occurred. Please try again later");
                        }
                    }
                },
                new ErrorListener(this, new Callback() {
                    @Override
                    public void run() {
                        showProgress(false);
                    }
                })) {
            /**
             * Passing some request headers
             * * */
            @Override
            public Map<String, String> getHeaders() {
                return ApiClient.getRequestHeaders();
            }
        };

        // 7000 ms timeout with 2 retries, so at most 3 attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(7000, 2, 1.0f));
        apiclient.addToRequestQueue(request);

    }

    public void onCancelCustomerInfoClick(View v) {
        finish();
    }

    /**
     * Closes this screen so that, after settings, Back skips the stale details.
     */
    public void onChangeCustomerInfoClick(View v) {
        startActivity(new Intent(CustomerInfoActivity.this, UserSettings.class));
        finish();
    }
}
