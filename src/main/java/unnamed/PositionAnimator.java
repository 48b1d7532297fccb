package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import org.cyvoza.vidanama.gestures.views.GestureImageView;

/**
 * Animates a full-size GestureImageView out of a thumbnail view (enter) and back into it (exit):
 * the image grows from the thumbnail's place on screen to its own place while the view's
 * background fades in. Position 0 is the thumbnail, 1 the full view; listeners hear every step.
 */
public class PositionAnimator {
    private static final long DURATION = 300;

    /** Told of each step of the animation. */
    public static class PositionUpdater {
        public void onPositionChanged(float position, boolean isLeaving) {
        }
    }

    /** True from enter() until exit(): the full view is shown (or being shown). */
    public boolean isOpen;

    private final GestureImageView view;
    private final List<PositionUpdater> listeners = new ArrayList<>();
    private View fromView;
    private ValueAnimator animator;
    private float position;
    private boolean isLeaving = true;

    public PositionAnimator(GestureImageView view) {
        this.view = view;
    }

    public void addPositionListener(PositionUpdater listener) {
        listeners.add(listener);
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public float getPosition() {
        return position;
    }

    /** Shows the full view, growing out of the given thumbnail. */
    public void enter(View from) {
        fromView = from;
        isOpen = true;
        isLeaving = false;
        setPosition(0f);
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // not laid out yet (it was hidden): start once it is
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (isOpen) {
                        setPosition(position);
                        animateTo(1f);
                    }
                    return true;
                }
            });
        } else {
            animateTo(1f);
        }
    }

    /** Shrinks the full view back into the thumbnail it came from. */
    public void exit() {
        if (!isOpen) {
            return;
        }
        isOpen = false;
        isLeaving = true;
        animateTo(0f);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration((long) (DURATION * Math.abs(target - position)));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPosition((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (position >= 1f) {
                    // fully open: plain view again
                    view.setAnimationClip(null);
                }
            }
        });
        animator.start();
    }

    private void setPosition(float position) {
        this.position = position;
        applyTransform(position);
        for (PositionUpdater listener : listeners) {
            listener.onPositionChanged(position, isLeaving);
        }
    }

    private void applyTransform(float p) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.mutate().setAlpha((int) (255 * p));
        }
        if (fromView == null || view.getWidth() == 0 || fromView.getWidth() == 0 || p >= 1f) {
            view.setPivotX(0);
            view.setPivotY(0);
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setAnimationClip(p >= 1f || fromView == null ? null : new RectF(0, 0, 0, 0));
            return;
        }
        // the view's place on screen without the animation's own translation
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float viewLeft = location[0] - view.getTranslationX();
        float viewTop = location[1] - view.getTranslationY();
        fromView.getLocationOnScreen(location);
        RectF from = new RectF(location[0], location[1],
                location[0] + fromView.getWidth() * fromView.getScaleX(), location[1] + fromView.getHeight() * fromView.getScaleY());
        RectF image = view.getController().getImageRect();
        // at p = 0 the image covers the thumbnail, centred on it
        float startScale = Math.max(from.width() / image.width(), from.height() / image.height());
        float startX = from.centerX() - viewLeft - image.centerX() * startScale;
        float startY = from.centerY() - viewTop - image.centerY() * startScale;
        float scale = startScale + (1f - startScale) * p;
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setTranslationX(startX * (1f - p));
        view.setTranslationY(startY * (1f - p));
        // drawn part: the thumbnail's area (in the view's own coordinates) growing to the view
        RectF startClip = new RectF((from.left - viewLeft - startX) / startScale, (from.top - viewTop - startY) / startScale,
                (from.right - viewLeft - startX) / startScale, (from.bottom - viewTop - startY) / startScale);
        view.setAnimationClip(new RectF(startClip.left * (1f - p), startClip.top * (1f - p),
                startClip.right + (view.getWidth() - startClip.right) * p, startClip.bottom + (view.getHeight() - startClip.bottom) * p));
    }
}
