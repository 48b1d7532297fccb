package unnamed;

/**
 * Plain holder with no constructor; every field starts null.
 */
public final class TrackInfo {
    public String title;
    public String subtitle;
    public String description;
    public String imageUrl;
    public String mediaUri;
}
