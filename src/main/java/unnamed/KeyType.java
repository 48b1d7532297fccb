package unnamed;

/**
 * Kinds of key information the web player hands over (JsApi.storeKeyInformation); "ads" arrives
 * as LEGACY_ADS.
 */
public enum KeyType {
    LEGACY_ADS
}
