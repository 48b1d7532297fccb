/*
 * Stacks child buttons with side labels above a round menu button and animates them in and out.
 * The constructor creates the menu button in code. onFinishInflate then collects the
 * FloatingActionButton children from the inflated XML, adds a TextView label for each and adds the
 * menu button last. Buttons added after inflation are not tracked. open() and close() change the
 * visibility of buttons and labels, and rotate the plus icon. They are gated by isOpened and by
 * menuHidden, which hideMenu() and showMenu() manage. onMeasure and onLayout share one geometry:
 * rows go upward from the menu button, centred on its centre line, with labels to their left.
 */
package org.cyvoza.vidanama.floatingactionmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.cyvoza.vidanama.R;

/**
 * A round menu button in the bottom corner that, when tapped, opens its child
 * FloatingActionButtons stacked above it, each with its label; tapping it again (or, with
 * setClosedOnTouchOutside(true), anywhere else in the menu's area) closes them. The whole menu
 * can be hidden and shown again (hideMenu/showMenu), e.g. while a list scrolls.
 */
public class FloatingActionMenu extends ViewGroup {
    /**
     * All times are in milliseconds. Each button on the way up starts 40 ms after the one below
     * it, so with three buttons the delays are 0, 40 and 80 ms.
     */
    private static final int ANIMATION_DURATION = 200;
    private static final int ANIMATION_DELAY_PER_ITEM = 40;

    /** True while the child buttons are shown. */
    public boolean isOpened;

