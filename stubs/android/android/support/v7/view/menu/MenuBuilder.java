// Stand-in for the support library's MenuBuilder: the framework's own menu model.
package android.support.v7.view.menu;

import android.content.Context;

public class MenuBuilder extends com.android.internal.view.menu.MenuBuilder {

    public MenuBuilder(Context context) {
        super(context);
    }
}
