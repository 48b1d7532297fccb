package unnamed;

/**
 * Told by JWPlayerView when fullscreen is requested or left and when the player view goes through
 * its lifecycle. Every method does nothing until overridden.
 */
public class FullscreenHandler {

    public FullscreenHandler() {
    }

    /**
     * The player asks to enter fullscreen (e.g. by turning the screen to landscape).
     */
    public void onFullscreenRequested() {
    }

    /**
     * The player asks to leave fullscreen.
     */
    public void onFullscreenExitRequested() {
    }

    /**
     * Called after the fullscreen state has changed.
     */
    public void onFullscreenChanged(boolean fullscreen) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Called when playback is stopped.
     */
    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Called when the player's controls are shown.
     */
    public void onControlsShown() {
    }

    /**
     * Called when the player's controls are hidden.
     */
    public void onControlsHidden() {
    }

    /**
     * Called when the player is minimized.
     */
    public void onMinimize() {
    }

    /**
     * Called when the minimized player is restored.
     */
    public void onRestore() {
    }
}
