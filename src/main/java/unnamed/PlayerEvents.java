package unnamed;

import java.util.List;

/**
 * Listener interfaces for player events, each taken by its own EventRegistry.addListener overload
 * (and implemented by PlaybackNotificationController and VolumeStreamController). The state
 * passed to play, pause and buffer listeners is the state the player leaves.
 */
public final class PlayerEvents {

    private PlayerEvents() {
    }

    /**
     * The player is set up and can take commands.
     */
    public interface ReadyListener {
        void onReady();
    }

    public interface SetupErrorListener {
    }

    /**
     * A new playlist was loaded.
     */
    public interface PlaylistListener {
        void onPlaylist(List<PlaylistEntry> playlist);
    }

    /**
     * The item at index became the current one.
     */
    public interface PlaylistItemListener {
        void onPlaylistItem(int index, PlaylistEntry item);
    }

    public interface PlayListener {
        void onPlay(PlayerState oldState);
    }

    public interface PauseListener {
        void onPause(PlayerState oldState);
    }

    public interface BufferListener {
        void onBuffer(PlayerState oldState);
    }

    public interface IdleListener {
    }

    /**
     * Playback stopped on an error.
     */
    public interface ErrorListener {
        void onError();
    }

    public interface SeekListener {
    }

    public interface FullscreenListener {
    }

    public interface ControlsListener {
    }

    /**
     * Asked to route the volume keys to the music stream while media plays.
     */
    public interface MusicStreamListener {
        void useMusicVolumeStream();
    }

    public interface TimeListener {
    }
}
