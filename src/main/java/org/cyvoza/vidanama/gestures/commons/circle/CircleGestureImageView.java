package org.cyvoza.vidanama.gestures.commons.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import org.cyvoza.vidanama.gestures.views.GestureImageView;

/**
 * GestureImageView that draws its image inside a circle: the largest circle of the view, or,
 * while it animates from or to a round thumbnail, the circle of the animated area.
 */
public class CircleGestureImageView extends GestureImageView {
    private final Path circle = new Path();
    private final RectF whole = new RectF();

    public CircleGestureImageView(Context context) {
        super(context);
    }

    public CircleGestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleGestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF area = getAnimationClip();
        if (area == null) {
            whole.set(0, 0, getWidth(), getHeight());
            area = whole;
        }
        float radius = Math.min(area.width(), area.height()) / 2f;
        circle.reset();
        circle.addCircle(area.centerX(), area.centerY(), radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
