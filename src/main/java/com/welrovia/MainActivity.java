/*
 * Shows the daily usage of one meter. onCreate builds the screen, labels it with the meter or
 * account number and passes the meterId extra to loadUsage. loadUsage shows the loading indicator
 * and fetches a JSON array of daily entries with the session headers. Each entry is turned into a
 * UsageEntry, and a UsageStatistics of them is bound to the summary fragment's view. On failure,
 * ErrorListener shows the alert and its callback hides the indicator.
 */
package com.welrovia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welrovia.model.UsageEntry;
import com.welrovia.services.ApiClient;
import com.welrovia.services.UsageStatistics;
import com.welrovia.utils.Callback;
import com.welrovia.utils.ErrorListener;
import com.welrovia.views.analysis.StatisticsSummaryFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage data of the meter in the extras ("meterId"): its daily usage from the backend, summed up
 * in the statistics summary.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setUpActionBar();
        // Must come after setContentView, because it adds the loading view to the content that
        // setContentView has just filled.
        setupBaseViews();

        // is_prepaid defaults to true, so without that extra the label shows the meter number.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.meter_number_tv)).setText(intent.getBooleanExtra("is_prepaid", true)
                ? intent.getStringExtra("METER_NUMBER") : intent.getStringExtra("ACCOUNT_NUMBER"));
        loadUsage(intent.getStringExtra("meterId"));
    }

    private void loadUsage(String meterId) {
        showLoading();
        // Volley's default queue calls both listeners on the main thread, so they may touch views
        // directly.
        JsonArrayRequest request = new JsonArrayRequest("https://api.powerapp.example/api/usage/" + meterId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        hideLoading();
                        // Dates are read in year-month-day form. Locale.US keeps parsing the same
                        // whatever the device language is.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        List<UsageEntry> entries = new ArrayList<>();
                        // The first entry with a missing field or an unparsable date ends the
                        // loop; entries read before it are still summed up.
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject entry = response.getJSONObject(i);
                                entries.add(new UsageEntry(dateFormat.parse(entry.getString("date")), entry.getDouble("usage")));
                            }
                        } catch (JSONException | ParseException e) {
                        }
                        // An empty list still binds: the statistics then show 0 for total and
                        // average, and null for minimum and maximum.
                        StatisticsSummaryFragment.bindSummary(findViewById(R.id.summary_fragment), new UsageStatistics(entries));
                    }
                }, new ErrorListener(this, new Callback() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                })) {
            @Override
            public Map<String, String> getHeaders() {
                // Adds the bearer token of the current session and the JSON content type.
                return ApiClient.getRequestHeaders();
            }
        };
        ApiClient.getInstance(this).addToRequestQueue(request);
    }
}
