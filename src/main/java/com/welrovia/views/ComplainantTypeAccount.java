package com.welrovia.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welrovia.R;
import com.welrovia.models.ComplaintCategory;
import com.welrovia.services.ApiClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user picks a complaint category loaded from the server before moving on to the
 * complaint conversation screen.
 */
public class ComplainantTypeAccount extends AppCompatActivity {

    private Button proceedButton;
    /**
     * Filled only when the category request succeeds; it stays null until then, and its order
     * matches the spinner's item order.
     */
    private List<ComplaintCategory> complaintCategories;
    Spinner complaintTypeSpinner;
    //Views for the loading indicator
    private View progressOverlay;
    private View registerForm;
    /**
     * This array is never read; the spinner is populated from the server
     * response instead.
     */
    String[] complaintTypes = {"Mobile App", "Billing", "Power Theft", "Connection Problem"};

    /**
     * Hides the form and app bar and shows the overlay when show is true, and does the reverse
     * when it is false.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        //@TargetApi is added to avoid android build checking conflict with API 13
        //This is because, there is not animation for versions below API 13, just basic showing/hiding of the views
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            //animation is only supported from API 13 and above

            // First we get the Android "short" animation time.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            //effecting the opacity of the action bar based on what's to be shown
            findViewById(R.id.appBar).setVisibility(show ? View.GONE : View.VISIBLE);

            // Next is to change the opacity of content based on its visibility and then animate it based on the animTime we got earlier
            registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
            // Alpha is animated as well as visibility, so the fade is visible; the listener sets
            // the final state again in case the animation ends after a later call.
            registerForm.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 0f : 1f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });

            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
            progressOverlay.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 1f : 0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //here we are still doing the opacity on the layout even though its on loading view
                            //this gives a feel of a Material fading effect (just an opacity on the xml view)
                            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            // below API 13, there's no animation to do
            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
            registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complainant_type_account);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        this.registerForm = findViewById(R.id.register_form);
        this.progressOverlay = findViewById(R.id.progress_overlay);

        //The loading indicator is initially show for some time as data is being loaded from the server
        this.showProgress(true);

        proceedButton = (Button) findViewById(R.id.btnProceed);
        complaintTypeSpinner = (Spinner) findViewById(R.id.complain_spinner_type);


        // The app's one queue, as on the screens that call the backend.
        ApiClient queue = ApiClient.getInstance(this);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://complaints.powerapp.example/api/pds/complaint/category/all",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray complaintCategoriesJson) {

                        // The overlay is cleared before parsing, so a JSONException below leaves
                        // the form visible but the spinner empty, and says so.
                        showProgress(false);//loading data is done

                        //for global list full of complaint categories
                        complaintCategories = new ArrayList<ComplaintCategory>(complaintCategoriesJson.length());

                        try {
                            //loop through all the complaints and add them to the global list
                            for (int i = 0; i < complaintCategoriesJson.length(); i++) {
                                JSONObject jsonObject = complaintCategoriesJson.getJSONObject(i);

                                // All four keys are required; a missing one throws, and categories
                                // already added stay in the list while the spinner is left without
                                // an adapter and the user is told.
                                ComplaintCategory loadedComplaintCategory = new ComplaintCategory(jsonObject.getInt("Id"),
                                        jsonObject.getString("ComplaintCategoryId"),
                                        jsonObject.getString("ComplaintCategory"),
                                        jsonObject.getString("createdAt"));
                                complaintCategories.add(loadedComplaintCategory);
                            }


                        /*
                        * from the full list of complaints got from the server
                        * loop through from them and add to a new list all their strings
                        * this is because, the ArrayAdapter used for binding data to the Spinner has a feature for easily
                        * doing this. hence no need to add them manually by developer
                        * */
                            List<String> complaintCategoryList = new ArrayList<String>(complaintCategories.size());
                            // Display names are kept in the same order as complaintCategories, so
                            // a spinner position indexes straight back into that list.
                            for (ComplaintCategory tempCmp : complaintCategories) {
                                complaintCategoryList.add(tempCmp.getName());
                            }

                            //from the list got from the server, we load the spinner in the activity
                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, complaintCategoryList);
                            complaintTypeSpinner.setAdapter(spinnerAdapter);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogHelper.showAlert(ComplainantTypeAccount.this, "Error", "An error occurred. Please try again later");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers every error type other than no-connection and timeout; the
                        // dialog's OK button only closes it.
                        showProgress(false);
                        String message = "An error occurred. Please try again later";
                        if (error instanceof NoConnectionError) {
                            message = "Problem with internet connection.\nPlease check your internet connection and try again.";
                            new AlertDialog.Builder(ComplainantTypeAccount.this)
                                    .setMessage(message)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        } else if (error instanceof TimeoutError) {
                            message = "Network Connectivity could not be established for this operation. Please check network connectivity and try again";
                            new AlertDialog.Builder(ComplainantTypeAccount.this)
                                    .setMessage(message)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(ComplainantTypeAccount.this)
                                    .setMessage(message)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    }
                }) {

            // Caches the response regardless of the server's cache headers.
            @Override
            protected Response<JSONArray> parseNetworkResponse
                    (NetworkResponse response) {

                try {
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                    if (cacheEntry == null) {
                        cacheEntry = new Cache.Entry();
                    }


                    final long now = System.currentTimeMillis();

                    // 3 minutes = 180000 ms; 1 day = 86400000 ms.
                    final long threeMinutes = 1000 * (60 * 3);
                    final long aDay = 1000 * 60 * 60 * 24;

                    cacheEntry.data = response.data;
                    // After 3 minutes a cached copy is still served but refreshed; after a day it
                    // is discarded.
                    cacheEntry.softTtl = now + threeMinutes;
                    cacheEntry.ttl = now + aDay;

                    //the next thing to do is to add some headers and then insert the cache entry by yourself:   here is our cache invalidation policy
                    String dateHeader = response.headers.get("Date");
                    if (dateHeader != null) {
                        cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(dateHeader);
                    }

                    String lmHeader = response.headers.get("Last-Modified");
                    if (lmHeader != null) {
                        cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(lmHeader);
                    }
                    cacheEntry.responseHeaders = response.headers;
                    // Decodes using the charset from Content-Type, or Volley's default when there
                    // is none.
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));


                    return Response.success(new JSONArray(jsonString),
                            cacheEntry);


                } catch (UnsupportedEncodingException | JSONException e) {
                    return Response.error(new ParseError(e));
                }

            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected void deliverResponse(JSONArray response) {
                super.deliverResponse(response);
            }

            @Override
            public void deliverError(VolleyError volleyError) {
                super.deliverError(volleyError);
            }
        };//end of JsonArrayRequest

        // 7000 ms timeout, 3 retries, backoff multiplier 1, so every attempt waits 7 s.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(7000, 3, 1f));
        queue.addToRequestQueue(jsonArrayRequest);


    }

    public void proceedToComplains(View v) {
        String complaintCategoryId = null;
        // A negative id means nothing is selected, and the extra is then sent as null.
        if (complaintTypeSpinner.getSelectedItemId() >= 0) {
            // Throws if the list is still null because the request has not finished or has failed.
            complaintCategoryId = complaintCategories.get(complaintTypeSpinner.getSelectedItemPosition()).getComplaintCategoryId();
        }

        Intent complainantConvIntent = new Intent(this, ComplainantActivity.class);
        // The key must match what ComplainantActivity reads.
        complainantConvIntent.putExtra("ComplainantActivity.CATEGORYID", complaintCategoryId);
        startActivity(complainantConvIntent);
    }


}
