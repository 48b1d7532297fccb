/*
 * onMeasure measures every visible child with its margins, breaks them into rows against the width
 * inside the padding, and records each row's first child index, width and height in three parallel
 * lists. onLayout reads those lists to place rows top to bottom, so it relies on onMeasure having
 * run for the same children. Within a row the free space goes before the first child according to
 * the alignment and direction. The layout-params overrides make every child carry
 * MarginLayoutParams, which both passes cast to.
 */
package org.cyvoza.vidanama.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewGroup that places its children in rows, starting a new row when the next child does not
 * fit. Rows run left to right, or right to left after setRTL(true), and are aligned to the left,
 * the centre or the right (setAlign). Child margins are kept.
 */
public class FlowLayout extends ViewGroup {

    public enum Align {
        LEFT, CENTER, RIGHT
    }

    private boolean rtl;
    private Align align = Align.LEFT;
    /** For each row, the index of its first child; filled by onMeasure, read by onLayout. */
    private final List<Integer> rowStarts = new ArrayList<>();
    /**
     * Width of each row including child margins, by row index.
     */
    private final List<Integer> rowWidths = new ArrayList<>();
    /**
     * Height of each row: its tallest child including margins.
     */
    private final List<Integer> rowHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRTL(boolean rtl) {
        this.rtl = rtl;
        requestLayout();
    }

    public void setAlign(Align align) {
        this.align = align;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit every child fits on one row.
        int maxLine = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        // Cleared on every pass so the lists describe only the current measure.
        rowStarts.clear();
        rowWidths.clear();
        rowHeights.clear();
        int lineWidth = 0, lineHeight = 0, maxWidth = 0, totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and never start a row; onLayout skips them as well.
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Used width is passed as 0, so each child is measured as if alone in the row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A new row opens for the first visible child, or when a child does not fit and the
            // row already holds something; a child wider than the limit gets a row to itself.
            // Example: limit 300 and widths 120, 120, 120: the third makes 360 > 300, so it starts
            // row 2.
            if (rowStarts.isEmpty() || lineWidth + w > maxLine && lineWidth > 0) {
                if (!rowStarts.isEmpty()) {
                    rowWidths.add(lineWidth);
                    rowHeights.add(lineHeight);
                    maxWidth = Math.max(maxWidth, lineWidth);
                    totalHeight += lineHeight;
                }
                rowStarts.add(i);
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // Closes the last row, which the loop leaves open.
        if (!rowStarts.isEmpty()) {
            rowWidths.add(lineWidth);
            rowHeights.add(lineHeight);
            maxWidth = Math.max(maxWidth, lineWidth);
            totalHeight += lineHeight;
        }
        // An exact width is kept as given; otherwise it is the widest row plus padding, limited by
        // the spec.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Width inside the padding, from the bounds given here; each row's free space is measured
        // against it.
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        for (int row = 0; row < rowStarts.size(); row++) {
            int start = rowStarts.get(row);
            // A row runs up to the next row's first child, the last one to the final child; GONE
            // children in that range are skipped below.
            int end = row + 1 < rowStarts.size() ? rowStarts.get(row + 1) : getChildCount();
            int free = Math.max(0, innerWidth - rowWidths.get(row));
            // LEFT in LTR and RIGHT in RTL leave the free space after the row (offset 0); the
            // other two put it first. Example: inner 400 and row 250 leave 150 free, so CENTER
            // gives 75, and RIGHT in LTR or LEFT in RTL gives 150.
            int offset = align == Align.CENTER ? free / 2 : (align == Align.RIGHT) != rtl ? free : 0;
            // x runs from the row's starting edge: the left one, or the right one in RTL
            int x = offset;
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int w = child.getMeasuredWidth();
                int childTop = top + lp.topMargin;
                int childLeft;
                if (rtl) {
                    // In RTL x measures from the right inner edge, so the child's left is that
                    // edge minus x, its right margin and its width.
                    childLeft = getPaddingLeft() + innerWidth - x - lp.rightMargin - w;
                } else {
                    childLeft = getPaddingLeft() + x + lp.leftMargin;
                }
                child.layout(childLeft, childTop, childLeft + w, childTop + child.getMeasuredHeight());
                // Advances by the child plus both margins, matching the widths summed in
                // onMeasure.
                x += w + lp.leftMargin + lp.rightMargin;
            }
            // Rows stack with no gap, each by its measured height.
            top += rowHeights.get(row);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params that are not MarginLayoutParams get regenerated, since both passes cast to that
        // type.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Copies the margins when the source has them; other params keep only width and height.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
