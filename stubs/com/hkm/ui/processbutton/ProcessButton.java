// Stand-in for com.hkm.ui.processbutton.ProcessButton (a progress-button library that no registry
// serves): a Button with a progress state. setProgress(0) is the normal state, 1..99 shows
// progress, 100 the completed state and -1 the error state. A click in the normal state goes to
// normalStateClickListener; in the other states to errorStateClickListener. bindClickListeners()
// installs them as the button's click handling.
package com.hkm.ui.processbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class ProcessButton extends Button {
    public static final int NORMAL = 0;
    public static final int COMPLETE = 100;
    public static final int ERROR = -1;

    public View.OnClickListener normalStateClickListener;
    public View.OnClickListener errorStateClickListener;

    private final Paint statePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF stateRect = new RectF();
    private int progress;

    public ProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindClickListeners() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View.OnClickListener listener = progress == NORMAL ? normalStateClickListener : errorStateClickListener;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setProgress(int progress) {
        this.progress = Math.max(ERROR, Math.min(COMPLETE, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress == COMPLETE || progress == ERROR) {
            // a tint over the button: green when completed, red on error
            statePaint.setColor(progress == COMPLETE ? 0x5500C853 : 0x66D50000);
            stateRect.set(0, 0, getWidth(), getHeight());
            float radius = 4 * getResources().getDisplayMetrics().density;
            canvas.drawRoundRect(stateRect, radius, radius, statePaint);
        } else if (progress > NORMAL) {
            drawProgress(canvas, progress);
        }
        super.onDraw(canvas);
    }

    /** Draws the in-progress state; by default a bar along the bottom as long as the progress. */
    protected void drawProgress(Canvas canvas, int progress) {
        drawBar(canvas, 0, getWidth() * progress / 100f);
    }

    /** Draws a bar along the bottom from left to right. */
    protected void drawBar(Canvas canvas, float left, float right) {
        float barHeight = 4 * getResources().getDisplayMetrics().density;
        statePaint.setColor(0x88FFFFFF);
        stateRect.set(left, getHeight() - barHeight, right, getHeight());
        canvas.drawRect(stateRect, statePaint);
    }
}
