/*
 * Shows the account message held by Application, with its greeting in the body and its title as
 * the screen title. The tip is closed through the Got It button, which calls finish; finish
 * applies a fade and clears the stored message.
 */
package com.welrovia.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welrovia.Application;
import com.welrovia.R;
import com.welrovia.models.AccountMessage;

/**
 * Shows a guide tip to the user
 */
public class GuideTipsActivity extends AppCompatActivity {

    /**
     * Every close path runs through this override. It applies the fade transition and sets the
     * application's account message to null.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Application.getInstance().setAccountMessage(null);
    }

    /**
     * The empty body ignores Back, so among this screen's own controls the Got It button is the
     * only way to close it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_tips);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }
        final AccountMessage message = Application.getInstance().getAccountMessage();
        final TextView greeting = (TextView)findViewById(R.id.greeting);
        if(greeting != null) {
            greeting.setText(message.getGreeting());
        }
        this.setTitle(message.getTitle());

        final AppCompatButton gotItBtn = (AppCompatButton)findViewById(R.id.gotItBtn);
        gotItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideTipsActivity.this.finish();
            }
        });
    }
}
