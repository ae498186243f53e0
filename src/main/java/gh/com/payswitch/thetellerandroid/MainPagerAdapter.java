/*
 * Backs a ViewPager with a list of thetellerFragment entries: each entry's fragment is the page
 * and its title is the tab title, so page count and positions follow the list.
 */
package gh.com.payswitch.thetellerandroid;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * The getter and setter share this list itself. FragmentPagerAdapter reuses fragments it has
     * already created per position, and changes appear only after notifyDataSetChanged.
     */
    List<thetellerFragment> fragments = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

    public List<thetellerFragment> getFragments() {
        return fragments;
    }

    @Override
	public Fragment getItem(int position) {

		return fragments.get(position).getFragment();
	}

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }

    public void setFragments(List<thetellerFragment> fragments) {
        this.fragments = fragments;
    }
}
