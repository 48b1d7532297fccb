package unnamed;

import android.view.Window;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;

/**
 * Sets or clears the window's keep-screen-on flag in response to player events.
 */
public final class KeepScreenOnListener implements
        auc.c, auc.d, auc.g, auc.i, auc.k,
        aud.f, aud.i, aud.o, aud.p {

    private Window window;

    /**
     * @param player the player whose events are listened to
     * @param window the window whose flags are changed
     */
    public KeepScreenOnListener(JWPlayerView player, Window window) {
        player.a((aud.p) this);
        player.a((aud.o) this);
        player.a((aud.f) this);
        player.b.a((aud.i) this);
        player.b.a((auc.i) this);
        player.b.a((auc.g) this);
        player.a((auc.c) this);
        player.a((auc.d) this);
        this.window = window;
    }

    private void setKeepScreenOn(boolean on) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void d(arr setupError) {
        setKeepScreenOn(true);
    }

    @Override
    public void a(arr playerError) {
        setKeepScreenOn(false);
    }

    @Override
    public void b() {
        setKeepScreenOn(false);
    }

    @Override
    public void a(String message, String adtag) {
        setKeepScreenOn(false);
    }

    @Override
    public void f() {
        setKeepScreenOn(false);
    }

    @Override
    public void d() {
        setKeepScreenOn(true);
    }

    @Override
    public void c() {
        setKeepScreenOn(false);
    }

    @Override
    public void a() {
        setKeepScreenOn(false);
    }

    @Override
    public void e() {
        setKeepScreenOn(false);
    }
}
