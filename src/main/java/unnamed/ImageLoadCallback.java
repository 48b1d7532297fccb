package unnamed;

/**
 * Told when a load into an ImageView ends. A successful load calls onSuccess and then
 * onLoadComplete, so callers override whichever they need; a failed one calls onError.
 */
public class ImageLoadCallback {
    public void onSuccess() {
    }

    public void onLoadComplete() {
    }

    public void onError() {
    }
}
