package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A load submitted to ImageLoader.submit: what to load, the target that receives the bitmap, and
 * the cache policies, error image, cache key and tag that apply to it.
 */
public final class ImageLoadAction {
    public final ImageLoader loader;
    public final ImageTarget target;
    public final ImageRequestData request;
    public final int memoryPolicy;
    public final int networkPolicy;
    public final Drawable errorDrawable;
    public final String key;
    public final Object tag;
    public final int errorResId;

    public ImageLoadAction(ImageLoader loader, ImageTarget target, ImageRequestData request, int memoryPolicy,
                           int networkPolicy, Drawable errorDrawable, String key, Object tag, int errorResId) {
        this.loader = loader;
        this.target = target;
        this.request = request;
        this.memoryPolicy = memoryPolicy;
        this.networkPolicy = networkPolicy;
        this.errorDrawable = errorDrawable;
        this.key = key;
        this.tag = tag;
        this.errorResId = errorResId;
    }
}
