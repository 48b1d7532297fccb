/*
 * Holds the player setup in mostly boxed, nullable fields, where null means "not set", and moves
 * it between three forms. XML attributes arrive through Builder(TypedArray), JSON input through
 * fromJson, and the web player JSON leaves through toJson. Both input paths fill a Builder whose
 * build() passes it to the private constructor. The copy constructor duplicates a config with its
 * own playlist and advertising. toJson leaves out unset values with putOpt, nests caption, logo
 * and skin settings only when one of their fields is set, and adds fixed keys on every call.
 */
package unnamed;

import android.content.res.TypedArray;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import org.cyvoza.vidanama.R;

/**
 * This class contains a set of configurable parameters for the player setup.
 * It is built from XML attributes or from JSON, and serialized into JSON for the web player.
 */
public final class PlayerConfig implements JsonConvertible {

    /**
     * A constant skin; toJson writes skinName exactly as stored and does not substitute this
     * value.
     */
    public static final Skin defaultSkin = Skin.SEVEN;

    /**
     * Boxed so that null can mark an omitted setting, which toJson leaves out and getters such as
     * isControlsEnabled replace with their own defaults.
     */
    private Boolean controls;
    private Boolean autostart;
    private Boolean repeat;
    public String image;
    public String file;
    public Boolean mute;

    /**
     * Caption styling: these nine fields become the "captions" object in toJson and are read back
     * from the same keys by fromJson, with captionColor stored under "color".
     */
    public String captionColor;
    public Integer fontSize;
    private String fontFamily;
    public Integer fontOpacity;
    public String backgroundColor;
    public Integer backgroundOpacity;
    public String edgeStyle;
    public String windowColor;
    public Integer windowOpacity;

    /**
     * Logo settings, serialized under "logo" as file, hide, link, margin and position.
     */
    public String logoFile;
    private Boolean logoHide;
    public String logoLink;
    private Integer logoMargin;
    private String logoPosition;

    /**
     * Mutable objects: the builder constructor takes them by reference, while the copy constructor
     * copies them.
     */
    public List<AdaptationSetConfig> playlist;
    public AdvertisingConfig advertising;

    private String stretching;

    /**
     * Skin fields map to the "skin" object keys name, active, inactive, background and url;
     * clearSkin nulls all five.
     */
    public String skinName;
    private String skinActive;
    private String skinInactive;
    private String skinBackground;
    public String skinUrl;

    /**
     * Related-content settings are serialized only when relatedFile is non-empty, and fromJson
     * requires "file" inside "related".
     */
    private String relatedFile;
    private String relatedHeading;
    private String relatedOnComplete;
    private String relatedAutoplayMessage;
    private Integer relatedAutoplayTimer;

    /**
     * Copies each builder field by reference, so the builder's playlist list and advertising
     * object are shared with the built config. Changing their contents after build() is visible in
     * the config.
     */
    private PlayerConfig(Builder builder) {
        controls = builder.controls;
        autostart = builder.autostart;
        repeat = builder.repeat;
        image = builder.image;
        file = builder.file;
        mute = builder.mute;

        captionColor = builder.captionColor;
        fontSize = builder.fontSize;
        fontFamily = builder.fontFamily;
        fontOpacity = builder.fontOpacity;
        backgroundColor = builder.backgroundColor;
        backgroundOpacity = builder.backgroundOpacity;
        edgeStyle = builder.edgeStyle;
        windowColor = builder.windowColor;
        windowOpacity = builder.windowOpacity;

        edgeStyle = builder.edgeStyle;
        windowColor = builder.windowColor;

        logoFile = builder.logoFile;
        logoHide = builder.logoHide;
        logoLink = builder.logoLink;
        logoMargin = builder.logoMargin;
        logoPosition = builder.logoPosition;

        playlist = builder.playlist;
        advertising = builder.advertising;
        stretching = builder.stretching;

        skinName = builder.skinName;
        skinActive = builder.skinActive;
        skinInactive = builder.skinInactive;
        skinBackground = builder.skinBackground;
        skinUrl = builder.skinUrl;

        relatedFile = builder.relatedFile;
        relatedHeading = builder.relatedHeading;
        relatedOnComplete = builder.relatedOnComplete;
        relatedAutoplayMessage = builder.relatedAutoplayMessage;
        relatedAutoplayTimer = builder.relatedAutoplayTimer;
    }

