/*
 * Drives the settings screens against the backend that BackendTestBase provides: contact and help
 * pages, customer details and address change, password change, and the confirm-password validator.
 * Most tests click a labelled view, take the intent that the click started and build the next
 * activity from that intent, so each flow follows what the app really launches. Tests that reach
 * the backend first sign in and wait with waitFor for the asynchronous result. They then check
 * both the screen and the user record that the backend holds.
 */
package com.welrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovia.utils.DrawerItem;
import com.welrovia.validation.ConfirmPasswordValidator;
import com.welrovia.views.ChangeAddressActivity;
import com.welrovia.views.ChangePasswordActivity;
import com.welrovia.views.ContactActivity;
import com.welrovia.views.CustomerInfoActivity;
import com.welrovia.views.HelpActivity;
import com.welrovia.views.UserSettings;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends BackendTestBase {

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next started
     * activity, or null if there is none.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String opened(Activity activity) {
        // Consumes the started intent, so a second call checks a later start.
        return next(activity).getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void contactUsOpensFromDashboardAndDrawerAndDialsOrOpensThePage() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        click(menu, "Contact Us");
        assertEquals(ContactActivity.class.getName(), opened(menu));
        ArrayList<View> found = new ArrayList<>();
        // Looks for views in the drawer whose text is Contact Us. The match is a text view, and
        // the click belongs to its parent DrawerItem.
        menu.slidingMenu.getLeftMenuView().findViewsWithText(found, "Contact Us", View.FIND_VIEWS_WITH_TEXT);
        ((DrawerItem) found.get(0).getParent()).performClick();
        // The dashboard's intent was already consumed, so this one comes from the drawer.
        assertEquals(ContactActivity.class.getName(), opened(menu));

        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        click(contact, "Call Customer Service");
        Intent dial = next(contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI built from the number resource opens the dialer without
        // placing the call.
        assertEquals("tel:" + contact.getString(R.string.customer_service_number), dial.getDataString());
        click(contact, "Facebook Page");
        Intent page = next(contact);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(contact.getString(R.string.facebook_page_url), page.getDataString());
    }

    @Test
    public void helpMenuOpensTheHelpPage() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Chooses the help item from the options menu, as a user would from the action bar.
        shadowOf(menu).clickMenuItem(R.id.action_help);
        Intent help = next(menu);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Building HelpActivity from the very intent the menu started passes on any extras that it
        // carries.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        WebView page = activity.findViewById(R.id.webView);
        assertEquals("https://powerapp.example/help/", shadowOf(page).getLastLoadedUrl());
        // Opens a real HTTP connection to the loaded address, which checks that the page is
        // actually served as HTML with status 200.
        HttpURLConnection served = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(served.getContentType().startsWith("text/html"));
    }

    @Test
    public void settingsShowCustomerInfoAndChangeTheAddress() throws Exception {
        signIn();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        click(menu, "Settings");
        Activity settings = Robolectric.buildActivity(UserSettings.class, next(menu)).setup().get();
        click(settings, settings.getString(R.string.title_customer_details));
        CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, next(settings)).setup().get();
        // The view customer_name_tv shows the phone number. The later checks show that
        // customer_accnum_tv carries the address and current_balance_tv carries the post code, and
        // both are still empty for this user.
        waitFor(() -> text(info, R.id.customer_name_tv).equals("0244123456"));
        assertEquals("", text(info, R.id.customer_accnum_tv));
        assertEquals("", text(info, R.id.current_balance_tv));
        click(info, "Change Details");
        // Change Details leads back to the settings screen.
        assertEquals(UserSettings.class.getName(), opened(info));

        click(settings, settings.getString(R.string.title_change_address));
        ChangeAddressActivity change = Robolectric.buildActivity(ChangeAddressActivity.class, next(settings)).setup().get();
        EditText address = change.findViewById(R.id.address_edit);
        address.setText("Main");
        click(change, "Change Address");
        // A local check refuses Main, so nothing is sent. The address in the next step passes the
        // check.
        assertEquals("Please enter a valid address", address.getError().toString());
        address.setText("5 Cedar Road");
        click(change, "Change Address");
        // The screen finishes only after the change succeeds, and the backend record then holds
        // the new address.
        waitFor(change::isFinishing);
        assertEquals("5 Cedar Road", backend.getUser().getString("address"));

        // Setting the post code straight on the backend record shows that a new details screen
        // loads fresh data, not data kept from the first screen.
        backend.getUser().put("postCode", "GA-184");
        CustomerInfoActivity again = Robolectric.buildActivity(CustomerInfoActivity.class).setup().get();
        waitFor(() -> text(again, R.id.customer_accnum_tv).equals("5 Cedar Road"));
        assertEquals("GA-184", text(again, R.id.current_balance_tv));
    }

    @Test
    public void detailsAndAddressFormsComeBackAfterARefusal() throws Exception {
        // Nobody is signed in, so the backend refuses both calls.
        CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class).setup().get();
        // The refused load brings up a dialog, and closing it must leave the form visible.
        waitFor(() -> latestDialog() != null);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, info.findViewById(R.id.register_form).getVisibility());

        ChangeAddressActivity change = Robolectric.buildActivity(ChangeAddressActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.address_edit)).setText("5 Cedar Road");
        click(change, "Change Address");
        // The toast text must match the app's string character for character.
        waitFor(() -> "Error occured in adding address".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, change.findViewById(R.id.register_form).getVisibility());
    }

    /** Fills the change password form and sends it. */
    private static ChangePasswordActivity changePassword(Intent start, String old, String fresh, String confirm) {
        // Each call builds a fresh activity from the same intent, so errors from an earlier call
        // cannot carry over.
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, start).setup().get();
        ((EditText) activity.findViewById(R.id.old_password_edit)).setText(old);
        ((EditText) activity.findViewById(R.id.new_password_edit)).setText(fresh);
        ((EditText) activity.findViewById(R.id.confirm_password_edit)).setText(confirm);
        click(activity, "Change Password");
        return activity;
    }

    private static String error(Activity activity, int id) {
        // String.valueOf gives "null" when the field has no error, so a missing error fails the
        // equality check instead of throwing.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    @Test
    public void changePasswordRefusesWeakOrUnconfirmedPasswordsAndChecksTheOldOne() throws Exception {
        signIn();
        Activity settings = Robolectric.buildActivity(UserSettings.class).setup().get();
        click(settings, settings.getString(R.string.title_change_password));
        Intent start = next(settings);
        assertEquals(ChangePasswordActivity.class.getName(), start.getComponent().getClassName());
        // A password of letters only, one of digits only and one of five characters are all
        // refused on the new-password field. Later, abc123 passes both locally and on the server.
        for (String weak : new String[] {"abcdef", "123456", "abc12"}) {
            Activity activity = changePassword(start, "Secret#123", weak, weak);
            assertEquals(activity.getString(R.string.error_incorrect_password), error(activity, R.id.new_password_edit));
        }
        // These two differ only in their last character, which is enough for the mismatch error on
        // the confirm field.
        Activity differs = changePassword(start, "Secret#123", "abc123", "abc124");
        assertEquals(differs.getString(R.string.error_password_mismatch), error(differs, R.id.confirm_password_edit));

        // A wrong old password passes the local checks, so only the server refuses it, and the
        // refusal comes back as a toast.
        Activity refused = changePassword(start, "Wrong#1", "abc123", "abc123");
        waitFor(() -> "Error occured in changing password".equals(ShadowToast.getTextOfLatestToast()));
        // The form is usable again on the same screen.
        ((EditText) refused.findViewById(R.id.old_password_edit)).setText("Secret#123");
        // The same screen sends again with the right old password, which shows that the form was
        // freed after the refusal.
        click(refused, "Change Password");
        waitFor(refused::isFinishing);
        // The backend record now holds the new password.
        assertEquals("abc123", backend.getUser().getString("password"));
    }

    @Test
    public void confirmPasswordMustEqualTheLivePasswordField() {
        Context activity = RuntimeEnvironment.getApplication();
        EditText password = new EditText(activity);
        EditText confirm = new EditText(activity);
        // The confirm field comes before the password field in the argument order.
        ConfirmPasswordValidator validator = new ConfirmPasswordValidator(activity, confirm, password);
        password.setText("abc123");
        confirm.setText("abc123");
        assertTrue(validator.isValid());
        assertNull(confirm.getError());
        // Changing only the password field after the first check makes the validator fail, so
        // isValid reads the field's current text each time it is called.
        password.setText("abc124");
        assertFalse(validator.isValid());
        assertEquals(activity.getString(R.string.error_password_mismatch), confirm.getError().toString());
    }
}
