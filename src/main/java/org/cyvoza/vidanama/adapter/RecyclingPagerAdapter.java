package org.cyvoza.vidanama.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter whose pages are built like ListView rows: getView gets a page view dropped
 * earlier (or null) to fill again, so a long or looping pager keeps only a few views alive.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final List<View> scrap = new ArrayList<>();

    /**
     * Returns the page view for position, refilling view when it is not null.
     */
    public abstract View getView(int position, View view, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View recycled = scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
        View view = getView(position, recycled, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        scrap.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
