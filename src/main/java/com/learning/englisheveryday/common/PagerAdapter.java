/*
 * Feeds a ViewPager from a list of fragments through FragmentPagerAdapter: page n is
 * fragments.get(n), and the page count is the size of the list.
 */
package com.learning.englisheveryday.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The episode screen's pages, in the order given.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    /**
     * The context is not used, and the list is kept as given rather than copied.
     */
    public PagerAdapter(Context context, FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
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
