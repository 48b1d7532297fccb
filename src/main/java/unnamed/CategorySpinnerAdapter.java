/*
 * Builds spinner rows as plain TextViews that show each pair's key, and getDropDownView reuses
 * getView so the closed spinner and its dropdown rows look alike. A recycled TextView keeps its
 * earlier styling and only gets new text, while a new view is styled once on creation. A null list
 * is treated as empty.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.cyvoza.vidanama.App;

/**
 * Category list for a spinner: each row shows the entry's key (the category name); the value is
 * the category id.
 */
public final class CategorySpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final List<KeyValuePair> items;

    public CategorySpinnerAdapter(Context context, List<KeyValuePair> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public KeyValuePair getItem(int position) {
        // No range check here, so getView checks the position before calling this.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its index, so it moves with the item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            // Converts 8dp to pixels for the screen density; at density 2.0 this gives 16 pixels.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Without a loaded app typeface the view keeps the system default.
            if (App.typefaceRegular != null) {
                textView.setTypeface(App.typefaceRegular);
            }
        }
        // the spinner asks for its selected row even while the list is empty
        textView.setText(position >= 0 && position < getCount() ? getItem(position).key : "");
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
