package com.welrovia;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the screens that call the backend: a loading indicator over the content, and the
 * toolbar as action bar with Up.
 */
public class BaseActivity extends AppCompatActivity {
    /** Covers the screen while a call runs (layout view_loading). */
    private View loadingView;

    /** Lays the hidden loading indicator over the content; call after setContentView. */
    public void setupBaseViews() {
        // Added as the last child of the content frame, so it is drawn over the layout from
        // setContentView. Each call adds another indicator.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // Not attached while inflating, so the view itself is returned and kept for show and hide.
        loadingView = getLayoutInflater().inflate(R.layout.view_loading, content, false);
        content.addView(loadingView);
    }

    /** Installs the layout's toolbar as the action bar, with the Up button. */
    public void setUpActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The layout must contain R.id.toolbar, or there is no support action bar to enable Up on.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void showLoading() {
        // Screens that never called setupBaseViews get the indicator on first use.
        if (loadingView == null) {
            setupBaseViews();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing on a screen whose indicator was never created.
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, unless the screen's own handler has already finished it.
        if (item.getItemId() == android.R.id.home && !isFinishing()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
