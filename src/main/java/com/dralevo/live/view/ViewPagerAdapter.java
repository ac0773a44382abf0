/*
 * Pages a fixed list of ready-made views. instantiateItem adds the view at a position and returns
 * that view as the page key, isViewFromObject matches by identity, and destroyItem removes it
 * again. titles is optional, and positions past its end fall back to the default title.
 */
package com.dralevo.live.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    public List<String> titles;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or short title list yields the base class's title for that position.
        if (titles != null && position < titles.size()) return titles.get(position);
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
