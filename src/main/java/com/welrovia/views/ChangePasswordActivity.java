/*
 * Changes the user's password. The old password, new password and confirmation are sent to the
 * change-password endpoint only after validators for the new and confirm fields pass.
 * submitPassword clears old inline errors, runs validateFields, swaps the form for a progress
 * overlay, and sends the request with ApiClient headers. Success shows a toast and finishes; an
 * error shows a toast and brings the form back. onCreate registers the validators and a keyboard
 * action on the confirm field, and the toolbar offers Up and a confirmed logout.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrovia.R;
import com.welrovia.validation.ConfirmPasswordValidator;
import com.welrovia.validation.FieldValidator;
import com.welrovia.validation.FormField;
import com.welrovia.services.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private EditText oldPasswordEdit;

    private View progressOverlay;
    private View registerForm;

    /**
     * The order matters: the new-password rule is checked before the confirmation. If both fail,
     * focus goes to the new-password field.
     */
    private List<FormField> fields = new ArrayList<>();

    /**
     * With show true, the form and app bar are hidden and the overlay is shown; with false, the
     * reverse. Visibility is set at once and set again when each fade ends.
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

    /**
     * Removes inline errors from a previous attempt so they do not stay on screen after the fields
     * are checked again. The old password field has no validator, so clearing is the only error
     * handling it gets here.
     */
    private void clearErrors() {
        newPasswordEdit.setError(null);
        oldPasswordEdit.setError(null);
        confirmPasswordEdit.setError(null);
    }

    /**
     * Stops at the first failing validator and gives that field focus. Returns true when all pass,
     * and also when none are registered.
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

    private void submitPassword() {
        // This runs before validation, so only errors from this attempt stay visible.
        clearErrors();

        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        if (validateFields()) {
            // The overlay goes up before the request is queued, so the form cannot be submitted
            // again while the request is in flight.
            showProgress(true);
            ApiClient apiClient = ApiClient.getInstance(getApplicationContext());

            try {
                JSONObject data = new JSONObject();
                data.put("OldPassword", oldPassword);
                data.put("NewPassword", newPassword);
                // The confirmation is sent along with the new password, even though it has already
                // been checked on the device.
                data.put("ConfirmPassword", confirmPassword);

                JsonObjectRequest volleyRequest = new JsonObjectRequest(Request.Method.POST, "https://api.meterservice.example/api/account/changepassword", data,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Toast.makeText(getApplicationContext(), "Password successfully changed.", Toast.LENGTH_LONG).show();
                                // The form is not restored on success, because the activity
                                // closes.
                                finish();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Brings the form back with the typed values kept, so the user can correct
                        // them and try again.
                        showProgress(false);
                        Toast.makeText(getApplicationContext(), "Error occured in changing password", Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        return ApiClient.getRequestHeaders();
                    }
                };

                // No retry policy is set here, so Volley's default timeout and retry settings
                // apply.
                apiClient.addToRequestQueue(volleyRequest);
            }catch (Exception e){
                Log.v("!!!!!!!!!!!!!",e.getMessage());
            }

        }
    }

    /**
     * Clears the session, then opens LoginActivity with NEW_TASK and CLEAR_TOP and finishes this
     * screen.
     */
    private void logoutToLogin() {
        ApiClient.clearSession();
        Intent toLoginIntent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
        toLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ChangePasswordActivity.this.startActivity(toLoginIntent);
        ChangePasswordActivity.this.finish();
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
                        ChangePasswordActivity.this.logoutToLogin();
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Has the public void(View) shape used for android:onClick; it closes the screen without
     * sending anything.
     */
    public void onCancelChangePasswordClick(View view) {
        finish();
    }

    /**
     * Also reachable from the confirm field's keyboard action set up in onCreate.
     */
    public void onChangePasswordClick(View view) {
        submitPassword();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        newPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit);
        oldPasswordEdit = (EditText) findViewById(R.id.old_password_edit);

        // The pattern needs at least one letter and one digit, allows only ASCII letters and
        // digits, and needs six or more characters. Example: "abc123" passes, "abcdef" fails
        // because it has no digit, and "abc12!" fails because of the symbol.
        fields.add(new FieldValidator(this, newPasswordEdit, "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,}$", R.string.error_incorrect_password));
        // Receives both the confirm field and the new-password field, so its check depends on the
        // new password's current text.
        fields.add(new ConfirmPasswordValidator(this, confirmPasswordEdit, newPasswordEdit));

        confirmPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // 222 is the custom IME action id of the confirm field
                if (id == 222 || id == EditorInfo.IME_NULL) {
                    submitPassword();
                    // Returning true consumes the action, so the keyboard's default handling for
                    // it does not also run.
                    return true;
                }
                // Any other action falls through to the default handling.
                return false;
            }
        });

        // These are looked up last in onCreate; showProgress needs them, and it runs only from a
        // submit after onCreate.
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
        // to super, and super's result is returned.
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
