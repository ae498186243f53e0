/*
 * Both buttons build intents from string resources. ACTION_DIAL opens the dialer with the customer
 * service number filled in but does not place the call, and ACTION_VIEW hands the Facebook page
 * URL to whichever app handles it.
 */
package com.welrovia.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welrovia.R;

/**
 * Static contact screen; its buttons dial customer service and open the Facebook page.
 */
public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void onCallCutomerServiceClick(View view) {
        // The tel: scheme is what makes ACTION_DIAL treat the resource string as a phone number.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.customer_service_number))));
    }

    public void onFacebookClick(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_page_url))));
    }
}
