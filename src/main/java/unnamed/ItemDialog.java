/*
 * Acts as a list adapter that turns DialogItem rows into single TextViews with an icon at the
 * text's start. addItem appends a row and refreshes the list. Taps arrive through onItemClick with
 * the dialog and position, and are passed to an optional PickerListener after a bounds check.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of an {@link AppDialog} (set with MaterialDialogBuilder.setAdapter): icon-and-title rows
 * of {@link DialogItem}; a tap is passed to the {@link PickerListener}.
 */
public class ItemDialog extends BaseAdapter {
    private final List<DialogItem> items = new ArrayList<>();
    /**
     * May be null, in which case taps are ignored.
     */
    private final PickerListener listener;

    public ItemDialog(PickerListener listener) {
        this.listener = listener;
    }

    public void addItem(DialogItem item) {
        items.add(item);
        // Notifies attached lists so a row added after display appears.
        notifyDataSetChanged();
    }

    void onItemClick(AppDialog dialog, int position) {
        // Positions outside 0..size-1 are dropped, so a stray position cannot throw.
        if (listener != null && position >= 0 && position < items.size())
            listener.onItemSelected(dialog, position, items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DialogItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DialogItem item = items.get(position);
        return bindRow(convertView, parent, item.getTitle(), item.getIcon(), item.getBackgroundColor());
    }

    /** A row with the icon at the text's start. */
    private static View bindRow(View convertView, ViewGroup parent, CharSequence title, Drawable icon, int backgroundColor) {
        Context context = parent.getContext();
        // A recycled TextView is reused; any other view is replaced by a new one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = dp(context, 16);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setMinHeight(dp(context, 56));
        row.setPadding(padding, 0, padding, 0);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(0xDE000000);
        row.setText(title);
        // A colour of 0 leaves the row transparent, so a recycled row does not keep the previous
        // row's colour.
        row.setBackgroundColor(backgroundColor);
        if (icon != null) {
            int size = dp(context, 24);
            // Compound drawables are drawn with their own bounds, so the icon is sized to 24 dp
            // here.
            icon.setBounds(0, 0, size, size);
        }
        // Relative placement puts the icon on the right under right-to-left; a null icon clears
        // any icon left on a recycled row.
        TextViewCompat.setCompoundDrawablesRelative(row, icon, null, null, null);
        row.setCompoundDrawablePadding(padding);
        return row;
    }

    static int dp(Context context, float dp) {
        // Scales by screen density and rounds; 16 dp at a density of 3.0 gives 48 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
