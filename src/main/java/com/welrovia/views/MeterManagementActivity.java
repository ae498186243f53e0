/*
 * Lists the user's meters and lets them add, remove, inspect and top up meters, check a postpaid
 * balance, or log out. onCreate wires the views and asks MeterService to load meters with this
 * activity as listener, and onMetersLoaded builds a fresh MeterListAdapter each time a list
 * arrives. Row checkboxes add meters to and drop them from selectedMeters, which
 * confirmRemoveMeters sends to removeMeters. A successful removal reloads the list, and that
 * reload clears the selection. Each row's popup menu either opens another screen through
 * openMeterScreen with the meter's identifiers as extras, or runs the adapter's balance request.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeterManagementActivity extends BaseActivity implements MeterService.MeterListener {



    /**
     * Static reference to this activity, assigned only when the add-meter dialog is shown.
     */
    public static MeterManagementActivity currentInstance;

    private RecyclerView recyclerView;
    private View noMetersView;
    private ImageView noMetersIcon;
    private TextView noMetersAddText;
    private TextView noMetersMainText;



    /**
     * Meters whose row checkbox is ticked, shared between the adapter's checkbox listeners and the
     * removal flow; emptied whenever a new meter list is loaded.
     */
    private List<Meter> selectedMeters = new ArrayList<>();

    /**
     * Rebuilt on every call to showAddMeterDialog, so it only holds the builder of the most recent
     * dialog.
     */
    AlertDialog.Builder dialogBuilder = null;

    /**
     * Every popup action that opens a screen comes through here, so each target receives the same
     * four extras, with is_prepaid true only for MeterType.Prepaid meters.
     */
    private void openMeterScreen(Class<?> activityClass, Meter meter) {
        Intent meterScreen = new Intent(this, activityClass);

        meterScreen.putExtra("METER_NUMBER", meter.getMeterNumber());
        meterScreen.putExtra("ACCOUNT_NUMBER", meter.getAccountNumber());
        meterScreen.putExtra("meterId", meter.getId());
        meterScreen.putExtra("is_prepaid", meter.getType() == MeterType.Prepaid);
        startActivity(meterScreen);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_management);


        Toolbar toolbar = findViewById(R.id.toolbar);
        // The up and home buttons are enabled only when the layout provides a toolbar to act as
        // the action bar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // The floating button, the empty-state "add" text and the add menu item all open the same
        // type-choice dialog.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddMeterDialog();
            }
        });

        noMetersView = findViewById(R.id.noMeters);
        noMetersIcon = findViewById(R.id.noMetersIcon);
        noMetersAddText = findViewById(R.id.noMetersAdd);
        noMetersMainText = findViewById(R.id.noMetersMain);

        noMetersAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddMeterDialog();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The list's size doesn't depend on its contents, which lets RecyclerView skip relayout
        // when items change.
        recyclerView.setHasFixedSize(true);

        setupBaseViews();

        // Loading starts here; the result comes back through onMetersLoaded with this activity as
        // the listener.
        MeterService.loadMeters(this);
    }

    /**
     * Offers two routes: PREPAID opens AddMeterActivity and POSTPAID opens
     * AddPostpaidAccountActivity; neither passes any extras, and cancelling does nothing.
     */
    private void showAddMeterDialog() {

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder
                .setMessage("Choose the type of meter you want to add")
                .setCancelable(true)
                .setPositiveButton("PREPAID", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent addMeterScreen = new Intent(MeterManagementActivity.this, AddMeterActivity.class);
                        startActivity(addMeterScreen);

                        dialog.cancel();
                    }
                })

                .setNeutralButton("POSTPAID", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent addAccountScreen = new Intent(MeterManagementActivity.this, AddPostpaidAccountActivity.class);
                        startActivity(addAccountScreen);

                        dialog.cancel();

                    }
                });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setTitle("Choose Meter Type");
        alertDialog.show();
        currentInstance = this;//set the current instance

    }

    /**
     * Refuses an empty selection with a toast; otherwise asks for confirmation and sends the whole
     * current selection to removeMeters, with this activity as the listener.
     */
    private void confirmRemoveMeters() {

        if (selectedMeters.size() == 0) {
            Toast.makeText(this, "You must select at least one meter to remove.", Toast.LENGTH_LONG).show();
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to delete the selected meter?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeMeters(MeterManagementActivity.this, selectedMeters);
            }
        }).setNegativeButton("No", null).show();
    }

    /**
     * Binds one row per meter from the list given at construction; the list is only read, and
     * selection state lives in the outer selectedMeters.
     */
    public class MeterListAdapter extends RecyclerView.Adapter {
        List<Meter> meters;

        public MeterListAdapter(List<Meter> meters) {
            this.meters = meters;
        }


        /**
         * Caches the row's views; nameLabel and accountLabel are the captions that
         * bindMeterViewHolder relabels for postpaid meters.
         */
        public class MeterViewHolder extends RecyclerView.ViewHolder {

            TextView customerText;

            TextView meterText;

            CheckBox selectCheckBox;

            ImageView detailsIcon;

            TextView nameLabel;

            TextView accountLabel;

            TextView meterTypeText;
            TextView meterNameText;

            RelativeLayout rowLayout;

            public MeterViewHolder(View itemView) {
                super(itemView);
                customerText = itemView.findViewById(R.id.customer_tv);
                meterText = itemView.findViewById(R.id.meter_tv);
                selectCheckBox = itemView.findViewById(R.id.cbx_meter_selected);
                detailsIcon = itemView.findViewById(R.id.img_meter_details);
                nameLabel = itemView.findViewById(R.id.textView3);
                accountLabel = itemView.findViewById(R.id.textView);
                meterTypeText = itemView.findViewById(R.id.meter_type);
                meterNameText = itemView.findViewById(R.id.meter_name);
                rowLayout = itemView.findViewById(R.id.tt);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMeterViewHolder(parent, viewType);
        }

        public MeterViewHolder createMeterViewHolder(ViewGroup parent, int viewType) {
            View meterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_meter, parent, false);
            return new MeterViewHolder(meterView);
        }

        /**
         * MenuPopupHelper and MenuBuilder are restricted support-library classes, so lint is told
         * to allow their use in the bind code.
         */
        @SuppressLint("RestrictedApi")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMeterViewHolder((MeterViewHolder) holder, position);
        }

        @SuppressLint("RestrictedApi")
        public void bindMeterViewHolder(final MeterViewHolder holder, int position) {
            final Meter meter = this.meters.get(position);

            /**
             * add listeners
             * Check for meter type and Set different texts
             **/
            if (meter.getType() == MeterType.Postpaid) {
                // For postpaid rows the captions change and the two value fields swap:
                // customerText shows the meter number and meterText the account number, the
                // reverse of the prepaid branch.
                holder.nameLabel.setText("Customer name");
                holder.accountLabel.setText("Account number");

                holder.meterTypeText.setText("Postpaid");
                holder.customerText.setText(meter.getMeterNumber());
                holder.meterText.setText(meter.getAccountNumber());
                // A name stored as the literal text "null" is shown as blank rather than printed.
                if (!"null".equals(meter.getName())) {
                    holder.meterNameText.setText(meter.getName());
                }else {
                    holder.meterNameText.setText("");
                }
            } else{
                holder.meterText.setText(meter.getMeterNumber());
                holder.customerText.setText(meter.getAccountNumber());
                if (!"null".equals(meter.getName())) {
                    holder.meterNameText.setText(meter.getName());
                }else {
                    holder.meterNameText.setText("");
                }
            }

            // Tapping anywhere on the row opens the same popup as the details icon, anchored to
            // the icon in both cases.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(MeterManagementActivity.this, holder.detailsIcon);
                    // Postpaid meters inflate their own menu resource, so which actions appear
                    // depends on the meter type even though one switch handles every item id.
                    int menuRes = meter.getType() == MeterType.Postpaid ? R.menu.menu_meter_click_pop_up_post_paid : R.menu.menu_meter_click_pop_up;
                    popup.getMenuInflater().inflate(menuRes, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.action_usage_data:
                                    openMeterScreen(MainActivity.class, meter);
                                    break;
                                case R.id.action_top_up_meter:
                                    openMeterScreen(PaymentModeActivity.class, meter);
                                    break;

                                case R.id.action_check_balance:
                                    // Balance is looked up by account number alone, so the request
                                    // goes through checkAccountBalance instead of opening a
                                    // screen.
                                    checkAccountBalance(meter.getAccountNumber());
                                    break;

                                case R.id.action_payment_history:
                                    openMeterScreen(PaymentHistoryActivity.class, meter);
                                    break;
                                case R.id.action_meter_name:
                                    openMeterScreen(UpdateMeterNameActivity.class, meter);
                                    break;
                            }

                            // Returning true marks the click as handled, even for item ids that
                            // none of the cases match.
                            return true;
                        }
                    });

                    // The popup is built only for its inflated menu; MenuPopupHelper displays that
                    // menu so it can force item icons to show, which PopupMenu.show would not do.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(MeterManagementActivity.this, (MenuBuilder) popup.getMenu(), holder.detailsIcon);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.show();
                }
            });

            holder.detailsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(MeterManagementActivity.this, holder.detailsIcon);
                    int menuRes = meter.getType() == MeterType.Postpaid ? R.menu.menu_meter_click_pop_up_post_paid : R.menu.menu_meter_click_pop_up;
                    popup.getMenuInflater().inflate(menuRes, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.action_usage_data:
                                    openMeterScreen(MainActivity.class, meter);
                                    break;
                                case R.id.action_top_up_meter:
                                    openMeterScreen(PaymentModeActivity.class, meter);
                                    break;

                                case R.id.action_check_balance:
                                    checkAccountBalance(meter.getAccountNumber());
                                    break;

                                case R.id.action_payment_history:
                                    openMeterScreen(PaymentHistoryActivity.class, meter);
                                    break;
                                case R.id.action_meter_name:
                                    openMeterScreen(UpdateMeterNameActivity.class, meter);
                                    break;

                            }

                            return true;
                        }
                    });

                    MenuPopupHelper menuHelper = new MenuPopupHelper(MeterManagementActivity.this, (MenuBuilder) popup.getMenu(), holder.detailsIcon);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.show();
                }
            });

            // A reused row shows its new meter's selection before its listener is replaced.
            holder.selectCheckBox.setOnCheckedChangeListener(null);
            // List.contains uses Meter.equals, so the checkbox stays ticked for any meter equal to
            // one that is still selected.
            holder.selectCheckBox.setChecked(selectedMeters.contains(meter));
            holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                    if (checked) {
                        selectedMeters.add(meter);
                    } else {
                        selectedMeters.remove(meter);
                    }
                }
            });
        }

        /**
         * An empty account number only gets a toast. Otherwise it sends a GET, since the request
         * body is null, and opens customer details from the reply's accountNumber, name and
         * balance.
         */
        public void checkAccountBalance(final String accountNumber) {
            if (accountNumber.length() > 0) {
                MeterManagementActivity.this.showLoading();

                ApiClient requestQueue = ApiClient.getInstance(getApplicationContext());

                String requestUri = "https://api.powerapp.example/api/postpaidpayment/getaccountinformation?accountNumber="+accountNumber;
                // With two retries and a backoff multiplier of 1.0, Volley's timeout doubles after
                // each failure: attempts wait 7000, 14000 and 28000 ms, so up to three tries.
                final int timeout = 7000;

                JsonObjectRequest request = new JsonObjectRequest(requestUri, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        String accountNumber;
                        String name;
                        double balance;

                        try {
                            // A reply missing any of the three fields, or with a non-numeric
                            // balance, throws JSONException; that path hides loading and shows a
                            // generic alert.
                            accountNumber = response.getString("accountNumber");
                            name = response.getString("name");
                            balance = response.getDouble("balance");

                            openCustomerDetails(name, accountNumber, balance);
                        } catch (JSONException ex) {
                            MeterManagementActivity.this.hideLoading();
                            DialogHelper.showAlert(MeterManagementActivity.this, "Error", "An error occurred. Please try again later");
                        }
                    }
                }, new ErrorListener(MeterManagementActivity.this, new Callback() {
                    @Override
                    public void run() {
                        MeterManagementActivity.this.hideLoading();
                    }
                })) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // Every request from this screen overrides getHeaders so it carries the
                        // shared headers from ApiClient.
                        return ApiClient.getRequestHeaders();
                    }
                };
                request.setRetryPolicy(new DefaultRetryPolicy(timeout, 2, 1.0F));
                requestQueue.addToRequestQueue(request);

            } else {
                Toast.makeText(getApplicationContext(), "Please enter a valid account number", Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Opens CustomerDetailsActivity with the balance as a double extra, then finishes this
         * screen through the overridden finish, which applies the fade transition.
         */
        public void openCustomerDetails(String name, String accountNumber, double accountBalance) {
            Intent customerDetailsScreen = new Intent(getApplicationContext(), CustomerDetailsActivity.class);
            customerDetailsScreen.putExtra("ACCOUNT_NUMBER", accountNumber);
            customerDetailsScreen.putExtra("name", name);
            customerDetailsScreen.putExtra("balance", accountBalance);
            startActivity(customerDetailsScreen);
            finish();
        }


        @Override
        public int getItemCount() {
            return meters.size();
        }


    }

    /**
     * Posts {"meterIds":[...]} built from the given meters in list order; an empty list yields an
     * empty array. The listener must also be a BaseActivity because it is cast for ErrorListener,
     * and a successful reply reloads meters into that same listener.
     */
    public void removeMeters(final MeterService.MeterListener listener, List<Meter> meters) {

        JSONObject data = new JSONObject();
        try {
            JSONArray meterIds = new JSONArray();
            for (int i = 0; i < meters.size(); i++) {
                meterIds.put(meters.get(i).getId());
            }

            data.put("meterIds", meterIds);

            Log.v("=========", data.toString());
        } catch (JSONException ex) {
        }

        listener.showLoading();

        JsonObjectRequest jsonObjectRequest = new ApiJsonObjectRequest(Request.Method.POST, "https://api.powerapp.example/api/metermanagement/remove", data, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.v("+++++++", response.toString());
                MeterService.loadMeters(listener);
            }
        }, new ErrorListener((BaseActivity)listener, new Callback() {
            @Override
            public void run() {
                listener.hideLoading();
            }
        }));

        // Zero retries, so the removal is sent once and given 10000 ms before it counts as failed.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0F));

        ApiClient.getInstance(listener.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }


    /**
     * A non-empty list shows the RecyclerView and an empty one shows the no-meters view. The
     * selection is cleared before a new adapter is attached, so every checkbox starts unticked.
     */
    @Override
    public void onMetersLoaded(List<Meter> meters) {
        if (meters.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noMetersView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noMetersView.setVisibility(View.VISIBLE);
        }
        selectedMeters.clear();
        MeterListAdapter mAdapter = new MeterListAdapter(meters);
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * ApiClient.clearSession runs before the login screen opens, and CLEAR_TOP with NEW_TASK
     * starts login as the task root before this screen finishes.
     */
    private void logout() {
        ApiClient.clearSession();

        Intent loginScreen = new Intent(this, LoginActivity.class);
        loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginScreen);
        finish();
    }

    public void confirmLogout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to Log Out?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        }).setNegativeButton("No", null).show();
    }


    /**
     * All exits from this screen share the same fade animation by going through this override.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_meter_management, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The item ids are distinct, so at most one branch runs; only the add action returns true,
        // and the rest fall through to the superclass.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (id == R.id.action_mm_add_meter) {
            showAddMeterDialog();
            return true;
        }

        if (id == R.id.action_mm_remove_meters) {
            confirmRemoveMeters();
        }

        if (id == R.id.action_logout) {
            confirmLogout();
        }
        return super.onOptionsItemSelected(item);
    }
}
