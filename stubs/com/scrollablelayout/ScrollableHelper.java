// Part of the stand-in for ScrollableLayout (a header-scrolling layout library that no registry
// serves): knows the page whose list scrolls under the header.
package com.scrollablelayout;

import android.os.Build;
import android.support.v4.widget.ListViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import unnamed.ScrollableFragmentContract;

public class ScrollableHelper {
    /** The page shown now; the layout scrolls its getScrollableView(). */
    public ScrollableFragmentContract.ScrollableView currentContainer;

    View getScrollableView() {
        return currentContainer == null ? null : currentContainer.getScrollableView();
    }

    /** True when the current page's list is scrolled to its top (or there is none). */
    public boolean isTop() {
        View view = getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }

    void scrollBy(int dy) {
        View view = getScrollableView();
        if (view == null || dy == 0) {
            return;
        }
        if (view instanceof RecyclerView) {
            view.scrollBy(0, dy);
        } else if (view instanceof ListView) {
            ListViewCompat.scrollListBy((ListView) view, dy);
        } else if (view instanceof AbsListView) {
            ((AbsListView) view).smoothScrollBy(dy, 0);
        } else {
            view.scrollBy(0, dy);
        }
    }

    void fling(int velocityY) {
        View view = getScrollableView();
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        } else if (view instanceof AbsListView && Build.VERSION.SDK_INT >= 21) {
            ((AbsListView) view).fling(velocityY);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        }
    }
}
