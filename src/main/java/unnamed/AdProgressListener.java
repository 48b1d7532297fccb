/*
 * Passed by VideoPlaylistAdapter to a CountUpTimer as its listener while an image ad covers a
 * row's player. onReady shows that row's bar at zero, each onProgress animates the bar, and
 * onComplete hides the bar and ad image, resumes the adapter's player and clears adapter.adTimer.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

// Animates the image-ad progress bar and resumes playback once the ad timer finishes.
final class AdProgressListener implements ProgressListener {
    final VideoPlaylistAdapter.VideoViewHolder holder;
    final VideoPlaylistAdapter adapter;

    AdProgressListener(VideoPlaylistAdapter adapter, VideoPlaylistAdapter.VideoViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onProgress(int progress) {
        final ProgressBar progressBar = this.holder.progressBar;
        // Starting from getProgress() rather than zero lets consecutive updates chain into one
        // smooth one-second decelerating sweep.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
        animation.setDuration(1000L);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    @Override
    public final void onReady() {
        this.holder.progressBar.setVisibility(View.VISIBLE);
        this.holder.progressBar.setProgress(0);
    }

    @Override
    public final void onComplete() {
        this.holder.progressBar.setVisibility(View.GONE);
        this.holder.advertisementImage.setVisibility(View.GONE);
        this.holder.progressBar.setProgress(0);

        this.adapter.player.play(true);

        // With the field cleared, the adapter's ad-start check and releasePlayer both treat the
        // image ad as finished.
        adapter.adTimer = null;
    }
}
