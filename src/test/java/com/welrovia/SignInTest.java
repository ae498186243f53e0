/*
 * Covers sign-in and phone-number confirmation against the backend from BackendTestBase. The cases
 * are a good sign-in, an unconfirmed phone, a wrong password, details that fail to load, a stopped
 * backend, a forgotten password, and SMS codes that are typed, received, wrong or resent. The
 * static helpers signInFromScreen and loading also serve SessionRulesTest. The network calls end
 * off the test thread, so most checks first wait with waitFor for a dialog, a toast, a started
 * activity or a change in backend state.
 */
package com.welrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.internal.telephony.GsmAlphabet;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welrovia.services.ApiClient;
import com.welrovia.views.ConfirmPhoneNumberActivity;
import com.welrovia.views.LoginActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends BackendTestBase {

    /** Fills the sign-in form and presses Sign In. */
    static LoginActivity signInFromScreen(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        EditText passwordField = login.findViewById(R.id.password);
        passwordField.setText(password);
        shadowOf(login).setCurrentFocus(passwordField);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    private Intent nextStarted(Activity activity) throws Exception {
        // Peeks without consuming while it waits, then takes the intent, so the caller gets the
        // first one started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** BaseActivity's loading indicator: the last view over the content. */
    static View loading(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the last child of the content frame.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void goodSignInStoresSessionAndOpensDashboard() throws Exception {
        // phoneNumber is static, so it is cleared here and the assertion below sees what this
        // sign-in stored, not a value left by an earlier test.
        LoginActivity.phoneNumber = null;
        LoginActivity login = signInFromScreen("user@example.com", "Secret#123");
        assertEquals(MainMenu.class.getName(), nextStarted(login).getComponent().getClassName());
        // The token is searched for with its quotes, so it must equal a whole entry in
        // accessTokens and not just part of one.
        assertTrue(backend.getState().getJSONArray("accessTokens").toString().contains("\"" + ApiClient.getToken() + "\""));
        assertEquals("user@example.com", Application.getInstance().getSavedUserId());
        assertEquals("0244123456", LoginActivity.phoneNumber);
        assertEquals("Welcome", Application.getInstance().getAccountMessage().getTitle());
        // The backend held another FCM token, so the device's one is sent.
        String[] deviceToken = new String[1];
        // Reads the device token asynchronously into the array. The wait then compares the
        // backend's fcmToken against it until the two match.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> deviceToken[0] = result.getToken());
        waitFor(() -> backend.getUser().optString("fcmToken").equals(deviceToken[0]));
        assertTrue(login.isFinishing());
    }

    @Test
    public void unconfirmedPhoneOpensPhoneCheck() throws Exception {
        // Marks the user as unconfirmed before signing in, which sends the flow to the phone check
        // instead of the dashboard.
        backend.getUser().put("isPhoneNumberConfirmed", false);
        LoginActivity login = signInFromScreen("user@example.com", "Secret#123");
        assertEquals(ConfirmPhoneNumberActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        LoginActivity login = signInFromScreen("user@example.com", "wrong");
        // After the refusal, the dialog shows the server's message, the loading view is hidden, no
        // token is kept and no screen opens.
        waitFor(() -> latestDialog() != null);
        assertEquals("Error", shadowOf(latestDialog()).getTitle());
        assertEquals("The user name or password is incorrect.", shadowOf(latestDialog()).getMessage());
        assertEquals(View.GONE, loading(login).getVisibility());
        assertNull(ApiClient.getToken());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A good password whose user details then fail to load: the error shows and the form is free.
        AlertDialog refused = latestDialog();
        backend.getUser().remove("meters");
        LoginActivity noDetails = signInFromScreen("user@example.com", "Secret#123");
        // latestDialog still returns the earlier refusal, so the wait is for a dialog that differs
        // from it.
        waitFor(() -> latestDialog() != refused);
        assertEquals(View.GONE, loading(noDetails).getVisibility());
        assertNull(shadowOf(noDetails).getNextStartedActivity());

        // With the backend gone, the sign-in says so and frees the form for another try.
        backend.stop();
        login = signInFromScreen("user@example.com", "Secret#123");
        // The dialog with this title is the one that ErrorListener shows for a NoConnectionError.
        waitFor(() -> "Internet Connectivity".equals(shadowOf(latestDialog()).getTitle()));
        assertEquals(View.GONE, loading(login).getVisibility());
    }

    @Test
    public void forgotPasswordPostsTypedEmail() throws Exception {
        // A different saved user id shows that the email typed in the field is posted, not the
        // saved one.
        Application.getInstance().setUserId("earlier@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("user@example.com");
        click(login, "Forgot Password?");
        // Pressing OK on the confirmation dialog sends the reset request.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Waits until the backend has recorded exactly one reset.
        waitFor(() -> backend.getState().optJSONArray("passwordResets").length() == 1);
        assertEquals("user@example.com", backend.getState().getJSONArray("passwordResets").getString(0));
    }

    private ConfirmPhoneNumberActivity phoneCheck(String typedCode) throws Exception {
        signIn();
        // Grants RECEIVE_SMS before the screen is built, so it is in place when smsCodeIsVerified
        // sends its SMS broadcast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        ConfirmPhoneNumberActivity check = Robolectric.buildActivity(ConfirmPhoneNumberActivity.class).setup().get();
        ((EditText) check.findViewById(R.id.smsCodeEdit)).setText(typedCode);
        return check;
    }

    /** Waits for the "verified" message, then its OK opens the dashboard. */
    private void assertVerified(ConfirmPhoneNumberActivity check) throws Exception {
        waitFor(() -> latestDialog() != null);
        assertEquals("Phone Number Verified", shadowOf(latestDialog()).getTitle());
        assertTrue(backend.getUser().getBoolean("isPhoneNumberConfirmed"));
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainMenu.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typedCodeIsVerified() throws Exception {
        // The code 482913 matches the one the backend holds at the start, as resendMakesNewCode
        // shows by waiting until it changes.
        backend.getUser().put("isPhoneNumberConfirmed", false);
        ConfirmPhoneNumberActivity check = phoneCheck("482913");
        click(check, "OK");
        assertVerified(check);
    }

    @Test
    public void smsCodeIsVerified() throws Exception {
        backend.getUser().put("isPhoneNumberConfirmed", false);
        ConfirmPhoneNumberActivity check = phoneCheck("");
        // An SMS-DELIVER PDU from 1234 whose text is in the GSM 7-bit alphabet.
        byte[] head = {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 0, 0x42, 0x50, 0x20, 0x21, 0x43, 0x65, 0};
        // Packs the message text into GSM 7-bit form, and the code is then appended after the
        // header bytes.
        byte[] text = GsmAlphabet.stringToGsm7BitPacked("Your security code is: 482913");
        byte[] pdu = Arrays.copyOf(head, head.length + text.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        // Sends the PDU the way the platform delivers an SMS, with a pdus array and the 3gpp
        // format. No code was typed, so the confirmation must come from the text of the message.
        check.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        assertVerified(check);
    }

    @Test
    public void wrongCodeShowsErrorAndHidesLoading() throws Exception {
        ConfirmPhoneNumberActivity check = phoneCheck("111111");
        click(check, "OK");
        // The loading view shows while the check is on the server, and it is hidden only once the
        // error dialog is closed.
        assertEquals(View.VISIBLE, loading(check).getVisibility());
        waitFor(() -> latestDialog() != null);
        assertEquals("The code is not valid.", shadowOf(latestDialog()).getMessage());
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, loading(check).getVisibility());
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void resendMakesNewCode() throws Exception {
        ConfirmPhoneNumberActivity check = phoneCheck("");
        click(check, "Resend Code");
        // The resend replaces the backend's code, after which the toast confirms it and the
        // loading view is hidden.
        waitFor(() -> !"482913".equals(backend.getUser().optString("phoneCode")));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You will receive verification code shortly", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading(check).getVisibility());

        // A refused resend takes its wait message down too once its error is closed.
        ApiClient.clearSession();
        click(check, "Resend Code");
        // Right after the click, the latest dialog is the wait message, so the error is the next
        // dialog to appear.
        AlertDialog waiting = latestDialog();
        waitFor(() -> latestDialog() != waiting);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(waiting.isShowing());
        assertEquals(View.GONE, loading(check).getVisibility());
    }
}
