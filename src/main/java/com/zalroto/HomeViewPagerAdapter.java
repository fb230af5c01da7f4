/*
 * Serves a fixed, caller-supplied list of fragments to a ViewPager by index. The page count and
 * order are exactly those of the list.
 */
package com.zalroto;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class HomeViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds the caller's list by reference, so changes the caller makes to it alter the pages.
     */
    private List<Fragment> fragments;

    public HomeViewPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
