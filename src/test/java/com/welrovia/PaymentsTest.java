/*
 * Drives the payment screens against the test backend: account lookup, customer details, the pay
 * and top-up form with its phone and amount checks, payment history, and the chooser between a
 * prepaid meter and a postpaid account. Screens are started from intents carrying the extras their
 * callers pass. The backend's balances and payment records are read back to confirm each payment
 * took effect, and dialogs raised after requests are awaited instead of read at once.
 */
package com.welrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovia.views.ChoosePrepaidOrPostpaidActivity;
import com.welrovia.views.CustomerDetailsActivity;
import com.welrovia.views.MeterManagementActivity;
import com.welrovia.views.PayBillActivity;
import com.welrovia.views.PaymentHistoryActivity;
import com.welrovia.views.PaymentModeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Account lookup, customer details, pay / top up, payment history and the top-up chooser. */
public class PaymentsTest extends BackendTestBase {

    @Test
    public void accountLookupRefusesEmptyAndUnknownAndOpensCustomerDetails() throws Exception {
        signIn();
        PayBillActivity lookup = Robolectric.buildActivity(PayBillActivity.class).setup().get();
        EditText account = lookup.findViewById(R.id.acc_num);
        // An empty account number is refused with a toast and starts nothing.
        click(lookup, "Submit");
        assertEquals("Please enter a valid account number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lookup).getNextStartedActivity());

        account.setText("ACC-9999");
        click(lookup, "Submit");
        // The loading overlay is the content frame's second child. It shows while the lookup runs
        // and hides once the error dialog is acknowledged.
        View loading = ((ViewGroup) lookup.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(View.VISIBLE, loading.getVisibility());
        AlertDialog error = awaitDialog(null);
        assertEquals("Account not found.", shadowOf(error).getMessage());
        press(error, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, loading.getVisibility());

        // Surrounding spaces are accepted. The lookup then finishes itself and queues customer
        // details.
        account.setText(" ACC-2001 ");
        click(lookup, "Submit");
        waitFor(lookup::isFinishing);
        Activity details = start(CustomerDetailsActivity.class, shadowOf(lookup).getNextStartedActivity());
        assertEquals("Ama Mensah", text(details, R.id.customer_name_tv));
        assertEquals("ACC-2001", text(details, R.id.customer_accnum_tv));
        // The balance reads as GHS, a space and the amount.
        assertEquals("GHS 180.25", text(details, R.id.current_balance_tv));
    }

    @Test
    public void paymentFromCustomerDetailsIsRecordedAndShowsInHistory() throws Exception {
        signIn();
        // The extras that the meter list's "check balance" passes.
        Activity details = start(CustomerDetailsActivity.class, to(CustomerDetailsActivity.class).putExtra("ACCOUNT_NUMBER", "ACC-2001")
                .putExtra("name", "Ama Mensah").putExtra("balance", 180.25));
        assertEquals("GHS 180.25", text(details, R.id.current_balance_tv));
        click(details, "Make Payment");
        Activity pay = start(PaymentModeActivity.class, shadowOf(details).getNextStartedActivity());
        EditText amount = pay.findViewById(R.id.enter_amount);
        // The amount field starts filled with the balance passed in.
        assertEquals("180.25", amount.getText().toString());

        // Paying 80.25 of 180.25 must leave 100.0 on the account and add a third payment record
        // holding the phone entered.
        amount.setText("80.25");
        ((EditText) pay.findViewById(R.id.auto_phone_tv)).setText("0241234567");
        click(pay, "Pay");
        AlertDialog sent = awaitDialog(null);
        assertEquals("Request Sent", shadowOf(sent).getTitle());
        // The screen stays open until the Request Sent dialog is acknowledged.
        assertFalse(pay.isFinishing());
        press(sent, DialogInterface.BUTTON_POSITIVE);
        assertTrue(pay.isFinishing());

        JSONObject account = backend.getMeter(201);
        assertEquals(100.0, account.getDouble("balance"), 1e-9);
        JSONArray payments = account.getJSONArray("payments");
        assertEquals(3, payments.length());
        assertEquals("0241234567", payments.getJSONObject(2).getString("mobileNumber"));

        // History lists the new payment last, with its amount and type text.
        ViewGroup list = history("ACC-2001").findViewById(R.id.payments_list_view);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("80.25", text(list.getChildAt(2), R.id.payment_list_amount));
        assertEquals("Mobile money (MTN)", text(list.getChildAt(2), R.id.payment_list_type));
    }

    @Test
    public void topUpRefusesBadPhoneAndAmounts() throws Exception {
        signIn();
        // A prepaid meter's top up, with the extras of the meter list.
        Activity pay = start(PaymentModeActivity.class, to(PaymentModeActivity.class).putExtra("METER_NUMBER", "PM-1001")
                .putExtra("ACCOUNT_NUMBER", "ACC-1001").putExtra("meterId", 101).putExtra("is_prepaid", true));
        EditText amount = pay.findViewById(R.id.enter_amount);
        EditText phone = pay.findViewById(R.id.auto_phone_tv);
        // A prepaid top-up starts with an empty amount instead of a balance.
        assertEquals("", amount.getText().toString());

        amount.setText("10");
        // Each is refused with a field error and no dialog at all: empty, a ten-digit number
        // starting 03, a nine-digit one, and the +233 form.
        for (String bad : new String[] {"", "0341234567", "024123456", "+233241234567"}) {
            phone.setText(bad);
            click(pay, "Pay");
            assertNotNull(bad, phone.getError());
            assertNull(latestDialog());
        }
        phone.setText("0541234567");
        AlertDialog last = null;
        String unreadable = "Please enter a valid amount", tooLow = "Cannot pay less than GHS1.00 on your account";
        // Each pair is an amount and the dialog message it must raise. Blank and a comma decimal
        // are unreadable, while 0 and 0.009 are read but too low.
        String[][] refused = {{"", unreadable}, {"12,5", unreadable}, {"0", tooLow}, {"0.009", tooLow}};
        for (String[] bad : refused) {
            amount.setText(bad[0]);
            click(pay, "Pay");
            last = latestDialog();
            assertEquals(bad[0], bad[1], shadowOf(last).getMessage());
            press(last, DialogInterface.BUTTON_POSITIVE);
        }
        // None of the refused attempts changed the balance.
        assertEquals(45.5, backend.getMeter(101).getDouble("balance"), 1e-9);

        // 0.01 is accepted. awaitDialog gets the last refusal dialog, so it waits for a newer one
        // instead of returning that one.
        amount.setText("0.01");
        click(pay, "Pay");
        press(awaitDialog(last), DialogInterface.BUTTON_POSITIVE);
        assertTrue(pay.isFinishing());
        // A prepaid meter's balance is its credit: a top-up raises it.
        assertEquals(45.51, backend.getMeter(101).getDouble("balance"), 1e-9);
    }

    @Test
    public void paymentHistoryListsPaymentsOrShowsNoPaymentView() throws Exception {
        signIn();
        Activity paid = history("ACC-2001");
        ViewGroup list = paid.findViewById(R.id.payments_list_view);
        waitFor(() -> list.getChildCount() == 2);
        // A payment of 50 reads "50", without added decimals.
        assertEquals("50", text(list.getChildAt(0), R.id.payment_list_amount));
        assertEquals("2024-05-06 17:00", text(list.getChildAt(0), R.id.payment_list_date));
        assertEquals("Bank transfer", text(list.getChildAt(1), R.id.payment_list_type));
        assertEquals(View.GONE, paid.findViewById(R.id.noPayment).getVisibility());

        // An account with no payments shows the no-payment view and hides the list.
        Activity none = history("ACC-2002");
        waitFor(() -> none.findViewById(R.id.noPayment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.payments_list_view).getVisibility());

        // An unknown account raises an error dialog, and after OK the form view stays visible.
        Activity unknown = history("ACC-9999");
        AlertDialog error = awaitDialog(null);
        assertEquals("Account not found.", shadowOf(error).getMessage());
        press(error, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.register_form).getVisibility());
    }

    @Test
    public void topUpChooserOpensMeterListOrAccountLookup() {
        // No sign-in here: the chooser only starts screens, compared by component.
        Activity chooser = Robolectric.buildActivity(ChoosePrepaidOrPostpaidActivity.class).setup().get();
        click(chooser, chooser.getString(R.string.choose_prepaid_meter));
        assertEquals(to(MeterManagementActivity.class).getComponent(), shadowOf(chooser).getNextStartedActivity().getComponent());
        click(chooser, chooser.getString(R.string.choose_postpaid_account));
        assertEquals(to(PayBillActivity.class).getComponent(), shadowOf(chooser).getNextStartedActivity().getComponent());
    }

    /** The payment history as the meter list's "payment history" opens it. */
    private Activity history(String accountNumber) {
        return start(PaymentHistoryActivity.class, to(PaymentHistoryActivity.class).putExtra("METER_NUMBER", "M")
                .putExtra("ACCOUNT_NUMBER", accountNumber));
    }

    /**
     * Fails unless the intent targets this screen, then builds the screen through setup() with
     * that intent.
     */
    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * An explicit intent for the screen, onto which tests put the callers' extras.
     */
    private static Intent to(Class<? extends Activity> screen) {
        return new Intent(getApplication(), screen);
    }

    /**
     * Waits until the latest dialog differs from before, passed as null when no dialog is up yet,
     * and returns it.
     */
    private AlertDialog awaitDialog(AlertDialog before) throws InterruptedException {
        waitFor(() -> latestDialog() != before);
        return latestDialog();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
