/*
 * Makes the hosting Activity's volume keys control the music stream when asked. It hands them back
 * to the default when the player leaves PLAYING or a release is requested.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public final class VolumeStreamController implements PlayerEvents.MusicStreamListener,
        MediaEvents.ReleaseListener, MediaEvents.StateChangeListener {

    private Context context;

    public VolumeStreamController(Context context, EventRegistry eventRegistry) {
        this.context = context;
        // The casts pick one addListener overload each, since this object matches three listener
        // types.
        eventRegistry.addListener((PlayerEvents.MusicStreamListener) this);
        eventRegistry.addListener((MediaEvents.ReleaseListener) this);
        eventRegistry.addListener((MediaEvents.StateChangeListener) this);
    }

    @Override
    public final void useMusicVolumeStream() {
        // Contexts that are not an Activity offer no volume control stream, so the request is
        // ignored.
        if (context instanceof Activity) {
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public final void onReleaseRequested() {
        releaseVolumeStream();
    }

    /**
     * Any state change other than PLAYING drops the music stream setting.
     */
    @Override
    public final void onStateChanged(PlayerState playerState) {
        if (playerState != PlayerState.PLAYING) {
            releaseVolumeStream();
        }
    }

    /**
     * Integer.MIN_VALUE equals AudioManager.USE_DEFAULT_STREAM_TYPE, which hands the volume keys
     * back to the system's default choice.
     */
    private void releaseVolumeStream() {
        if (context instanceof Activity) {
            ((Activity) context).setVolumeControlStream(Integer.MIN_VALUE);
        }
    }

}
