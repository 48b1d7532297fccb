/*
 * Keeps the display awake while content or an ad is playing. The constructor registers this one
 * object for nine kinds of player event, and each handler sets or clears the window's
 * keep-screen-on flag through setKeepScreenOn. Only play and ad start turn the flag on; pause,
 * completion, skip and error events of content or ads turn it off.
 */
package unnamed;

import android.view.Window;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;

/**
 * Sets or clears the window's keep-screen-on flag in response to player events.
 */
public final class KeepScreenOnListener implements
        PlayerListeners.PlayListener, PlayerListeners.PauseListener, PlayerListeners.CompleteListener,
        PlayerListeners.ErrorListener, AdEvents.AdStartListener, AdEvents.AdPauseListener,
        AdEvents.AdPodListener, AdEvents.AdSkipListener, AdEvents.AdErrorListener {

    private Window window;

    /**
     * @param player the player whose events are listened to
     * @param window the window whose flags are changed
     */
    public KeepScreenOnListener(JWPlayerView player, Window window) {
        player.addOnPlayListener(this);
        player.addOnPauseListener(this);
        player.addOnCompleteListener(this);
        player.addOnErrorListener(this);
        player.addOnAdStartListener(this);
        player.addOnAdPauseListener(this);
        player.addOnAdPodCompleteListener(this);
        player.addOnAdSkippedListener(this);
        player.addOnAdErrorListener(this);
        this.window = window;
    }

    /**
     * Adding a flag that is already set, or clearing one that is not, leaves the window unchanged,
     * so repeated events are harmless.
     */
    private void setKeepScreenOn(boolean on) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPlay() {
        setKeepScreenOn(true);
    }

    @Override
    public void onPause() {
        setKeepScreenOn(false);
    }

    @Override
    public void onComplete() {
        setKeepScreenOn(false);
    }

    /**
     * An ad error clears the flag even if content playback resumes right after; only a later
     * onPlay sets it again.
     */
    @Override
    public void onAdError(String message, String adtag) {
        setKeepScreenOn(false);
    }

    @Override
    public void onError(String message) {
        setKeepScreenOn(false);
    }

    @Override
    public void onAdStart() {
        setKeepScreenOn(true);
    }

    @Override
    public void onAdPause() {
        setKeepScreenOn(false);
    }

    @Override
    public void onAdPodComplete() {
        // After an ad pod ends the screen may dim until the content sends onPlay.
        setKeepScreenOn(false);
    }

    @Override
    public void onAdSkipped() {
        setKeepScreenOn(false);
    }
}
