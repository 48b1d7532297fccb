package unnamed;

import android.view.Gravity;

/**
 * Settings of a zoomable image view (GestureImageView): what gestures are on, how far the image
 * can zoom, and how it fits the view. The fields are set directly; build() returns the same
 * settings so further fields can be set on the result.
 */
public class ZoomSettings {

    /** How the unzoomed image fits the view. */
    public enum ZoomMode {
        /** Whole image visible inside the view. */
        FIT,
        /** Image covers the whole view. */
        FILL
    }

    /** Largest zoom, relative to the fitted image. */
    public float maxZoom = 2f;
    /** Zoom that a double tap switches to (and back from). */
    public float doubleTapZoom = -1f;
    public boolean panEnabled = true;
    public boolean zoomEnabled = true;
    public boolean doubleTapEnabled = true;
    /** Kept for callers; the view does not rotate images. */
    public boolean rotationEnabled;
    public boolean flingEnabled = true;
    /** Whether the unzoomed image is scaled to the view (by zoomMode) or shown at its own size. */
    public boolean fitToScreen = true;
    public ZoomMode zoomMode = ZoomMode.FIT;
    /** Where an image smaller than the view sits. */
    public int gravity = Gravity.CENTER;

    public ZoomSettings build() {
        return this;
    }

    /** The zoom a double tap goes to: doubleTapZoom, or maxZoom when that is not set. */
    public float getDoubleTapZoom() {
        return doubleTapZoom > 0f ? Math.min(doubleTapZoom, maxZoom) : maxZoom;
    }
}
