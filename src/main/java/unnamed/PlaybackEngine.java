/*
 * Base class for playback engines. Lifecycle and setting methods default to doing nothing, so
 * subclasses override only what they support; position, duration and loading a Descriptor must be
 * supplied. load records the media id, a resolved URL and parsed HTTP headers from the latest
 * request. loadFromJson turns JSON text into a Descriptor for loadItem. The recorded values and
 * the remembered protocol sit behind synchronized accessors, so other threads can read them while
 * load runs.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlaybackEngine {

    /**
     * Callback target for engine events; this class never assigns it.
     */
    public EngineListener listener;

    /*
     * Data from last load() call. Some of this may differ from arguments passed to load().
     */
    private String currentUrl, mediaId;
    private Map<String, String> httpHeaders;
    /**
     * Protocol of the last absolute http or https URL. It starts as "http:", so protocol-relative
     * URLs resolve even before any absolute URL is loaded.
     */
    private String protocol = "http:";

    protected PlayerConfig config;

    public PlaybackEngine(PlayerConfig playerConfig) {
        this.config = playerConfig;
    }

    /**
     * Starts playback.
     */
    public void play() {
    }

    /**
     * Pauses playback.
     */
    public void pause() {
    }

    /**
     * Only records the request for the getters; type and startTimeInSeconds are not used here.
     */
    public void load(String mediaId, String url, String type, String serializedHttpHeaders, float startTimeInSeconds) {
        /*
         * Protocol-relative URLs get the protocol of the last absolute http(s) URL.
         */
        if (url.startsWith("//")) {
            url = (getProtocol() + url);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            setProtocol(url.substring(0, url.indexOf("://") + 1));
        }

        setMediaId(mediaId);
        setCurrentUrl(url);
        Map<String, String> headers = null;
        // Null or the literal "undefined" means no headers, and getHttpHeaders then returns null
        // rather than an empty map.
        if (serializedHttpHeaders != null && !serializedHttpHeaders.equals("undefined")) {
            try {
                // example: {"Authorization": "<token>", "Version": "4"}
                JSONObject serializedHeadersJson = new JSONObject(serializedHttpHeaders);
                // The map exists before entries are read, so a getString failure partway keeps the
                // headers read so far. If the whole string fails to parse, headers stays null.
                headers = new HashMap<>();
                Iterator<String> iterator = serializedHeadersJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    headers.put(key, serializedHeadersJson.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setHttpHeaders(headers);
    }

    /**
     * Stops playback.
     */
    public void reset() {

    }

    public void seek(float position) {
    }

    /**
     * By default reports true without changing anything.
     */
    public boolean setMuted(boolean muted) {
        return true;
    }

    public void setCurrentQuality(int quality) {
    }

    public void setAudioTrack(int index) {
    }

    public void setControlsVisible(boolean visible) {
    }

    public void setPlaybackSpeed(int speed) {
    }

    public abstract long getPosition();

    public abstract long getDuration();

    /**
     * Returns false when the text is not a JSON object; otherwise returns whatever loadItem
     * returns.
     */
    public final boolean loadFromJson(String jsonString) {
        try {
            return loadItem(Descriptor.fromJson(new JSONObject(jsonString)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public abstract boolean loadItem(Descriptor item);

    public final synchronized String getMediaId() {
        return mediaId;
    }

    public final synchronized void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * Not synchronized, unlike the accessors for the values load records.
     */
    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public final synchronized String getCurrentUrl() {
        return currentUrl;
    }

    private synchronized void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public final synchronized Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    private synchronized void setHttpHeaders(Map<String, String> headers) {
        this.httpHeaders = headers;
    }

    private synchronized String getProtocol() {
        return protocol;
    }

    private synchronized void setProtocol(String protocol) {
        this.protocol = protocol;
    }

}
