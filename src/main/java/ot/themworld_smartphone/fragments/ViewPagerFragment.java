/*
 * Shows a list of articles as swipeable pages. newInstance stores the articles and a starting
 * index, and onCreateView builds one DetailsFragment per article, hands them to a FragmentPager
 * backed by the child fragment manager, and opens the pager at the stored index. The page-change
 * and push-event callbacks are empty, so selecting a page triggers nothing here.
 */
package ot.themworld_smartphone.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ot.themworld_smartphone.R;
import ot.themworld_smartphone.custom.FragmentPager;
import ot.themworld_smartphone.event.PushNotificationEvent;
import ot.themworld_smartphone.models.Article;

public class ViewPagerFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private ArrayList<Article> mListArticles;
    private int currentFragmentIndex;
    private ArrayList<DetailsFragment> mListFragments;
    private PagerAdapter mPagerAdapter;
    /**
     * Number of pages built in onCreateView; equals the article count, or 0 when no list was
     * given.
     */
    private int fragmentsLoaded;

    public ViewPagerFragment() {

    }

    public static ViewPagerFragment newInstance(ArrayList<Article> listArticles, int fragmentIndex) {
        ViewPagerFragment fragmentPager = new ViewPagerFragment();
        fragmentPager.init(listArticles, fragmentIndex);
        return fragmentPager;
    }

    private void init(ArrayList<Article> listArticles, int fragmentIndex) {
        this.mListArticles = listArticles;
        this.currentFragmentIndex = fragmentIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_viewpager, null);
        // A null list gives zero pages instead of a NullPointerException, so the pager is still
        // created, only empty.
        if (mListArticles != null) {
            fragmentsLoaded = mListArticles.size();
        }
        else {
            fragmentsLoaded = 0;
        }
        // The page list is rebuilt from scratch each time the view is created, one DetailsFragment
        // per article in list order.
        mListFragments = new ArrayList<DetailsFragment>();
        for (int index = 0; index < fragmentsLoaded; index++) {
            mListFragments.add(DetailsFragment.newInstance(mListArticles.get(index)));
        }
        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        mPagerAdapter = new FragmentPager(getChildFragmentManager(), mListFragments);
        ViewPager vp = (ViewPager) root.findViewById(R.id.viewpager);
        vp.setOnPageChangeListener(this);
        vp.setAdapter(mPagerAdapter);
        // Set after the adapter so the index refers to existing pages; for example index 2 with
        // five articles opens the third article.
        vp.setCurrentItem(currentFragmentIndex);
        return root;
    }

    @Override
    public void onPageScrolled(int positionStart, float offsetFragment, int transitionOffset) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void onEventMainThread(PushNotificationEvent event){

    }
}
