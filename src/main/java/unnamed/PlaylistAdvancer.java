package unnamed;

/**
 * Listens for playlist item completion and, when the current playback engine
 * is a renderer listener, hands it to the MediaRenderer.
 */
public final class PlaylistAdvancer implements MediaEvents.PlaylistItemCompleteListener {

    /**
     * Must be set before the first completion event arrives.
     */
    MediaRenderer player;

    /**
     * currentIndex must be a valid index into engines. An engine that is not a RendererListener
     * leaves the renderer's listener unchanged.
     */
    @Override
    public final void onPlaylistItemComplete() {
        int index = player.playbackEngines.currentIndex;
        PlaybackEngine playbackEngine = player.playbackEngines.engines[index];
        if (playbackEngine instanceof MediaRenderer.RendererListener) {
            player.setRendererListener((MediaRenderer.RendererListener) playbackEngine);
        }
    }

}
