/*
 * Shows the help site in a WebView with built-in zoom controls, under a toolbar that has an up
 * arrow.
 */
package com.welrovia.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welrovia.R;

public class HelpActivity extends AppCompatActivity {
    /**
     * Help page, loaded over HTTPS with JavaScript enabled.
     */
    private String helpUrl = "https://powerapp.example/help/";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Built-in zoom lets the user pinch to scale the page.
        webSettings.setBuiltInZoomControls(true);

        webView.loadUrl(helpUrl);
        // Only the horizontal scroll bar is hidden; horizontal scrolling itself is left as is.
        webView.setHorizontalScrollBarEnabled(false);

    }
}
