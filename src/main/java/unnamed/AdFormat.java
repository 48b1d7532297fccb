package unnamed;

/**
 * Ad client of an advertising config; the name is the "client" value of the player JSON.
 */
public enum AdFormat {
    VAST("vast");

    private final String client;

    AdFormat(String client) {
        this.client = client;
    }

    public final String getClient() {
        return client;
    }

    /**
     * Unknown or missing clients give VAST, the only client this player knows.
     */
    public static AdFormat fromClient(String client) {
        for (AdFormat format : values()) {
            if (format.client.equalsIgnoreCase(client)) {
                return format;
            }
        }
        return VAST;
    }
}
