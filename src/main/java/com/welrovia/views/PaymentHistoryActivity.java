/*
 * Shows the payment history of the account number passed in the starting intent. onCreate binds
 * the views, covers the form with a progress overlay and calls loadPayments, which sends an
 * authenticated GET that returns a JSON array. A non-empty array is shown in a RecyclerView
 * through PaymentAdapter, and an empty one swaps the list for a no-payments message.
 * showProgress(false) runs on success, on an empty result and on error, so each completed request
 * lifts the overlay. PaymentAdapter reads each row straight from the JSON array rather than
 * building model objects.
 */
package com.welrovia.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welrovia.BaseActivity;
import com.welrovia.R;
import com.welrovia.services.ApiClient;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistoryActivity extends BaseActivity {
    /**
     * contentForm and progressOverlay are swapped by showProgress: one is visible while the other
     * is gone.
     */
    private View contentForm;
    private View progressOverlay;
    /**
     * Read from the "METER_NUMBER" extra. loadPayments is keyed only by accountNumber.
     */
    private String meterNumber;
    private String accountNumber;
    private RecyclerView paymentsList;
    private View noPaymentView;

    /**
     * On API 13 and later both views fade over the platform's short animation time, while older
     * versions just toggle visibility. Visibility is set before the fade and again when it ends,
     * so each view finishes GONE or VISIBLE rather than only transparent or opaque.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The toolbar is removed from the layout while loading and returns together with the
            // content.
            findViewById(R.id.toolbar).setVisibility(show? View.GONE : View.VISIBLE);

            contentForm.setVisibility(show ? View.GONE : View.VISIBLE);
            contentForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    contentForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
            progressOverlay.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
            contentForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    public void loadPayments(final String accountNumber) {

        // An empty account number only shows a toast, so no request is sent and nothing here lifts
        // the overlay.
        if (accountNumber.length() > 0) {
            final ApiClient apiClient = ApiClient.getInstance(getApplicationContext());
            JsonArrayRequest arrayRequest = new JsonArrayRequest("https://api.utility-payments.example/api/payment/getpayments/" + accountNumber,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(final JSONArray response) {

                            // For example, a response of [] has length 0 and takes the else
                            // branch, which shows the no-payments view.
                            if (response.length() > 0) {
                                showProgress(false);
                                // A new adapter is built for each response, and its rows read this
                                // array directly.
                                PaymentAdapter adapter = new PaymentAdapter(response);
                                paymentsList.setAdapter(adapter);

                            }else{
                                showProgress(false);
                                noPaymentView.setVisibility(View.VISIBLE);
                                paymentsList.setVisibility(View.GONE);
                            }


                        }
                    }, new ErrorListener(PaymentHistoryActivity.this, new Callback() {
                @Override
                public void run() {
                    showProgress(false);
                }
            })) {

                @Override
                public Map<String, String> getHeaders() {
                    return ApiClient.getRequestHeaders();
                }
            };
            // Uses a 7000 ms timeout, 2 retries and multiplier 1. Volley grows the timeout by
            // itself after each try, so the attempts wait 7 s, 14 s and 28 s before the error
            // callback lifts the overlay.
            arrayRequest.setRetryPolicy(new DefaultRetryPolicy(7000, 2, 1f));
            apiClient.addToRequestQueue(arrayRequest);
        } else {
            Toast.makeText(getApplicationContext(), "Please enter a valid account number", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Intent intent = getIntent();

        this.meterNumber= intent.getStringExtra("METER_NUMBER");
        this.accountNumber = intent.getStringExtra("ACCOUNT_NUMBER");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        contentForm = findViewById(R.id.register_form);
        progressOverlay = findViewById(R.id.progress_overlay);
        noPaymentView = findViewById(R.id.noPayment);
        // The overlay goes up before the request is queued and stays until a response or an error
        // calls showProgress(false).
        showProgress(true);
        paymentsList = (RecyclerView) findViewById(R.id.payments_list_view);
        // Row changes don't alter the RecyclerView's own size, so it can skip re-measuring itself.
        paymentsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        paymentsList.setLayoutManager(layoutManager);
        this.loadPayments(accountNumber);



    }
    /**
     * Wraps the raw JSONArray. The item count is the array length, and row n is built from the
     * object at index n.
     */
    class PaymentAdapter extends RecyclerView.Adapter{

        private JSONArray payments;
        public PaymentAdapter(JSONArray payments) {
            this.payments = payments;
        }
        public PaymentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_payment_history, parent, false);
            return new PaymentViewHolder(view);
        }

        public void bindPayment(PaymentViewHolder holder, int position) {

            // optString returns an empty string for a missing key instead of throwing. A payment
            // without "paymentMethod", for example, shows empty text in that column.
            JSONObject json = payments.optJSONObject(position);
            holder.amountView.setText(json.optString("amount"));
            holder.dateView.setText(json.optString("paymentTime" ));
            holder.typeView.setText(json.optString("paymentMethod"));

        }

        @Override
        public int getItemCount() {
            return this.payments.length();
        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates PaymentViewHolder rows.
            this.bindPayment((PaymentViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.inflateViewHolder(parent, viewType);
        }

        /**
         * Looks up the text views of row_item_payment_history once per row view instead of on
         * every bind.
         */
        public class PaymentViewHolder extends RecyclerView.ViewHolder {

            TextView dateView;
            TextView typeView;
            TextView amountView;
            TextView balanceView;

            public PaymentViewHolder(View itemView) {
                super(itemView);
                this.dateView = (TextView) itemView.findViewById(R.id.payment_list_date);
                this.typeView = (TextView) itemView.findViewById(R.id.payment_list_type);
                this.amountView = (TextView) itemView.findViewById(R.id.payment_list_amount);
                this.balanceView = (TextView) itemView.findViewById(R.id.payment_list_balance);
            }
        }
    }
}
