/*
 * Refresh layout that lets horizontal swipes reach its children. It remembers the x position of
 * the down event and declines to intercept once a move drifts sideways past the touch slop.
 */
package org.cyvoza.vidanama.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {
    
    /**
     * Set only by the attribute constructor; with the one-argument constructor it stays 0, so any
     * sideways move stops interception.
     */
    private int mTouchSlop;
    private float mPrevX;


    public CustomSwipeToRefresh(Context context) {
        super(context);
    }

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @SuppressLint("Recycle")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = MotionEvent.obtain(event).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                // Measured from the down position, not the previous move, so drift adds up across
                // the gesture: with a slop of 16, moving from x=100 to 120 returns false.
                float xDiff = Math.abs(eventX - mPrevX);

                if (xDiff > mTouchSlop) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }
}
