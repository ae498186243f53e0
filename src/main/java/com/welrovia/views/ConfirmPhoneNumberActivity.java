/*
 * Verifies the user's phone number by posting an SMS security code to the backend. The code either
 * is typed into smsCodeEdit or arrives through SmsReceiver, which this activity listens to from
 * onResume until onDestroy. Both paths go through verifyCode, whose success alert leads to
 * MainMenu while this screen is finished. A separate resend button asks the server for a new code
 * and shows a toast when the request succeeds. Failures of either request go to ErrorListener with
 * a callback that takes the loading UI down.
 */
package com.welrovia.views;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.welrovia.BaseActivity;
import com.welrovia.MainMenu;
import com.welrovia.R;
import com.welrovia.services.ApiClient;
import com.welrovia.services.SmsListener;
import com.welrovia.services.SmsReceiver;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * Phone number verification activity
 */
public class ConfirmPhoneNumberActivity extends BaseActivity implements SmsListener {

    /**
     * Starts the destination and then finishes this activity, so Back from the destination does
     * not come back to the code-entry screen.
     */
    private void navigateTo(Class<?> destination) {
        Intent intent = new Intent(this, destination);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Shows the loading view, then POSTs {"token": code} with the shared request headers. The
     * success path never hides the loading view itself and instead leaves through the alert and
     * navigateTo. Only the error path gets hideLoadingCallback.
     */
    private void verifyCode(String code){
        ApiClient apiClient = ApiClient.getInstance(this.getApplicationContext());
        this.showLoading();
        try{
            JSONObject params = new JSONObject();
            params.put("token", code);
            final Callback hideLoadingCallback = new Callback() {
                @Override
                public void run() {
                   ConfirmPhoneNumberActivity.this.hideLoading();
                }
            };

            apiClient.addToRequestQueue(new JsonObjectRequest(
                    JsonObjectRequest.Method.POST,
                    "https://api-v2.powerapp.example/api/account/verifyphonecode",
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // optBoolean yields false when ConfirmEmailSent is missing or not a
                            // boolean, so only the basic thank-you line is shown.
                            boolean sentEmail = response.optBoolean("ConfirmEmailSent", false);

                            String notifyMessage = "Thanks for confirming your phone number.";
                            if(sentEmail){
                                notifyMessage += "\nA confirmation E-mail has been sent to your email. Please " +
                                        "click the link in the e-mail in order to access the full functions of the app";
                            }

                           // Navigation to MainMenu is passed to the alert as its callback rather
                           // than run here directly.
                           DialogHelper.showAlert(ConfirmPhoneNumberActivity.this, "Phone Number Verified", notifyMessage, new Callback() {
                               @Override
                               public void run() {
                                   ConfirmPhoneNumberActivity.this.navigateTo(MainMenu.class);
                               }
                           });
                        }
                    },
                    new ErrorListener(ConfirmPhoneNumberActivity.this, hideLoadingCallback)
            ){
                @Override
                public Map<String, String> getHeaders() {
                    return ApiClient.getRequestHeaders();
                }
            });
        }catch (Exception ex){

        }
    }

    /**
     * Asks for RECEIVE_SMS, with request code 444, only while it is not granted. Because onResume
     * calls this, the check repeats each time the screen comes back to the foreground.
     */
    private void requestSmsPermission() {
        // check permission is given
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            // request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS},
                    444);
        }
    }

    @Override
    public void onSmsReceived(String message) {
        // Strips the fixed prefix and the surrounding spaces, so "Your security code is: 482913"
        // becomes "482913". A message without that prefix is still sent, trimmed but otherwise
        // whole.
        this.verifyCode(message.replace("Your security code is:", "").trim());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_confirm_phone_number);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.setupBaseViews();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onResume. The listener is cleared only here, not when
        // the activity pauses.
        SmsReceiver.setListener(null);
        super.onDestroy();
    }

    /**
     * Called by the Ok button
     */
    public void onOkButtonClick(View v){
        // Sends the field's text exactly as typed, without trimming, so an empty field is posted
        // as an empty token.
        final EditText codeEdit = (EditText)findViewById(R.id.smsCodeEdit);
        this.verifyCode(codeEdit.getText().toString());
    }

    /**
     * Called in case the user wants a new code sent
     */
    public void onResendCodeButtonClick(View v){
        // Both showLoading and a ProgressDialog are used; both are taken down on success and on
        // error.
        this.showLoading();
        final ProgressDialog progressDialog = new ProgressDialog(ConfirmPhoneNumberActivity.this);
        progressDialog.setMessage("Please wait as we send your verification code......");
        progressDialog.show();

        ApiClient.getInstance(this.getApplicationContext())
                 .addToRequestQueue(new StringRequest(
                         StringRequest.Method.POST,
                         "https://api-v2.powerapp.example/api/account/resendcode",
                         new Response.Listener<String>() {
                             @Override
                             public void onResponse(String response) {
                                 if (progressDialog.isShowing()) {
                                     progressDialog.dismiss();
                                 }
                                 hideLoading();

                                 Toast.makeText(ConfirmPhoneNumberActivity.this, "You will receive verification code shortly", Toast.LENGTH_LONG).show();
                             }
                         },
                         new ErrorListener(ConfirmPhoneNumberActivity.this, new Callback() {
                             @Override
                             public void run() {
                                 progressDialog.dismiss();
                                 ConfirmPhoneNumberActivity.this.hideLoading();
                             }
                         })
                 ) {

                     @Override
                     public Map<String, String> getHeaders() {
                         return ApiClient.getRequestHeaders();
                     }
                 });
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.requestSmsPermission();
        // Registration follows the permission request and is redone on every resume. It stays in
        // place until onDestroy clears it.
        SmsReceiver.setListener(this);
    }
}
