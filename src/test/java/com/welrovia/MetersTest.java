/*
 * Exercises the meter list and the postpaid accounts list against the test backend. It covers row
 * contents, the per-row pop-up and where its items lead, scrolling, the balance check, removal
 * with and without a password, renaming and the usage summary. Helpers build a screen and wait for
 * its rows, read text from a row or the window, pick pop-up items by position, pop and check
 * started intents, drive options menus and synthesize touch drags. Tests change the backend's data
 * before signIn so the screens load it.
 */
package com.welrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welrovia.services.MeterService;
import com.welrovia.views.CustomerDetailsActivity;
import com.welrovia.views.MeterManagementActivity;
import com.welrovia.views.PayBillActivity;
import com.welrovia.views.PaymentHistoryActivity;
import com.welrovia.views.PaymentModeActivity;
import com.welrovia.views.PostPaidAccountsActivity;
import com.welrovia.views.UpdateMeterNameActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** The meter lists, removing, renaming and the usage data of a meter. */
public class MetersTest extends BackendTestBase {

    /**
     * Waits until the recycler holds exactly rows children. For zero rows it also needs the empty
     * view visible, since a list that has not loaded yet has no children either.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent, int rows) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> list(activity).getChildCount() == rows
                && (rows > 0 || activity.findViewById(R.id.noMeters).getVisibility() == View.VISIBLE));
        return activity;
    }

    private static ViewGroup list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** The text of a view in the row (or the screen's view when row is -1). */
    private static String text(Activity activity, int row, int id) {
        // -1 searches the whole window, so ids outside the list can be read.
        View in = row < 0 ? activity.getWindow().getDecorView() : list(activity).getChildAt(row);
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** Opens the row's pop-up menu and picks the item at this position. */
    private static void pick(Activity activity, int row, int item) {
        list(activity).getChildAt(row).findViewById(R.id.img_meter_details).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(item);
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // Pops the next started intent and fails unless it targets this screen class, returning it
        // so its extras can be checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void menu(Activity activity, int id) {
        // Drives the options menu without an action bar. A throwaway PopupMenu's Menu is filled by
        // the activity's own onCreateOptionsMenu, and the item with this id goes to
        // onOptionsItemSelected.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    /** Drags a finger over the screen from one height to another, as a user scrolls. */
    private static void drag(Activity activity, int fromY, int toY) {
        View screen = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        // Down, two moves and up, 50 ms apart at mid-width. From 450 to 50 the moves land on 250
        // and then 50.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        for (int i = 0; i < actions.length; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, actions[i], screen.getWidth() / 2f, ys[i], 0));
        }
    }

    private static boolean wholeOnScreen(View view) {
        Rect shown = new Rect();
        // getGlobalVisibleRect is false for a view wholly off screen, and a visible height below
        // the view's own height means it is clipped.
        return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight();
    }

    @Test
    public void meterListShowsMetersAndItsPopupOpensTheirScreens() throws Exception {
        // Before sign-in, the second meter loses its alias and two bare meters with only ids 102
        // and 202 are appended, so the list has four rows.
        JSONArray own = backend.getUser().getJSONArray("meters");
        own.getJSONObject(1).remove("alias");
        own.put(new JSONObject().put("id", 102)).put(new JSONObject().put("id", 202));
        signIn();
        MeterManagementActivity list = open(MeterManagementActivity.class, null, 4);
        assertEquals("Home", text(list, 0, R.id.meter_name));
        assertEquals("PM-1001", text(list, 0, R.id.meter_tv));
        assertEquals("Postpaid", text(list, 1, R.id.meter_type));
        // Without an alias, the name field shows an empty string.
        assertEquals("", text(list, 1, R.id.meter_name));

        // Row 0's pop-up items 0, 1 and 2 start usage data, top up and rename. On the postpaid row
        // 1, item 2 is payment history and item 4 is rename, so one position opens different
        // screens by meter type.
        pick(list, 0, 0);
        assertEquals("101", started(list, MainActivity.class).getStringExtra("meterId"));
        pick(list, 0, 1);
        assertEquals("PM-1001", started(list, PaymentModeActivity.class).getStringExtra("METER_NUMBER"));
        pick(list, 0, 2);
        assertEquals("101", started(list, UpdateMeterNameActivity.class).getStringExtra("meterId"));
        pick(list, 1, 0);
        assertEquals("201", started(list, MainActivity.class).getStringExtra("meterId"));
        pick(list, 1, 2);
        assertEquals("ACC-2001", started(list, PaymentHistoryActivity.class).getStringExtra("ACCOUNT_NUMBER"));
        pick(list, 1, 4);
        assertEquals("201", started(list, UpdateMeterNameActivity.class).getStringExtra("meterId"));
        // A tap on the row itself opens the same pop-up.
        list(list).getChildAt(1).findViewById(R.id.tt).performClick();
        // Item 2 again differs by row: history for the postpaid row, rename for row 0.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        assertEquals("ACC-2001", started(list, PaymentHistoryActivity.class).getStringExtra("ACCOUNT_NUMBER"));
        list(list).getChildAt(0).findViewById(R.id.tt).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        assertEquals("101", started(list, UpdateMeterNameActivity.class).getStringExtra("meterId"));

        // The last row starts below the screen's edge; dragging the list up brings it whole into view.
        View last = list(list).getChildAt(3);
        assertFalse(wholeOnScreen(last));
        // Two drags of 400 pixels each move the list up before the fourth row is checked again.
        drag(list, 450, 50);
        drag(list, 450, 50);
        assertTrue(wholeOnScreen(last));
        pick(list, 3, 0);
        assertEquals("202", started(list, MainActivity.class).getStringExtra("meterId"));

        // A balance that can't be had is told on the list, opened here without the add dialog.
        MeterManagementActivity.currentInstance = null;
        // remove returns the old balance, kept so it can be put back below. Without it, item 1 of
        // the postpaid row ends in an error dialog whose OK leaves the loading view hidden.
        Object balance = backend.getMeter(201).remove("balance");
        pick(list, 1, 1);
        waitFor(() -> latestDialog() != null);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, SignInTest.loading(list).getVisibility());
        backend.getMeter(201).put("balance", balance);
        // With the balance restored, the same item opens customer details carrying it as a double
        // extra.
        pick(list, 1, 1);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(180.25, started(list, CustomerDetailsActivity.class).getDoubleExtra("balance", 0), 0);
    }

