/*
 * Every constructor routes to init, which swaps in the shared icon typeface once the app has
 * loaded it.
 */
package org.cyvoza.vidanama.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.cyvoza.vidanama.App;

/**
 * TextView that shows icons: its text is drawn with the app's icon font (App.typefaceIcons).
 */
public class TextViewMaterialIcons extends TextView {

    public TextViewMaterialIcons(Context context) {
        super(context);
        init();
    }

    public TextViewMaterialIcons(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewMaterialIcons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Skipped in the layout editor and while the font is still null, so in those cases the
        // view keeps its default typeface.
        if (App.typefaceIcons != null && !isInEditMode()) {
            setTypeface(App.typefaceIcons);
        }
    }
}
