// Stand-in for the support library's PopupMenu: holds a menu whose selected items go to the
// OnMenuItemClickListener. Its menu is a MenuBuilder, which callers show with MenuPopupHelper at
// the anchor view.
package android.support.v7.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {
    private final Context context;
    private final MenuBuilder menu;
    private OnMenuItemClickListener listener;

    /**
     * The anchor is dropped; unlike the library's PopupMenu, this has no show().
     */
    public PopupMenu(Context context, View anchor) {
        this.context = context;
        menu = new MenuBuilder(context);
        menu.setCallback(new com.android.internal.view.menu.MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(com.android.internal.view.menu.MenuBuilder m, MenuItem item) {
                return listener != null && listener.onMenuItemClick(item);
            }

            @Override
            public void onMenuModeChange(com.android.internal.view.menu.MenuBuilder m) {
            }
        });
    }

    public Menu getMenu() {
        return menu;
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(context);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
