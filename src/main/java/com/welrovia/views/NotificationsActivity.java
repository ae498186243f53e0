/*
 * Shows the server's notifications in a checkable list and lets the user acknowledge the selected
 * ones, which removes them from the list. loadNotifications runs on creation and after each
 * successful acknowledgement. It cross-fades between the content and a progress view, then either
 * installs a new NotificationListAdapter or shows the empty view. Checkbox changes in the adapter
 * edit the shared selectedNotifications list, which acknowledgeSelected turns into the request
 * body.
 */
package com.welrovia.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrovia.BaseActivity;
import com.welrovia.R;
import com.welrovia.models.Notification;
import com.welrovia.services.ApiClient;
import com.welrovia.utils.ErrorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends BaseActivity {

    private View mainView;
    private View progressView;

    private View emptyView;

    private RecyclerView notificationList;

    /**
     * Notifications whose checkbox is ticked; emptied only after a successful acknowledgement.
     */
    private List<Notification> selectedNotifications = new ArrayList<>();

    /**
     * Shows the progress UI and hides the main view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On API levels that support it the two views fade over the system's short animation
            // time. Visibility is set before the fade and set again when it ends, so a reversed
            // call leaves the final state correct.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mainView.setVisibility(show ? View.GONE : View.VISIBLE);
            mainView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mainView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mainView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The list is sized to the array length. Parsing stops at the first entry missing id, time,
     * title or message, so only the entries before it are returned; for example, a bad third entry
     * yields two notifications.
     */
    private static List<Notification> parseNotifications(JSONArray responseJson) {
        List<Notification> notifications = new ArrayList<>(responseJson.length());
        try {
            for (int i = 0; i < responseJson.length(); i++) {
                JSONObject notificationJson = responseJson.getJSONObject(i);
                Notification notification = new Notification(notificationJson.getString("id"),
                        notificationJson.getString("time"),
                        notificationJson.getString("title"),
                        notificationJson.getString("message"));
                notifications.add(notification);
            }

        } catch (JSONException ex) {

        }

        return notifications;
    }

    private void loadNotifications() {
        // Progress covers the list until either the response or the error handler calls
        // showProgress(false).
        showProgress(true);

        ApiClient apiClient = ApiClient.getInstance(getApplicationContext());

        String requestUri = "https://api.powerapp.example/api/notifications";

        // A JsonArrayRequest with only a URL and listeners is a GET; no retry policy is set, so
        // Volley's default applies.
        JsonArrayRequest request = new JsonArrayRequest(requestUri, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<Notification> notifications = parseNotifications(response);
                // An empty or wholly unparseable array shows the empty view and hides the list
                // instead of attaching an adapter.
                if (notifications.size() > 0) {
                    NotificationListAdapter notificationAdapter = new NotificationListAdapter(notifications);
                    notificationList.setAdapter(notificationAdapter);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    notificationList.setVisibility(View.GONE);
                }

                showProgress(false);
            }
        }, new ErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The base ErrorListener handles the error first, then progress is hidden so the
                // screen doesn't stay covered.
                super.onErrorResponse(error);
                showProgress(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return ApiClient.getRequestHeaders();
            }
        };


        apiClient.addToRequestQueue(request);

    }

    /**
     * Refuses an empty selection with a toast. Otherwise it builds {"notificationIds":[...]}
     * before the dialog appears, so the body holds the selection as it stood when the action was
     * tapped; Cancel sends nothing.
     */
    private void acknowledgeSelected() {
        if (selectedNotifications.size() == 0) {
            Toast.makeText(this, "You must select at least one notification to remove.", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject data = new JSONObject();
        try {
            JSONArray notificationIds = new JSONArray();
            for (Notification notification : selectedNotifications) {
                notificationIds.put(notification.getId());
            }

            data.put("notificationIds", notificationIds);
        } catch (JSONException ex) {

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Acknowledge Notifications").setMessage("Selected notifications will be removed.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.powerapp.example/api/notifications/acknowledge", data, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // After a successful acknowledgement the selection is cleared before
                        // reloading, so no checkbox is ticked in the new list.
                        selectedNotifications.clear();
                        loadNotifications();
                    }
                }, new ErrorListener(NotificationsActivity.this)) {
                    @Override
                    public Map<String, String> getHeaders() {
                        return ApiClient.getRequestHeaders();
                    }
                };

                // One retry with a zero backoff multiplier gives two attempts, each with a 5000 ms
                // timeout.
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 0.0F));
                ApiClient.getInstance(NotificationsActivity.this).addToRequestQueue(request);
            }
        }).setNegativeButton("Cancel", null);
        builder.show();

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mainView = findViewById(R.id.main_view);
        progressView = findViewById(R.id.progress_view);

        emptyView = findViewById(R.id.noNotifications);

        notificationList = (RecyclerView) findViewById(R.id.list_notifications);

        // The list's size doesn't depend on its contents, which lets RecyclerView skip relayout
        // when items change.
        notificationList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notificationList.setLayoutManager(layoutManager);

        loadNotifications();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notifications, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the screen through the overridden finish; every item, including handled
        // ones, still goes on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.action_notifications_ack) {
            acknowledgeSelected();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Binds one row per notification from the list given at construction; selection is stored in
     * the outer selectedNotifications list.
     */
    class NotificationListAdapter extends RecyclerView.Adapter {

        List<Notification> items;

        NotificationListAdapter(List<Notification> items) {
            this.items = items;
        }

        class NotificationViewHolder extends RecyclerView.ViewHolder {

            TextView timeText;

            TextView titleText;

            TextView messageText;

            CheckBox selectCheckBox;

            NotificationViewHolder(View itemView) {
                super(itemView);

                timeText = (TextView) itemView.findViewById(R.id.notification_time);
                titleText = (TextView) itemView.findViewById(R.id.notification_title);
                messageText = (TextView) itemView.findViewById(R.id.notification_message);

                selectCheckBox = (CheckBox) itemView.findViewById(R.id.cbx_notification_selected);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createNotificationViewHolder(viewGroup, i);
        }

        public NotificationViewHolder createNotificationViewHolder(ViewGroup parent, int viewType) {
            View notificationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_notification, parent, false);
            return new NotificationViewHolder(notificationView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindNotificationViewHolder((NotificationViewHolder) viewHolder, i);
        }

        public void bindNotificationViewHolder(NotificationViewHolder holder, int position) {
            final Notification notification = items.get(position);

            holder.timeText.setText(notification.getTime());

            holder.titleText.setText(notification.getTitle());

            holder.messageText.setText(notification.getMessage());

            // A reused row shows its new notification's selection before its listener is replaced.
            holder.selectCheckBox.setOnCheckedChangeListener(null);
            // List.contains relies on Notification.equals to decide whether a rebound row is shown
            // as selected.
            holder.selectCheckBox.setChecked(selectedNotifications.contains(notification));
            holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        selectedNotifications.add(notification);
                    } else {
                        selectedNotifications.remove(notification);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }


}