    private final ImageButton menuButton;
    /**
     * Kept in XML order. Index 0 is the top of the stack and the last index sits right above the
     * menu button.
     */
    private final List<FloatingActionButton> buttons = new ArrayList<>();
    /**
     * Converted from dp to pixels once. At density 2.0, 12 dp gives 24 px of spacing and 8 dp
     * gives a 16 px label gap.
     */
    private final int buttonSpacing;
    private final int labelMargin;
    private boolean closedOnTouchOutside;
    private boolean menuHidden;
    private Animation menuButtonShowAnimation;
    private Animation menuButtonHideAnimation;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        buttonSpacing = (int) (12 * density);
        labelMargin = (int) (8 * density);
        menuButton = new ImageButton(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        menuButton.setBackgroundDrawable(circle);
        // The stroke is 2 dp, and PlusDrawable's intrinsic size is seven strokes, so the plus is
        // 14 dp wide inside the 56 dp circle.
        menuButton.setImageDrawable(new PlusDrawable((int) (2 * density)));
        int size = (int) (56 * density);
        // An explicit positive size makes onMeasure measure the button EXACTLY at 56 dp.
        menuButton.setLayoutParams(new LayoutParams(size, size));
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only XML children exist at this point, so the labels and menu button added below are not
        // counted.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof FloatingActionButton) {
                buttons.add((FloatingActionButton) getChildAt(i));
            }
        }
        for (final FloatingActionButton button : buttons) {
            TextView label = new TextView(getContext());
            float density = getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xCC333333);
            background.setCornerRadius(3 * density);
            label.setBackgroundDrawable(background);
            label.setTextColor(0xFFFFFFFF);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setGravity(Gravity.CENTER);
            label.setPadding((int) (8 * density), (int) (4 * density), (int) (8 * density), (int) (4 * density));
            // A tap on the label does the same as a tap on its button.
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    button.performClick();
                }
            });
            // WRAP_CONTENT is negative, so onMeasure measures labels without a limit.
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            button.setLabelView(label);
            button.setVisibility(INVISIBLE);
            label.setVisibility(INVISIBLE);
        }
        // Added last, so it is drawn after and over the labels and buttons.
        addView(menuButton);
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    public void setMenuButtonShowAnimation(Animation animation) {
        menuButtonShowAnimation = animation;
    }

    public void setMenuButtonHideAnimation(Animation animation) {
        menuButtonHideAnimation = animation;
    }

    public void toggle(boolean animate) {
        if (isOpened) {
            close(animate);
        } else {
            open(animate);
        }
    }

    public void open(boolean animate) {
        // While the menu is hidden it cannot open until showMenu() runs.
        if (isOpened || menuHidden) {
            return;
        }
        isOpened = true;
        int delay = 0;
        // Goes from the lowest button upward, so the row nearest the menu button appears first.
        for (int i = buttons.size() - 1; i >= 0; i--) {
            FloatingActionButton button = buttons.get(i);
            showItem(button, animate, delay);
            // A button with no label text keeps its label invisible.
            if (button.getLabelView() != null && button.getLabelText() != null && button.getLabelText().length() > 0) {
                showItem(button.getLabelView(), animate, delay);
            }
            delay += ANIMATION_DELAY_PER_ITEM;
        }
        // Rotating the plus by 135 degrees turns it into a diagonal cross; close() turns it back
        // to 0.
        rotateMenuIcon(animate, 135f);
    }

    public void close(boolean animate) {
        if (!isOpened) {
            return;
        }
        isOpened = false;
        // Closing hides every button and label together, with no staggered delay.
        for (FloatingActionButton button : buttons) {
            hideItem(button, animate);
            if (button.getLabelView() != null) {
                hideItem(button.getLabelView(), animate);
            }
        }
        rotateMenuIcon(animate, 0f);
    }

    /** Shows the menu again after hideMenu, with the show animation if one is set. */
    public void showMenu() {
        if (!menuHidden) {
            return;
        }
        menuHidden = false;
        setVisibility(VISIBLE);
        if (menuButtonShowAnimation != null) {
            startAnimation(menuButtonShowAnimation);
        }
    }

    /** Closes the menu and hides it, with the hide animation if one is set. */
    public void hideMenu() {
        if (menuHidden) {
            return;
        }
        menuHidden = true;
        // Closes at once, so nothing is left open when showMenu() brings the menu back.
        close(false);
        if (menuButtonHideAnimation != null) {
            startAnimation(menuButtonHideAnimation);
        }
        // The hide animation still plays after this. A parent keeps drawing a child that has an
        // animation attached, even when the child is invisible.
        setVisibility(INVISIBLE);
    }

    private void showItem(View view, boolean animate, int delay) {
        // Cancels a show or hide that is still running, so quick toggles start from a clean state.
        view.clearAnimation();
        view.setVisibility(VISIBLE);
        if (animate) {
            AnimationSet set = new AnimationSet(true);
            // Grows from 30% to full size about the view's own centre while fading in.
            set.addAnimation(new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.setDuration(ANIMATION_DURATION);
            set.setStartOffset(delay);
            view.startAnimation(set);
        }
    }

    private void hideItem(View view, boolean animate) {
        view.clearAnimation();
        // Only a view that is on screen fades out. Either way it ends invisible; the fade plays
        // out because an animating child is still drawn.
        if (animate && view.getVisibility() == VISIBLE) {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(ANIMATION_DURATION);
            view.startAnimation(fade);
        }
        view.setVisibility(INVISIBLE);
    }

    private void rotateMenuIcon(boolean animate, float rotation) {
        if (animate) {
            // Rotates to an absolute angle, so a toggle in mid-turn continues from the current
            // angle.
            menuButton.animate().rotation(rotation).setDuration(ANIMATION_DURATION).start();
        } else {
            menuButton.setRotation(rotation);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // reached only by touches on the menu's own area, outside its buttons and labels
        if (closedOnTouchOutside && isOpened) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                close(true);
            }
            // Consuming the ACTION_DOWN is what lets the ACTION_UP arrive here. The menu then
            // closes on release.
            return true;
        }
        // When closed, or when outside touches are not set to close it, touches go on to the views
        // below.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Only a positive size in the layout params is exact. WRAP_CONTENT and MATCH_PARENT
            // both measure the child at its own size.
            child.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : unspecified,
                    lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : unspecified);
        }
        int menuWidth = menuButton.getMeasuredWidth();
        height += menuButton.getMeasuredHeight();
        width = Math.max(width, menuWidth);
        for (FloatingActionButton button : buttons) {
            // A button is centred on the menu button's centre line, so its row reaches half of
            // each width from the right edge. For example, a menu of 112 px, a button of 80 px, a
            // 16 px gap and a 200 px label give 56 + 40 + 16 + 200 = 312 px.
            int rowWidth = menuWidth / 2 + button.getMeasuredWidth() / 2;
            TextView label = button.getLabelView();
            if (label != null && button.getLabelText() != null && button.getLabelText().length() > 0) {
                rowWidth += labelMargin + label.getMeasuredWidth();
            }
            width = Math.max(width, rowWidth);
            // Each row adds the spacing plus the taller of button and label. A label with no text
            // still counts in height, though not in width.
            height += buttonSpacing + Math.max(button.getMeasuredHeight(), label == null ? 0 : label.getMeasuredHeight());
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the result within the limit the parent gives.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child coordinates are relative to this view, so the right and bottom edges are measured
        // from 0.
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        int menuLeft = right - menuButton.getMeasuredWidth();
        int menuTop = bottom - menuButton.getMeasuredHeight();
        menuButton.layout(menuLeft, menuTop, right, bottom);
        int centerX = menuLeft + menuButton.getMeasuredWidth() / 2;
        // y is the bottom edge of the next row, one spacing above the menu button.
        int y = menuTop - buttonSpacing;
        for (int i = buttons.size() - 1; i >= 0; i--) {
            FloatingActionButton button = buttons.get(i);
            TextView label = button.getLabelView();
            int rowHeight = Math.max(button.getMeasuredHeight(), label == null ? 0 : label.getMeasuredHeight());
            // Button and label are centred on the same line within the row.
            int centerY = y - rowHeight / 2;
            int buttonLeft = centerX - button.getMeasuredWidth() / 2;
            button.layout(buttonLeft, centerY - button.getMeasuredHeight() / 2,
                    buttonLeft + button.getMeasuredWidth(), centerY - button.getMeasuredHeight() / 2 + button.getMeasuredHeight());
            if (label != null) {
                // The label ends labelMargin to the left of its button.
                int labelRight = buttonLeft - labelMargin;
                label.layout(labelRight - label.getMeasuredWidth(), centerY - label.getMeasuredHeight() / 2,
                        labelRight, centerY - label.getMeasuredHeight() / 2 + label.getMeasuredHeight());
            }
            // Moves up past this row and its spacing, the same amounts onMeasure added.
            y -= rowHeight + buttonSpacing;
        }
    }

    /** The "+" of the menu button. */
    private static final class PlusDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlusDrawable(int strokeWidth) {
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public int getIntrinsicWidth() {
            // Seven stroke widths, so a 4 px stroke gives a 28 px square.
            return (int) (paint.getStrokeWidth() * 7);
        }

        @Override
        public int getIntrinsicHeight() {
            return getIntrinsicWidth();
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            // Each arm reaches half the shorter side from the centre, so the cross fits a
            // non-square bounds too.
            float half = Math.min(getBounds().width(), getBounds().height()) / 2f;
            canvas.drawLine(cx - half, cy, cx + half, cy, paint);
            canvas.drawLine(cx, cy - half, cx, cy + half, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent, since only the antialiased strokes are painted and the rest is
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
