/*
 * Each draw rebuilds a clip path from the padded content box and lets ImageView paint inside it.
 * The constructors only resolve the corner radius and the oval flag.
 */
package org.cyvoza.vidanama.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.cyvoza.vidanama.R;

/**
 * ImageView whose content is clipped to a rectangle with rounded corners, or to an oval.
 * Attributes: sriv_corner_radius (dimension, default 6dp) and sriv_oval (boolean).
 */
public class SelectableRoundedImageView extends ImageView {
    /**
     * Reused across draws so that onDraw allocates nothing. It is reset before each rebuild.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;
    private boolean oval;

    public SelectableRoundedImageView(Context context) {
        this(context, null);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default radius in pixels is 6dp times the density, e.g. 18px at density 3. An XML
        // attribute, when present, overrides it.
        cornerRadius = 6 * context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableRoundedImageView, defStyle, 0);
            cornerRadius = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_corner_radius, cornerRadius);
            oval = a.getBoolean(R.styleable.SelectableRoundedImageView_sriv_oval, false);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are taken from the current size on every frame, so a resize or a padding
        // change needs no extra hook. The padding area falls outside the clip.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        if (oval) {
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // Restoring to the saved count removes the clip once the image is drawn, so later drawing
        // on the same canvas is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
