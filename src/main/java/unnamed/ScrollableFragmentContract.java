package unnamed;

import android.view.View;

/**
 * Contract between a header-scrolling container (ScrollableLayout) and the pages under it.
 */
public final class ScrollableFragmentContract {

    private ScrollableFragmentContract() {
    }

    /** A page whose scrolling view the container scrolls once the header is gone. */
    public interface ScrollableView {
        View getScrollableView();
    }
}
