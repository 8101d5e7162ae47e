package vn.briveren.media.vinaphonetv.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over the given fragments, with the given titles for PagerSlidingTabStrip.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    List<Fragment> fragments;
    List<String> titles;

    public TabsPagerAdapter(FragmentManager fm, Context context, List fragments, List titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The fragments go into the activity's FragmentManager, which finds their container by
        // id: a pager of a screen opened over another screen's pager gets an id of its own.
        if (container.getRootView().findViewById(container.getId()) != container) {
            container.setId(View.generateViewId());
        }
        super.startUpdate(container);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
