package unnamed;

import android.os.Looper;

/**
 * Helpers of the image loader.
 */
public final class ImageUtils {
    private static final char KEY_SEPARATOR = '\n';

    private ImageUtils() {
    }

    public static void checkMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Method call should happen from the main thread.");
        }
    }

    /**
     * The memory-cache key of a load: the image address followed by a line break, the same key
     * under which the loader stores the decoded bitmap.
     */
    public static String createKey(ImageRequestData data) {
        return String.valueOf(data.uri) + KEY_SEPARATOR;
    }
}
