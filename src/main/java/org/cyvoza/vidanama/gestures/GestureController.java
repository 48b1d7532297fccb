/*
 * Keeps the zoom and position of an ImageView's image and turns touch gestures into the view's
 * image matrix. onTouchEvent feeds each event to a scale detector, which zooms around the pinch
 * focus, and to a gesture detector, which drags, flings through an OverScroller polled by
 * computeScroll, or animates a double-tap zoom. Every change ends in applyMatrix, which clamps the
 * top-left corner (x, y) to getPanBounds and sets scale = fit scale × zoom. The view must call
 * onLayoutChanged when its size or drawable changes. An x of NaN means the next applyMatrix places
 * the image by gravity.
 */
package org.cyvoza.vidanama.gestures;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.OverScroller;

import unnamed.ZoomSettings;

/**
 * Zoom and pan state of an ImageView, driven by pinch, drag, double tap and fling gestures as
 * its settings allow. The image is first fitted to the view (zoom 1) and can be zoomed up to
 * settings.maxZoom; it is kept inside the view (or centred by settings.gravity when smaller).
 */
public class GestureController {
    /**
     * Read on every gesture, so changes take effect from the next event.
     */
    public final ZoomSettings settings = new ZoomSettings();

    private final ImageView view;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;
    /**
     * Reused for every apply and reset first, so no earlier transform carries over.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Last applied image bounds in view coordinates, padding included; empty while there is no
     * usable drawable or the view has no width.
     */
    private final RectF imageRect = new RectF();
    private ValueAnimator zoomAnimator;
    /**
     * Multiplier on the fit scale; zoomTo keeps it within 1..max(1, settings.maxZoom).
     */
    private float zoom = 1f;
    /** Top-left corner of the shown image in view coordinates. */
    private float x = Float.NaN, y;
    /**
     * The -1 start values never match a real size (a missing drawable reads as 0), so the first
     * onLayoutChanged always counts as a change.
     */
    private int lastDrawableWidth = -1, lastDrawableHeight = -1;
    private int lastViewWidth, lastViewHeight;
    /**
     * Scroller position at the previous fling frame; computeScroll moves x and y by the difference
     * from it.
     */
    private int lastFlingX, lastFlingY;

