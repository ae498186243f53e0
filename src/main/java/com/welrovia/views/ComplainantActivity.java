/*
 * Screen for filing a complaint. On creation it asks for location permissions, fetches the
 * complaint subcategories for the category id passed in the launching intent, fills the spinner
 * with them, and shows four placeholder tiles in a horizontal list. Picking images through the
 * system chooser replaces the tiles with up to four chosen URIs, held in imageUri1 to imageUri4.
 * Sending checks the message, reads the spinner selection and the GPS position, then posts a
 * multipart upload that carries the picked images as files when there are any. showProgress swaps
 * the form for a progress overlay around each network call, and onDestroy stops the GPS tracker
 * that onCreate made.
 */
package com.welrovia.views;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.androidnetworking.interfaces.UploadProgressListener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welrovia.BaseActivity;
import com.welrovia.MainMenu;
import com.welrovia.R;
import com.welrovia.adapters.PlaceholderImageAdapter;
import com.welrovia.adapters.SelectedImageAdapter;
import com.welrovia.models.ComplaintCategory;
import com.welrovia.services.ApiClient;
import com.welrovia.utils.FileUtils;
import com.welrovia.utils.GpsTracker;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainantActivity extends BaseActivity {

    //region Local Variables
    Spinner categorySpinner;
    /**
     * Form hidden while progressOverlay shows; showProgress always gives these two views opposite
     * visibility.
     */
    private View registerForm;
    /**
     * Picked image URIs in selection order. A null imageUri1 means nothing was picked, so the
     * complaint is sent without files; later slots stay null when fewer images were picked.
     */
    Uri imageUri1, imageUri2, imageUri3, imageUri4;
    private View progressOverlay;
    /**
     * Filled from the subcategory response in the same order as the spinner entries, so a spinner
     * position indexes this list. It stays null until a response is parsed.
     */
    private List<ComplaintCategory> complaintCategories;
    private EditText complainInput;
    /**
     * Read from the launching intent's extra and appended to the subcategory request URL.
     */
    String categoryId;

    /**
     * imageTitles and imageUris back the selected-image adapter; setImageUris rebuilds them with
     * exactly four entries each.
     */
    private ArrayList<String> imageTitles = new ArrayList<>();
    private ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * imageNames and imageUrls back the placeholder adapter; addPlaceholderImages appends four
     * pairs to them.
     */
    private ArrayList<String> imageNames = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();

    /**
     * Files resolved from the picked URIs when sending; a slot's file is overwritten on every send
     * that includes that slot.
     */
    File imageFile1 = null;
    File imageFile2 = null;
    File imageFile3 = null;
    File imageFile4 = null;

    /**
     * Permissions found not granted in the permission callback. Entries are only ever added, and
     * the first entry decides whether the rationale dialog appears.
     */
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    /**
     * Set in onCreate to the location permissions not yet granted, then walked again in
     * onRequestPermissionsResult.
     */
    private ArrayList<String> missingPermissions;
    /**
     * Filled in onCreate with fine and coarse location.
     */
    private ArrayList<String> locationPermissions = new ArrayList<>();

    /**
     * Created in onCreate, read when sending to get the position, and stopped in onDestroy.
     */
    GpsTracker gpsTracker;
    //endregion


    //region Permission Handling
    private ArrayList<String> filterMissingPermissions(ArrayList<String> permissionsNeeded) {
        // Keeps the order of permissionsNeeded. An empty input, or one where everything is
        // granted, gives an empty list, which onCreate takes to mean nothing needs requesting.
        ArrayList<String> missing = new ArrayList<String>();

        for (String perm : permissionsNeeded) {
            if (!isPermissionGranted(perm)) {
                missing.add(perm);
            }
        }
        return missing;
    }
    private boolean isPermissionGranted(String permission) {
        // Below API 23, permissions are granted at install, so every permission counts as granted.
        if (!needsRuntimePermissions()) {
            return true;
        }

        // Reaching this line means the SDK is 23 or higher, so the result comes from
        // checkSelfPermission. For example, a denied fine-location permission on API 26 gives
        // false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    private boolean needsRuntimePermissions() {
        // True from API 23 (Marshmallow) up, since LOLLIPOP_MR1 is 22.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
    private void showAlertDialog(String message, DialogInterface.OnClickListener onClickListener) {
        // OK runs the given listener; Cancel has no listener and only closes the dialog.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null)
                .create().show();
    }
    //endregion


    //region Add default images to the PlaceHolder
    private void addPlaceholderImages() {
        // Four identical entries, one for each image slot, so the list shows as many tiles as
        // images that can be sent.
        imageUrls.add("http://www.power-company.example/images/mobileapp/add_image.jpg");
        imageNames.add("Power App");
        imageUrls.add("http://www.power-company.example/images/mobileapp/add_image.jpg");
        imageNames.add("Power App");
        imageUrls.add("http://www.power-company.example/images/mobileapp/add_image.jpg");
        imageNames.add("Power App");
        imageUrls.add("http://www.power-company.example/images/mobileapp/add_image.jpg");
        imageNames.add("Power App");

        // Shows the placeholders straight away; a later pick swaps this adapter for the
        // selected-image adapter on the same RecyclerView.
        setupPlaceholderGrid();
    }
    //endregion


    //region Select Image
    public void showFileChooser(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 234);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only handles results from the chooser started by showFileChooser with code 234 that the
        // user did not cancel.
        if (requestCode == 234 && resultCode == RESULT_OK) {
            // Get Uri from Pick Document
            if (imageReturnedIntent != null) {
                // With multiple selection the URIs arrive in ClipData; a single pick can arrive
                // only through getData, which is handled in the branch below.
                if (imageReturnedIntent.getClipData() != null) {
                    ClipData clip = imageReturnedIntent.getClipData();

                    // With more than four items, the warning is shown and no slot is changed. The
                    // slots keep their earlier values, and setImageUris shows those again.
                    if (clip.getItemCount() > 4) {
                        android.support.v7.app.AlertDialog.Builder infoDialog = new android.support.v7.app.AlertDialog.Builder(ComplainantActivity.this);
                        infoDialog.setMessage("Only a maximum of four(4) images can be uploaded")
                                .setCancelable(true)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        infoDialog.show();
                    } else {
                        // Covers the one-item case and clears the other slots, so slots from an
                        // earlier, larger pick don't survive. The count checks below fill slots 2
                        // to 4. Example: with 3 items, slot 1 is set here, slots 2 and 3 below,
                        // and slot 4 stays null.
                        imageUri1 = clip.getItemAt(0).getUri();
                        imageUri2 = imageUri3 = imageUri4 = null;
                    }

                    if (clip.getItemCount() == 2) {
                        imageUri1 = clip.getItemAt(0).getUri();
                        imageUri2 = clip.getItemAt(1).getUri();
                    }

                    if (clip.getItemCount() == 3) {
                        imageUri1 = clip.getItemAt(0).getUri();
                        imageUri2 = clip.getItemAt(1).getUri();
                        imageUri3 = clip.getItemAt(2).getUri();
                    } else if (clip.getItemCount() == 4) {
                        imageUri1 = clip.getItemAt(0).getUri();
                        imageUri2 = clip.getItemAt(1).getUri();
                        imageUri3 = clip.getItemAt(2).getUri();
                        imageUri4 = clip.getItemAt(3).getUri();
                    }
                } else if (imageReturnedIntent.getData() != null) {
                    // A single image returned as the intent data; the other slots are cleared so
                    // only this one is sent.
                    imageUri1 = imageReturnedIntent.getData();
                    imageUri2 = imageUri3 = imageUri4 = null;
                }

                // Set Picked Images
                setImageUris(imageUri1, imageUri2, imageUri3, imageUri4);
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names; the only caller passes those fields.
     */
    private void setImageUris(Uri imageUri1, Uri imageUri2, Uri imageUri3, Uri imageUri4) {
        // Clearing first keeps both lists at four entries after each pick; empty slots go in as
        // null.
        imageTitles.clear();
        imageUris.clear();
        imageUris.add(imageUri1);
        imageTitles.add("Power app");
        imageUris.add(imageUri2);
        imageTitles.add("Power app");
        imageUris.add(imageUri3);
        imageTitles.add("Power app");
        imageUris.add(imageUri4);
        imageTitles.add("Power app");
        // The selected-image adapter replaces the placeholder adapter on the shared RecyclerView.
        setupSelectedImageGrid();
    }
    //endregion


    //region Setup the Grids
    private void setupPlaceholderGrid() {
        // Each call makes a new horizontal layout manager. Both grid methods target the same
        // RecyclerView, so whichever ran last decides what it shows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerv_view);
        rv.setLayoutManager(linearLayoutManager);
        PlaceholderImageAdapter ia = new PlaceholderImageAdapter(ComplainantActivity.this, imageNames, imageUrls);
        rv.setAdapter(ia);
    }
    private void setupSelectedImageGrid() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerv_view);
        rv.setLayoutManager(linearLayoutManager);
        // The adapter receives the lists themselves, including null URIs for unused slots.
        SelectedImageAdapter ia = new SelectedImageAdapter(ComplainantActivity.this, imageTitles, imageUris);
        rv.setAdapter(ia);
    }
    //endregion


    public void onCancelComplainantClick(View view) {
        // Closes this screen without sending anything.
        finish();
    }


    //region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_complainant);


        // Initialize Activity Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // When the layout has no toolbar, the action bar setup is skipped.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        registerForm = findViewById(R.id.register_form);
        progressOverlay = findViewById(R.id.progress_overlay);
        // Hides the form and app bar until the subcategory response or error arrives; both
        // listeners below call showProgress(false).
        showProgress(true);


        categorySpinner = (Spinner) findViewById(R.id.complain_spinner);
        categoryId = getIntent().getStringExtra("ComplainantActivity.CATEGORYID");
        complainInput = (EditText) findViewById(R.id.complain);


        locationPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        locationPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        // Initialising gpsTracker
        gpsTracker = new GpsTracker(this);

        // Kept as a field because onRequestPermissionsResult rechecks this same list.
        missingPermissions = filterMissingPermissions(locationPermissions);
        // requestPermissions exists only from API 23, and nothing is requested when nothing is
        // missing. Code 101 routes the answer to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && missingPermissions.size() > 0) {
            String[] stringArrays = new String[missingPermissions.size()];
            stringArrays = missingPermissions.toArray(stringArrays);
            requestPermissions(stringArrays, 101);
        }

        // Instantiate the RequestQueue.
        ApiClient queue = ApiClient.getInstance(this);
        // Asks for the subcategories of the category id taken from the intent.
        String url = "http://pds-complaints.example/api/pds/complaint/subcategory/" + categoryId;
        // Request a JSON array response from the provided URL.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        // Progress is hidden first, so the form appears even if parsing below
                        // fails.
                        showProgress(false);
                        // Rebuilt from scratch on each delivered response.
                        complaintCategories = new ArrayList<>(jsonArray.length());
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element must carry ComplaintCategoryId,
                                // ComplaintSubCategory and createdAt as strings. A missing key
                                // throws JSONException, which ends the loop before the spinner
                                // gets an adapter.
                                JSONObject catRowObj = jsonArray.getJSONObject(i);
                                complaintCategories.add(new ComplaintCategory(
                                        catRowObj.getString("ComplaintCategoryId"),
                                        catRowObj.getString("ComplaintSubCategory"),
                                        catRowObj.getString("createdAt")));
                            }


                            // Spinner labels come from getName in list order.
                            // onSendComplainantClick relies on that order when it maps the
                            // selected position back to complaintCategories.
                            List<String> complaintCatList = new ArrayList<>(complaintCategories.size());
                            for (ComplaintCategory category : complaintCategories) {
                                complaintCatList.add(category.getName());
                            }
                            ArrayAdapter complaintCatAdapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, complaintCatList);
                            categorySpinner.setAdapter(complaintCatAdapter);
                        }catch (JSONException e) {
                            e.printStackTrace();
                            // A response that parses as an array but has malformed rows ends here
                            // with a generic error dialog.
                            DialogHelper.showAlert(ComplainantActivity.this, "Error", "An error occurred. Please try again later");
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Progress is hidden before any dialog. The branches below differ only in
                        // the message chosen by error type.
                        showProgress(false);
                        android.support.v7.app.AlertDialog.Builder infoDialog;

                        // NoConnectionError and TimeoutError get network-specific messages; every
                        // other error, including ParseError from parseNetworkResponse, gets the
                        // generic one.
                        if(volleyError instanceof NoConnectionError) {
                            infoDialog = new android.support.v7.app.AlertDialog.Builder(ComplainantActivity.this);
                            infoDialog.setMessage("Problem with internet connection.\nPlease check your internet connection and try again.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                        } else if(volleyError instanceof TimeoutError) {
                            infoDialog = new android.support.v7.app.AlertDialog.Builder(ComplainantActivity.this);
                            infoDialog.setMessage("Network Connectivity could not be established for this operation. Please check network connectivity and try again")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                        } else {
                            infoDialog = new android.support.v7.app.AlertDialog.Builder(ComplainantActivity.this);
                            infoDialog.setMessage("An error occurred. Please try again later")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                        }
                        // A single show call covers whichever branch built the dialog.
                        infoDialog.show();
                    }
                }) {
            @Override
            protected VolleyError parseNetworkError(VolleyError error) {
                return super.parseNetworkError(error);
            }

            @Override
            protected void deliverResponse(JSONArray response) {
                super.deliverResponse(response);
            }

            @Override
            protected com.android.volley.Response<JSONArray> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                try {
                    // Builds a cache entry from the response headers. parseCacheHeaders returns
                    // null when the headers forbid caching, so a fresh entry is made and the
                    // response is cached anyway.
                    com.android.volley.Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                    if (entry == null) {
                        entry = new com.android.volley.Cache.Entry();
                    }

                    // Worked example, fetched at time t: until t+180000 ms a repeat request is
                    // served from cache only; until t+86400000 ms it is served from cache and
                    // refetched in the background; after that it goes to the network. These times
                    // replace the server's cache headers.
                    final long cacheHitButRefreshed = 3 * 60 * 1000; // in 3 minutes cache will be hit, but also refreshed on background
                    final long cacheExpired = 24 * 60 * 60 * 1000; // in 24 hours this cache entry expires completely
                    final long now = System.currentTimeMillis();
                    final long softExpire = now + cacheHitButRefreshed;
                    final long ttl = now + cacheExpired;
                    // The raw body is stored so that later cache hits are parsed by this same
                    // method.
                    entry.data = response.data;
                    entry.softTtl = softExpire;
                    entry.ttl = ttl;
                    String headerValue;
                    // Date and Last-Modified are copied when present, so a background refresh can
                    // be sent as a conditional request.
                    headerValue = response.headers.get("Date");
                    if (headerValue != null) {
                        entry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    headerValue = response.headers.get("Last-Modified");
                    if (headerValue != null) {
                        entry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    entry.responseHeaders = response.headers;

                    // The body is decoded with the charset from the Content-Type header. An
                    // unsupported charset, or a body that is not a JSON array, becomes a
                    // ParseError and reaches onErrorResponse.
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    return com.android.volley.Response.success(new JSONArray(jsonString), entry);
                } catch (UnsupportedEncodingException e) {
                    return com.android.volley.Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return com.android.volley.Response.error(new ParseError(je));
                }
            }

            @Override
            public void deliverError(VolleyError volleyError) {
                super.deliverError(volleyError);
            }
        };
        // The arguments are the initial timeout in ms, the retry count and the backoff multiplier.
        // A multiplier of 1 doubles the timeout on each retry, so attempts wait 7, 14, 28 and 56
        // seconds: four attempts before the error listener runs.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(7000, 3, 1));
        // Add the request to the RequestQueue.
        queue.addToRequestQueue(jsonArrayRequest);


        // Add default images to the PlaceHolder
        addPlaceholderImages();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // ViewPropertyAnimator exists from API 13; older devices take the plain visibility branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
            // for very easy animations. If available, use these APIs to fade-in
            // the progress spinner.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The app bar is hidden along with the form, so only the overlay shows while loading.
            findViewById(R.id.appBar).setVisibility(show ? View.GONE : View.VISIBLE);
            // Visibility is set up front because the fade only changes alpha. The end listener
            // applies the same visibility again once the fade finishes.
            registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
            registerForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            // The overlay mirrors the form: visible at alpha 1 while show is true, gone at alpha 0
            // otherwise.
            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
            progressOverlay.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
            // Same end state without fading; this branch leaves the app bar as it was.
            registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    //endregion


    //region onDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the location updates of the tracker created in onCreate.
        gpsTracker.stopUsingGps();
    }
    //endregion


    //region onRequestPermissionsResult
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only code 101, used both in onCreate and by the rationale dialog's retry.
        if (requestCode == 101) {
            // Grants are rechecked with checkSelfPermission over the list saved in onCreate,
            // instead of reading grantResults.
            for (String perm : missingPermissions) {
                if (!isPermissionGranted(perm)) {
                    deniedPermissions.add(perm);
                }
            }

            // When every permission was granted, nothing more happens.
            if (deniedPermissions.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The rationale check is false when the user chose not to be asked again; then
                    // no dialog appears and the permission stays denied.
                    if (shouldShowRequestPermissionRationale(deniedPermissions.get(0))) {
                        showAlertDialog("These permissions are mandatory for the application." +
                                        " Please allow access.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // Asking again with code 101 brings the answer back
                                            // into this method.
                                            requestPermissions(
                                                    deniedPermissions.toArray(
                                                            new String[deniedPermissions.size()]),
                                                    101);
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }
    //endregion


    //region Complaint Action
    public void onSendComplainantClick(View view) {
        // Progress is shown before validation, so each early exit below must hide it again.
        showProgress(true);

        List<File> files = new ArrayList<>();

        // Validate Complain Message
        if (complainInput.getText().toString().isEmpty()) {
            showProgress(false);
            android.support.v7.app.AlertDialog.Builder infoDialog = new android.support.v7.app.AlertDialog.Builder(ComplainantActivity.this);
            infoDialog.setMessage("Complain message is empty. Please enter your complain")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            infoDialog.show();
            return;
        }

        // Get selected category from the complaint categories list
        String compaintCategoryId = null;
        // getSelectedItemId is negative when nothing is selected, for example when the categories
        // never loaded and the spinner has no adapter. The category then stays null.
        if (categorySpinner.getSelectedItemId() >= 0) {
            // The spinner position indexes complaintCategories because both lists were built in
            // the same order; the entry's name is the value sent.
            compaintCategoryId = complaintCategories.get(categorySpinner.getSelectedItemPosition()).getName();
        }

        // Current GPSLocation
        String currentLocation = "0,0";
        // Without a location fix, "0,0" is sent.
        if (gpsTracker.canGetLocation()) {
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();
            // The order is longitude then latitude: longitude 3.38 and latitude 6.52 give
            // "3.38,6.52".
            currentLocation = Double.toString(longitude) + "," + Double.toString(latitude);
        }

        // No picked image sends the complaint without files; otherwise the picked images are first
        // read into files.
        if (imageUri1 == null) {
            // Multipart POST with the same four text fields as the image branch; the token comes
            // from ApiClient.
            com.androidnetworking.AndroidNetworking.upload("https://pds-complaints.example/api/pds/complaint/post")
                    .addMultipartFileList("itemImages", (List) null)
                    .addMultipartParameter("Token", ApiClient.getToken().toString())
                    .addMultipartParameter("ComplaintMessage", complainInput.getText().toString())
                    .addMultipartParameter("ComplaintCategory", compaintCategoryId)
                    .addMultipartParameter("GPSLocation", currentLocation)
                    .setTag("uploadTest")
                    .setPriority(com.androidnetworking.common.Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            // do anything with progress
                        }
                    })
                    .getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            // The success dialog can't be cancelled. Its OK opens MainMenu with
                            // FLAG_ACTIVITY_NO_HISTORY and closes the dialog; this activity is not
                            // finished here.
                            showProgress(false);
                            android.support.v7.app.AlertDialog.Builder infoDialog = new android.support.v7.app.AlertDialog.Builder(ComplainantActivity.this);
                            infoDialog.setMessage("Your complaint has been successfully sent.\n You will hear from us soon via your registered email address or phone number")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent mainMenu = new Intent(ComplainantActivity.this, MainMenu.class);
                                            mainMenu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            startActivity(mainMenu);
                                            dialog.cancel();
                                        }
                                    });
                            infoDialog.show();
                        }
                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                            // handle error
                            showProgress(false);
                            // On failure the form stays filled in, so the user can press send
                            // again.
                            android.support.v7.app.AlertDialog.Builder infoDialog = new android.support.v7.app.AlertDialog.Builder(ComplainantActivity.this);
                            infoDialog.setMessage("Your complain failed.\n Kindly retry")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            infoDialog.show();
                        }
                    });
        } else {
            try {
                // FileUtils resolves each URI to a File. Slots are read in order and only non-null
                // ones are added, so two picked images give a list of two files.
                imageFile1 = FileUtils.getFile(ComplainantActivity.this, imageUri1);
                files.add(imageFile1);
                if (imageUri2 != null) {
                    imageFile2 = FileUtils.getFile(ComplainantActivity.this, imageUri2);
                    files.add(imageFile2);
                }
                if (imageUri3 != null) {
                    imageFile3 = FileUtils.getFile(ComplainantActivity.this, imageUri3);
                    files.add(imageFile3);
                }
                if (imageUri4 != null) {
                    imageFile4 = FileUtils.getFile(ComplainantActivity.this, imageUri4);
                    files.add(imageFile4);
                }
            } catch (IOException e) {
                // If any image can't be read, sending stops before the upload and the user is
                // asked to pick again.
                e.printStackTrace();
                showProgress(false);
                DialogHelper.showAlert(ComplainantActivity.this, "Error", "The chosen pictures could not be read. Please choose them again");
                return;
            }
            // The same request as the no-image branch, with the resolved files sent as itemImages
            // parts.
            com.androidnetworking.AndroidNetworking.upload("https://pds-complaints.example/api/pds/complaint/post")
                    .addMultipartFileList("itemImages", files)
                    .addMultipartParameter("Token", ApiClient.getToken())
                    .addMultipartParameter("ComplaintMessage", complainInput.getText().toString())
                    .addMultipartParameter("ComplaintCategory", compaintCategoryId)
                    .addMultipartParameter("GPSLocation", currentLocation)
                    .setTag("uploadTest")
                    .setPriority(com.androidnetworking.common.Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            // do anything with progress
                        }
                    })
                    .getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            showProgress(false);
                            android.support.v7.app.AlertDialog.Builder infoDialog = new android.support.v7.app.AlertDialog.Builder(ComplainantActivity.this);
                            // Only the message differs from the no-image branch; OK navigates the
                            // same way.
                            infoDialog.setMessage("Complain message is successfully sent.\n You will hear from us soon")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent mainMenu = new Intent(ComplainantActivity.this, MainMenu.class);
                                            mainMenu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            startActivity(mainMenu);
                                            dialog.cancel();
                                        }
                                    });
                            infoDialog.show();
                        }
                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                            // handle error
                            showProgress(false);
                            // As in the no-image branch, the form stays filled in for another try.
                            android.support.v7.app.AlertDialog.Builder infoDialog = new android.support.v7.app.AlertDialog.Builder(ComplainantActivity.this);
                            infoDialog.setMessage("Your complain failed.\n Kindly retry")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            infoDialog.show();
                        }
                    });
        }
    }
    //endregion
}