    @Test
    public void listsWithoutMetersShowTheEmptyView() throws Exception {
        // An empty meters array makes both lists load zero rows, so open returns only once each
        // empty view shows.
        backend.getUser().put("meters", new JSONArray());
        signIn();
        open(MeterManagementActivity.class, null, 0);
        open(PostPaidAccountsActivity.class, null, 0);
    }

    @Test
    public void removeNeedsASelectionThenRemovesAndReloads() throws Exception {
        signIn();
        MeterManagementActivity list = open(MeterManagementActivity.class, null, 2);
        // With nothing ticked, remove only shows a toast.
        menu(list, R.id.action_mm_remove_meters);
        assertEquals("You must select at least one meter to remove.", ShadowToast.getTextOfLatestToast());

        // A meter ticked and then kept is no longer ticked once the rows are rebuilt.
        list(list).getChildAt(0).findViewById(R.id.cbx_meter_selected).performClick();
        menu(list, R.id.action_mm_remove_meters);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        View before = list(list).getChildAt(0);
        // Reloading replaces the row views. The test waits until row 0 is a new View object, then
        // resets the toast so the next check cannot read the earlier one.
        MeterService.loadMeters(list);
        waitFor(() -> list(list).getChildAt(0) != before);
        ShadowToast.reset();
        menu(list, R.id.action_mm_remove_meters);
        assertEquals("You must select at least one meter to remove.", ShadowToast.getTextOfLatestToast());

        // A row reused for the other meter does not show the first one's tick.
        assertFalse(reusedRowBox(list(list), 1, 0, R.id.cbx_meter_selected).isChecked());
        menu(list, R.id.action_mm_remove_meters);
        // Confirming leaves only the Home row, and the backend user keeps one meter.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list(list).getChildCount() == 1);
        assertEquals("Home", text(list, 0, R.id.meter_name));
        assertEquals(1, backend.getUser().getJSONArray("meters").length());
    }

