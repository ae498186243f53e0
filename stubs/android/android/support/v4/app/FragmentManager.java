// Stand-in for the support library's FragmentManager: only the type that FragmentPagerAdapter
// takes (nothing in the app asks for one).
package android.support.v4.app;

public abstract class FragmentManager {
}
