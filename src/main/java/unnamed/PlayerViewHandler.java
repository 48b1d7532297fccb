package unnamed;

import android.view.View;

import com.longtailvideo.jwplayer.JWPlayerView;

/**
 * Pauses a player when its view leaves the window (screen closed, row scrolled away), so nothing
 * keeps playing out of sight.
 */
public final class PlayerViewHandler implements View.OnAttachStateChangeListener {

    private final JWPlayerView player;

    public PlayerViewHandler(JWPlayerView player) {
        this.player = player;
        player.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        player.pause();
    }
}
