/*
 * Shows a list of DialogItem rows in a popup over an activity and forwards a tapped row to an
 * ActivityTarget. Tooltip is set up fluently with a title, placement, content and colours, and
 * show() reads those fields only when it is called, so the setters must come first. show() builds
 * a vertical layout with an optional bold title above a ListView that uses the ChooserSheet as its
 * adapter. A row tap dismisses the popup and then calls ChooserSheet.onItemClick(int), which
 * checks the position and passes the row to the target.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The rows of an {@link ItemDialog} shown in a {@link Tooltip}; a tap goes to the
 * {@link ActivityTarget}.
 */
public class ChooserSheet extends ItemDialog {
    private final ActivityTarget target;

    public ChooserSheet(ActivityTarget target) {
        // The inherited listener is null, so ItemDialog's own click path does nothing; taps reach
        // the target only through onItemClick(int).
        super(null);
        this.target = target;
    }

    void onItemClick(int position) {
        // A null target or a position outside 0..getCount()-1 is ignored rather than throwing from
        // getItem.
        if (target != null && position >= 0 && position < getCount())
            target.onItemSelected(position, getItem(position));
    }

    /**
     * A small popup over the activity with a title and a {@link ChooserSheet}; made by
     * {@link AppUtils#createTooltip}. It closes on a tap outside it or on a row.
     */
    public static final class Tooltip {
        private final Activity activity;
        private CharSequence title;
        private Placement placement = Placement.START;
        private ChooserSheet content;
        /**
         * Stays 0, which is fully transparent, unless withDefaults() is called; it is used for
         * both the layout and the popup background.
         */
        private int backgroundColor;
        private float elevation;

        public Tooltip(Activity activity) {
            this.activity = activity;
        }

        /** White card with a small shadow. */
        public Tooltip withDefaults() {
            backgroundColor = 0xFFFFFFFF;
            // Converts 8 dp to rounded pixels; at a density of 2.0 that gives 16 px.
            elevation = ItemDialog.dp(activity, 8);
            return this;
        }

        public Tooltip setTitleRes(int titleRes) {
            this.title = activity.getText(titleRes);
            return this;
        }

        public Tooltip setPlacement(Placement placement) {
            this.placement = placement;
            return this;
        }

        public Tooltip setContent(ChooserSheet content) {
            this.content = content;
            return this;
        }

        public PopupWindow show() {
            // A finishing activity gets no popup, so callers must handle a null return.
            if (activity.isFinishing()) return null;
            // The decor view is both the parent for showAtLocation and the source of the layout
            // direction used to resolve the placement.
            View anchor = activity.getWindow().getDecorView();
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(backgroundColor);
            if (title != null) {
                TextView titleView = new TextView(activity);
                int padding = ItemDialog.dp(activity, 16);
                // The bottom padding is half the rest (16 dp over 8 dp) so the title sits close to
                // the list.
                titleView.setPadding(padding, padding, padding, padding / 2);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setTextColor(0xDE000000);
                titleView.setGravity(Gravity.START);
                titleView.setText(title);
                layout.addView(titleView);
            }
            // Seventy percent of the screen width, truncated; a 1080 px wide screen gives 756 px.
            int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.7);
            final PopupWindow popup = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            if (content != null) {
                ListView list = new ListView(activity);
                list.setAdapter(content);
                // A final copy is needed by the anonymous listener and fixes the content as it was
                // at show time.
                final ChooserSheet sheet = content;
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Dismisses first, so the target's callback runs after the popup has
                        // closed.
                        popup.dismiss();
                        sheet.onItemClick(position);
                    }
                });
                layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A background drawable is set so that outside touches can dismiss the popup.
            popup.setBackgroundDrawable(new ColorDrawable(backgroundColor));
            popup.setOutsideTouchable(true);
            if (Build.VERSION.SDK_INT >= 21) popup.setElevation(elevation);
            // START or END is resolved to LEFT or RIGHT from the anchor's layout direction; START
            // under right-to-left becomes RIGHT.
            int gravity = GravityCompat.getAbsoluteGravity(placement.gravity, ViewCompat.getLayoutDirection(anchor));
            popup.showAtLocation(anchor, gravity, 0, 0);
            return popup;
        }
    }
}
