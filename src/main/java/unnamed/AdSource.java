package unnamed;

/**
 * Where an ad comes from: the client that reads it and its tag (ad XML) URL.
 */
public final class AdSource {

    public final AdFormat format;
    public final String tag;

    public AdSource(AdFormat format, String tag) {
        this.format = format;
        this.tag = tag;
    }
}
