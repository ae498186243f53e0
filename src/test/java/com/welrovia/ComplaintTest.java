/*
 * Runs the complaint flow in Robolectric against the backend from the base class. openComplaint
 * picks a category on the type screen and opens the complaint screen from the intent that screen
 * starts. It then waits for the subcategories and stops the backend's cleartext listener. The
 * tests send a complaint with and without picked images and a known location, and read what the
 * backend recorded in its state. One test checks that both screens still show their forms when the
 * category lists are missing.
 */
package com.welrovia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;
import com.welrovia.backend.BackendServer;
import com.welrovia.services.ApiClient;
import com.welrovia.views.ComplainantActivity;
import com.welrovia.views.ComplainantTypeAccount;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ComplaintTest extends BackendTestBase {

    private static String latestDialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    /** Opens the complaint screen for the category with the given spinner position, as the type screen does. */
    private ComplainantActivity openComplaint(int categoryPosition, String categoryId) throws Exception {
        ComplainantTypeAccount types = Robolectric.buildActivity(ComplainantTypeAccount.class).setup().get();
        Spinner typeSpinner = types.findViewById(R.id.complain_spinner_type);
        // The type spinner gets its adapter only when the category list arrives from the backend.
        waitFor(() -> typeSpinner.getAdapter() != null);
        assertEquals("Billing", typeSpinner.getAdapter().getItem(1));
        typeSpinner.setSelection(categoryPosition);
        types.findViewById(R.id.btnProceed).performClick();
        Intent next = shadowOf(types).getNextStartedActivity();
        // The chosen category reaches the complaint screen only through this extra; in these tests
        // position 1 gives C02 and position 0 gives C01.
        assertEquals(categoryId, next.getStringExtra("ComplainantActivity.CATEGORYID"));
        ComplainantActivity activity = Robolectric.buildActivity(ComplainantActivity.class, next).setup().get();
        // Clears the screens started during setup, so later getNextStartedActivity calls see only
        // the screens that sending starts.
        shadowOf(activity).clearNextStartedActivities();
        Spinner spinner = activity.findViewById(R.id.complain_spinner);
        waitFor(() -> spinner.getAdapter() != null);
        // The backend's cleartext port closes: the complaint, with its token, must go over HTTPS.
        Field http = BackendServer.class.getDeclaredField("http");
        http.setAccessible(true);
        ((HttpServer) http.get(backend)).stop(0);
        http.set(backend, null);
        return activity;
    }

    private JSONObject sentComplaint() throws Exception {
        JSONArray complaints = backend.getState().getJSONArray("complaints");
        // The backend appends each complaint it receives to this array, and the wait ends when the
        // first one arrives.
        waitFor(() -> complaints.length() == 1);
        return complaints.getJSONObject(0);
    }

    @Test
    public void sendsComplaintWithoutImagesAfterRefusingAnEmptyMessage() throws Exception {
        signIn();
        ComplainantActivity activity = openComplaint(1, "C02");
        // Sending with no message must be refused with a dialog, and nothing is posted.
        click(activity, "Send");
        assertEquals("Complain message is empty. Please enter your complain", latestDialogMessage());

        ((Spinner) activity.findViewById(R.id.complain_spinner)).setSelection(1);
        ((EditText) activity.findViewById(R.id.complain)).setText("Paid twice this month.");
        click(activity, "Send");
        JSONObject complaint = sentComplaint();
        assertEquals("Paid twice this month.", complaint.getString("ComplaintMessage"));
        assertEquals("Payment not credited", complaint.getString("ComplaintCategory"));
        // No location permission is granted in this test, so it expects 0,0 as the location.
        assertEquals("0,0", complaint.getString("GPSLocation"));
        // The sent token must be the one that signIn stored in ApiClient.
        assertEquals(ApiClient.getToken(), complaint.getString("Token"));
        assertEquals(0, complaint.getJSONArray("images").length());

        waitFor(() -> latestDialogMessage().startsWith("Your complaint has been successfully sent."));
        // Pressing OK on the success dialog must open the main menu.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendsUpToFourPickedImagesWithTheLocation() throws Exception {
        signIn();
        // Both location permissions and a last known GPS fix are set, so the screen can read the
        // position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(5.6037);
        here.setLongitude(-0.187);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ComplainantActivity activity = openComplaint(0, "C01");
        ((EditText) activity.findViewById(R.id.complain)).setText("Street lights out.");

        // Five pictures are over the limit and must be refused with a dialog.
        pick(activity, pictures(5));
        assertEquals("Only a maximum of four(4) images can be uploaded", latestDialogMessage());
        pick(activity, pictures(4));
        // A later pick of one picture replaces all four.
        pick(activity, pictures(1));
        // Only visible children are counted, so a row that is kept but hidden is not taken for a
        // shown image.
        ViewGroup images = activity.findViewById(R.id.recyclerv_view);
        int shown = 0;
        for (int i = 0; i < images.getChildCount(); i++) {
            if (images.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        }
        assertEquals(1, shown);

        click(activity, "Send");
        JSONObject complaint = sentComplaint();
        assertEquals("Whole street dark", complaint.getString("ComplaintCategory"));
        // Longitude comes first, then latitude: -0.187, then 5.6037.
        assertEquals("-0.187,5.6037", complaint.getString("GPSLocation"));
        JSONArray files = complaint.getJSONArray("images");
        assertEquals(1, files.length());
        // Each picture must arrive under the field name itemImages.
        assertEquals("itemImages", files.getJSONObject(0).getString("field"));
    }

    @Test
    public void complaintFormsComeBackWhenTheCategoriesFail() throws Exception {
        // Without these entries the category requests fail, and both screens must still make their
        // forms visible.
        backend.getState().remove("complaintCategories");
        backend.getState().remove("complaintSubCategories");
        Activity types = Robolectric.buildActivity(ComplainantTypeAccount.class).setup().get();
        Activity complaint = Robolectric.buildActivity(ComplainantActivity.class,
                new Intent().putExtra("ComplainantActivity.CATEGORYID", "C01")).setup().get();
        waitFor(() -> types.findViewById(R.id.register_form).getVisibility() == View.VISIBLE
                && complaint.findViewById(R.id.register_form).getVisibility() == View.VISIBLE);
    }

    /** Pictures as a picker gives them: content Uris that the content resolver can read. */
    private static ClipData pictures(int count) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A single 4 by 4 PNG is made, and every Uri returns its bytes.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            Uri picture = Uri.parse("content://com.welrovia.test.pictures/" + i);
            // The supplier lets the content resolver open this Uri the way the screen reads a
            // picked file.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes));
            ClipData.Item item = new ClipData.Item(picture);
            // The first Uri creates the clip with the PNG MIME type, and later ones are added to
            // it; a count of zero returns null.
            if (clip == null) clip = new ClipData("pictures", new String[] {"image/png"}, item);
            else clip.addItem(item);
        }
        return clip;
    }

    /** Chooses pictures as the picker answers the screen's request. */
    private static void pick(Activity activity, ClipData clip) {
        click(activity, "Choose Pictures");
        // The intent started by the Choose Pictures button is taken here and answered with
        // RESULT_OK and the clip, as a picker returning several files would.
        Intent request = shadowOf(activity).getNextStartedActivity();
        Intent answer = new Intent();
        answer.setClipData(clip);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }
}
