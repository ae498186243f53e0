/*
 * Sends a new customer address to the customer details endpoint. submitAddress rejects input
 * shorter than five characters, then swaps the form for a progress overlay and sends the address
 * with ApiClient headers. Success shows a toast and finishes; an error shows a toast and brings
 * the form back. Because this class extends AppCompatActivity directly, it manages its own overlay
 * through showProgress. It also sets up the same toolbar Up button and confirmed-logout menu as
 * the other screens.
 */
package com.welrovia.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrovia.R;
import com.welrovia.validation.FormField;
import com.welrovia.services.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChangeAddressActivity extends AppCompatActivity {
    private EditText addressEdit;


    /**
     * Both views are looked up in onCreate. showProgress always sets them to opposite visibility.
     */
    private View progressOverlay;
    private View registerForm;

    private List<FormField> fields = new ArrayList<>();

    /**
     * With show true, the form and app bar are hidden and the overlay is shown; with false, the
     * reverse. Visibility is set at once and set again when the fade ends.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The app bar is toggled only on the animated path.
            findViewById(R.id.appBar).setVisibility(show ? View.GONE : View.VISIBLE);
            registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
            registerForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The fade changes only alpha, so visibility is set again at the end. This
                    // keeps the final state right if a later call starts a new fade.
                    registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
            progressOverlay.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
            registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void submitAddress() {
        String address = addressEdit.getText().toString();

        // The check uses the untrimmed length. Example: "12 A" has 4 characters, so it gets an
        // inline error and no request is sent, while "12 AB" with 5 characters is sent.
        if (address.isEmpty() || address.length() < 5) {
            addressEdit.setError("Please enter a valid address");
            return;
        }

        // The overlay goes up before the request is queued, so the form cannot be submitted again
        // while the request is in flight.
        showProgress(true);
        ApiClient apiClient = ApiClient.getInstance(getApplicationContext());
        try {
            JSONObject data = new JSONObject();
            data.put("Address", address);

            JsonObjectRequest volleyRequest = new JsonObjectRequest(Request.Method.POST, "https://api.meterservice.example/api/account/customerdetails", data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Toast.makeText(getApplicationContext(), "Address successfully added.", Toast.LENGTH_LONG).show();
                            // The form is not restored on success, because the activity closes.
                            finish();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the form comes back, so the user can correct it and retry.
                    showProgress(false);
                    Toast.makeText(getApplicationContext(), "Error occured in adding address", Toast.LENGTH_LONG).show();
                }
            }) {
                // Volley asks for these when it sends the request, so the headers come from
                // ApiClient at send time.
                @Override
                public Map<String, String> getHeaders() {
                    return ApiClient.getRequestHeaders();
                }
            };

            // No retry policy is set here, so Volley's default timeout and retry settings apply.
            apiClient.addToRequestQueue(volleyRequest);
        }catch (Exception e){
            Log.v("!!!!!!!!!!!!!",e.getMessage());
        }

    }

    /**
     * Clears the session, then opens LoginActivity with NEW_TASK and CLEAR_TOP and finishes this
     * screen.
     */
    private void logoutToLogin() {
        ApiClient.clearSession();
        Intent toLoginIntent = new Intent(ChangeAddressActivity.this, LoginActivity.class);
        toLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ChangeAddressActivity.this.startActivity(toLoginIntent);
        ChangeAddressActivity.this.finish();
    }

    /**
     * Only Yes calls logoutToLogin. No has a null listener, so it just dismisses the dialog.
     */
    public void confirmLogout() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm Action")
                .setMessage("Are you sure you want to Log Out?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChangeAddressActivity.this.logoutToLogin();
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Has the public void(View) shape used for android:onClick; it closes the screen without
     * sending anything.
     */
    public void onCancelChangeEmailAddressClick(View view) {
        finish();
    }

    /**
     * Despite its name, this submits the address form.
     */
    public void onChangeEmailAddressClick(View view) {
        submitAddress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

        // The action bar and Up arrow are set up only if the layout contains a toolbar.
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        addressEdit = (EditText) findViewById(R.id.address_edit);

        // These must be found before the first submit, since showProgress uses them directly.
        registerForm = findViewById(R.id.register_form);
        progressOverlay = findViewById(R.id.progress_overlay);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen and logout asks for confirmation. In both cases the item still goes
        // to super.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.action_logout) {
            confirmLogout();
        }
        return super.onOptionsItemSelected(item);
    }
}
