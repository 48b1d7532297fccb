package unnamed;

/**
 * Opens links that leave the player, e.g. in the browser.
 */
public interface LinkHandler {

    void openExternalLink(String link);
}
