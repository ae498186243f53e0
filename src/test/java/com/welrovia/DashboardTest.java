/*
 * Drives the dashboard through Robolectric after signIn, checking where each button, options item
 * and drawer item leads. It also covers the guide tip shown when the account carries a message,
 * the exit prompt on back, and log-out from the dashboard and six other screens. Screen changes
 * are read from the activity's queue of started intents, so each check consumes what its own
 * action started before the next action runs.
 */
package com.welrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovia.services.ApiClient;
import com.welrovia.views.*;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardTest extends BackendTestBase {

    /**
     * Signs in first so the dashboard is built with a session. setup() takes the activity through
     * create, start and resume before it is returned.
     */
    private MainMenu dashboard() throws Exception {
        signIn();
        return Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    /**
     * Pops the next queued intent, so a call after each click sees only that click's screen, or
     * null when nothing started. The short class name drops the application package, e.g.
     * ".views.ContactActivity".
     */
    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void signInWithMessageOpensGuideTipOverDashboard() throws Exception {
        Activity login = SignInTest.signInFromScreen("user@example.com", "Secret#123");
        // Peeks rather than pops, so the login's intent stays queued for the next line, which
        // passes it to the dashboard as its launch intent.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainMenu dashboard = Robolectric.buildActivity(MainMenu.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The account carries a message, so creating the dashboard at once queues the guide tip
        // screen.
        Intent tipIntent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(GuideTipsActivity.class.getName(), tipIntent.getComponent().getClassName());

        GuideTipsActivity tip = Robolectric.buildActivity(GuideTipsActivity.class, tipIntent).setup().get();
        assertEquals("Tap a meter to see its usage, top up or rename it.", ((TextView) tip.findViewById(R.id.greeting)).getText().toString());
        assertEquals("Welcome", tip.getTitle().toString());
        // Dismissing the tip finishes it and leaves the application with no account message.
        tip.findViewById(R.id.gotItBtn).performClick();
        assertTrue(tip.isFinishing());
        assertNull(Application.getInstance().getAccountMessage());
    }

    @Test
    public void buttonsAndHelpOpenTheirScreens() throws Exception {
        MainMenu menu = dashboard();
        // This sign-in leaves no account message, so creating the dashboard queues nothing.
        assertNull("no guide tip without a message", nextScreen(menu));
        // Each pair is a button label and the short class name it must start. The label doubles as
        // the assertion message, so a failure names the button.
        String[][] screens = {{"Meter Management", ".views.MeterManagementActivity"},
                {"Top Up", ".views.ChoosePrepaidOrPostpaidActivity"}, {"Pay Bill", ".views.PostPaidAccountsActivity"},
                {"Payment Options", ".views.ComplainantActivity"}, {"Complaints", ".views.ComplainantTypeAccount"},
                {"Notifications", ".views.NotificationsActivity"}, {"Settings", ".views.UserSettings"},
                {"Contact Us", ".views.ContactActivity"}};
        for (String[] screen : screens) {
            click(menu, screen[0]);
            assertEquals(screen[0], screen[1], nextScreen(menu));
        }
        // Help sits in the options menu, not among the buttons.
        shadowOf(menu).clickMenuItem(R.id.action_help);
        assertEquals(".views.HelpActivity", nextScreen(menu));
    }

    @Test
    public void drawerShowsUserIdAndItsItemsWork() throws Exception {
        MainMenu menu = dashboard();
        View decor = menu.getWindow().getDecorView();
        // The home item opens the left drawer, whose header shows the signed-in user's id.
        shadowOf(menu).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, decor.findViewById(R.id.sliding_menu_left).getVisibility());
        assertEquals("user@example.com", ((TextView) decor.findViewById(R.id.user_id_textView)).getText().toString());

        ViewGroup items = decor.findViewById(R.id.sliding_menu_items);
        String[] titles = new String[items.getChildCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = ((TextView) items.getChildAt(i).findViewById(R.id.drawer_item_title)).getText().toString();
        assertEquals(Arrays.asList("Home", "Contact Us", "Log Out"), Arrays.asList(titles));

        // Home starts nothing, Contact Us starts the contact screen, and Log Out only asks for
        // confirmation.
        items.getChildAt(0).performClick();
        assertNull(nextScreen(menu));
        items.getChildAt(1).performClick();
        assertEquals(".views.ContactActivity", nextScreen(menu));
        items.getChildAt(2).performClick();
        assertEquals("Are you sure you want to Log Out?", shadowOf(latestDialog()).getMessage());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainMenu menu = dashboard();
        menu.onBackPressed();
        assertEquals("Exit application?", shadowOf(latestDialog()).getMessage());
        // Declining keeps the dashboard open. Back is pressed again to raise a fresh dialog, and
        // only its positive button finishes the screen.
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
    }

    /**
     * The effects of a confirmed log-out: login is started with FLAG_ACTIVITY_CLEAR_TOP (masked,
     * so other flags may be set too), the API token is gone and the current screen finishes.
     */
    private static void assertLoggedOut(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(ApiClient.getToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logOutFromDashboardAndScreenMenus() throws Exception {
        MainMenu menu = dashboard();
        click(menu, "Log Out");
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertLoggedOut(menu);

        for (Class<? extends Activity> screen : Arrays.asList(MeterManagementActivity.class, PostPaidAccountsActivity.class,
                ChangeAddressActivity.class, ChangePasswordActivity.class, AddPostpaidAccountActivity.class, PayBillActivity.class)) {
            // Each earlier log-out clears the token, so every screen needs its own sign-in before
            // it is built.
            signIn();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            shadowOf(activity).clickMenuItem(R.id.action_logout);
            press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
            assertLoggedOut(activity);
        }
    }
}
