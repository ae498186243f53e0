/*
 * Checks the notifications screen and the push messaging service against the test backend. It
 * covers listing notifications, acknowledging ticked ones, the empty view, posting a system
 * notification for a push message, and sending a new device token to the backend.
 */
package com.welrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.welrovia.services.MessagingService;
import com.welrovia.views.NotificationsActivity;
import com.welrovia.views.SplashActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class NotificationsTest extends BackendTestBase {

    /**
     * Reads a TextView's text from within one row view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsAndAcknowledgesSelectedNotifications() throws Exception {
        signIn();
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        android.view.ViewGroup list = activity.findViewById(R.id.list_notifications);
        // The list fills after loading, so the test waits for its two rows before reading the
        // first.
        waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("2024-05-02 09:30", text(first, R.id.notification_time));
        assertEquals("Planned outage", text(first, R.id.notification_title));
        assertEquals("Power will be off on Palm Street from 10:00 to 14:00.", text(first, R.id.notification_message));

        // With nothing ticked, acknowledging only shows a toast.
        shadowOf(activity).clickMenuItem(R.id.action_notifications_ack);
        assertEquals("You must select at least one notification to remove.", ShadowToast.getTextOfLatestToast());

        // A row reused for the other notification does not show the first one's tick.
        assertFalse(reusedRowBox(list, 0, 1, R.id.cbx_notification_selected).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_notifications_ack);
        // Confirming removes the first notification: one row, titled Payment received, remains,
        // and the backend keeps one entry.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Payment received", text(list.getChildAt(0), R.id.notification_title));
        assertEquals(1, backend.getUser().getJSONArray("notifications").length());
        // Resetting the toast means the next check reads only a fresh toast, showing no tick
        // survived the reload.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.action_notifications_ack);
        assertEquals("You must select at least one notification to remove.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsEmptyViewWithoutNotifications() throws Exception {
        backend.getUser().put("notifications", new JSONArray());
        signIn();
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        View empty = activity.findViewById(R.id.noNotifications);
        // The empty view appears once loading finds no notifications, and the list itself is
        // hidden.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.list_notifications).getVisibility());
    }

    @Test
    public void pushMessagesPostNotificationsAndNewTokensReachTheBackend() throws Exception {
        signIn();
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // The manifest must declare the service for the Firebase messaging action, or pushes
        // cannot reach it.
        assertNotNull(service.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(service.getPackageName()), 0));
        ShadowNotificationManager manager = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

        // A message whose second argument is null posts nothing.
        service.onMessageReceived(new RemoteMessage("sender", null));
        assertEquals(0, manager.size());

        // A message with text posts a notification with that text, and its content intent opens
        // the splash screen.
        service.onMessageReceived(new RemoteMessage("sender", "Power is back on Palm Street."));
        Notification posted = manager.getAllNotifications().get(0);
        assertEquals("Power is back on Palm Street.", shadowOf(posted).getContentText());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());

        // The token reaches the backend after the call returns, so the test waits until the user's
        // fcmToken holds it.
        service.onNewToken("new-device-token");
        waitFor(() -> "new-device-token".equals(backend.getUser().optString("fcmToken")));
    }
}