    public GestureController(ImageView view) {
        this.view = view;
        // Only the MATRIX scale type makes the view use setImageMatrix.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        scroller = new OverScroller(view.getContext());
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false makes the detector skip this pinch, so onScale never runs while
                // zoom is disabled.
                return settings.zoomEnabled;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous onScale call, so it multiplies the
                // current zoom: zoom 2 with factor 1.1 gives 2.2.
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling so the finger takes over.
                scroller.forceFinished(true);
                // The detector only reports scroll and fling for gestures whose down event
                // returned true.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored during a pinch so they don't fight the focus-point zoom.
                if (!settings.panEnabled || scaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX is the previous minus the new position, so subtracting moves the image
                // with the finger; applyMatrix clamps the result.
                x -= distanceX;
                y -= distanceY;
                applyMatrix();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!settings.flingEnabled || !settings.panEnabled) {
                    return false;
                }
                // When the image fits the area, left equals right, so the fling cannot move it
                // along that axis.
                RectF bounds = getPanBounds();
                lastFlingX = Math.round(x);
                lastFlingY = Math.round(y);
                scroller.fling(lastFlingX, lastFlingY, (int) velocityX, (int) velocityY,
                        (int) bounds.left, (int) bounds.right, (int) bounds.top, (int) bounds.bottom);
                ViewCompat.postInvalidateOnAnimation(GestureController.this.view);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!settings.doubleTapEnabled || !settings.zoomEnabled) {
                    return false;
                }
                float target = settings.getDoubleTapZoom();
                // Toggles: zoom 2.5 with target 3 is below 2.97, so it zooms to 3; zoom 3 goes
                // back to 1. The 0.99 margin treats a zoom that ended just short of the target as
                // zoomed in.
                animateZoomTo(zoom < target * 0.99f ? target : 1f, e.getX(), e.getY());
                return true;
            }
        });
    }

    /** Back to the fitted, unzoomed image. */
    public void resetZoom() {
        // Without the cancel, later animation frames would zoom the image again after the reset.
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        scroller.forceFinished(true);
        zoom = 1f;
        x = Float.NaN;
        applyMatrix();
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // Uses |= so the gesture detector sees every event, even when the scale detector already
        // handled it.
        handled |= gestureDetector.onTouchEvent(event);
        // A zoom up to 1.01 still counts as unzoomed, so parents keep the drag then unless a pinch
        // is running.
        if (zoom > 1.01f || scaleDetector.isInProgress()) {
            // a zoomed image keeps the drag from the parents (pagers, drawers)
            if (view.getParent() != null) {
                // Asked again on each event because a parent ViewGroup clears this request when a
                // new gesture starts.
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return handled;
    }

    /** Called by the view on each frame while a fling runs. */
    public void computeScroll() {
        // Returns false once the fling ended or was stopped, so nothing moves then.
        if (scroller.computeScrollOffset()) {
            // Adds only the step since the last frame: last 100 and current 112 move x by 12.
            x += scroller.getCurrX() - lastFlingX;
            y += scroller.getCurrY() - lastFlingY;
            lastFlingX = scroller.getCurrX();
            lastFlingY = scroller.getCurrY();
            applyMatrix();
            ViewCompat.postInvalidateOnAnimation(view);
        }
    }

    /** Called by the view when its size or drawable changes: the zoom and the centred point stay. */
    public void onLayoutChanged() {
        Drawable drawable = view.getDrawable();
        int dw = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int dh = drawable == null ? 0 : drawable.getIntrinsicHeight();
        int vw = view.getWidth();
        int vh = view.getHeight();
        // Only a change in one of the four sizes moves the image; otherwise it is just applied
        // again.
        if (dw != lastDrawableWidth || dh != lastDrawableHeight || vw != lastViewWidth || vh != lastViewHeight) {
            // Keeping the centre needs positive old and new sizes and an image already placed;
            // otherwise x becomes NaN and the image is placed by gravity.
            if (lastDrawableWidth > 0 && lastDrawableHeight > 0 && dw > 0 && dh > 0 && !Float.isNaN(x)
                    && lastViewWidth > 0 && lastViewHeight > 0 && !imageRect.isEmpty()) {
                // a new image (e.g. the large version of the shown one) or view size keeps the view's centre
                float oldWidth = imageRect.width();
                float oldHeight = imageRect.height();
                // Fraction across the old image of the point at the old view centre: view 1000, x
                // -500 and image width 2000 give 0.5.
                float fx = (lastViewWidth / 2f - x) / oldWidth;
                float fy = (lastViewHeight / 2f - y) / oldHeight;
                float scale = getFitScale(dw, dh) * zoom;
                // Puts that fraction at the new centre: vw 800, dw 1000 and scale 1.6 give x = 400
                // - 800 = -400.
                x = vw / 2f - fx * dw * scale;
                y = vh / 2f - fy * dh * scale;
            } else {
                x = Float.NaN;
            }
            lastDrawableWidth = dw;
            lastDrawableHeight = dh;
            lastViewWidth = vw;
            lastViewHeight = vh;
        }
        applyMatrix();
    }

    /** The shown image's bounds in view coordinates (the whole view when there is no image). */
    public RectF getImageRect() {
        if (imageRect.isEmpty()) {
            imageRect.set(0, 0, view.getWidth(), view.getHeight());
        }
        // A copy, so callers cannot change the controller's state.
        return new RectF(imageRect);
    }

    private float getFitScale(int dw, int dh) {
        int vw = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int vh = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // With fitting off or a size not positive, the image keeps its natural size.
        if (!settings.fitToScreen || dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) {
            return 1f;
        }
        float sx = vw / (float) dw;
        float sy = vh / (float) dh;
        // Area 1000x500 and image 2000x2000 give 0.5 and 0.25: fitting takes 0.25, FILL 0.5 and
        // crops.
        return settings.zoomMode == ZoomSettings.ZoomMode.FILL ? Math.max(sx, sy) : Math.min(sx, sy);
    }

    private void zoomTo(float newZoom, float focusX, float focusY) {
        // The inner max(1, …) keeps the range from being empty: a maxZoom of 0.5 leaves the zoom
        // at 1.
        newZoom = Math.max(1f, Math.min(newZoom, Math.max(1f, settings.maxZoom)));
        float factor = newZoom / zoom;
        // Keeps the image point under the focus fixed: focus 500, x 100, zoom 1 to 2 gives x = 500
        // - 400 × 2 = -300.
        x = focusX - (focusX - x) * factor;
        y = focusY - (focusY - y) * factor;
        zoom = newZoom;
        applyMatrix();
    }

    private void animateZoomTo(final float target, final float focusX, final float focusY) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        // Each frame calls zoomTo, which scales relative to the current zoom, so the frames
        // compose around the same focus.
        zoomAnimator = ValueAnimator.ofFloat(zoom, target);
        zoomAnimator.setDuration(250);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomTo((Float) animation.getAnimatedValue(), focusX, focusY);
            }
        });
        zoomAnimator.start();
    }

    /** The range of the image's left (left..right) and top (top..bottom) that keeps it in view. */
    private RectF getPanBounds() {
        Drawable drawable = view.getDrawable();
        float scale = drawable == null ? 1f : getFitScale(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) * zoom;
        float width = drawable == null ? 0 : drawable.getIntrinsicWidth() * scale;
        float height = drawable == null ? 0 : drawable.getIntrinsicHeight() * scale;
        float left = view.getPaddingLeft();
        float top = view.getPaddingTop();
        float areaWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float areaHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        RectF bounds = new RectF();
        // An image no wider than the area gets a single x set by gravity: 200 px of free space
        // centred gives left padding + 100.
        if (width <= areaWidth) {
            // Resolves START and END through the layout direction.
            int horizontal = Gravity.getAbsoluteGravity(settings.gravity, ViewCompat.getLayoutDirection(view)) & Gravity.HORIZONTAL_GRAVITY_MASK;
            float free = areaWidth - width;
            bounds.left = bounds.right = left + (horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT ? free : free / 2f);
        } else {
            // A wider image may slide from its right edge on the area's right (area 1000, width
            // 1500 gives -500) to its left edge on the area's left (0).
            bounds.left = left + areaWidth - width;
            bounds.right = left;
        }
        if (height <= areaHeight) {
            int vertical = settings.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            float free = areaHeight - height;
            bounds.top = bounds.bottom = top + (vertical == Gravity.TOP ? 0 : vertical == Gravity.BOTTOM ? free : free / 2f);
        } else {
            bounds.top = top + areaHeight - height;
            bounds.bottom = top;
        }
        return bounds;
    }

    private void applyMatrix() {
        Drawable drawable = view.getDrawable();
        // Drawables without an intrinsic size, or a view not laid out yet, get no matrix.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || view.getWidth() == 0) {
            imageRect.setEmpty();
            view.setImageMatrix(null);
            return;
        }
        RectF bounds = getPanBounds();
        if (Float.isNaN(x)) {
            // unzoomed start: the image where its gravity puts it
            x = (bounds.left + bounds.right) / 2f;
            y = (bounds.top + bounds.bottom) / 2f;
        }
        // Clamping on every apply keeps drags, flings and zooms inside the bounds.
        x = Math.max(bounds.left, Math.min(x, bounds.right));
        y = Math.max(bounds.top, Math.min(y, bounds.bottom));
        float scale = getFitScale(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) * zoom;
        matrix.reset();
        matrix.postScale(scale, scale);
        // the image matrix applies inside the padding
        matrix.postTranslate(x - view.getPaddingLeft(), y - view.getPaddingTop());
        view.setImageMatrix(matrix);
        // Uses the same scale as the matrix, so it matches what is drawn.
        imageRect.set(x, y, x + drawable.getIntrinsicWidth() * scale, y + drawable.getIntrinsicHeight() * scale);
        view.invalidate();
    }
}
