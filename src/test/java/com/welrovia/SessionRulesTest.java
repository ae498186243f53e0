/*
 * Checks three rules under Robolectric: the sign-in form's field checks, the dashboard greeting
 * and bulb image for the local hour, and the dialog that ErrorListener shows for each kind of
 * Volley failure. Each test builds a real activity and drives it through its views or by a direct
 * call. It then compares what is shown against a table of cases. The greeting test moves the JVM's
 * default time zone so that the clock reads a chosen local time, and it puts the zone back when it
 * ends.
 */
package com.welrovia;

import static com.welrovia.BackendTestBase.latestDialog;
import static com.welrovia.BackendTestBase.press;
import static com.welrovia.SignInTest.loading;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welrovia.utils.ErrorListener;
import com.welrovia.views.LoginActivity;

import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that sign-in and the dashboard rest on. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    @Test
    public void signInFormRefusesEmptyAndMalformedInput() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);
        // Puts the same focus on the password field that signInFromScreen sets before it presses
        // the button.
        shadowOf(login).setCurrentFocus(password);
        String required = login.getString(R.string.error_field_required);
        String invalid = login.getString(R.string.error_invalid_email);
        // Each row holds the typed email, the typed password, the expected email error and the
        // expected password error, where null means no error. The last row shows that an email of
        // one space counts as empty and gets the required error, not the invalid one.
        String[][] cases = {{"", "Secret#123", required, null}, {"user@", "Secret#123", invalid, null},
                {"user.example.com", "Secret#123", invalid, null}, {"user@example.com", "  ", null, required},
                {" ", "", required, required}};
        for (String[] c : cases) {
            email.setText(c[0]);
            password.setText(c[1]);
            login.findViewById(R.id.email_sign_in_button).performClick();
            // The typed text is the assertion message, so a failure names the row it came from.
            assertEquals(c[0], c[2], email.getError() == null ? null : email.getError().toString());
            assertEquals(c[1], c[3], password.getError() == null ? null : password.getError().toString());
        }
        // None of the five rows made the loading view appear, so no refused input started a
        // request.
        assertEquals("nothing was sent", View.GONE, loading(login).getVisibility());
    }

    /** Makes the local time hh:mm:30 now, through the default time zone. */
    private static void setClock(int hour, int minute) {
        // One day in milliseconds. The offset is the wanted local time of day minus the current
        // UTC time, taken modulo one day.
        long day = 24 * 3600_000L;
        // Example: if UTC now reads 10:00:00 and 16:00 is wanted, the offset is 6 h 0 min 30 s, or
        // 21,630,000 ms. The extra 30 s puts the clock mid-minute, so a short delay cannot roll it
        // into the next minute.
        long offset = Math.floorMod((hour * 60 + minute) * 60_000L + 30_000 - System.currentTimeMillis(), day);
        // An offset over half a day becomes negative (20 h becomes -4 h), which keeps it within
        // ±12 h, so the int cast is exact. SimpleTimeZone without rules has no daylight saving, so
        // the offset stays fixed.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
    }

    @Test
    public void greetingAndBulbFollowTheHour() throws Exception {
        // TimeZone.setDefault changes the zone for the whole JVM, so the zone is saved here and
        // restored in finally, where it cannot leak into later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
            TextView greeting = menu.findViewById(R.id.greeting);
            ImageView bulb = menu.findViewById(R.id.bulb_IV);
            // The dashboard checks the hour about two seconds after its window gains focus.
            setClock(16, 0);
            menu.onWindowFocusChanged(true);
            // Polls up to 250 rounds of 20 ms, about five seconds. Each round runs whatever the
            // main looper has ready, and the loop stops as soon as the greeting reads Good
            // evening.
            for (int i = 0; i < 250 && !greeting.getText().toString().equals("Good evening"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Good evening", greeting.getText().toString());
            // Each row holds the hour, the minute, the greeting and the bulb drawable. The rows
            // sit on the borders: 11:59 is still morning, 12:00 and 15:59 are afternoon, 16:00 is
            // evening with the night bulb, and midnight is morning.
            Object[][] cases = {{11, 59, "Good morning", R.drawable.day_en_bulb_background},
                    {12, 0, "Good afternoon", R.drawable.day_en_bulb_background},
                    {15, 59, "Good afternoon", R.drawable.day_en_bulb_background},
                    {16, 0, "Good evening", R.drawable.night_en_bulb_background},
                    {0, 0, "Good morning", R.drawable.day_en_bulb_background}};
            for (Object[] c : cases) {
                setClock((Integer) c[0], (Integer) c[1]);
                // Calling updateGreeting directly skips the delay after focus, so each row is
                // checked at once.
                menu.updateGreeting();
                assertEquals(c[0] + ":" + c[1], c[2], greeting.getText().toString());
                // Compares the resource id that the bulb's drawable was created from, not the
                // drawable object.
                assertEquals(c[0] + ":" + c[1], c[3], shadowOf(bulb.getDrawable()).getCreatedFromResId());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void errorListenerTellsWhatFailed() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A one-element array lets the lambda increment a counter, which a plain local variable
        // could not do.
        int[] callbacks = {0};
        ErrorListener listener = new ErrorListener(activity, () -> callbacks[0]++);
        // Each row holds the error, the dialog title and the dialog message. A server error whose
        // body is JSON with a message field shows that text, while a body that is not JSON gets
        // the general message.
        Object[][] cases = {
                {new NoConnectionError(), "Internet Connectivity",
                        "Problem with internet connection.\nPlease check your internet connection and try again."},
                {new TimeoutError(), "Time Out Error...", "Network Connectivity could not be established for this "
                        + "operation. Please check network connectivity and try again"},
                {serverError("{\"message\":\"Meter not found.\"}"), "Error", "Meter not found."},
                {serverError("Bad Gateway"), "Error", "An error occurred. Please try again later"}};
        for (Object[] c : cases) {
            listener.onErrorResponse((VolleyError) c[0]);
            assertEquals(c[1], shadowOf(latestDialog()).getTitle());
            assertEquals(c[2], shadowOf(latestDialog()).getMessage());
            // Closing each dialog runs the callback once and leaves latestDialog free to return
            // the next row's dialog.
            press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals("the callback runs once each message is closed", 4, callbacks[0]);
    }

    private static ServerError serverError(String body) {
        // Wraps the body bytes in a status 500 response with no headers and notModified set to
        // false.
        return new ServerError(new NetworkResponse(500, body.getBytes(), Collections.<String, String>emptyMap(), false));
    }
}
