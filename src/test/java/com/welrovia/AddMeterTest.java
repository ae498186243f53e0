/*
 * Drives the prepaid and postpaid add-meter flows in Robolectric against the backend started by
 * the base class, with the user signed in before each test. Each flow types into the form, submits
 * it, and waits for the verify answer to start a confirm screen. It then confirms and checks both
 * the screen that follows and the meters the backend stored. Failing verify answers are checked on
 * all three forms.
 */
package com.welrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovia.views.AddMeterActivity;
import com.welrovia.views.AddPostpaidAccountActivity;
import com.welrovia.views.ConfirmPostpaidDetailsActivity;
import com.welrovia.views.MeterConfirmActivity;
import com.welrovia.views.MeterManagementActivity;
import com.welrovia.views.PaymentModeActivity;
import com.welrovia.views.PostPaidAccountsActivity;
import com.welrovia.views.meter.AddPostPaidMeterActivity;
import com.welrovia.views.meter.PostPaidMeterConfirmActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Adding prepaid meters and postpaid accounts: the form, the verify call, the confirm screen. */
public class AddMeterTest extends BackendTestBase {
    /**
     * This must equal the app's dialog text word for word, because the tests compare it with
     * getMessage.
     */
    private static final String TOO_LONG = "Your meter name can not exceed fifteen characters. Maximum length is fifteen(15) characters";

    @Before
    public void noListOpen() throws Exception {
        // The meter list keeps its open instance in this static field, and the add flows reload
        // that list instead of moving on when it is set. A list left over from an earlier test
        // would change the path taken.
        MeterManagementActivity.currentInstance = null;
        signIn();
    }

