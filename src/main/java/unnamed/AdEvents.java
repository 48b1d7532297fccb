package unnamed;

/**
 * Ad event listeners registered on JWPlayerView.
 */
public final class AdEvents {

    private AdEvents() {
    }

    /**
     * The content reached its end and the post-roll break starts.
     */
    public interface AdBreakListener {
        void onAdBreakStart();
    }

    /**
     * A linear ad of the schedule starts.
     */
    public interface AdStartListener {
        void onAdStart();
    }

    public interface AdSkipListener {
        void onAdSkipped();
    }

    public interface AdPauseListener {
        void onAdPause();
    }

    /**
     * All ads of a break are done and the content goes on.
     */
    public interface AdPodListener {
        void onAdPodComplete();
    }

    /**
     * An ad could not be loaded or played; tag is the ad tag URL.
     */
    public interface AdErrorListener {
        void onAdError(String message, String tag);
    }
}
