// Stand-in for the support library's FragmentPagerAdapter: pages are the fragments that getItem
// gives, with their titles (no pager in the app shows them; nothing uses the manager here).
package android.support.v4.app;

public abstract class FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
    }

    public abstract int getCount();

    public abstract Fragment getItem(int position);

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
