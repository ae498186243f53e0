package com.welrovia.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.welrovia.BaseActivity;
import com.welrovia.R;

/**
 * The launcher screen: shows the app name for a moment, then opens the sign-in screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Handler() posts to the calling thread's looper, here the main one. The 1000 ms delay is
        // how long the splash shows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                // Finishing takes the splash off the back stack, so Back from sign-in leaves the
                // app.
                finish();
            }
        }, 1000);
    }
}
