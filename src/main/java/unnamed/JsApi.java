/*
 * Exposes three methods to page JavaScript that pass readiness, the web player version and key
 * information on to a single Listener.
 */
package unnamed;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.util.Locale;

public final class JsApi {

    public interface Listener {
        void onPlayerReady();

        void onWebplayerVersion(String version);

        void onKeyInfo(KeyInfo keyInfo);
    }

    /**
     * Must be assigned before the page calls in, because every bridge method dereferences it
     * without a null check.
     */
    public Listener listener;
    private Context context;

    public JsApi(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public final void onReady() {
        listener.onPlayerReady();
    }

    @JavascriptInterface
    public final void storeKeyInformation(String type, String data, long expiryTime) {
        // The type is matched case-insensitively: "ads" becomes LEGACY_ADS, and a name with no
        // KeyType constant makes valueOf throw. The expiry is stored before the listener hears of
        // the key.
        if (type.toUpperCase(Locale.US).equals("ADS")) {
            type = "LEGACY_ADS";
        }
        KeyType keyClass = KeyType.valueOf(type.toUpperCase(Locale.US));
        KeyInfo keyInfo = new KeyInfo(keyClass, data, expiryTime);

        KeyStorage.storeExpiry(context, keyClass, expiryTime);
        listener.onKeyInfo(keyInfo);
    }

    @JavascriptInterface
    public final void storeWebplayerVersion(String version) {
        listener.onWebplayerVersion(version);
    }

}