    /** Types the text key by key, so that the field takes only what its keyboard lets through. */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // The field is cleared first so earlier text cannot prefix the new value, and focused so
        // that the key events reach it.
        field.setText("");
        field.requestFocus();
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(key);
        }
        // Fails when the field's input type or filters dropped or altered any character, so the
        // test catches a form that would refuse real typing.
        assertEquals(text, field.getText().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the screen that the activity starts next and starts it. */
    private Activity next(Activity activity, Class<? extends Activity> screen) throws Exception {
        // The app starts the next screen only after the network answer is handled on the main
        // looper, so the wait runs that looper until an intent appears.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the same intent, so it receives the extras the previous screen
        // put there.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The meter list, from which the add meter dialog opens the chosen form. */
    private MeterManagementActivity openListAndAdd(int button) throws Exception {
        MeterManagementActivity list = Robolectric.buildActivity(MeterManagementActivity.class).setup().get();
        // The list loads asynchronously, and the two rows are the meters the user starts with, so
        // the fab is clicked only once they show.
        waitFor(() -> ((ViewGroup) list.findViewById(R.id.recycler_view)).getChildCount() == 2);
        list.findViewById(R.id.fab).performClick();
        // In these tests the positive button leads to the prepaid form and the neutral button to
        // the postpaid one.
        latestDialog().getButton(button).performClick();
        return list;
    }

    private Activity verifyPrepaid(Activity form, String alias) throws Exception {
        type(form, R.id.meter_number_edit, "PM-1002");
        type(form, R.id.account_number_edit, "ACC-1002");
        type(form, R.id.meter_name_edit, alias);
        form.findViewById(R.id.add_meter_button).performClick();
        return next(form, MeterConfirmActivity.class);
    }

    @Test
    public void prepaidMeterIsCheckedVerifiedAndAdded() throws Exception {
        MeterManagementActivity list = openListAndAdd(DialogInterface.BUTTON_POSITIVE);
        Activity form = next(list, AddMeterActivity.class);
        form.findViewById(R.id.add_meter_button).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.meter_number_edit)).getError());
        type(form, R.id.meter_number_edit, "PM-1002");
        // "A name of sixteen" is seventeen characters, over the limit of fifteen, so the form must
        // show the dialog and start nothing.
        type(form, R.id.meter_name_edit, "A name of sixteen");
        form.findViewById(R.id.add_meter_button).performClick();
        assertEquals(TOO_LONG, shadowOf(latestDialog()).getMessage().toString());
        assertNull(shadowOf(form).getNextStartedActivity());

        Activity confirm = verifyPrepaid(form, "Cottage");
        assertEquals("Ama Mensah", text(confirm, R.id.customer_name_tv));
        assertEquals("ACC-1002", text(confirm, R.id.customer_accnum_tv));
        assertEquals("PM-1002", text(confirm, R.id.meter_number_tv));
        assertEquals("3 Cedar Road", text(confirm, R.id.address_tv));
        click(confirm, "Confirm");
        // The list opened before the add reloads and shows the new meter as a third row.
        waitFor(() -> ((ViewGroup) list.findViewById(R.id.recycler_view)).getChildCount() == 3);
        assertEquals(3, backend.getUser().getJSONArray("meters").length());

        // Without an open meter list the top-up screen follows.
        Activity again = verifyPrepaid(Robolectric.buildActivity(AddMeterActivity.class).setup().get(), "Cedar");
        click(again, "Confirm");
        next(again, PaymentModeActivity.class);
        // The same meter number is added a second time, and the test expects the third stored
        // entry, not a fourth, to carry the new name.
        assertEquals("Cedar", backend.getUser().getJSONArray("meters").getJSONObject(2).getString("alias"));
    }

    @Test
    public void postpaidAccountIsCheckedVerifiedAndSaved() throws Exception {
        Activity form = Robolectric.buildActivity(AddPostpaidAccountActivity.class).setup().get();
        click(form, "Submit");
        assertEquals("Please enter a valid account number", ShadowToast.getTextOfLatestToast());
        type(form, R.id.acc_num, "ACC-2002");
        type(form, R.id.meter_name_edit, "A name of sixteen");
        click(form, "Submit");
        assertEquals(TOO_LONG, shadowOf(latestDialog()).getMessage().toString());

        type(form, R.id.meter_name_edit, "Harbour");
        click(form, "Submit");
        Activity confirm = next(form, ConfirmPostpaidDetailsActivity.class);
        assertEquals("ACC-2002", text(confirm, R.id.customer_accnum_tv));
        assertEquals("Kofi Boateng", text(confirm, R.id.customer_name_tv));
        click(confirm, "Save");
        next(confirm, PostPaidAccountsActivity.class);
        assertEquals("Harbour", backend.getUser().getJSONArray("meters").getJSONObject(2).getString("alias"));

        // From the meter list, the list reloads instead.
        backend.getUser().getJSONArray("meters").remove(2);
        MeterManagementActivity list = openListAndAdd(DialogInterface.BUTTON_NEUTRAL);
        form = next(list, AddPostpaidAccountActivity.class);
        type(form, R.id.acc_num, "ACC-2002");
        click(form, "Submit");
        click(next(form, ConfirmPostpaidDetailsActivity.class), "Save");
        waitFor(() -> ((ViewGroup) list.findViewById(R.id.recycler_view)).getChildCount() == 3);
    }

    @Test
    public void secondPostpaidFormVerifiesAndAdds() throws Exception {
        Activity form = Robolectric.buildActivity(AddPostPaidMeterActivity.class).setup().get();
        type(form, R.id.acc_num, "ACC-2002");
        click(form, "Submit");
        Activity confirm = next(form, PostPaidMeterConfirmActivity.class);
        assertEquals("Kofi Boateng", text(confirm, R.id.account_name));
        assertEquals("ACC-2002", text(confirm, R.id.account_number));
        click(confirm, "Confirm");
        waitFor(confirm::isFinishing);
        // This only checks that the stored meters mention "202", the id that getMeter takes for
        // this account in the test below.
        assertTrue(backend.getUser().getJSONArray("meters").toString().contains("202"));
    }

    /** Sends the form, then expects an error message and the form free again, on the same screen. */
    private void assertVerifyFails(Activity form, Runnable send) throws Exception {
        // The dialog shown before sending is kept, so the wait below ends only when a new dialog
        // appears and not on one left from earlier.
        AlertDialog before = latestDialog();
        send.run();
        waitFor(() -> latestDialog() != before);
        assertEquals("An error occurred. Please try again later", shadowOf(latestDialog()).getMessage().toString());
        // The loading view must be hidden again and no next screen started, which leaves the form
        // usable.
        assertEquals(View.GONE, SignInTest.loading(form).getVisibility());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void verifyAnswerLackingAFieldIsReportedByEachForm() throws Exception {
        // Each verify answer loses one field: the prepaid meter its address and the postpaid
        // account its name. Each form must treat the incomplete answer as an error.
        backend.getMeter(102).remove("address");
        backend.getMeter(202).remove("name");
        Activity prepaid = Robolectric.buildActivity(AddMeterActivity.class).setup().get();
        type(prepaid, R.id.meter_number_edit, "PM-1002");
        type(prepaid, R.id.account_number_edit, "ACC-1002");
        assertVerifyFails(prepaid, () -> prepaid.findViewById(R.id.add_meter_button).performClick());
        for (Class<? extends Activity> screen : List.of(AddPostpaidAccountActivity.class, AddPostPaidMeterActivity.class)) {
            Activity postpaid = Robolectric.buildActivity(screen).setup().get();
            type(postpaid, R.id.acc_num, "ACC-2002");
            assertVerifyFails(postpaid, () -> click(postpaid, "Submit"));
        }
    }
}
