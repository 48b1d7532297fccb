package org.cyvoza.vidanama.gestures.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.cyvoza.vidanama.gestures.GestureController;

import unnamed.PositionAnimator;

/**
 * ImageView whose image can be zoomed by pinch and double tap and moved by dragging
 * (getController() holds the settings and state), and animated in from and out to a thumbnail
 * view (getPositionAnimator()).
 */
public class GestureImageView extends ImageView {
    private GestureController controller;
    private PositionAnimator positionAnimator;
    /** While a position animation runs: the part of the view drawn, in view coordinates. */
    private RectF animationClip;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getController();
    }

    public GestureController getController() {
        if (controller == null) {
            controller = new GestureController(this);
        }
        return controller;
    }

    public PositionAnimator getPositionAnimator() {
        if (positionAnimator == null) {
            positionAnimator = new PositionAnimator(this);
        }
        return positionAnimator;
    }

    /** Set by the position animator: draw only this part of the view, or all of it for null. */
    public void setAnimationClip(RectF clip) {
        animationClip = clip;
        invalidate();
    }

    protected RectF getAnimationClip() {
        return animationClip;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (positionAnimator != null && positionAnimator.isAnimating()) {
            return true;
        }
        return getController().onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        getController().computeScroll();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (controller != null) {
            controller.onLayoutChanged();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (controller != null) {
            controller.onLayoutChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getController().onLayoutChanged();
    }

    @Override
    public void draw(Canvas canvas) {
        if (animationClip == null) {
            super.draw(canvas);
            return;
        }
        int save = canvas.save();
        clipForAnimation(canvas, animationClip);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    protected void clipForAnimation(Canvas canvas, RectF clip) {
        canvas.clipRect(clip);
    }
}
