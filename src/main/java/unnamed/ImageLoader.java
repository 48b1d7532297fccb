package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads images over HTTP into ImageViews and targets. One instance serves the whole app; the
 * downloading, decoding and disk caching are done by Picasso, and the decoded bitmaps are kept in
 * a memory cache keyed by ImageUtils.createKey, which getCachedBitmap reads.
 */
public final class ImageLoader {

    /** Where a delivered bitmap came from. */
    public enum LoadSource {
        MEMORY, DISK, NETWORK
    }

    private static volatile ImageLoader instance;

    final Context context;
    final Picasso picasso;
    private final LruCache memoryCache;
    /**
     * Picasso keeps its targets only weakly, so the wrappers of submitted targets are held here
     * until their load finishes or is cancelled.
     */
    private final Map<ImageTarget, Target> pendingTargets = new HashMap<>();

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.memoryCache = new LruCache(this.context);
        this.picasso = new Picasso.Builder(this.context).memoryCache(memoryCache).build();
    }

    public static ImageLoader with(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starts a request for the image at the given address. A null or blank address makes a
     * request without an image, which only shows the placeholder.
     */
    public ImageRequest load(String path) {
        return new ImageRequest(this, path == null || path.trim().length() == 0 ? null : path.trim());
    }

    public Bitmap getCachedBitmap(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public void cancelRequest(ImageTarget target) {
        ImageUtils.checkMainThread();
        Target wrapper = pendingTargets.remove(target);
        if (wrapper != null) {
            picasso.cancelRequest(wrapper);
        }
    }

    /**
     * Runs the load of an action and hands the result to its target on the main thread. A newer
     * action for the same target replaces the older one.
     */
    public void submit(final ImageLoadAction action) {
        ImageUtils.checkMainThread();
        cancelRequest(action.target);
        RequestCreator creator = picasso.load(action.request.uri);
        if (!CacheUtils.shouldReadFromMemoryCache(action.memoryPolicy)) {
            creator.memoryPolicy(MemoryPolicy.NO_CACHE);
        }
        if ((action.memoryPolicy & CacheUtils.NO_STORE) != 0) {
            creator.memoryPolicy(MemoryPolicy.NO_STORE);
        }
        if ((action.networkPolicy & CacheUtils.NETWORK_NO_CACHE) != 0) {
            creator.networkPolicy(NetworkPolicy.NO_CACHE);
        }
        if ((action.networkPolicy & CacheUtils.NETWORK_OFFLINE) != 0) {
            creator.networkPolicy(NetworkPolicy.OFFLINE);
        }
        if (action.tag != null) {
            creator.tag(action.tag);
        }
        Target wrapper = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(action.target);
                if (action.key != null && CacheUtils.shouldWriteToMemoryCache(action.memoryPolicy)) {
                    memoryCache.set(action.key, bitmap);
                }
                action.target.onBitmapLoaded(bitmap, LoadSource.valueOf(from.name()));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pendingTargets.remove(action.target);
                Drawable error = action.errorResId != 0
                        ? ContextCompat.getDrawable(context, action.errorResId) : action.errorDrawable;
                action.target.onBitmapFailed(error);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // the caller has already shown its placeholder
            }
        };
        pendingTargets.put(action.target, wrapper);
        creator.noPlaceholder().into(wrapper);
    }
}
