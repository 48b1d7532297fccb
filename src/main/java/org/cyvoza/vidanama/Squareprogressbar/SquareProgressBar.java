package org.cyvoza.vidanama.Squareprogressbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An image with a progress line drawn clockwise around its square border. Its first child is a
 * RelativeLayout holding the image and the progress view (progressView), both filling it.
 */
public class SquareProgressBar extends RelativeLayout {
    public final SquareProgressView progressView;
    private final ImageView imageView;
    private boolean opacity;
    private boolean greyscale;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RelativeLayout frame = new RelativeLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        progressView = new SquareProgressView(context);
        frame.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame.addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWidth(10);
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        applyImageState();
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setProgress(int progress) {
        progressView.setProgress(progress);
        applyImageState();
    }

    /** The colour of the progress line, as "#rrggbb" or "#aarrggbb". */
    public void setColor(String colorString) {
        progressView.setColor(Color.parseColor(colorString));
    }

    /** The thickness of the progress line in dp; the image is inset by it. */
    public void setWidth(int widthInDp) {
        progressView.setWidthInDp(widthInDp);
        int padding = (int) progressView.getStrokeWidth();
        imageView.setPadding(padding, padding, padding, padding);
    }

    public void setClearOnHundred(boolean clearOnHundred) {
        progressView.setClearOnHundred(clearOnHundred);
    }

    public void setPercentStyle(PercentStyle percentStyle) {
        progressView.setPercentStyle(percentStyle);
    }

    /** Shows the percentage over the image. */
    public void showProgress(boolean show) {
        progressView.setShowProgress(show);
    }

    /** When set, the image is as opaque as the progress (0 % transparent, 100 % solid). */
    public void setOpacity(boolean opacity) {
        this.opacity = opacity;
        applyImageState();
    }

    /** Shows the image in grey tones. */
    public void setImageGrayscale(boolean greyscale) {
        this.greyscale = greyscale;
        applyImageState();
    }

    public void refresh() {
        applyImageState();
        progressView.invalidate();
    }

    private void applyImageState() {
        if (greyscale) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            imageView.clearColorFilter();
        }
        imageView.setAlpha(opacity ? (int) (255 * progressView.getProgress() / 100) : 255);
    }
}
