/*
 * Holds a list of views that are already inflated and hands them to a ViewPager. instantiateItem
 * attaches the view at a position to the container and returns that view as the page key, which
 * isViewFromObject matches by identity. Views are added by addView and dropped only by
 * removeAllViews, which also notifies the pager.
 */
package com.obvador.draw3d.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter over ready-made views, one page each, in list order.
 */
public class MainPagerAdapter extends PagerAdapter {

    private ArrayList<View> views = new ArrayList<>();

    /**
     * After notifyDataSetChanged a page keeps its place while its view is still in the list.
     */
    @Override
    public int getItemPosition(Object object) {
        // indexOf compares with equals, which for views means identity.
        int index = views.indexOf(object);
        if (index == -1) {
            return POSITION_NONE;
        }
        return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so the same view must not be instantiated again before
        // destroyItem has removed it.
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached; it stays in the list and can be attached again.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int addView(View v, int position) {
        // The position must be between 0 and the current size, or ArrayList throws; the pager sees
        // the new page only after notifyDataSetChanged.
        views.add(position, v);
        return position;
    }

    public View getView(int position) {
        return views.get(position);
    }

    public void removeAllViews() {
        views.clear();
        notifyDataSetChanged();
    }
}
