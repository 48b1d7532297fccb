package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import org.cyvoza.vidanama.App;

/**
 * Drawable showing one icon of an icon font (GoogleMaterial.Icon, CommunityMaterial.Icon...),
 * drawn with that font's typeface, in a colour and a size set fluently.
 */
public class IconDrawable extends IconicsDrawable {
    private final Context context;

    public IconDrawable(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Uses the icon's own font; if that cannot be loaded from the assets, the app's icon font is
     * used for the same character.
     */
    public IconDrawable setIcon(IIcon icon) {
        Typeface typeface = icon.getTypeface().getTypeface(context);
        if (typeface == null) {
            typeface = App.typefaceIcons;
        }
        icon(icon.getCharacter(), typeface);
        return this;
    }

    public IconDrawable setColor(int color) {
        color(color);
        return this;
    }

    public IconDrawable setSizeDp(int sizeDp) {
        sizeDp(sizeDp);
        return this;
    }
}
