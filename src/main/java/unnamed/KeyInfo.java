package unnamed;

/**
 * Key information from the web player: its kind, its data and when it expires (ms since epoch).
 */
public final class KeyInfo {

    public final KeyType type;
    public final String data;
    public final long expiryTime;

    public KeyInfo(KeyType type, String data, long expiryTime) {
        this.type = type;
        this.data = data;
        this.expiryTime = expiryTime;
    }
}
