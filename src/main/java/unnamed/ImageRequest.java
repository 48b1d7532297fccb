/*
 * Collects the settings of one image load and runs it through the loader's Picasso instance. The
 * placeholder and error setters keep a resource id and a drawable mutually exclusive, so the last
 * call wins. into(ImageView) maps these settings onto a Picasso RequestCreator and wraps the
 * optional callback. Other code can instead read the public fields directly and call createRequest
 * to freeze the address with a start time.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

/**
 * One image request being set up: the address, placeholder and error images, then into(..)
 * starts the load. The fields are read directly by code that delivers to an ImageTarget.
 */
public class ImageRequest {
    public final ImageLoader loader;
    public final ImageRequestData.Builder data;
    public boolean fitRequested;
    public boolean usePlaceholder = true;
    public int placeholderResId;
    public Drawable placeholderDrawable;
    public int errorResId;
    public Drawable errorDrawable;
    public int memoryPolicy;
    public int networkPolicy;
    public Object tag;

    ImageRequest(ImageLoader loader, String path) {
        this.loader = loader;
        this.data = new ImageRequestData.Builder(path);
    }

    public ImageRequest placeholder(int placeholderResId) {
        // A zero resource id is rejected at once instead of failing later at load time.
        if (placeholderResId == 0) {
            throw new IllegalArgumentException("Placeholder image resource invalid.");
        }
        this.usePlaceholder = true;
        this.placeholderResId = placeholderResId;
        // Clearing the drawable keeps only one placeholder source; into and getPlaceholderDrawable
        // both check the resource first.
        this.placeholderDrawable = null;
        return this;
    }

    public ImageRequest placeholder(Drawable placeholderDrawable) {
        this.usePlaceholder = true;
        this.placeholderDrawable = placeholderDrawable;
        this.placeholderResId = 0;
        return this;
    }

    public ImageRequest error(int errorResId) {
        if (errorResId == 0) {
            throw new IllegalArgumentException("Error image resource invalid.");
        }
        this.errorResId = errorResId;
        this.errorDrawable = null;
        return this;
    }

    public ImageRequest error(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
        this.errorResId = 0;
        return this;
    }

    public Drawable getPlaceholderDrawable() {
        if (placeholderResId != 0) {
            // Each call inflates a new drawable from the loader's context.
            return ContextCompat.getDrawable(loader.context, placeholderResId);
        }
        return placeholderDrawable;
    }

    /** Freezes the current settings into the data of one load, stamped with its start time. */
    public ImageRequestData createRequest(long started) {
        return data.build(started);
    }

    public void into(ImageView target) {
        into(target, null);
    }

    /**
     * Loads into the view, showing the placeholder meanwhile; the callback (may be null) hears
     * about success (onSuccess and onLoadComplete) or failure (onError).
     */
    public void into(ImageView target, final ImageLoadCallback callback) {
        RequestCreator creator = loader.picasso.load(data.uri);
        // Disabled placeholders win; otherwise a resource id takes precedence over a drawable, and
        // with neither set nothing is passed.
        if (!usePlaceholder) {
            creator.noPlaceholder();
        } else if (placeholderResId != 0) {
            creator.placeholder(placeholderResId);
        } else if (placeholderDrawable != null) {
            creator.placeholder(placeholderDrawable);
        }
        if (errorResId != 0) {
            creator.error(errorResId);
        } else if (errorDrawable != null) {
            creator.error(errorDrawable);
        }
        if (fitRequested) {
            creator.fit();
        }
        // The memory policy is read as CacheUtils flags; of the network flags only OFFLINE is
        // applied here.
        if (!CacheUtils.shouldReadFromMemoryCache(memoryPolicy)) {
            creator.memoryPolicy(MemoryPolicy.NO_CACHE);
        }
        if ((networkPolicy & CacheUtils.NETWORK_OFFLINE) != 0) {
            creator.networkPolicy(NetworkPolicy.OFFLINE);
        }
        if (tag != null) {
            creator.tag(tag);
        }
        // A null callback goes to Picasso as null; otherwise success triggers onSuccess and then
        // onLoadComplete, in that order.
        creator.into(target, callback == null ? null : new Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                callback.onLoadComplete();
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }
}
