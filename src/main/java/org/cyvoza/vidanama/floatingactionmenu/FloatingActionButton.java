/*
 * Holds a button's label text together with the TextView that FloatingActionMenu creates for it.
 * Whichever of the two is set last, the view ends up showing the current text.
 */
package org.cyvoza.vidanama.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * A button of a FloatingActionMenu; the menu shows its label text beside it while open.
 */
public class FloatingActionButton extends ImageButton {
    private String labelText;
    private TextView labelView;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getLabelText() {
        return labelText;
    }

    /**
     * The label's width counts in the menu's measured width, so a new text asks for a new layout.
     */
    public void setLabelText(String text) {
        labelText = text;
        if (labelView != null) {
            labelView.setText(text);
        }
        requestLayout();
    }

    TextView getLabelView() {
        return labelView;
    }

    /**
     * Called by the menu once per button while it inflates. It copies the text stored so far,
     * which may still be null.
     */
    void setLabelView(TextView labelView) {
        this.labelView = labelView;
        labelView.setText(labelText);
    }
}
