/*
 * Manages the user's list of meters. onCreate asks MeterService to load them, and onMetersLoaded
 * fills a RecyclerView through MeterAdapter or shows an empty state instead. Each row's checkbox
 * adds its meter to selectedMeters or removes it. The remove action sends that selection with a
 * password the user types, and a successful removal reloads the list, which also clears the
 * selection. A row's pop-up menu opens the usage, top-up, payment history or rename screen with
 * the meter's details in the intent. The floating button and the empty-state text both open
 * PayBillActivity to add an account.
 */
package com.welrovia.views;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrovia.BaseActivity;
import com.welrovia.MainActivity;
import com.welrovia.R;
import com.welrovia.models.Meter;
import com.welrovia.models.MeterType;
import com.welrovia.services.ApiClient;
import com.welrovia.services.MeterService;
import com.welrovia.utils.ApiJsonObjectRequest;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's meters. It acts as a MeterService.MeterListener, so removeMeters and
 * loadMeters report back to this activity.
 */
public class PostPaidAccountsActivity extends BaseActivity implements MeterService.MeterListener {

    private RecyclerView meterList;
    /**
     * Holds the meters ticked in the current list. The row checkboxes fill it, promptRemoveMeters
     * reads it, and onMetersLoaded empties it whenever it builds a new adapter.
     */
    private List<Meter> selectedMeters = new ArrayList<>();
    /**
     * emptyView takes the list's place when no meters load.
     */
    private View emptyView;
    private ImageView emptyIcon;
    private TextView emptyMainText;
    private TextView emptyAddText;
    /**
     * Puts the meter number, account number, id and a prepaid flag into the intent. The flag is
     * true only for MeterType.Prepaid. This screen stays open, so pressing back returns to the
     * list.
     */
    private void openMeter(Class<?> screen, Meter meter) {
        Intent openIntent = new Intent(this, screen);
        openIntent.putExtra("METER_NUMBER", meter.getMeterNumber());
        openIntent.putExtra("ACCOUNT_NUMBER", meter.getAccountNumber());
        openIntent.putExtra("meterId", meter.getId());
        openIntent.putExtra("is_prepaid", meter.getType() == MeterType.Prepaid);

        startActivity(openIntent);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openAddMeter() {
        startActivity(new Intent(this, PayBillActivity.class));
    }

    private void promptRemoveMeters() {
        // With nothing selected, the user only sees a toast and no dialog opens.
        if (selectedMeters.size() == 0) {
            Toast.makeText(this, "You must select at least one meter to remove.", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // The password field is built in code and masked by its input type. Its text is read
            // when OK is tapped, not when the dialog opens.
            final EditText passwordInput = new EditText(this);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            dialogBuilder.setView(passwordInput);
            dialogBuilder.setTitle("Password Required");

            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the live selection list and this activity as the listener, so the
                    // reload after removal reaches onMetersLoaded here.
                    removeMeters(PostPaidAccountsActivity.this, selectedMeters, passwordInput.getText().toString());
                }
            })
                    .setNegativeButton("Cancel", null);

            dialogBuilder.show();
        }
    }
    /**
     * Sends one POST with the password and the id of every given meter; meters with ids 4 and 9,
     * for example, give "meterIds": [4, 9]. The listener must be a BaseActivity, because the error
     * path casts it to build the ErrorListener. On success this method does not edit the list
     * itself; it asks MeterService.loadMeters for a fresh list through the same listener.
     */
    public void removeMeters(final MeterService.MeterListener listener, List<Meter> meters, String password) {
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("password", password);

            JSONArray meterIds = new JSONArray();

            for (int i = 0; i < meters.size(); i++) {
                meterIds.put(meters.get(i).getId());
            }
            jsonRequest.put("meterIds", meterIds);
            // only the ids are logged; the body also carries the password
            Log.v("=========",meterIds.toString());
        } catch (JSONException ignored) {

        }

        // Loading is shown before the request is queued, and the error callback hides it.
        listener.showLoading();

        JsonObjectRequest objectRequest = new ApiJsonObjectRequest(Request.Method.POST, "https://api.utility-payments.example/api/metermanagement/remove", jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("+++++++",response.toString());
                // Reloads after removal, so the list shows the server's current meters rather than
                // a local edit.
                MeterService.loadMeters(listener);
            }
        }, new ErrorListener((BaseActivity) listener, new Callback() {
            @Override
            public void run() {
                listener.hideLoading();
            }
        }));

        // Uses a 10 s timeout, no retries and multiplier 0, so the removal is sent once and a
        // timeout goes straight to the error listener.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0f));

        ApiClient.getInstance(listener.getApplicationContext()).addToRequestQueue(objectRequest);
    }
    @Override
    public void onMetersLoaded(List<Meter> meters) {
        // Picks the list or the empty state by count: zero meters hide the list and show
        // emptyView.
        if (meters.size() > 0) {
            meterList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            meterList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // Cleared before the new adapter is set, so meters ticked in the previous list are not
        // sent by a later remove.
        selectedMeters.clear();
        MeterAdapter adapter = new MeterAdapter(meters);
        meterList.setAdapter(adapter);
    }

    /**
     * Clears the session and starts the login screen, with CLEAR_TOP removing any activities above
     * an existing one, then closes this screen.
     */
    private void logout(){
        ApiClient.clearSession();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * The log out runs only after the user taps Yes.
     */
    public void confirmLogout() {
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to Log Out?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    AlertDialog.Builder dialogBuilder = null;

    @Override
    public void finish() {
        super.finish();

        // Replaces the default exit animation with a fade on every path that calls finish.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_paid_accounts);
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);

        if(mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Both the floating button and the empty-state text lead to the same add-meter screen.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddMeter();
            }
        });

        emptyView = findViewById(R.id.noMeters);
        emptyIcon = (ImageView) findViewById(R.id.noMetersIcon);
        emptyAddText = (TextView) findViewById(R.id.noMetersAdd);
        emptyMainText = (TextView) findViewById(R.id.noMetersMain);

        emptyAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddMeter();
            }
        });


        meterList = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);


        meterList.setLayoutManager(llm);
        meterList.setHasFixedSize(true);

        setupBaseViews();



        // Called last, after meterList and emptyView are bound, because the result is delivered to
        // onMetersLoaded, which uses both.
        MeterService.loadMeters(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_meter_management, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (itemId == R.id.action_mm_add_meter) {
            openAddMeter();
            return true;
        } else if (itemId == R.id.action_mm_remove_meters) {
            promptRemoveMeters();
        } else if (itemId == R.id.action_logout) {
            confirmLogout();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Adapter over the loaded List<Meter>. Each row shows the meter number, the account number, a
     * selection checkbox and a details icon.
     */
    public class MeterAdapter extends RecyclerView.Adapter {

        List<Meter> meters;

        public MeterAdapter(List<Meter> meters) {
            this.meters = meters;
        }

        public MeterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_postpaidmeter, parent, false);
            return new MeterViewHolder(view);
        }

        @SuppressLint("RestrictedApi")
        public void bindMeter(final MeterViewHolder holder, int position) {
            final Meter meter = meters.get(position);

            holder.meterView.setText(meter.getMeterNumber());

            holder.customerView.setText(meter.getAccountNumber());

            holder.detailsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(PostPaidAccountsActivity.this, holder.detailsIcon);

                    // Postpaid meters get their own pop-up menu resource, and every other type
                    // gets the general one.
                    int menuId = meter.getType() == MeterType.Postpaid ? R.menu.menu_meter_click_pop_up_post_paid : R.menu.menu_meter_click_pop_up;
                    popup.getMenuInflater().inflate(menuId, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Class<?> openScreen;

                            // Each of these four items opens its screen through openMeter with the
                            // meter of this row.
                            if (item.getItemId() == R.id.action_usage_data) {
                                openScreen = MainActivity.class;
                            } else if (item.getItemId() == R.id.action_top_up_meter) {
                                openScreen = PaymentModeActivity.class;
                            } else if (item.getItemId() == R.id.action_payment_history) {
                                openScreen = PaymentHistoryActivity.class;
                            } else if (item.getItemId() == R.id.action_meter_name) {
                                openScreen = UpdateMeterNameActivity.class;
                            } else {
                                // Other items (check balance) are consumed without opening a
                                // screen.
                                return true;
                            }
                            openMeter(openScreen, meter);
                            return true;
                        }
                    });

                    MenuPopupHelper menuHelper;

                    // shown through the helper so the menu icons are displayed
                    menuHelper = new MenuPopupHelper(PostPaidAccountsActivity.this, (MenuBuilder)popup.getMenu(), holder.detailsIcon);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.show();
                }
            });
            // The listener is replaced on each bind, so a checkbox always updates the meter of the
            // row it currently shows; the box first shows that meter's selection.
            holder.selectCheckBox.setOnCheckedChangeListener(null);
            // contains and remove compare with Meter.equals, so the checkbox state follows
            // whatever equality Meter defines, or object identity if it defines none.
            holder.selectCheckBox.setChecked(selectedMeters.contains(meter));
            holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedMeters.add(meter);
                    } else {
                        selectedMeters.remove(meter);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return meters.size();
        }


        @SuppressLint("RestrictedApi")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates MeterViewHolder rows.
            this.bindMeter((MeterViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.inflateViewHolder(parent, viewType);
        }

        /**
         * Looks up the row's views once per row view, so bindMeter only sets text and listeners.
         */
        public class MeterViewHolder extends RecyclerView.ViewHolder {
            TextView meterView;
            TextView customerView;
            CheckBox selectCheckBox;
            ImageView detailsIcon;

            public MeterViewHolder(View itemView) {
                super(itemView);
                this.customerView = (TextView) itemView.findViewById(R.id.customer_tv);
                this.meterView = (TextView) itemView.findViewById(R.id.meter_tv);
                this.selectCheckBox = (CheckBox) itemView.findViewById(R.id.cbx_meter_selected);
                this.detailsIcon = (ImageView) itemView.findViewById(R.id.img_meter_details);
            }
        }
    }
}
