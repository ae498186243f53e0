/*
 * Builds one menu row in code: a horizontal, vertically centred layout into which drawer_item is
 * inflated, then fills in the icon and the title.
 */
package com.welrovia.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovia.R;

/**
 * A row of the sliding menu: an icon and its title (layout drawer_item).
 */
public class DrawerItem extends LinearLayout {

    public DrawerItem(Context context, int iconId, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with this row as the root attaches the layout's views to the row, so the
        // lookups below find them.
        inflate(context, R.layout.drawer_item, this);
        ((ImageView) findViewById(R.id.drawer_item_icon)).setImageResource(iconId);
        ((TextView) findViewById(R.id.drawer_item_title)).setText(title);
    }
}
