package unnamed;

/**
 * Plain holder with no constructor; every field starts null. For a suggested channel
 * (EighthComponent) title holds the channel id, subtitle the avatar URL, description the display
 * name, imageUrl the channel title and mediaUri the follow state ("1", "0" or "-1").
 */
public final class TrackInfo {
    public String title;
    public String subtitle;
    public String description;
    public String imageUrl;
    public String mediaUri;
}
