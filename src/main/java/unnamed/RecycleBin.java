/*
 * Holds scrap views keyed by position and hands one out for reuse. getScrapView first takes the
 * view stored under the requested position, and otherwise takes the one stored under the largest
 * key, removing whichever it returns.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;

public final class RecycleBin {
    public SparseArray<View> transientViews;
    public int viewTypeCount;
    public View[] activeViews;
    public SparseArray<View>[] keyedScrapViewsByType;
    public int[] activePositions;

    public RecycleBin() {
        activeViews = new View[0];
        activePositions = new int[0];
    }

    // Removes and returns the view stored under the given position, or else the last stored view.
    public static View getScrapView(SparseArray<View> scrapViews, int position) {
        int size = scrapViews.size();
        if (size > 0) {
            for (int index = 0; index < size; index++) {
                int key = scrapViews.keyAt(index);
                View view = scrapViews.get(key);
                if (key == position) {
                    scrapViews.remove(key);
                    return view;
                }
            }

            // SparseArray keeps its keys in ascending order, so this is the highest stored
            // position. For example, with keys 2, 7 and 9 and a request for 4, the view under 9 is
            // removed and returned.
            View lastView = scrapViews.valueAt(size - 1);
            scrapViews.remove(scrapViews.keyAt(size - 1));
            return lastView;
        } else {
            // An empty array yields null, so the caller must create a new view.
            return null;
        }
    }
}
