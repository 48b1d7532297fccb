/*
 * Mutable holder pairing a key string with a value string.
 */
package unnamed;

public final class KeyValuePair {
    public String key;
    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
