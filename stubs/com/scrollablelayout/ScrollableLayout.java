// Stand-in for ScrollableLayout (a header-scrolling layout library that no registry serves):
// a vertical LinearLayout whose first child is a header. A vertical drag first scrolls the header
// away (or back, once the current page's list is at its top) and passes the rest of the drag to
// the list of the current page, which getHelper().currentContainer names.
package com.scrollablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollableLayout extends LinearLayout {
    private final ScrollableHelper helper = new ScrollableHelper();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    private int maxY;
    private float downX, downY, lastY;
    /** 0 = undecided, 1 = this layout drives the drag, -1 = the children get it. */
    private int dragState;
    private int lastScrollerY;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        if (header != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            maxY = header.getVisibility() == GONE ? 0 : header.getMeasuredHeight();
            // the content below the header gets the whole height, so it fills the screen once
            // the header has scrolled away
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastY = y;
                dragState = 0;
                scroller.forceFinished(true);
                // the gesture stays with this layout even where no child takes the touch, so
                // the header can be dragged anywhere
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragState == 0) {
                    float dx = Math.abs(x - downX);
                    float dyTotal = Math.abs(y - downY);
                    if (dx > touchSlop || dyTotal > touchSlop) {
                        if (dyTotal > dx && canMove(downY - y)) {
                            dragState = 1;
                            lastY = y;
                            // the children lose the gesture: the drag is this layout's now
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        } else {
                            dragState = -1;
                        }
                    }
                }
                if (dragState == 1) {
                    int dy = (int) (lastY - y);
                    lastY = y;
                    move(dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = dragState == 1;
                if (dragged && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocityY = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minimumVelocity) {
                        fling(velocityY);
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragState = 0;
                if (dragged) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Whether a scroll by dy (positive = content moves up) would move the header or the list. */
    private boolean canMove(float dy) {
        if (dy > 0) {
            return getScrollY() < maxY || helper.getScrollableView() != null;
        }
        return getScrollY() > 0 || !helper.isTop();
    }

    /** Gives dy first to the header (up: while it shows; down: once the list is at its top). */
    private void move(int dy) {
        if (dy > 0) {
            int headerPart = Math.min(dy, maxY - getScrollY());
            scrollBy(0, headerPart);
            helper.scrollBy(dy - headerPart);
        } else if (dy < 0) {
            if (!helper.isTop()) {
                helper.scrollBy(dy);
            } else {
                scrollBy(0, dy);
            }
        }
    }

    private void fling(int velocityY) {
        if (velocityY > 0 ? getScrollY() < maxY : helper.isTop()) {
            lastScrollerY = getScrollY();
            scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxY);
            invalidate();
        } else {
            helper.fling(velocityY);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            scrollTo(0, currY);
            if (currY >= maxY && scroller.getFinalY() >= maxY && currY != lastScrollerY) {
                // the header is gone: the rest of the fling goes to the list
                helper.fling((int) scroller.getCurrVelocity());
                scroller.forceFinished(true);
            }
            lastScrollerY = currY;
            invalidate();
        }
    }
}
