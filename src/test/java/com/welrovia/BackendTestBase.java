package com.welrovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.welrovia.backend.BackendServer;
import com.welrovia.services.ApiClient;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs each test against a fresh backend stand-in, started before and stopped after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // A new server for each test, so one test's changes can't reach the next.
        backend = new BackendServer();
        backend.start();
        // No token or session carries over from an earlier test.
        ApiClient.clearSession();
        // A fresh request queue: Volley holds back a request while one to the same URL is in flight,
        // and the looper reset between tests may have dropped the answer of an earlier test's one.
        Field client = ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, where the app's answers arrive, until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s. The sleep gives the server thread time, and idle()
        // runs the callbacks it delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more check after the last idle, so a condition met in the final round still passes.
        if (!done.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** Signs the seeded user in as the sign-in screen does, without the screen. */
    protected void signIn() throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL("https://auth.example/connect/token").openConnection();
        call.setDoOutput(true);
        try (OutputStream out = call.getOutputStream()) {
            // The body is already form-encoded, so its percent escapes are sent as written.
            out.write("username=user%40example.com&password=Secret%23123&grant_type=password".getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The token and user id are set where the app keeps them after a real sign-in, so later
        // calls carry the token.
        ApiClient.setAccessToken(new JSONObject(answer).getString("access_token"));
        Application.getInstance().setUserId("user@example.com");
    }

    /** Clicks the button whose text is exactly this label. */
    protected static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // findViewsWithText matches any view containing the text, ignoring case. This exact
            // check picks only the button labelled exactly this.
            if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
                // performClick returns false when no listener is set.
                if (!view.performClick())
                    throw new AssertionError("button " + label + " has no click handler");
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * A row of the list's adapter, bound to one item and ticked there, then bound to another item,
     * as a scrolled list reuses its rows; returns the row's check box.
     */
    @SuppressWarnings("unchecked")
    protected static CheckBox reusedRowBox(ViewGroup list, int ticked, int then, int boxId) throws Exception {
        // The adapter is read through RecyclerView's field named "adapter". A rename of that field
        // breaks this.
        Field field = RecyclerView.class.getDeclaredField("adapter");
        field.setAccessible(true);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) field.get(list);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, ticked);
        CheckBox box = row.itemView.findViewById(boxId);
        box.performClick();
        // Rebinding the same holder shows whether the box state is reset for the new item or
        // carried over.
        adapter.onBindViewHolder(row, then);
        return box;
    }

    /** The alert dialog shown last (null if none). */
    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the dialog and runs what that posts to the main looper. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the click posted, such as a dialog's listener or a screen start.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
