package unnamed;

import android.content.Context;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Small stand-in for the renderer behind the web player (the player engine itself is replaced by
 * the JWPlayerView stand-in): it holds the playback engines of the playlist, the listener that
 * gets renderer callbacks and the callbacks waiting for a safe region of the page.
 */
public final class MediaRenderer {

    /**
     * Receives renderer callbacks; set to the engine of the current item.
     */
    public interface RendererListener {
        void setSubtitleMargins(int left, int top, int right, int bottom);
    }

    /**
     * Answered with the area (px) of the page that controls do not cover.
     */
    public interface SafeRegionCallback {
        void onSafeRegion(int x, int y, int width, int height);
    }

    /**
     * The engines of the playlist and the index of the one playing.
     */
    public static final class PlaybackEngines {
        public PlaybackEngine[] engines = new PlaybackEngine[0];
        public int currentIndex;
    }

    public final Context context;
    public final PlaybackEngines playbackEngines = new PlaybackEngines();
    public final Queue<SafeRegionCallback> safeRegionCallbacks = new LinkedList<>();
    private RendererListener rendererListener;

    public MediaRenderer(Context context) {
        this.context = context;
    }

    public final void setRendererListener(RendererListener listener) {
        rendererListener = listener;
    }
}
