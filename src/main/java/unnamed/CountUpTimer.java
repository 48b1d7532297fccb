package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts the 4 seconds an image ad is shown: onReady at start, onProgress with the elapsed
 * milliseconds (1000 to 4000) once a second, then onComplete. Callbacks run on the main thread.
 */
public final class CountUpTimer {

    /**
     * How long an image ad stays, in ms.
     */
    public static final int DURATION = 4000;
    private static final int INTERVAL = 1000;

    /**
     * Adapter position of the row the timer belongs to, or -1.
     */
    public final int position;
    /**
     * True between start() and completion or stop().
     */
    public boolean running;

    private final ProgressListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int elapsed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            elapsed += INTERVAL;
            listener.onProgress(elapsed);
            if (elapsed >= DURATION) {
                running = false;
                listener.onComplete();
            } else {
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public CountUpTimer(ProgressListener listener) {
        this(-1, listener);
    }

    public CountUpTimer(int position, ProgressListener listener) {
        this.position = position;
        this.listener = listener;
    }

    /**
     * Starts counting from 0; a running count is restarted.
     */
    public final void start() {
        handler.removeCallbacks(tick);
        elapsed = 0;
        running = true;
        listener.onReady();
        handler.postDelayed(tick, INTERVAL);
    }

    /**
     * Stops without calling onComplete.
     */
    public final void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