    @Test
    public void postpaidAccountsListOpensItsScreensAndAsksThePasswordToRemove() throws Exception {
        signIn();
        PostPaidAccountsActivity accounts = open(PostPaidAccountsActivity.class, null, 2);
        assertEquals("ACC-2001", text(accounts, 1, R.id.customer_tv));
        // The floating button opens the account lookup screen.
        accounts.findViewById(R.id.fab).performClick();
        started(accounts, PayBillActivity.class);
        pick(accounts, 0, 0);
        assertEquals("101", started(accounts, MainActivity.class).getStringExtra("meterId"));
        pick(accounts, 1, 0);
        assertEquals("201", started(accounts, MainActivity.class).getStringExtra("meterId"));
        // On this list, item 3 starts pay and item 2 payment history, both keyed by account
        // number.
        pick(accounts, 1, 3);
        assertEquals("ACC-2001", started(accounts, PaymentModeActivity.class).getStringExtra("ACCOUNT_NUMBER"));
        pick(accounts, 1, 2);
        assertEquals("ACC-2001", started(accounts, PaymentHistoryActivity.class).getStringExtra("ACCOUNT_NUMBER"));
        pick(accounts, 0, 2);
        assertEquals("101", started(accounts, UpdateMeterNameActivity.class).getStringExtra("meterId"));

        assertFalse(reusedRowBox(list(accounts), 1, 0, R.id.cbx_meter_selected).isChecked());
        menu(accounts, R.id.action_mm_remove_meters);
        // Removing here asks for the password in an EditText dialog. A wrong one raises a new
        // dialog, found by identity against ask, and the backend keeps both meters.
        AlertDialog ask = latestDialog();
        ((EditText) shadowOf(ask).getView()).setText("wrong");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> latestDialog() != ask);
        assertEquals("Incorrect password.", shadowOf(latestDialog()).getMessage().toString());
        assertEquals(2, backend.getUser().getJSONArray("meters").length());

        menu(accounts, R.id.action_mm_remove_meters);
        AlertDialog again = latestDialog();
        ((EditText) shadowOf(again).getView()).setText("Secret#123");
        // With the signed-in password, removal goes through and the list drops to one row.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list(accounts).getChildCount() == 1);
        assertEquals(1, backend.getUser().getJSONArray("meters").length());
        // The removed account is no longer ticked.
        ShadowToast.reset();
        menu(accounts, R.id.action_mm_remove_meters);
        assertEquals("You must select at least one meter to remove.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameSavesTheNameAndTheListShowsIt() throws Exception {
        signIn();
        Intent meter = new Intent().putExtra("meterId", "101");
        UpdateMeterNameActivity rename = Robolectric.buildActivity(UpdateMeterNameActivity.class, meter).setup().get();
        EditText name = rename.findViewById(R.id.meter_name_edit);
        // This 17-character name is refused with a message dialog, and no screen is started.
        name.setText("A name of sixteen");
        click(rename, rename.getString(R.string.meter_name_update));
        assertFalse(shadowOf(latestDialog()).getMessage().toString().isEmpty());
        assertNull(shadowOf(rename).getNextStartedActivity());

        name.setText("Cottage");
        click(rename, rename.getString(R.string.meter_name_update));
        waitFor(() -> shadowOf(rename).peekNextStartedActivity() != null);
        // Saving starts the meter list. Opened with that intent, its first row shows the new name.
        Intent again = started(rename, MeterManagementActivity.class);
        assertEquals("Cottage", text(open(MeterManagementActivity.class, again, 2), 0, R.id.meter_name));
    }

    @Test
    public void usageDataShowsTheStatisticsOfTheMeter() throws Exception {
        // Meter 102 gets an empty usage array before sign-in, for the second screen below.
        backend.getMeter(102).put("usage", new JSONArray());
        signIn();
        Intent meter = new Intent().putExtra("meterId", "101").putExtra("METER_NUMBER", "PM-1001");
        Activity usage = Robolectric.buildActivity(MainActivity.class, meter).setup().get();
        // The summary total is empty until the readings load, so its text marks the end of
        // loading.
        waitFor(() -> !text(usage, -1, R.id.summary_stats_total_tv).isEmpty());
        assertEquals("PM-1001", text(usage, -1, R.id.meter_number_tv));
        // Values have two decimals and a kWh suffix. Since 30.60 / 6.12 = 5, meter 101 has five
        // readings, and the minimum and maximum also carry the day of their reading.
        assertEquals("30.60 kWh", text(usage, -1, R.id.summary_stats_total_tv));
        assertEquals("6.12 kWh", text(usage, -1, R.id.summary_stats_avg_tv));
        assertEquals("4.90 kWh on 04 May 2024", text(usage, -1, R.id.summary_stats_min_tv));
        assertEquals("7.10 kWh on 03 May 2024", text(usage, -1, R.id.summary_stats_max_tv));

        // Without readings, the total and average show zero instead of staying blank.
        Activity none = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("meterId", "102")).setup().get();
        waitFor(() -> !text(none, -1, R.id.summary_stats_total_tv).isEmpty());
        assertEquals("0.00 kWh", text(none, -1, R.id.summary_stats_total_tv));
        assertEquals("0.00 kWh", text(none, -1, R.id.summary_stats_avg_tv));
    }
}