    /**
     * Copy constructor. Strings and boxed values are immutable, so assigning them is enough.
     * playlist and advertising go through AdaptationSetConfig.copyList and copy() instead of being
     * assigned.
     */
    public PlayerConfig(PlayerConfig playerConfig) {
        controls = playerConfig.controls;
        autostart = playerConfig.autostart;
        repeat = playerConfig.repeat;
        image = playerConfig.image;
        file = playerConfig.file;
        mute = playerConfig.mute;

        captionColor = playerConfig.captionColor;
        fontSize = playerConfig.fontSize;
        fontFamily = playerConfig.fontFamily;
        fontOpacity = playerConfig.fontOpacity;
        backgroundColor = playerConfig.backgroundColor;
        backgroundOpacity = playerConfig.backgroundOpacity;
        edgeStyle = playerConfig.edgeStyle;
        windowColor = playerConfig.windowColor;
        windowOpacity = playerConfig.windowOpacity;

        logoFile = playerConfig.logoFile;
        logoHide = playerConfig.logoHide;
        logoLink = playerConfig.logoLink;
        logoMargin = playerConfig.logoMargin;
        logoPosition = playerConfig.logoPosition;

        playlist = AdaptationSetConfig.copyList(playerConfig.playlist);
        if (playerConfig.advertising != null) {
            advertising = playerConfig.advertising.copy();
        }
        stretching = playerConfig.stretching;

        skinName = playerConfig.skinName;
        skinActive = playerConfig.skinActive;
        skinInactive = playerConfig.skinInactive;
        skinBackground = playerConfig.skinBackground;
        skinUrl = playerConfig.skinUrl;

        relatedFile = playerConfig.relatedFile;
        relatedHeading = playerConfig.relatedHeading;
        relatedOnComplete = playerConfig.relatedOnComplete;
        relatedAutoplayMessage = playerConfig.relatedAutoplayMessage;
        relatedAutoplayTimer = playerConfig.relatedAutoplayTimer;
    }

    /**
     * Controls are on unless explicitly set to false; a config parsed from "{}" returns true.
     */
    public final boolean isControlsEnabled() {
        return controls != null ? controls : true;
    }

    /**
     * Falls back to "uniform" when unset, but toJson still omits the key in that case.
     */
    public final String getStretching() {
        return stretching != null ? stretching : "uniform";
    }

