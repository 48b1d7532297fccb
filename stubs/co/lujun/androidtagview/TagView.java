// Stand-in for co.lujun.androidtagview.TagView (AndroidTagView, which no registry serves): one tag
// chip of a TagContainerLayout, a rounded outlined label with a cross at its end, and the
// listener interface for clicks on tags.
package co.lujun.androidtagview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float crossSize;
    private final int crossArea;
    private float lastTouchX;
    private OnTagClickListener listener;

    public TagView(Context context, String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        crossSize = 4 * density;
        crossArea = (int) (20 * density);
        setText(text);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(Color.DKGRAY);
        setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density) + crossArea, (int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x22000000);
        background.setStroke((int) density, Color.GRAY);
        background.setCornerRadius(15 * density);
        setBackgroundDrawable(background);
        crossPaint.setColor(Color.DKGRAY);
        crossPaint.setStrokeWidth(1.5f * density);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                int position = getPosition();
                if (lastTouchX >= getWidth() - crossArea) {
                    listener.onTagCrossClick(position);
                } else {
                    listener.onTagClick(position, getText().toString());
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null) {
                    return false;
                }
                listener.onTagLongClick(getPosition(), getText().toString());
                return true;
            }
        });
    }

    void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    private int getPosition() {
        return getParent() instanceof TagContainerLayout ? ((TagContainerLayout) getParent()).indexOfChild(this) : -1;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastTouchX = event.getX();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() - getPaddingRight() + crossArea / 2f;
        float cy = getHeight() / 2f;
        canvas.drawLine(cx - crossSize, cy - crossSize, cx + crossSize, cy + crossSize, crossPaint);
        canvas.drawLine(cx - crossSize, cy + crossSize, cx + crossSize, cy - crossSize, crossPaint);
    }
}
