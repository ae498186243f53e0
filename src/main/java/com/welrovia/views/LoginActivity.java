/*
 * Signs a user in with email and password, then loads their profile and routes them to the next
 * screen. The email field or button triggers attemptLogin, which checks the form and posts the
 * credentials as a form body to a token endpoint. On success the access token goes into ApiClient
 * and a second request, built by createUserInfoRequest, fetches the account profile. That response
 * fills the Application's user profile and account message and may refresh the push token. It then
 * opens either the main menu or the phone confirmation screen. Both requests report failures
 * through alert dialogs and clear the loading state.
 */
package com.welrovia.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.welrovia.Application;
import com.welrovia.BaseActivity;
import com.welrovia.MainMenu;
import com.welrovia.R;
import com.welrovia.models.AccountMessage;
import com.welrovia.models.UserInfo;
import com.welrovia.services.ApiClient;
import com.welrovia.utils.ErrorListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends BaseActivity {

    // UI references.
    private EditText emailField;
    private EditText passwordField;

    /**
     * Static, so it outlives this activity; it is written only from the profile response and holds
     * the number from the last successful fetch.
     */
    public static String phoneNumber;

    /**
     * finish() runs before startActivity, so the login screen leaves the back stack; the
     * overridden finish() also applies the fade transition here.
     */
    private void navigateTo(Class c) {
        finish();
        Intent menuIntent = new Intent(this, c);
        startActivity(menuIntent);
    }

    private boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Sends the current FCM token to the backend when it differs from the stored one.
    private void registerFcmToken(String oldToken) {
        // A null old token skips the instance-id lookup entirely, so nothing is sent.
        if (oldToken != null) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult t) {
                    String newToken  = t.getToken();
                    // The backend is called only when the token differs, so an unchanged token
                    // costs no extra request.
                    if (!oldToken.equals(newToken)) {
                        ApiClient.getInstance(LoginActivity.this)
                                .updateToken(newToken);
                    }
                }
            });
        }
    }


    /**
     * Validates the form, then starts the two-step login chain; every path that shows the spinner
     * hides it in a response or error callback.
     */
    private void attemptLogin() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard so the error hints or the loading view stay visible.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        // The password is checked before the email, so when both fail focusView ends up on the
        // email field. For example, with both fields empty the focus goes to email.
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            Log.d("ON" , "Else");
            // Shown here and hidden again only by the callbacks of this request chain.
            showLoading();


            final ApiClient apiClient = ApiClient.getInstance(getApplicationContext());
            try {
                // Capacity 8 comfortably holds the five form entries without resizing.
                final Map<String, String> params = new HashMap<>(8);
                params.put("username", email);
                params.put("password", password);
                // The password grant form; because this is a StringRequest with getParams, the map
                // is sent as a URL-encoded POST body.
                params.put("grant_type", "password");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");

                StringRequest request = new StringRequest(Request.Method.POST, "https://auth.example/connect/token", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("ONResponse", "Here in");
                        try {
                            JSONObject json = new JSONObject(response);
                            // The token is stored before the profile request is queued, and that
                            // request builds its headers from ApiClient.getRequestHeaders.
                            ApiClient.setAccessToken(json.getString("access_token"));
                            // The trimmed email becomes the user id kept by the Application.
                            Application.getInstance().setUserId(email);

                            apiClient.addToRequestQueue(createUserInfoRequest());
                        } catch (Exception e) {
                            DialogHelper.showAlert(LoginActivity.this, "Error", "An error occurred. Please try again later");
                            hideLoading();
                            Log.v("=============", e.getMessage());
                        }
                    }
                }, new ErrorListener(this) {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message;
                        String title;
                        // Connectivity and timeout failures get fixed messages; every other
                        // failure falls through to the server-body handling below.
                        if (error instanceof com.android.volley.NetworkError) { // Network Error
                            title = "Internet Connectivity";
                            message = "Problem with internet connection.\n" +
                                    "Please check your internet connection and try again.";
                        } else if (error instanceof TimeoutError) { // Time out issue
                            title = "Time Out Error...";
                            message = "Network Connectivity could not be established for this operation. Please check network connectivity and try again";
                        } else {
                            title = "Error";
                            message = "An error occurred. Please try again later";
                            // If the server sent a body, it replaces the generic message: a JSON
                            // body shows its error_description, and any other body is shown as raw
                            // text. The return skips the generic dialog.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                // Get the response data here and store it to a string
                                String strError = new String(error.networkResponse.data);
                                Log.d("Network >>>", strError);
                                try {
                                    JSONObject jsonObject = new JSONObject(strError);
                                    strError = jsonObject.optString("error_description");
                                } catch (JSONException e) {
                                }
                                DialogHelper.showAlert(LoginActivity.this, "Error", strError);
                                hideLoading();
                                return;
                            }
                        }
                        DialogHelper.showAlert(LoginActivity.this, title, message);
                        hideLoading();
                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                // 7000 ms timeout, 2 retries, and a backoff of 1.0 doubles the timeout each retry,
                // so the attempts wait 7 s, 14 s and 28 s.
                request.setRetryPolicy(new DefaultRetryPolicy(7000, 2,1.0f));
                apiClient.addToRequestQueue(request);
            } catch(Exception e) {
                Log.v("!!!!!!!!!!!!!", e.getMessage());
            }
        }
    }

    /**
     * Builds the profile request. A null body makes JsonObjectRequest use GET, and the listener
     * ends the login flow by routing to the next screen.
     */
    private JsonObjectRequest createUserInfoRequest() {
        JsonObjectRequest req = new JsonObjectRequest("https://backend.example/api/account/getuser",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ONResponse", "Here after");
                        // user successfully logged in
                        String userName = response.optString("userName");
                        String phoneNumber = response.optString("phoneNumber");
                        String fcmToken = response.optString("fcmToken");
                        // The local variable shadows the static field, so the class name is needed
                        // to write the shared value.
                        LoginActivity.phoneNumber = phoneNumber;
                        boolean isPhNoComfrimed = response.optBoolean("isPhoneNumberConfirmed");
                        boolean isEmailConfirmed = response.optBoolean("isEmailConfirmed");
                        boolean hasMeter = response.optBoolean("hasMeter");
                        Application application = Application.getInstance();
                        application.setUserProfile(new UserInfo(isEmailConfirmed,
                                isPhNoComfrimed,
                                phoneNumber,
                                userName, hasMeter));
                        // The account message is optional; without it the Application's stored
                        // message is left unchanged.
                        JSONObject messageJSon = response.optJSONObject("message");
                        if (messageJSon != null) {
                            String message = messageJSon.optString("message");
                            String title = messageJSon.optString("title");
                            application.setAccountMessage(new AccountMessage(message, title));
                        }

                        registerFcmToken(fcmToken);
                        // Only a confirmed phone number leads to the main menu.
                        Class c = isPhNoComfrimed ? MainMenu.class : ConfirmPhoneNumberActivity.class;
                        navigateTo(c);
                        hideLoading();
                    }

                },
                new ErrorListener(LoginActivity.this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handle error
                        if (error.networkResponse != null) {
                            Log.v("**************", new String(error.networkResponse.data));
                        }
                        // Hands the error to ErrorListener's own handling first, then clears the
                        // spinner.
                        super.onErrorResponse(error);
                        hideLoading();
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                return ApiClient.getRequestHeaders();
            }
        };
        // Same policy as the token request: at most three attempts with timeouts of 7, 14 and 28
        // seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(7000, 2,1.0f));
        return req;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set up the login form.
        emailField = (EditText) findViewById(R.id.email);
        // Prefills the email with the user id saved by the Application.
        emailField.setText(Application.getInstance().getSavedUserId());
        passwordField = (EditText) findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Action id 222, or IME_NULL as sent for the Enter key, submits the form;
                // returning true consumes the event so the editor does nothing further.
                if (id == 222 || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        setupBaseViews();
    }

    /**
     * Asks for confirmation, then posts the current email field as a JSON username. The field is
     * not validated here, and the success response is ignored.
     */
    public void onForgotPasswordClick(View view) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder
                .setMessage("An Email with your password reset link will be sent to you.\nContinue?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        try {
                            JSONObject params =
                                    new JSONObject();
                            params.put("username", emailField.getText().toString().trim());
                            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                                    "https://backend.example/api/account/forgotpassword",
                                    params,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {

                                        }
                                    }, new ErrorListener(LoginActivity.this));
                            // A 10000 ms timeout with zero retries means a single attempt.
                            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0f));
                            ApiClient.getInstance(LoginActivity.this).addToRequestQueue(request);
                        } catch (Exception e) {

                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        dialogBuilder.show();
    }
}