    /**
     * True when there is global advertising or at least one playlist item carries its own
     * adSchedule. A null or empty playlist with no advertising gives false.
     */
    public final boolean hasAdvertising() {
        if (advertising != null) {
            return true;
        }
        if (playlist != null) {
            for (AdaptationSetConfig item : playlist) {
                if (item.adSchedule != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks only at playlist items; the config-level image field is not considered.
     */
    public final boolean hasPlaylistImages() {
        if (playlist != null) {
            for (AdaptationSetConfig item : playlist) {
                if (item.image != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After this call toJson finds the skin object empty and leaves the "skin" key out entirely.
     */
    public final void clearSkin() {
        skinName = null;
        skinActive = null;
        skinInactive = null;
        skinBackground = null;
        skinUrl = null;
    }

    @Override
    public final String toString() {
        // The text form is the same JSON that toJson builds, so logging a config shows that
        // payload.
        return toJson().toString();
    }

    /**
     * Builds a fresh object on each call. mobileSdk, base, height, width and cookies are always
     * written, and putOpt skips other values that are null. A JSONException stops filling and
     * returns what was added so far instead of throwing.
     */
    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobileSdk", true);
            json.put("base", ".");
            json.putOpt("file", file);
            json.putOpt("controls", controls);
            json.putOpt("repeat", repeat);
            json.putOpt("image", image);
            json.putOpt("autostart", autostart);
            json.putOpt("mute", mute);

            JSONObject captions = new JSONObject();
            captions.putOpt("color", captionColor);
            captions.putOpt("fontSize", fontSize);
            captions.putOpt("fontFamily", fontFamily);
            captions.putOpt("fontOpacity", fontOpacity);
            captions.putOpt("backgroundColor", backgroundColor);
            captions.putOpt("backgroundOpacity", backgroundOpacity);
            captions.putOpt("edgeStyle", edgeStyle);
            captions.putOpt("windowColor", windowColor);
            captions.putOpt("windowOpacity", windowOpacity);
            // A nested object is attached only when it got at least one entry; a config with only
            // fontSize 14 yields "captions":{"fontSize":14}.
            if (captions.length() > 0) {
                json.put("captions", captions);
            }

            JSONObject logo = new JSONObject();
            logo.putOpt("file", logoFile);
            logo.putOpt("hide", logoHide);
            logo.putOpt("link", logoLink);
            logo.putOpt("margin", logoMargin);
            logo.putOpt("position", logoPosition);
            if (logo.length() > 0) {
                json.put("logo", logo);
            }

            JSONObject skin = new JSONObject();
            skin.putOpt("name", skinName);
            skin.putOpt("active", skinActive);
            skin.putOpt("inactive", skinInactive);
            skin.putOpt("background", skinBackground);
            skin.putOpt("url", skinUrl);
            if (skin.length() > 0) {
                json.put("skin", skin);
            }

            json.putOpt("playlist", JsonUtils.toJsonArray(playlist));
            // The "advertising" key is written even without configured advertising, using a VAST
            // AdConfig with a null second argument as the fallback.
            json.putOpt("advertising", advertising != null
                    ? advertising.toJson()
                    : new AdConfig(AdFormat.VAST, null).toJson());
            json.putOpt("stretching", stretching);

            json.put("height", "100%");
            json.put("width", "100%");

            json.put("cookies", false);

            // add Related if exists
            if (relatedFile != null && !relatedFile.isEmpty()) {
                JSONObject related = new JSONObject();
                related.put("file", relatedFile);
                related.putOpt("autoplaytimer", relatedAutoplayTimer);
                related.putOpt("autoplaymessage", relatedAutoplayMessage);
                related.putOpt("oncomplete", relatedOnComplete);
                related.putOpt("heading", relatedHeading);
                json.put("related", related);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Returns null instead of throwing when the text is not valid JSON or any strict getter fails,
     * for example "controls":"yes" or a "related" object without "file". A single bad field
     * therefore discards the whole config.
     */
    public static PlayerConfig fromJson(String jsonString) {
        PlayerConfig playerConfig = null;
        try {

            JSONObject json = new JSONObject(jsonString);
            Builder builder = new Builder();

            // optString with a null fallback keeps absent strings null, so they stay unset and
            // toJson omits them again.
            builder.file = json.optString("file", null);

            // Booleans and integers are read only when their key exists and stay null otherwise.
            // getBoolean and getInt throw on values they cannot convert, which ends the method in
            // the catch.
            if (json.has("controls")) {
                builder.controls = json.getBoolean("controls");
            }
            if (json.has("repeat")) {
                builder.repeat = json.getBoolean("repeat");
            }
            builder.image = json.optString("image", null);
            if (json.has("autostart")) {
                builder.autostart = json.getBoolean("autostart");
            }
            if (json.has("mute")) {
                builder.mute = json.getBoolean("mute");
            }

            if (json.has("captions")) {
                JSONObject captions = json.getJSONObject("captions");
                builder.captionColor = captions.optString("color", null);
                if (captions.has("fontSize")) {
                    builder.fontSize = captions.getInt("fontSize");
                }
                builder.fontFamily = captions.optString("fontFamily", null);
                if (captions.has("fontOpacity")) {
                    builder.fontOpacity = captions.getInt("fontOpacity");
                }
                builder.backgroundColor = captions.optString("backgroundColor", null);
                if (captions.has("backgroundOpacity")) {
                    builder.backgroundOpacity = captions.getInt("backgroundOpacity");
                }
                builder.edgeStyle = captions.optString("edgeStyle", null);
                builder.windowColor = captions.optString("windowColor", null);
                if (captions.has("windowOpacity")) {
                    builder.windowOpacity = captions.getInt("windowOpacity");
                }
            }

            if (json.has("logo")) {
                JSONObject logo = json.getJSONObject("logo");
                builder.logoFile = logo.optString("file", null);
                if (logo.has("hide")) {
                    builder.logoHide = logo.getBoolean("hide");
                }
                builder.logoLink = logo.optString("link", null);
                if (logo.has("margin")) {
                    builder.logoMargin = logo.getInt("margin");
                }
                builder.logoPosition = logo.optString("position", null);
            }

            if (json.has("stretching")) {
                builder.stretching = json.optString("stretching", null);
            }

            if (json.has("skin")) {
                JSONObject skin = json.getJSONObject("skin");
                builder.skinName = skin.optString("name", null);
                builder.skinActive = skin.optString("active", null);
                builder.skinInactive = skin.optString("inactive", null);
                builder.skinBackground = skin.optString("background", null);
                builder.skinUrl = skin.optString("url", null);
            }

            if (json.has("playlist")) {
                // A "playlist" value that is not an array makes getJSONArray throw, and the method
                // returns null.
                builder.playlist = AdaptationSetConfig.listFromJson(json.getJSONArray("playlist"));
            }

            // optJSONObject gives null for a missing or non-object "advertising", so such a value
            // is ignored rather than failing the parse.
            JSONObject advertisingObj = json.optJSONObject("advertising");
            if (advertisingObj != null) {
                builder.advertising = AdvertisingConfig.fromJson(advertisingObj);
            }

            if (json.has("related")) {
                JSONObject related = json.getJSONObject("related");
                builder.relatedFile = related.getString("file");
                builder.relatedHeading = related.optString("heading", null);
                builder.relatedOnComplete = related.optString("oncomplete", null);
                builder.relatedAutoplayMessage = related.optString("autoplaymessage", null);
                // The timer stays null unless the key exists. If the key holds something that
                // cannot convert to an int, optInt yields 10.
                if (related.has("autoplaytimer")) {
                    builder.relatedAutoplayTimer = related.optInt("autoplaytimer", 10);
                }
            }

            playerConfig = builder.build();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playerConfig;
    }

    /**
     * Same as toJson plus an "analytics" object. analytics must not be null, because its toJson is
     * called directly.
     */
    public final String toJsonWithAnalytics(AnalyticsConfig analytics) {
        JSONObject json = toJson();
        try {
            json.put("analytics", analytics.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Mutable staging object filled field by field by fromJson and the TypedArray constructor.
     * Fields without a modifier can be set only from this package.
     */
    public static final class Builder {
        Boolean controls;
        Boolean autostart;
        Boolean repeat;
        public String image;
        public String file;
        Boolean mute;

        String captionColor;
        Integer fontSize;
        String fontFamily;
        Integer fontOpacity;
        String backgroundColor;
        Integer backgroundOpacity;
        String edgeStyle;
        String windowColor;
        Integer windowOpacity;

        public String logoFile;
        Boolean logoHide;
        String logoLink;
        Integer logoMargin;
        String logoPosition;

        public List<AdaptationSetConfig> playlist;
        public AdvertisingConfig advertising;

        String stretching;

        String skinName;
        String skinActive;
        String skinInactive;
        String skinBackground;
        String skinUrl;

        String relatedFile;
        String relatedHeading;
        String relatedOnComplete;
        String relatedAutoplayMessage;
        Integer relatedAutoplayTimer;

        /**
         * Leaves every field null, which build() turns into a config where every setting is unset.
         */
        public Builder() {
        }

        /**
         * Reads the view's XML attributes. getString returns null for attributes that were not
         * given, so those stay unset. Boolean and integer attributes arrive as strings and pass
         * through ValueParser.
         */
        public Builder(TypedArray typedArray) {
            controls = ValueParser.parseBoolean(typedArray.getString(R.styleable.JWPlayerView_jw_controls));
            autostart = ValueParser.parseBoolean(typedArray.getString(R.styleable.JWPlayerView_jw_autostart));
            repeat = ValueParser.parseBoolean(typedArray.getString(R.styleable.JWPlayerView_jw_repeat));
            image = typedArray.getString(R.styleable.JWPlayerView_jw_image);
            file = typedArray.getString(R.styleable.JWPlayerView_jw_file);
            mute = ValueParser.parseBoolean(typedArray.getString(R.styleable.JWPlayerView_jw_mute));
            captionColor = typedArray.getString(R.styleable.JWPlayerView_jw_captions_color);
            fontSize = ValueParser.parseInteger(typedArray.getString(R.styleable.JWPlayerView_jw_captions_fontSize));
            fontFamily = typedArray.getString(R.styleable.JWPlayerView_jw_captions_fontFamily);
            fontOpacity = ValueParser.parseInteger(typedArray.getString(R.styleable.JWPlayerView_jw_captions_fontOpacity));
            backgroundColor = typedArray.getString(R.styleable.JWPlayerView_jw_captions_backgroundColor);
            backgroundOpacity = ValueParser.parseInteger(typedArray.getString(R.styleable.JWPlayerView_jw_captions_backgroundOpacity));
            edgeStyle = typedArray.getString(R.styleable.JWPlayerView_jw_captions_edgeStyle);
            windowColor = typedArray.getString(R.styleable.JWPlayerView_jw_captions_windowColor);
            windowOpacity = ValueParser.parseInteger(typedArray.getString(R.styleable.JWPlayerView_jw_captions_windowOpacity));

            logoFile = typedArray.getString(R.styleable.JWPlayerView_jw_logo_file);
            logoHide = ValueParser.parseBoolean(typedArray.getString(R.styleable.JWPlayerView_jw_logo_hide));
            logoLink = typedArray.getString(R.styleable.JWPlayerView_jw_logo_link);
            logoMargin = ValueParser.parseInteger(typedArray.getString(R.styleable.JWPlayerView_jw_logo_margin));
            logoPosition = typedArray.getString(R.styleable.JWPlayerView_jw_logo_position);

            stretching = typedArray.getString(R.styleable.JWPlayerView_jw_stretching);

            skinName = typedArray.getString(R.styleable.JWPlayerView_jw_skin_name);
            skinActive = typedArray.getString(R.styleable.JWPlayerView_jw_skin_active);
            skinInactive = typedArray.getString(R.styleable.JWPlayerView_jw_skin_inactive);
            skinBackground = typedArray.getString(R.styleable.JWPlayerView_jw_skin_background);
            skinUrl = typedArray.getString(R.styleable.JWPlayerView_jw_skin_url);


            // Related attributes are only read when a related file is present
            if (typedArray.hasValue(R.styleable.JWPlayerView_jw_related_file)) {
                relatedFile = typedArray.getString(R.styleable.JWPlayerView_jw_related_file);
                relatedOnComplete = typedArray.getString(R.styleable.JWPlayerView_jw_related_onComplete);
                relatedHeading = typedArray.getString(R.styleable.JWPlayerView_jw_related_heading);
                relatedAutoplayMessage = typedArray.getString(R.styleable.JWPlayerView_jw_related_autoplayMessage);
                // Without its own attribute the timer stays null and toJson leaves "autoplaytimer"
                // out, even when a related file is set.
                if (typedArray.hasValue(R.styleable.JWPlayerView_jw_related_autoplayTimer)) {
                    // set the default to 10
                    relatedAutoplayTimer = typedArray.getInteger(R.styleable.JWPlayerView_jw_related_autoplayTimer, 10);
                }

            }
        }

        /**
         * Each call makes a new config from the builder's current values; see the private
         * constructor for what stays shared.
         */
        public final PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
