package unnamed;

import java.util.List;

/**
 * Player event listeners the app registers on JWPlayerView.
 */
public final class PlayerListeners {

    private PlayerListeners() {
    }

    /**
     * The playlist was loaded and its first item is about to play.
     */
    public interface PlaylistItemListener {
        void onPlaylistItem(List<AdaptationSetConfig> playlist);
    }

    /**
     * The playing item changed; index is its place in the playlist.
     */
    public interface ItemChangeListener {
        void onPlaylistItemChange(int index, AdaptationSetConfig item);
    }

    /**
     * Playback progress in milliseconds; duration is 0 while it is unknown.
     */
    public interface TimeListener {
        void onTime(long position, long duration);
    }

    public interface PlayListener {
        void onPlay();
    }

    public interface PauseListener {
        void onPause();
    }

    /**
     * The content played to its end.
     */
    public interface CompleteListener {
        void onComplete();
    }

    /**
     * The player could not set up or play the item.
     */
    public interface ErrorListener {
        void onError(String message);
    }
}
