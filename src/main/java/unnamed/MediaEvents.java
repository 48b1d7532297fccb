package unnamed;

/**
 * Listener interfaces for media and ad events, each taken by its own EventRegistry.addListener
 * overload (and implemented by PlaybackNotificationController, VolumeStreamController and
 * PlaylistAdvancer).
 */
public final class MediaEvents {

    private MediaEvents() {
    }

    public interface AdClickListener {
    }

    public interface AdCompleteListener {
    }

    public interface AdSkippedListener {
    }

    public interface AdImpressionListener {
    }

    /**
     * The player gives back what it holds (e.g. the volume stream) before it is released.
     */
    public interface ReleaseListener {
        void onReleaseRequested();
    }

    /**
     * The current playlist item played to its end.
     */
    public interface PlaylistItemCompleteListener {
        void onPlaylistItemComplete();
    }

    public interface AdTimeListener {
    }

    public interface AdPauseListener {
    }

    /**
     * An ad starts playing.
     */
    public interface AdPlayListener {
        void onAdPlay();
    }

    /**
     * An ad break starts.
     */
    public interface AdBreakListener {
        void onAdBreak();
    }

    public interface AdRequestListener {
    }

    public interface AdScheduleListener {
    }

    public interface BeforePlayListener {
    }

    public interface BeforeCompleteListener {
    }

    /**
     * The player state changed to the given one.
     */
    public interface StateChangeListener {
        void onStateChanged(PlayerState playerState);
    }

    public interface CompleteListener {
    }

    public interface DisplayClickListener {
    }

    public interface MuteListener {
    }

    public interface VisualQualityListener {
    }

    public interface LevelsListener {
    }

    public interface CaptionsListener {
    }

    public interface AudioTracksListener {
    }

    public interface MetaListener {
    }

    public interface PlaylistCompleteListener {
    }

    public interface FirstFrameListener {
    }
}
