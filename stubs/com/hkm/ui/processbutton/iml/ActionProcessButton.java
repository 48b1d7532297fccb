// Stand-in for com.hkm.ui.processbutton.iml.ActionProcessButton (a progress-button library that
// no registry serves): a ProcessButton whose progress is a bar (Mode.PROGRESS) or, in
// Mode.ENDLESS, a stripe that keeps sliding along the bottom while the progress is 1..99.
package com.hkm.ui.processbutton.iml;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import com.hkm.ui.processbutton.ProcessButton;

public class ActionProcessButton extends ProcessButton {

    public enum Mode {
        PROGRESS, ENDLESS
    }

    private static final long ENDLESS_PERIOD_MS = 1200;

    private Mode mode = Mode.PROGRESS;

    public ActionProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void drawProgress(Canvas canvas, int progress) {
        if (mode != Mode.ENDLESS) {
            super.drawProgress(canvas, progress);
            return;
        }
        float phase = (SystemClock.uptimeMillis() % ENDLESS_PERIOD_MS) / (float) ENDLESS_PERIOD_MS;
        float stripe = getWidth() / 3f;
        float left = -stripe + phase * (getWidth() + stripe);
        drawBar(canvas, left, left + stripe);
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
