package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Receives the bitmap of a load that does not go into an ImageView. All calls come on the main
 * thread.
 */
public interface ImageTarget {
    void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadSource from);

    void onBitmapFailed(Drawable errorDrawable);

    void onPrepareLoad(Drawable placeHolderDrawable);
}
