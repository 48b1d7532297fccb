package unnamed;

/**
 * A playlist item as the media notification shows it: title, subtitle, media id and the URL of
 * its artwork. Fields start null.
 */
public final class PlaylistEntry {
    public String title;
    public String subtitle;
    public String mediaId;
    public String imageUrl;
}
