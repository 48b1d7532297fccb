/*
 * Wraps one bitmap as a Drawable whose intrinsic and minimum sizes are the bitmap's pixel size,
 * read once in the constructor. Alpha and colour filter are applied through the single Paint that
 * draw uses.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap at its own size, using a dithered and filtered paint.
 */
public final class BitmapDrawable2 extends Drawable {
    protected Bitmap bitmap;
    protected Paint paint;
    protected int intrinsicWidth, intrinsicHeight;

    public BitmapDrawable2(Bitmap bitmap) {
        super();
        this.bitmap = bitmap;

        // A null bitmap gives a 0 by 0 drawable whose draw does nothing.
        if (this.bitmap != null) {
            this.intrinsicWidth = bitmap.getWidth();
            this.intrinsicHeight = bitmap.getHeight();
        } else {
            this.intrinsicWidth = this.intrinsicHeight = 0;
        }

        this.paint = new Paint();
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
    }

    @Override
    public final void draw(Canvas canvas) {
        // A bitmap recycled after construction is skipped rather than drawn, while the stored
        // sizes keep their old values.
        if (this.bitmap == null || this.bitmap.isRecycled())
            return;

        // Drawn at the canvas origin with no destination rectangle, so bounds set on the drawable
        // neither move nor scale the image.
        canvas.drawBitmap(this.bitmap, 0, 0, this.paint);
    }

    @Override
    public final int getOpacity() {
        // Reported as translucent because the bitmap may carry alpha and setAlpha can lower it.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.intrinsicWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.intrinsicHeight;
    }

    @Override
    public final int getMinimumWidth() {
        return this.intrinsicWidth;
    }

    @Override
    public final int getMinimumHeight() {
        return this.intrinsicHeight;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }
}
