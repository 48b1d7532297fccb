package unnamed;

/**
 * The data of one image load: the image address and the time the load was started.
 */
public final class ImageRequestData {
    public final String uri;
    public final long started;

    ImageRequestData(String uri, long started) {
        this.uri = uri;
        this.started = started;
    }

    /** The request data while it is still being set up. */
    public static final class Builder {
        public final String uri;

        Builder(String uri) {
            this.uri = uri;
        }

        public boolean hasImage() {
            return uri != null;
        }

        public ImageRequestData build(long started) {
            return new ImageRequestData(uri, started);
        }
    }
}
