package gh.com.payswitch.thetellerandroid;

import android.support.v4.app.Fragment;

/**
 * A page of the pager: the fragment and the title on its tab.
 */
public class thetellerFragment {
    private Fragment fragment;
    private String title;

    /**
     * Both values are kept as given. Neither is checked for null.
     */
    public thetellerFragment(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
