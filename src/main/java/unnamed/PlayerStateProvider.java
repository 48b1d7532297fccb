/*
 * Lets callers read a player's state as an int, and defines callbacks for state changes, errors
 * and video size changes.
 */
package unnamed;

public interface PlayerStateProvider {

    public int getState();

    public interface Listener {
        public void onStateChanged(boolean playWhenReady, int playbackState);
        public void onError(Exception e);
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

}
