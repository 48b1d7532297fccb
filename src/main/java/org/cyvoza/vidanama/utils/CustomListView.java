/*
 * List view that leaves mostly horizontal drags to its children. It sums absolute x and y movement
 * since the touch went down and declines to intercept while x movement is larger.
 */
package org.cyvoza.vidanama.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView {

    /**
     * Last touch position and distance travelled on each axis, reset on every ACTION_DOWN.
     */
    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDy = 0;
                totalDx = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float currentX = event.getX();
                final float currentY = event.getY();
                // Totals are path length, not net displacement, so a sideways wiggle still counts
                // as horizontal: +10 then -10 in x with 3 in y gives totalDx 20 against totalDy 3.
                totalDx += Math.abs(currentX - lastX);
                totalDy += Math.abs(currentY - lastY);
                lastX = currentX;
                lastY = currentY;
                // Mostly horizontal drags are left to the child views
                if (totalDx > totalDy) {
                    return false;
                }
        }
        // Down events and moves that are mostly vertical fall through to the normal ListView
        // decision.
        return super.onInterceptTouchEvent(event);
    }
}
