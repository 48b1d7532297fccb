package unnamed;

/**
 * Flags of the memory and network cache policies of an image request (0 = default caching).
 */
public final class CacheUtils {
    /** Memory policy: do not read the memory cache. */
    public static final int NO_CACHE = 1;
    /** Memory policy: do not store the result in the memory cache. */
    public static final int NO_STORE = 1 << 1;
    /** Network policy: skip the disk cache and go to the network. */
    public static final int NETWORK_NO_CACHE = 1;
    /** Network policy: use only the disk cache. */
    public static final int NETWORK_OFFLINE = 1 << 2;

    private CacheUtils() {
    }

    public static boolean shouldReadFromMemoryCache(int memoryPolicy) {
        return (memoryPolicy & NO_CACHE) == 0;
    }

    public static boolean shouldWriteToMemoryCache(int memoryPolicy) {
        return (memoryPolicy & NO_STORE) == 0;
    }
}
