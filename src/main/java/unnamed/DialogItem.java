package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One row of an {@link ItemDialog} or a {@link ChooserSheet}: an icon, a title and an id that tells the rows apart.
 */
public class DialogItem {
    private final CharSequence title;
    private final Drawable icon;
    private final long id;
    private final int backgroundColor;

    private DialogItem(Builder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.id = builder.id;
        this.backgroundColor = builder.backgroundColor;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private Drawable icon;
        private long id;
        /** Row background as an ARGB colour; 0 leaves the row transparent. */
        public int backgroundColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            return setTitle(context.getText(titleRes));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public DialogItem build() {
            return new DialogItem(this);
        }
    }
}
