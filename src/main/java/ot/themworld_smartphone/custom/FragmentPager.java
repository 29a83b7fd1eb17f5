/*
 * Adapts a list of DetailsFragment to a pager: page n is the fragment at index n, and the page
 * count is the list size.
 */
package ot.themworld_smartphone.custom;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ot.themworld_smartphone.fragments.DetailsFragment;

/**
 * Pages over the DetailsFragment list, one page per fragment in list order.
 */
public class FragmentPager extends FragmentPagerAdapter {

    private ArrayList<DetailsFragment> mListFragments;

    public FragmentPager(FragmentManager fm, ArrayList<DetailsFragment> listFragments) {
        super(fm);
        // The list is held, not copied, so the caller's later changes show through getCount and
        // getItem; the pager still needs notifyDataSetChanged to redraw.
        this.mListFragments = listFragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mListFragments.get(position);
    }

    @Override
    public int getCount() {
        return mListFragments.size();
    }
}
