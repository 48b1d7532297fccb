/*
 * Draws a square progress outline. Each onDraw rebuilds a closed border path inset by half the
 * stroke width, running clockwise from the middle of the top edge back to that point. PathMeasure
 * then cuts the leading progress/100 share of its length, and that share is stroked. Every setter
 * stores its value and invalidates, so changes show on the next draw. The optional centre line and
 * start mark are drawn under the progress line and the percent text over it.
 */
package org.cyvoza.vidanama.Squareprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;

/**
 * The progress line of a SquareProgressBar: a line running clockwise along the view's border from
 * the middle of the top edge, as long as the progress, plus optional marks and percent text.
 */
public class SquareProgressView extends View {
    /**
     * Strokes the progress segment; its width is strokeWidth in pixels.
     */
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by the centre line and the start mark; one dp thick, since the width is the display
     * density in pixels.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both paths are reused by every draw and reset first, so segments never pile up from earlier
     * frames.
     */
    private final Path border = new Path();
    private final Path segment = new Path();
    /**
     * A percentage, kept within 0 to 100 by setProgress.
     */
    private double progress;
    /**
     * Pixels, not dp: 10 dp at density 2 gives 20 px. SquareProgressBar also uses it as the image
     * padding.
     */
    private float strokeWidth;
    private boolean startline;
    private boolean centerline;
    private boolean clearOnHundred;
    private boolean showProgress;
    /**
     * Centred 48 px text with a "%" sign; the colour defaults to black in PercentStyle.
     */
    private PercentStyle percentStyle = new PercentStyle(Paint.Align.CENTER, 48f, true);

    public SquareProgressView(Context context) {
        super(context);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.BLUE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        setWidthInDp(10);
    }

    public void setWidthInDp(int widthInDp) {
        strokeWidth = widthInDp * getResources().getDisplayMetrics().density;
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        // Clamped so the path length below is never overshot: 120 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** Draws a short mark across the border where the progress starts. */
    public void setStartline(boolean startline) {
        this.startline = startline;
        invalidate();
    }

    /** Draws the whole border thinly along the middle of the progress line. */
    public void setCenterline(boolean centerline) {
        this.centerline = centerline;
        invalidate();
    }

    public void setClearOnHundred(boolean clearOnHundred) {
        this.clearOnHundred = clearOnHundred;
        invalidate();
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    public void setPercentStyle(PercentStyle percentStyle) {
        this.percentStyle = percentStyle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border runs along the middle of the stroke, so the line stays inside the view: on
        // 200x200 with a 20 px stroke the corners sit at 10 and 190.
        float half = strokeWidth / 2f;
        float left = half, top = half, right = getWidth() - half, bottom = getHeight() - half;
        float midX = getWidth() / 2f;
        border.reset();
        border.moveTo(midX, top);
        border.lineTo(right, top);
        border.lineTo(right, bottom);
        border.lineTo(left, bottom);
        border.lineTo(left, top);
        border.lineTo(midX, top);
        if (centerline) {
            canvas.drawPath(border, linePaint);
        }
        if (startline) {
            // The mark runs from the view's top edge down through the full thickness of the
            // progress line at the start point.
            canvas.drawLine(midX, 0, midX, strokeWidth, linePaint);
        }
        // Progress is clamped, so this only skips the line at exactly 100 with clearOnHundred set.
        if (!(clearOnHundred && progress >= 100)) {
            PathMeasure measure = new PathMeasure(border, false);
            segment.reset();
            // Example: 200x200 with a 20 px stroke has sides of 180 and a length of 720. Progress
            // 25 gives 180 px: 90 to the top-right corner, then 90 down to (190,100).
            measure.getSegment(0, (float) (measure.getLength() * progress / 100.0), segment, true);
            canvas.drawPath(segment, progressPaint);
        }
        if (showProgress) {
            textPaint.setTextAlign(percentStyle.getAlign());
            textPaint.setTextSize(percentStyle.getTextSize());
            textPaint.setColor(percentStyle.getTextColor());
            // The cast truncates, so 99.7 shows as "99%".
            String text = (int) progress + (percentStyle.isPercentSign() ? "%" : "");
            // LEFT and RIGHT anchor the text one stroke width inside the border; CENTER uses the
            // horizontal middle.
            float x = percentStyle.getAlign() == Paint.Align.LEFT ? strokeWidth
                    : percentStyle.getAlign() == Paint.Align.RIGHT ? getWidth() - strokeWidth : midX;
            // Ascent is negative and descent positive, so subtracting half their sum from the view
            // middle puts the middle of the glyphs on it.
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, x, y, textPaint);
        }
    }
}
