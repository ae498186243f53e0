// Stand-in for the support library's MenuPopupHelper: the framework's helper that shows a menu
// as a popup at an anchor view (setForceShowIcon and show come from it).
package android.support.v7.view.menu;

import android.content.Context;
import android.view.View;

public class MenuPopupHelper extends com.android.internal.view.menu.MenuPopupHelper {

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView) {
        super(context, menu, anchorView);
    }
}
