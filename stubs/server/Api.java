/*
 * Request handling of the stand-in web API server (see ApiServer): the app's real web API
 * is not available here. Every answer is computed from the in-memory Data and the request.
 * JSON answers use the envelope {code, message, data}; HTTP 2xx on success, 4xx with the
 * same envelope on failure. Absolute addresses (images, streams, uploads) are built from
 * the request's Host header, so the server works on any port.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import server.ApiServer.Req;
import server.ApiServer.Res;
import server.Data.*;

import static server.Data.map;

/**
 * Holds the server's state beyond Data: sign-in tokens, pending codes, captchas, lock counters and
 * upload slots. handle runs each request while holding the lock on d, and every answer, success or
 * failure, comes back as a Res.
 */
class Api {

    /**
     * With HTML escaping off, characters such as < and = appear as they are in the JSON text; add
     * and slot also use this instance to turn key/value maps into records.
     */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * A panel segment "m<module id>-<key>:<value>". For "m11-page:2", group 1 is "11", group 2
     * "page" and group 3 "2"; the key stops at the first colon, so the value may itself contain
     * colons.
     */
    static final Pattern SEGMENT = Pattern.compile("m(\\d+)-([^:]+):(.*)");
    /**
     * For "/img/640x360/ff8800.png", groups 1 and 2 give 640 and 360 and group 3 gives the six hex
     * digits that image passes to Media.png as the color.
     */
    static final Pattern IMG = Pattern.compile("/img/(\\d+)x(\\d+)/([0-9a-fA-F]{6})\\.png");
    /**
     * Groups: 1 video id, 2 access (free, demo or a secret), 3 name, 4 optional segment index, 5
     * extension. Because the name is lazy, "v360_0.ts" splits into name "v360" and index "0",
     * while "master.m3u8" leaves group 4 null.
     */
    static final Pattern HLS = Pattern.compile("/hls/([^/]+)/([^/]+)/([a-z0-9]+?)(?:_(\\d+))?\\.(m3u8|ts)");
    /**
     * Default page sizes: lists and module rows 20, comment lists 10, each search result list 10.
     */
    static final int PAGE = 20, COMMENTS_PAGE = 10, SEARCH_LIMIT = 10;
    /**
     * Fixed module ids of the video, channel and search panels. Home modules take their ids from
     * d.home, and panel matches segment ids against both kinds.
     */
    static final String VIDEO_MODULE = "10", RELATED_MODULE = "11", CHANNEL_MODULE = "12",
            SEARCH_MODULE = "30", CHANNEL_PANEL_MODULE = "40";

    /** A failed request: HTTP status plus message. */
    static class Fail extends RuntimeException {
        final int status, code; // HTTP status, and the envelope code (they differ only for 308)

        /**
         * Most failures use one number for the HTTP status and for the envelope code.
         */
        Fail(int status, String message) { this(status, status, message); }

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** An upload slot handed out by a signing request; file is set once the upload arrives. */
    static class Slot {
        /**
         * userId is the user who asked for the slot, and kind is "avatar", "cover" or "video".
         * saveVideo checks both of them; the picture check for profiles checks only the owner.
         */
        String userId, kind;
        /**
         * receiveUpload sets file, and each later upload to the same key replaces it. uploaded,
         * saveVideo and the picture check all read null as "not uploaded".
         */
        Media.Upload file;
    }

    /**
     * The in-memory store that every handler reads and changes. handle locks on it, so handlers
     * run one at a time.
     */
    final Data d;
    /**
     * Source of the hex tokens, upload keys, video secrets and 5-digit codes.
     */
    final SecureRandom random = new SecureRandom();
    final Map<String, String> tokens = new HashMap<String, String>();    // token -> user id ("" = not signed in yet)
    /**
     * Keyed by mobileKey, so numbers that differ only in separators or a leading country prefix
     * share one entry. Each send replaces the code, and a correct confirmation removes it.
     */
    final Map<String, String> codes = new HashMap<String, String>();     // mobile (last 10 digits) -> sign-in code
    /**
     * Keyed by the token taken from the captcha path, not from the request headers. Each image
     * request replaces the code, and a correct check removes it.
     */
    final Map<String, String> captchas = new HashMap<String, String>();  // token -> captcha code
    /**
     * Only requests that carry a token are counted, because wrongAnswer skips the count when the
     * token is empty. The count is cleared by a correct sign-in code, a successful password login
     * or a correct captcha.
     */
    final Map<String, Integer> wrong = new HashMap<String, Integer>();   // token -> wrong code answers in a row (3 locks it)
    /**
     * Upload key (24 hex characters from hex(12)) to its slot. No code here removes an entry, so a
     * key stays usable for the whole run.
     */
    final Map<String, Slot> slots = new HashMap<String, Slot>();
    /**
     * Video ids in this set count as bought for every signed-in viewer, because purchased returns
     * "yes" for them before any purchase record is checked.
     */
    final Set<String> paid = new HashSet<String>();

    /**
     * Each construction gives every video a new 16-character secret. Stream addresses of bought
     * videos carry this secret as their access segment, and hls accepts that segment only when it
     * matches.
     */
    Api(Data d) {
        this.d = d;
        for (Video v : d.videos) v.secret = hex(8);
    }

    // ---- dispatch ----

    Res handle(Req r) {
        synchronized (d) {
            try {
                // The token is resolved before routing so that route's lock check and wrongAnswer
                // can key on it. When no header is sent it is empty.
                r.token = token(r);
                // Both an unknown token and a token still bound to "" (issued but not signed in)
                // leave r.user null, so need() answers 401.
                String uid = r.token.isEmpty() ? null : tokens.get(r.token);
                r.user = uid == null || uid.isEmpty() ? null : d.user(uid);
                return route(r);
            } catch (Fail f) {
                // Every Fail thrown below, at any depth, becomes an envelope with code and message
                // but no data key, sent with the Fail's HTTP status.
                return json(f.status, map("code", f.code, "message", f.getMessage()));
            }
        }
    }

    /**
     * The order of the tests matters. Images, streams, the apk, ads, uploaded files, captcha
     * images and web pages are served even during maintenance and for a locked token. The captcha
     * check comes before the lock test so that a locked token can unlock itself. Every route after
     * the lock test answers 423 while the token has three wrong answers in a row.
     */
    private Res route(Req r) {
        String p = r.path, m = r.method;
        if (p.startsWith("/img/")) return image(p);
        if (p.startsWith("/hls/")) return hls(p);
        if (p.startsWith("/apk/")) return new Res(200, Media.APK, Media.apk());
        if (p.startsWith("/ads/")) return text(200, Media.XML, Media.emptyVast());
        // substring(9) drops "/uploads/" and leaves the slot key.
        if (p.startsWith("/uploads/")) return uploaded(p.substring(9));
        // substring(24) leaves everything after "/captcha/unlock_android_", which is used as the
        // captcha token.
        if (p.startsWith("/captcha/unlock_android_")) return captchaImage(r, p.substring(24));
        if (p.startsWith("/web/")) return web(r, p.substring(5));
        if (d.maintenance) throw new Fail(503, "The service is under maintenance, please try again later");
        // substring(30) drops "/captcha/check/unlock_android_", and strip removes ".json". For
        // example, ".../unlock_android_abc.json" checks token "abc".
        if (p.startsWith("/captcha/check/unlock_android_")) return captchaCheck(r, strip(p.substring(30), ".json"));
        if (wrong.getOrDefault(r.token, 0) >= 3) throw locked();
        if (p.startsWith("/upload/")) return receiveUpload(r, p.substring(8));
        if (p.startsWith("/payment/")) return payment(r, strip(p.substring(9), ".json"));
        // For "/module/video/42.panel", substring(8, length - 6) drops "/module/" and ".panel" and
        // gives the spec "video/42".
        if (p.startsWith("/module/") && p.endsWith(".panel")) return panel(r, p.substring(8, p.length() - 6));
        if (p.equals("/app/version.json")) return appVersion(r);
        if (p.equals("/categories.json")) return categories(r);
        if (p.equals("/wallet/status.json")) return ok(map("activity", d.wallet.activity, "payment_method", d.wallet.payment_method));
        if (p.startsWith("/users/")) return users(r, strip(p.substring(7), ".json"));
        if (p.equals("/videos/channel.json")) return channelVideos(r);
        if (p.equals("/videos/latest.json")) return latest(r);
        if (p.equals("/videos/tag.json")) return byTag(r);
        if (p.equals("/videos/viewPercent.json")) return viewPercent(r);
        if (p.equals("/videos/discardChanges.json")) return discardChanges(r);
        if (p.equals("/videos/signUpload.json")) return signVideoUpload(r);
        // GET lists the caller's own videos; any other method saves a new uploaded video.
        if (p.equals("/video.json")) return m.equals("GET") ? myVideos(r) : saveVideo(r);
        if (p.startsWith("/video/")) return video(r, strip(p.substring(7), ".json"));
        if (p.equals("/favorites.json")) return m.equals("GET") ? favorites(r) : addFavorite(r);
        if (p.startsWith("/favorite/")) return removeFavorite(r, strip(p.substring(10), ".json"));
        if (p.equals("/likes/add.json")) return like(r, true);
        if (p.equals("/likes/remove.json")) return like(r, false);
        // After substring(9) and strip, "/comments.json" gives "" and "/comments/pending.json"
        // gives "/pending"; comments branches on these values.
        if (p.startsWith("/comments")) return comments(r, strip(p.substring(9), ".json"));
        // "/followers/show/7.json" gives "show/7", and "/followers/follow.json" gives "follow".
        if (p.startsWith("/followers/")) return followers(r, strip(p.substring(11), ".json"));
        if (p.equals("/reports/drafts.json")) return ok(d.report_drafts);
        if (p.equals("/reports/add.json")) return report(r);
        if (p.equals("/purchases.json")) return purchases(r);
        // Any path that no test above matches gets a 404 envelope.
        throw notFound("Page");
    }

    // ---- envelope ----

    static Res json(int status, Object body) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Res ok(Object data) { return ok(200, "OK", data); }

    /**
     * The code is also the HTTP status. follow sends 202 for a pending request and payment sends
     * 402 for an unpaid video, both with a data payload.
     */
    static Res ok(int code, String message, Object data) {
        return json(code, map("code", code, "message", message, "data", data));
    }

    static Res fail(int status, String message) { return json(status, map("code", status, "message", message)); }
    static Res text(int status, String type, String s) { return new Res(status, type, s.getBytes(StandardCharsets.UTF_8)); }
    static Res html(int status, String title, String text) { return Api.text(status, Media.HTML, Media.html(title, text)); }

    /** Builds a record from key/value pairs (key = field name) and adds it to the list. */
    static <T> T add(List<T> list, Class<T> type, Object... kv) {
        // Round-trips the pairs through JSON, so each key sets the record field of that name. Keys
        // that match no field are dropped by Gson, and fields that are not named keep their
        // defaults; for example, a Video built this way has no secret until one is assigned.
        T t = GSON.fromJson(GSON.toJson(map(kv)), type);
        list.add(t);
        return t;
    }

    static Fail notFound(String what) { return new Fail(404, what + " not found"); }
    static Fail locked() { return new Fail(423, "Too many wrong codes: please type the code in the picture"); }

    /** A wrong answer to a code check: the request's token is locked at the third in a row. */
    private Fail wrongAnswer(Req r, String message) {
        // Without a token there is nothing to count, so the answer is a plain 400 that can never
        // lock.
        if (r.token.isEmpty()) return new Fail(400, message);
        // The first and second wrong answers in a row give 400; the third gives 423. From then on,
        // route rejects that token until its captcha is solved.
        wrong.merge(r.token, 1, Integer::sum);
        return wrong.get(r.token) >= 3 ? locked() : new Fail(400, message);
    }

    private User need(Req r) {
        if (r.user == null) throw new Fail(401, "Please sign in first");
        return r.user;
    }

    /**
     * Order of precedence: an "Authorization: Bearer <token>" header (the scheme word is matched
     * without regard to case, and the first 7 characters are dropped), then the TOKEN header, then
     * X-Token.
     */
    private static String token(Req r) {
        String a = r.header("Authorization");
        if (a.regionMatches(true, 0, "Bearer ", 0, 7)) return a.substring(7).trim();
        if (!r.header("TOKEN").isEmpty()) return r.header("TOKEN");
        return r.header("X-Token");
    }

    // ---- small helpers ----

    /** A random hex string of 2 * bytes characters (tokens, keys). */
    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        // BigInteger with signum 1 reads the bytes as a positive number, and the %0Nx format pads
        // with zeros to exactly 2 * bytes characters. hex(8) therefore always has 16 characters,
        // even when the leading bytes are zero.
        return String.format("%0" + (bytes * 2) + "x", new java.math.BigInteger(1, b));
    }

    /** A random 5-digit code (sign-in, captcha). */
    String code() { return String.valueOf(10000 + random.nextInt(90000)); }
    /**
     * Removes one trailing suffix only; for example, "a.json.json" gives "a.json".
     */
    static String strip(String s, String suffix) { return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s; }
    static String nz(String s) { return s == null ? "" : s; }
    /**
     * Counts travel as JSON strings in most shapes, so str wraps them.
     */
    static String str(long n) { return String.valueOf(n); }

    /**
     * Keeps the digits and then the last 10 of them. For example, "+1 (555) 010-0199" gives
     * "15550100199" and then "5550100199"; a number of 10 digits or fewer is kept whole.
     */
    static String mobileKey(String mobile) {
        String digits = nz(mobile).replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /**
     * The input is Unix seconds, formatted in UTC as "yyyy/MM/dd HH:mm"; 0 gives "1970/01/01
     * 00:00". A new formatter is made on each call.
     */
    static String date(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000L));
    }

    static long now() { return System.currentTimeMillis() / 1000L; }
    static <T> List<T> filter(List<T> list, Predicate<T> p) { return list.stream().filter(p).collect(Collectors.toList()); }
    static <T> List<Object> each(List<T> list, Function<T, Object> f) { return list.stream().map(f).collect(Collectors.toList()); }

    /**
     * Page and limit are raised to at least 1. For page 3 and limit 20, from is 40 and the result
     * holds items 40 to 59, or fewer at the end. A page past the end gives an empty list. The
     * result is always a new list.
     */
    static <T> List<T> page(List<T> all, int page, int limit) {
        int from = Math.max(0, (Math.max(1, page) - 1) * Math.max(1, limit));
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + Math.max(1, limit))));
    }

    /** The page the request asks for (params page and limit, defLimit when absent). */
    static <T> List<T> page(List<T> all, Req r, int defLimit) { return page(all, r.num("page", 1), r.num("limit", defLimit)); }

    static String img(Req r, int w, int h, String color) { return r.base + "/img/" + w + "x" + h + "/" + color + ".png"; }

    /** A square image in six sizes (RESOLUTION_IMAGE_SQUARE); "" sizes for none. */
    static Map<String, Object> square(Req r, String pic) {
        Map<String, Object> m = map();
        // Keys size640 down to size64, each a square picture of that edge.
        for (int s : new int[]{640, 512, 256, 128, 96, 64}) m.put("size" + s, picture(r, pic, s, s));
        return m;
    }

    /** A 16:9 image in its sizes (RESOLUTION_IMAGE_SCREEN_SHOT); "" sizes for none. */
    static Map<String, Object> shot(Req r, String pic) {
        Map<String, Object> m = map("original_address", picture(r, pic, 1920, 1080));
        // The heights use integer 16:9: 1920 gives 1080, 960 gives 540, 640 gives 360, 320 gives
        // 180 and 160 gives 90.
        for (int s : new int[]{1920, 960, 640, 320, 160}) m.put("size" + s, picture(r, pic, s, s * 9 / 16));
        return m;
    }

    /**
     * An empty picture gives "" for every size. "upload:<key>" points at the uploaded file itself
     * whatever size was asked for. Any other value is used as the color of a drawn placeholder
     * image.
     */
    static String picture(Req r, String pic, int w, int h) {
        if (pic == null || pic.isEmpty()) return "";
        if (pic.startsWith("upload:")) return r.base + "/uploads/" + pic.substring(7);
        return img(r, w, h, pic);
    }

    // ---- relations ----

    static boolean owns(User viewer, User channel) { return viewer != null && channel != null && viewer.id.equals(channel.id); }

    /**
     * "0" means no viewer, no channel, the viewer's own channel or no follow; "1" means an
     * accepted follow; "-1" means a follow in any other status, such as pending.
     */
    String followState(User viewer, User channel) {
        if (viewer == null || channel == null || owns(viewer, channel)) return "0";
        Follow f = d.follow(viewer.id, channel.channel_id);
        return f == null ? "0" : "accepted".equals(f.status) ? "1" : "-1";
    }

    /**
     * A private channel is visible only to its owner and to accepted followers.
     */
    boolean canSee(User channel, User viewer) {
        return "public".equals(channel.access) || owns(viewer, channel) || "1".equals(followState(viewer, channel));
    }

    /** Shown in lists: published, and its channel is public or followed by the viewer. */
    boolean listed(Video v, User viewer) {
        User ch = d.channel(v.channel_id);
        return ch != null && "active".equals(v.status) && canSee(ch, viewer);
    }

    /**
     * Every non-guest user that has a channel id; guest accounts never get one.
     */
    List<User> channels() { return filter(d.users, u -> !u.guest && u.channel_id != null); }

    /** Listed videos, newest first; of one category and/or channel when not null. */
    List<Video> listedVideos(User viewer, String categoryId, String channelId) {
        List<Video> out = filter(d.videos, v -> listed(v, viewer) && (categoryId == null || categoryId.equals(v.category_id))
                && (channelId == null || channelId.equals(v.channel_id)));
        sortVideos(out, "latest");
        return out;
    }

    void sortVideos(List<Video> list, final String by) {
        // "popular" sorts by visits and "liked" by likes. Every other key, including "latest",
        // "featured" and "paid" passed from moduleItems, sorts by timestamp. All orders are
        // descending.
        list.sort((a, b) -> by.equals("popular") ? b.visited - a.visited : by.equals("liked") ? likes(b) - likes(a)
                : Long.compare(b.timestamp, a.timestamp));
    }

    /**
     * The stored base count plus the like marks that d.markCount counts for this video.
     */
    int likes(Video v) { return v.likes + d.markCount(d.likes, v.id); }

    List<Comment> commentsOf(String type, String entityId, String status) {
        // List.sort is stable, so comments with the same timestamp keep the reversed insertion
        // order, which puts the later-added comment first.
        List<Comment> out = filter(d.comments, c -> c.type.equals(type) && c.entity_id.equals(entityId) && c.status.equals(status));
        Collections.reverse(out); // newest first also among comments of the same second
        out.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        return out;
    }

    /**
     * Checks in order: non-monetary videos and anonymous viewers get "no"; the paid set or the
     * viewer's own channel gives "yes"; a purchase record in status "waiting" gives "waiting";
     * anything else gives "no".
     */
    String purchased(Video v, User viewer) {
        if (!"monetary".equals(v.financial_status) || viewer == null) return "no";
        if (paid.contains(v.id) || viewer.channel_id != null && viewer.channel_id.equals(v.channel_id)) return "yes";
        return Data.first(d.purchases, p -> p.user_id.equals(viewer.id) && p.video_id.equals(v.id)
                && "waiting".equals(p.status)) != null ? "waiting" : "no";
    }

    static String stream(Req r, Video v, String access) { return r.base + "/hls/" + v.id + "/" + access + "/master.m3u8"; }

    // ---- JSON shapes ----

    Map<String, Object> usersObj(User u, Req r) {
        // The avatar goes through square, so a user without one gets "" in every size.
        return map("id", u.id, "name", nz(u.name), "family", nz(u.family), "nickname", nick(u),
                "avatar", square(r, u.avatar), "channel_id", u.channel_id);
    }

    /**
     * Sends the text "null" rather than a JSON null when there is no nickname, which is why
     * updateUser refuses that nickname.
     */
    static String nick(User u) { return u.nickname == null || u.nickname.isEmpty() ? "null" : u.nickname; }

    /** CHANNELS: the channel of a video with its owner. */
    Map<String, Object> channelsObj(User ch, Req r) {
        // The same owner map is put under both "Users" and "users", and Gson writes it out twice.
        Map<String, Object> owner = usersObj(ch, r);
        return map("id", ch.channel_id, "title", nz(ch.title), "followerCount", str(d.followerCount(ch.channel_id)),
                "Users", owner, "users", owner);
    }

    /** The signed-in user's own record, as sign-in, profile and profile update return it. */
    Map<String, Object> userObj(User u, Req r, boolean self) {
        Map<String, Object> m = usersObj(u, r);
        // A shape used for users other than the requester too (self false), where email and mobile
        // are left out.
        m.put("type", u.guest ? "guest" : "user");
        if (self) {
            m.put("email", nz(u.email));
            m.put("mobile", nz(u.mobile));
        }
        // Only users with a channel get the channel block; its "follow" is always "yes".
        if (u.channel_id != null) {
            m.put("channel", map("id", u.channel_id, "title", nz(u.title), "description", nz(u.description),
                    "access", u.access, "follow", "yes", "photo", shot(r, u.cover)));
        }
        return m;
    }

    /** A follower / followed / search-user row (ChannelDetailFollowersModel). */
    Map<String, Object> personObj(User u, Req r) {
        Map<String, Object> m = usersObj(u, r);
        // The follow state is relative to the requester, not to the user in the row.
        m.put("isFollowed", followState(r.user, u));
        return m;
    }

    /** A video in any list: every key the list models read (module items, VIDEOS, feeds, search). */
    Map<String, Object> videoItem(Video v, Req r) {
        User ch = d.channel(v.channel_id);
        String purchased = purchased(v, r.user);
        boolean monetary = "monetary".equals(v.financial_status);
        // Free videos get the free stream. A monetary video gets a stream only when purchased is
        // "yes", and that stream's address carries the video's secret; otherwise the address is
        // empty and only the demo stream is given. For a monetary video in status "waiting":
        // address "", demo set, payment_url set.
        String address = !monetary ? stream(r, v, "free") : "yes".equals(purchased) ? stream(r, v, v.secret) : "";
        boolean signed = r.user != null;
        return map("id", v.id, "title", nz(v.title), "description", nz(v.description),
                "review_description", nz(v.review_description),
                "screenshots", Collections.singletonList(shot(r, v.color)),
                "timestamp", v.timestamp, "date", date(v.timestamp), "duration", str(v.duration),
                "visited", str(v.visited), "likes", str(likes(v)),
                "commentCount", str(commentsOf("content", v.id, "approved").size()),
                "financial_status", v.financial_status, "amount", v.amount, "purchased", purchased,
                "payment_url", monetary ? r.base + "/payment/" + v.id + ".json" : "",
                "address", address, "demo", monetary ? stream(r, v, "demo") : "", "encrypt", v.encrypt ? "yes" : "no",
                "channel_id", v.channel_id, "category_id", v.category_id,
                "isLiked", signed && d.marked(d.likes, r.user.id, v.id) ? "1" : "0",
                "isFavorited", signed && d.marked(d.favorites, r.user.id, v.id) ? "1" : "0",
                "isFollowed", followState(r.user, ch),
                "followerCount", str(d.followerCount(v.channel_id)),
                "status", v.status, "download", v.download, "reply", v.reply,
                "Channels", channelsObj(ch, r));
    }

    List<Object> videoItems(List<Video> list, Req r) { return each(list, v -> videoItem(v, r)); }

    /** A pre-roll slot for videos with an ad; its VAST address serves no ad. */
    static Map<String, Object> advertisement(Video v) {
        // Null for videos without an ad. This Gson does not serialize nulls, so the key is then
        // missing from the JSON.
        return v.ad ? map("start", map("id", "1", "data_type", "video", "data", "", "url", "")) : null;
    }

    /** The view_video module data (Module_data_video_detail). */
    Map<String, Object> videoDetail(Video v, Req r) {
        Map<String, Object> m = videoItem(v, r);
        // A tag title with no Tag record gets id "0".
        m.put("tags", each(v.tags, t -> map("id", d.tagByTitle(t) == null ? "0" : d.tagByTitle(t).id, "title", t)));
        // Only the first page of approved comments is embedded; later pages come from the comments
        // route.
        m.put("comments", commentItems(page(commentsOf("content", v.id, "approved"), 1, COMMENTS_PAGE), r));
        m.put("waitingForApplyChanges", v.pending != null ? "1" : "0");
        m.put("siteLink", r.base + "/" + v.id);
        m.put("demo_start", "0");
        // The demo lasts at most 30 seconds: a 20-second video gives "20" and a 600-second one
        // gives "30", the same bound hls uses for demo playlists.
        m.put("demo_duration", str(Math.min(30, v.duration)));
        m.put("advertisement", advertisement(v));
        return m;
    }

    Map<String, Object> commentItem(Comment c, Req r) {
        User u = d.user(c.user_id);
        // A comment whose author is not found gets a blank author with an empty avatar.
        Map<String, Object> who = u == null ? map("name", "", "family", "", "nickname", "null", "avatar", square(r, ""))
                : usersObj(u, r);
        Video v = c.type.equals("content") ? d.video(c.entity_id) : null;
        User ch = c.type.equals("channel") ? d.channel(c.entity_id) : null;
        String title = v != null ? v.title : ch != null ? ch.title : "";
        // Without an answer, "answer" is "" and "answer_date" is "0".
        boolean answered = c.answer != null && !c.answer.isEmpty();
        return map("id", c.id, "type", c.type, "entity_id", c.entity_id, "body", c.body, "status", c.status,
                "date", date(c.timestamp), "timestamp", c.timestamp,
                "answer", answered ? c.answer : "", "answer_date", answered ? date(c.answer_time) : "0",
                "Users", who, "users", who, "contents", map("id", c.entity_id, "title", nz(title)));
    }

    List<Object> commentItems(List<Comment> list, Req r) { return each(list, c -> commentItem(c, r)); }

    /** A channel in a Channels module (Module_data_modules_page). */
    Map<String, Object> channelItem(User ch, Req r) {
        // Totals count only active videos of the channel, whatever the channel's access or the
        // viewer.
        int visited = 0, likes = 0;
        for (Video v : d.videos) {
            if (ch.channel_id.equals(v.channel_id) && "active".equals(v.status)) {
                visited += v.visited;
                likes += likes(v);
            }
        }
        Map<String, Object> owner = usersObj(ch, r);
        // A channel shaped like a content item, with fixed free/zero values for the fields that
        // only videos have.
        return map("id", ch.channel_id, "title", nz(ch.title), "description", nz(ch.description),
                "photo", shot(r, ch.cover), "screenshots", new ArrayList<Object>(), "timestamp", ch.created,
                "financial_status", "free", "amount", "0", "purchased", "no", "duration", "0",
                "visited", str(visited), "likes", str(likes), "followerCount", str(d.followerCount(ch.channel_id)),
                "isFollowed", followState(r.user, ch), "address", "", "payment_url", "",
                "Users", owner, "users", owner);
    }

    /**
     * module_options.limit reports the module's configured size, not the page size used for
     * module_data.
     */
    static Map<String, Object> module(String id, String title, String model, String layout, int limit, Object data) {
        return map("module", map("id", id, "title", title, "model", model, "layout", layout),
                "module_options", map("limit", limit), "module_data", data);
    }

    // ---- module pages ----

    private Res panel(Req r, String spec) {
        // For example, "video/42/m11-page:2/m11-limit:5" gives kind "video", target "42" and seg
        // {"11": {page: "2", limit: "5"}}, and only becomes "11".
        String[] parts = spec.split("/");
        String kind = parts[0], target = null;
        int i = 1;
        // The second part is the target only for video and channel panels, and only when it is not
        // itself a segment.
        if ((kind.equals("video") || kind.equals("channel")) && parts.length > 1 && !SEGMENT.matcher(parts[1]).matches()) {
            target = parts[1];
            i = 2;
        }
        Map<String, Map<String, String>> seg = new HashMap<String, Map<String, String>>();
        String only = null;
        // After the target, every part must be a segment; any other part gives a 404.
        for (; i < parts.length; i++) {
            Matcher m = SEGMENT.matcher(parts[i]);
            if (!m.matches()) throw notFound("Page");
            if (!seg.containsKey(m.group(1))) seg.put(m.group(1), new HashMap<String, String>());
            seg.get(m.group(1)).put(m.group(2), m.group(3));
            // Segments for module "0" carry panel-wide values such as category_id and do not pick
            // a module. Any other module id limits the answer to that one module; when several are
            // given, the last one wins.
            if (!m.group(1).equals("0")) only = m.group(1);
        }
        List<Object> data = new ArrayList<Object>();
        if (kind.equals("home")) {
            // A category that is given must exist, or the answer is 404 instead of empty modules.
            String cat = seg.containsKey("0") ? seg.get("0").get("category_id") : null;
            if (cat != null && d.category(cat) == null) throw notFound("Category");
            boolean found = false;
            for (Module mod : d.home) {
                if (only != null && !only.equals(mod.id)) continue;
                found = true;
                int[] pl = pageLimit(seg.get(mod.id), mod.limit);
                data.add(module(mod.id, mod.title, mod.model, mod.layout, mod.limit, moduleItems(mod, cat, r, pl[0], pl[1])));
            }
            // Also reached when only names a module that is not on the home page.
            if (!found) throw notFound("Module");
        } else if (kind.equals("video")) {
            Video v = target == null ? null : d.video(target);
            User ch = v == null ? null : d.channel(v.channel_id);
            // The owner can open his own video even while it is not listed, for example while it
            // is pending.
            if (v == null || ch == null || !(listed(v, r.user) || owns(r.user, ch))) throw notFound("Video");
            if (only == null || only.equals(VIDEO_MODULE)) {
                data.add(module(VIDEO_MODULE, v.title, "Contents", "view_video", 1, videoDetail(v, r)));
            }
            if (only == null || only.equals(RELATED_MODULE)) {
                // Related videos are listed videos of the same category, without the video itself,
                // ordered by visits.
                List<Video> rel = listedVideos(r.user, v.category_id, null);
                rel.remove(v);
                sortVideos(rel, "popular");
                int[] pl = pageLimit(seg.get(RELATED_MODULE), PAGE);
                data.add(module(RELATED_MODULE, "Related videos", "Contents", "hscroll_tiny_full", PAGE, videoItems(page(rel, pl[0], pl[1]), r)));
            }
            if (only == null || only.equals(CHANNEL_MODULE)) {
                // More videos from the same channel, without this one, newest first.
                List<Video> more = listedVideos(r.user, null, v.channel_id);
                more.remove(v);
                int[] pl = pageLimit(seg.get(CHANNEL_MODULE), PAGE);
                data.add(module(CHANNEL_MODULE, "More from " + nz(ch.title), "Contents", "hscroll_tiny_titleOnly", PAGE, videoItems(page(more, pl[0], pl[1]), r)));
            }
            if (data.isEmpty()) throw notFound("Module");
        } else if (kind.equals("channel")) {
            User ch = d.channel(target);
            if (ch == null) throw notFound("Channel");
            data.add(module(CHANNEL_PANEL_MODULE, nz(ch.title), "Channel", "channel_detail", PAGE, channelDetail(ch, r)));
        } else if (kind.equals("search")) {
            int[] pl = pageLimit(seg.get(SEARCH_MODULE), SEARCH_LIMIT);
            // Without an m30 segment, the page comes from the request's page parameter while the
            // limit stays SEARCH_LIMIT.
            if (seg.get(SEARCH_MODULE) == null) pl[0] = r.num("page", 1);
            data.add(module(SEARCH_MODULE, "Search", "Search", "search", SEARCH_LIMIT, search(r, pl[0], pl[1])));
        } else {
            throw notFound("Page");
        }
        return ok(data);
    }

    static int[] pageLimit(Map<String, String> seg, int defLimit) {
        int page = 1, limit = defLimit;
        if (seg != null) {
            try {
                if (seg.containsKey("page")) page = Integer.parseInt(seg.get("page"));
                if (seg.containsKey("limit")) limit = Integer.parseInt(seg.get("limit"));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Bad page or limit");
            }
        }
        // The page is at least 1 and the limit is clamped to 1..100; for example, "limit:500"
        // gives 100 and "limit:0" gives 1. A value that is not a number gives 400.
        return new int[]{Math.max(1, page), Math.max(1, Math.min(100, limit))};
    }

    List<Object> moduleItems(Module mod, String cat, Req r, int page, int limit) {
        if (mod.model.equals("Channels")) {
            // With a category, only channels that have a listed video in it are kept. A "suggest"
            // source also leaves out the viewer's own channel and the channels the viewer follows
            // with an accepted follow.
            List<User> chs = filter(channels(), ch -> (cat == null || !listedVideos(r.user, cat, ch.channel_id).isEmpty())
                    && !(mod.source.equals("suggest") && (owns(r.user, ch) || "1".equals(followState(r.user, ch)))));
            // Channels are ordered by follower count, most first.
            chs.sort((a, b) -> d.followerCount(b.channel_id) - d.followerCount(a.channel_id));
            return each(page(chs, page, limit), ch -> channelItem(ch, r));
        }
        // The source picks the videos: "featured" keeps featured ones, "paid" keeps monetary ones
        // and any other source keeps all. The same source then chooses the sort order.
        List<Video> vids = filter(listedVideos(r.user, cat, null), v -> mod.source.equals("featured") ? v.featured
                : !mod.source.equals("paid") || "monetary".equals(v.financial_status));
        sortVideos(vids, mod.source);
        return videoItems(page(vids, page, limit), r);
    }

    Map<String, Object> channelDetail(User ch, Req r) {
        // The counters include every active video, but the lists are filled only when the viewer
        // can see the channel, and the pending requests only for its owner.
        User viewer = r.user;
        boolean own = owns(viewer, ch), see = canSee(ch, viewer);
        int contentCount = 0, visited = 0, likes = 0;
        for (Video v : d.videos) {
            if (ch.channel_id.equals(v.channel_id) && "active".equals(v.status)) {
                contentCount++;
                visited += v.visited;
                likes += likes(v);
            }
        }
        List<Comment> comments = commentsOf("channel", ch.channel_id, "approved");
        List<User> followers = followersOf(ch, "accepted"), requests = followersOf(ch, "pending");
        // The owner also sees channels whose follow requests are still pending; others see
        // accepted follows only.
        List<User> following = followingOf(ch, own);
        Map<String, Object> owner = usersObj(ch, r);
        List<Object> none = new ArrayList<Object>();
        // followingCount is sent as a JSON number, while the other counts are strings.
        return map("Users", owner, "users", owner, "id", ch.channel_id, "user_id", ch.id, "title", nz(ch.title),
                "description", nz(ch.description), "visited", str(visited), "likes", str(likes),
                "contentCount", str(contentCount), "followerCount", str(followers.size()),
                "followerRequestCount", str(own ? requests.size() : 0), "followingCount", following.size(),
                "commentCount", str(comments.size()), "financial_status", "free", "photo", shot(r, ch.cover),
                "access", ch.access, "date", date(ch.created), "reply", "yes", "follow", "yes",
                "isFollowed", followState(viewer, ch), "siteLink", r.base + "/" + nick(ch),
                "videos", see ? videoItems(page(listedVideos(viewer, null, ch.channel_id), 1, PAGE), r) : none,
                "comments", see ? commentItems(page(comments, 1, COMMENTS_PAGE), r) : none,
                "followers", see ? people(page(followers, 1, PAGE), r) : none,
                "following", see ? people(page(following, 1, PAGE), r) : none,
                "requests", own ? people(page(requests, 1, PAGE), r) : none);
    }

    /**
     * Users who have a follow of the given status on this channel. Each user is checked against
     * the whole follows list.
     */
    List<User> followersOf(User ch, String status) {
        return filter(d.users, u -> Data.first(d.follows, f -> f.user_id.equals(u.id) && f.channel_id.equals(ch.channel_id)
                && f.status.equals(status)) != null);
    }

    /** Channels the owner of ch follows; pending requests too when asked. */
    List<User> followingOf(User ch, boolean withPending) {
        // Channels that ch's owner follows, found by scanning every channel against the follows
        // list.
        return filter(channels(), c -> Data.first(d.follows, f -> f.user_id.equals(ch.id) && f.channel_id.equals(c.channel_id)
                && ("accepted".equals(f.status) || withPending)) != null);
    }

    List<Object> people(List<User> list, Req r) { return each(list, u -> personObj(u, r)); }

    Map<String, Object> search(Req r, int page, int limit) {
        // The query is trimmed and lowercased, and has lowercases the fields, so matching ignores
        // case.
        String q = r.p("q").trim().toLowerCase(), type = r.p("type");
        List<Object> content = new ArrayList<Object>(), channel = new ArrayList<Object>(),
                user = new ArrayList<Object>(), tag = new ArrayList<Object>();
        // A query of fewer than 2 characters gives four empty lists instead of an error.
        if (q.length() >= 2) {
            if (type.isEmpty() || type.equals("content")) {
                // A tag matches only when it equals the lowercased query exactly, so a stored tag
                // with capital letters never matches here.
                List<Video> hits = filter(listedVideos(r.user, null, null), v -> has(v.title, q) || has(v.description, q) || v.tags.contains(q));
                content.addAll(videoItems(page(hits, page, limit), r));
            }
            List<User> chHits = filter(channels(), u -> has(u.title, q) || has(u.description, q));
            // People are searched among channel owners only, so users without a channel never
            // appear in search.
            List<User> userHits = filter(channels(), u -> has(u.name, q) || has(u.family, q) || has(u.nickname, q));
            if (type.isEmpty() || type.equals("channel")) {
                for (User ch : page(chHits, page, limit)) {
                    Map<String, Object> owner = usersObj(ch, r);
                    // Each channel hit carries up to 3 of its newest listed videos, or none when
                    // the viewer cannot see it.
                    List<Video> vids = canSee(ch, r.user) ? listedVideos(r.user, null, ch.channel_id) : new ArrayList<Video>();
                    channel.add(map("id", ch.channel_id, "title", nz(ch.title), "financial_status", "free",
                            "followerCount", str(d.followerCount(ch.channel_id)), "Users", owner, "users", owner,
                            "videos", videoItems(page(vids, 1, 3), r)));
                }
            }
            if (type.isEmpty() || type.equals("user")) user.addAll(people(page(userHits, page, limit), r));
            if (type.isEmpty() || type.equals("tag")) {
                // Tags match by substring, unlike the exact tag match used for videos.
                tag.addAll(each(page(filter(d.tags, t -> has(t.title, q)), page, limit), t -> map("id", t.id, "title", t.title)));
            }
        }
        return map("content", content, "channel", channel, "user", user, "tag", tag);
    }

    static boolean has(String s, String q) { return s != null && s.toLowerCase().contains(q); }

    // ---- app start ----

    private Res appVersion(Req r) {
        String v = d.app_version.version;
        // The apk address ends with the configured version.
        return ok(map("version", v, "isforce", d.app_version.isforce, "url", r.base + "/apk/vidanama-" + v + ".apk"));
    }

    private Res categories(Req r) {
        // Each category icon is a 64x64 placeholder drawn in the category's color.
        return ok(each(d.categories, c -> map("id", c.id, "name", c.name, "icon", img(r, 64, 64, c.color))));
    }

    // ---- users and sign-in ----

    private Res users(Req r, String what) {
        if (what.equals("token")) {
            // A token starts bound to "", so it identifies no user until a sign-in binds it.
            String t = hex(16);
            tokens.put(t, "");
            return ok(map("token", t));
        }
        // Both routes send a new code; the resend route needs an earlier code for the same number.
        if (what.equals("loginByMobileVerify") || what.equals("resendVerifyCode")) return sendCode(r, what.equals("resendVerifyCode"));
        if (what.equals("confirmVerification")) return confirmCode(r);
        if (what.equals("loginByMobile") || what.equals("loginByEmail")) return passwordLogin(r, what.equals("loginByEmail"));
        if (what.equals("signupGuest")) {
            // A guest account gets no channel and no token; only its id comes back.
            User g = add(d.users, User.class, "id", d.newId(), "guest", true, "access", "public", "created", now());
            return ok(map("id", g.id, "type", "guest"));
        }
        if (what.equals("signUpload")) {
            // Two slots: one for the user's avatar and one for the channel cover.
            need(r);
            return ok(map("userAvatar", slot(r, "avatar"), "channelAvatar", slot(r, "cover")));
        }
        if (what.equals("update")) return updateUser(r);
        if (what.equals("webToken")) {
            User u = need(r);
            // The new token is bound to the same user while the old one stays valid.
            String t = hex(16); // a token of its own for the web pages
            tokens.put(t, u.id);
            return ok(map("token", t));
        }
        if (what.equals("loginByQrCode")) {
            User u = need(r);
            if (r.p("code").trim().isEmpty()) throw new Fail(400, "The QR code is empty");
            // The QR code is only logged and echoed back; nothing is stored.
            System.out.println("[api] website sign-in by QR code " + r.p("code") + " for user " + u.id);
            return ok(200, "You are signed in on the website", map("code", r.p("code")));
        }
        // Any other segment is read as a user id.
        User u = d.user(what);
        if (u == null) throw notFound("User");
        // Email and mobile are included only when the requester is that same user object.
        return ok(userObj(u, r, r.user == u));
    }

    private Res sendCode(Req r, boolean resend) {
        String key = mobileKey(r.p("mobile"));
        // Fewer than 4 digits after mobileKey are rejected.
        if (key.length() < 4) throw new Fail(400, "Please enter a valid mobile number");
        // HTTP 400 with envelope code 308, so the client can tell it to ask for the number again.
        if (resend && !codes.containsKey(key)) throw new Fail(400, 308, "Please enter your mobile number again");
        String code = code();
        codes.put(key, code);
        boolean voice = r.p("type").equalsIgnoreCase("IVR");
        // The code goes to the server console and is not delivered to the phone; the answer tells
        // only the channel, SMS or voice call.
        System.out.println("[api] sign-in code for " + r.p("mobile") + " (" + (voice ? "voice call" : "sms") + "): " + code);
        return ok(map("type", voice ? "ivr" : "sms", "smsNumber", d.sms_number, "message", d.sms_message));
    }

    private Res confirmCode(Req r) {
        String key = mobileKey(r.p("mobile"));
        // A missing or different code is counted by wrongAnswer toward the lock.
        String code = codes.get(key);
        if (code == null || !code.equals(r.p("code").trim())) throw wrongAnswer(r, "The code is not correct");
        codes.remove(key);
        wrong.remove(r.token);
        User u = null;
        // The loop does not stop at a match, so when several accounts share the number the last
        // one in d.users is used.
        for (User x : d.users) if (!x.guest && x.mobile != null && mobileKey(x.mobile).equals(key)) u = x;
        String action = "login";
        // An unknown number registers a new account with separate user and channel ids and a
        // public channel titled "Channel <id>".
        if (u == null) {
            action = "register";
            String id = d.newId();
            u = add(d.users, User.class, "id", id, "channel_id", d.newId(), "mobile", r.p("mobile"), "name", "", "family", "",
                    "avatar", "", "cover", "", "title", "Channel " + id, "description", "", "access", "public", "created", now());
        }
        Map<String, Object> info = userObj(u, r, true);
        // The token from the sign-in request is bound when bind allows it; otherwise a fresh one
        // is issued.
        info.put("token", bind(r, u));
        return ok(map("action_type", action, "user_info", info));
    }

    private Res passwordLogin(Req r, boolean byEmail) {
        // Email matching ignores case; mobile matching compares mobileKey values, and an empty key
        // never matches. Users without a password are skipped.
        String id = byEmail ? r.p("email").trim() : mobileKey(r.p("mobile"));
        for (User u : d.users) {
            if (u.guest || u.password == null) continue;
            // A failed match falls through to wrongAnswer, so wrong passwords count toward the
            // same lock as wrong codes.
            boolean match = byEmail ? id.equalsIgnoreCase(u.email) : !id.isEmpty() && id.equals(mobileKey(u.mobile));
            if (match && u.password.equals(r.p("password"))) {
                wrong.remove(r.token);
                Map<String, Object> info = userObj(u, r, true);
                info.put("token", bind(r, u));
                return ok(200, "Welcome", info);
            }
        }
        throw wrongAnswer(r, "The user name or the password is not correct");
    }

    /** Binds the token from the token request (param "token") to the user; a new one if absent. */
    private String bind(Req r, User u) {
        String t = r.p("token").trim();
        // The requested token is reused only when it is known and either unbound or already bound
        // to this user. A token bound to another user is never rebound; the caller gets a fresh
        // one.
        if (t.isEmpty() || !tokens.containsKey(t) || (!tokens.get(t).isEmpty() && !tokens.get(t).equals(u.id))) t = hex(16);
        tokens.put(t, u.id);
        return t;
    }

    private Res updateUser(Req r) {
        User u = need(r);
        Map<String, String> p = r.params;
        if (p.containsKey("nickname")) {
            String n = p.get("nickname").trim();
            // The whole nickname must match: a letter, then at least two letters, digits, dots or
            // underscores. For example, "ab" fails while "abc" and "a.1" pass.
            if (!n.matches("^[a-zA-Z][a-zA-Z0-9._]{2,}")) throw new Fail(400, "The nickname must start with a letter and have at least 3 characters");
            // Uniqueness ignores case, so "Abc" is taken when someone has "abc".
            for (User x : d.users) if (x != u && n.equalsIgnoreCase(x.nickname)) throw new Fail(400, "This nickname is taken");
            // "null" is what nick sends for no nickname, so it could not be told apart.
            if (n.matches("\\d+") || n.equals("null")) throw new Fail(400, "This nickname is not allowed");
            u.nickname = n;
        }
        if (p.containsKey("title")) {
            if (p.get("title").trim().length() < 3) throw new Fail(400, "The channel title must have at least 3 characters");
            u.title = p.get("title").trim();
        }
        if (p.containsKey("name")) u.name = p.get("name").trim();
        if (p.containsKey("family")) u.family = p.get("family").trim();
        if (p.containsKey("description")) u.description = p.get("description").trim();
        if (p.containsKey("access")) {
            String a = p.get("access");
            if (!a.equals("public") && !a.equals("private")) throw new Fail(400, "Access must be public or private");
            u.access = a;
            // Making a channel public accepts every follow of it; making it private leaves
            // existing follows as they are.
            if (a.equals("public")) {
                for (Follow f : d.follows) if (f.channel_id.equals(u.channel_id)) f.status = "accepted";
            }
        }
        // The avatar and photo parameters go through the picture check below and take its result.
        if (p.containsKey("avatar")) u.avatar = picture(u, p.get("avatar"), u.avatar);
        if (p.containsKey("photo")) u.cover = picture(u, p.get("photo"), u.cover);
        return ok(200, "Your profile was saved", userObj(u, r, true));
    }

    /** "" removes the picture; the JSON of an upload answer (with its key) sets it; "-1" keeps it. */
    private String picture(User u, String value, String old) {
        // A blank value clears the picture and "-1" keeps it; only other values must name an
        // upload.
        if (value.trim().isEmpty()) return "";
        if (value.trim().equals("-1")) return old;
        String key;
        try {
            // The value may be the upload answer's JSON with a "key" field. A JSON object without
            // "key" gives "" and fails the slot lookup below.
            JsonObject o = JsonParser.parseString(value).getAsJsonObject();
            key = o.has("key") ? o.get("key").getAsString() : "";
        } catch (Exception e) {
            // Text that is not a JSON object is used as the bare key.
            key = value.trim();
        }
        Slot s = slots.get(key);
        // The slot must hold a file and belong to this user; its kind is not checked.
        if (s == null || s.file == null || !u.id.equals(s.userId)) throw new Fail(400, "The picture was not uploaded");
        // The stored form "upload:<key>" is what the picture helper for URLs turns into an
        // /uploads/ address.
        return "upload:" + key;
    }

    // ---- uploads ----

    private Map<String, Object> slot(Req r, String kind) {
        // 24 hex characters. Callers call need() first, so r.user is not null here.
        String key = hex(12);
        // The slot is built through Gson like add, so its file starts null.
        slots.put(key, GSON.fromJson(GSON.toJson(map("userId", r.user.id, "kind", kind)), Slot.class));
        return map("url", r.base + "/upload/" + key, "key", key);
    }

    private Res signVideoUpload(Req r) {
        need(r);
        return ok(map("video", slot(r, "video")));
    }

    private Res receiveUpload(Req r, String key) {
        Slot s = slots.get(key);
        if (s == null) throw notFound("Upload address");
        // Any method other than GET may deliver the file.
        if (r.method.equals("GET")) throw new Fail(405, "Send the file with POST");
        // Media.readUpload takes the content type, body and parameters and yields the file's name,
        // type and bytes.
        Media.Upload up = Media.readUpload(r.contentType, r.body, r.params);
        if (up.bytes.length == 0) throw new Fail(400, "The file is empty");
        // A second upload to the same key replaces the first file.
        s.file = up;
        return ok(200, "The file was received", map("result", 1, "key", key, "file", up.filename, "size", str(up.bytes.length)));
    }

    private Res uploaded(String key) {
        Slot s = slots.get(key);
        // No token is needed to fetch an uploaded file; knowing the key is enough.
        if (s == null || s.file == null) throw notFound("File");
        return new Res(200, s.file.type, s.file.bytes);
    }

    /** Saves the metadata of an uploaded video; it waits for review (status pending). */
    private Res saveVideo(Req r) {
        User u = need(r);
        String key;
        try {
            // The content parameter must be the upload answer as JSON with its key; anything else
            // gives 400.
            JsonObject o = JsonParser.parseString(r.p("content")).getAsJsonObject();
            key = o.get("key").getAsString();
        } catch (Exception e) {
            throw new Fail(400, "content must be the upload answer's data");
        }
        Slot s = slots.get(key);
        // The slot must hold a file, be of kind "video" and belong to the caller.
        if (s == null || s.file == null || !"video".equals(s.kind) || !u.id.equals(s.userId)) throw new Fail(400, "The video file was not uploaded");
        if (r.p("title").trim().isEmpty()) throw new Fail(400, "The title is empty");
        // Each upload key can back only one saved video.
        for (Video x : d.videos) if (key.equals(x.upload_key)) throw new Fail(400, "This upload was already saved");
        List<String> tags = new ArrayList<String>();
        ApiServer.indexed(r.params, "tags", tags);
        // An unknown category falls back to the first category. The placeholder color is the key's
        // first 6 hex characters, which the image route accepts. The duration is fixed at 60
        // seconds, and status "pending" keeps the video out of every list until its status
        // changes.
        Video v = add(d.videos, Video.class, "id", d.newId(), "channel_id", u.channel_id, "upload_key", key,
                "title", r.p("title").trim(), "description", r.p("description").trim(), "review_description", "",
                "category_id", d.category(r.p("category_id")) == null ? d.categories.get(0).id : r.p("category_id"),
                "download", r.p("download").equals("no") ? "no" : "yes", "reply", r.p("reply").equals("no") ? "no" : "yes",
                "financial_status", "free", "amount", "0", "status", "pending", "color", key.substring(0, 6),
                "duration", 60, "timestamp", now(), "tags", tags);
        // The record built by add has no secret, so one is assigned here as the constructor does
        // for stored videos.
        v.secret = hex(8);
        return ok(200, "Your video was saved and will be published after review", map("id", v.id, "status", v.status));
    }

    private Res myVideos(Req r) {
        User u = need(r);
        // Only these three statuses are listed, so active videos do not appear here.
        Function<String, Object> of = status -> videoItems(filter(d.videos, v -> v.channel_id.equals(u.channel_id) && v.status.equals(status)), r);
        return ok(map("processing", of.apply("processing"), "pending", of.apply("pending"), "deactive", of.apply("deactive")));
    }

    // ---- videos ----

    Video ownVideo(Req r, String id) {
        // Order of checks: not signed in gives 401, unknown video 404 and someone else's video
        // 403.
        User u = need(r);
        Video v = d.video(id);
        if (v == null) throw notFound("Video");
        if (!v.channel_id.equals(u.channel_id)) throw new Fail(403, "This is not your video");
        return v;
    }

    /** PUT (or POST) edits a video, DELETE deletes it; only its owner may. */
    private Res video(Req r, String id) {
        // GET is refused before the owner check, so it always gives 405.
        if (r.method.equals("GET")) throw new Fail(405, "Use PUT to edit or DELETE to delete");
        Video v = ownVideo(r, id);
        // Deleting also removes the video's comments and every user's favorite and like marks on
        // it (userId null matches all users).
        if (r.method.equals("DELETE")) {
            d.videos.remove(v);
            d.comments.removeIf(c -> c.type.equals("content") && c.entity_id.equals(id));
            removeMarks(d.favorites, null, id);
            removeMarks(d.likes, null, id);
            return ok(200, "The video was deleted", map("id", id));
        }
        Map<String, String> changes = new HashMap<String, String>();
        // Only these five fields can be edited; other parameters are ignored.
        for (String k : new String[]{"title", "description", "category_id", "reply", "download"}) {
            if (r.params.containsKey(k)) changes.put(k, r.params.get(k).trim());
        }
        if (changes.containsKey("title") && changes.get("title").isEmpty()) throw new Fail(400, "The title is empty");
        if (changes.containsKey("category_id") && d.category(changes.get("category_id")) == null) throw new Fail(400, "Unknown category");
        List<String> tags = new ArrayList<String>();
        ApiServer.indexed(r.params, "tags", tags);
        // An edit is only stored, and it replaces any earlier pending edit as a whole; applyEdits
        // copies it onto the video later.
        v.pending = changes;
        // The tags sent replace all tags once applied, so an edit without tags clears them.
        v.pendingTags = tags;
        return ok(200, "Your changes will be applied after review", map("id", id, "waitingForApplyChanges", "1"));
    }

    private Res discardChanges(Req r) {
        Video v = ownVideo(r, r.p("id"));
        // Discarding when nothing waits gives 400.
        if (v.pending == null) throw new Fail(400, "No changes are waiting for review");
        v.pending = null;
        v.pendingTags = null;
        return ok(200, "The changes were discarded", map("id", v.id));
    }

    /** Applies a video edit that waits for review (a moderator's part; see ApiServer.approveEdits). */
    void applyEdits(Video v) {
        // Nothing happens when no edit is pending.
        if (v.pending == null) return;
        for (Map.Entry<String, String> e : v.pending.entrySet()) {
            String k = e.getKey(), val = e.getValue();
            if (k.equals("title")) v.title = val;
            else if (k.equals("description")) v.description = val;
            else if (k.equals("category_id")) v.category_id = val;
            else if (k.equals("reply")) v.reply = val;
            else if (k.equals("download")) v.download = val;
        }
        // Each new tag title also gets a Tag record, so byTag and the detail tags can find it.
        v.tags = v.pendingTags;
        for (String t : v.tags) addTag(t);
        v.pending = null;
        v.pendingTags = null;
    }

    void addTag(String title) {
        // Tags are unique by title; an existing title is left alone.
        if (d.tagByTitle(title) != null) return;
        add(d.tags, Tag.class, "id", d.newId(), "title", title);
    }

    private Res channelVideos(Req r) {
        User ch = d.channel(r.p("channel_id"));
        if (ch == null) throw notFound("Channel");
        // A channel the viewer may not see answers with an empty list, not an error.
        List<Video> vids = canSee(ch, r.user) ? listedVideos(r.user, null, ch.channel_id) : new ArrayList<Video>();
        return ok(videoItems(page(vids, r, PAGE), r));
    }

    private Res latest(Req r) {
        User u = need(r);
        // Only channels the user follows with an accepted follow contribute.
        List<Video> vids = filter(listedVideos(u, null, null), v -> "1".equals(followState(u, d.channel(v.channel_id))));
        List<Object> items = each(page(vids, r, PAGE), v -> {
            Map<String, Object> m = videoItem(v, r);
            m.put("advertisement", advertisement(v));
            return m;
        });
        // numrows is the total before paging, and items holds one page.
        return ok(map("numrows", vids.size(), "items", items));
    }

    private Res byTag(Req r) {
        Tag t = d.tagById(r.p("tag_id"));
        if (t == null) throw notFound("Tag");
        List<Video> vids = filter(listedVideos(r.user, null, null), v -> v.tags.contains(t.title));
        // Matches the tag title exactly, with a default page size of 25.
        return ok(map("numrows", vids.size(), "items", videoItems(page(vids, r, 25), r)));
    }

    private Res viewPercent(Req r) {
        Video v = d.video(r.p("id"));
        if (v == null) throw notFound("Video");
        // A missing percent parameter defaults to -1 and is rejected.
        int percent = r.num("percent", -1);
        if (percent < 0 || percent > 100) throw new Fail(400, "percent must be 0 to 100");
        // Only a report of exactly 10 percent adds a visit; other values from 0 to 100 are
        // accepted and change nothing. No sign-in is needed.
        if (percent == 10) v.visited++;
        return ok(map("id", v.id, "percent", str(percent), "visited", str(v.visited)));
    }

    // ---- favorites and likes ----

    private Res favorites(Req r) {
        User u = need(r);
        // Favorites whose videos are no longer listed are left out of both the count and the
        // items.
        List<Video> vids = filter(listedVideos(u, null, null), v -> d.marked(d.favorites, u.id, v.id));
        return ok(map("numrows", vids.size(), "items", videoItems(page(vids, r, PAGE), r)));
    }

    private Res addFavorite(Req r) {
        User u = need(r);
        Video v = d.video(r.p("content_id"));
        if (v == null || !listed(v, u)) throw notFound("Video");
        // Adding twice keeps one mark and still answers success.
        if (!d.marked(d.favorites, u.id, v.id)) add(d.favorites, Mark.class, "user_id", u.id, "video_id", v.id);
        return ok(200, "Added to favorites", map("content_id", v.id, "isFavorited", "1"));
    }

    private Res removeFavorite(Req r, String videoId) {
        User u = need(r);
        // 404 when the user had no such favorite.
        if (!removeMarks(d.favorites, u.id, videoId)) throw notFound("Favorite");
        return ok(200, "Removed from favorites", map("content_id", videoId, "isFavorited", "0"));
    }

    private Res like(Req r, boolean add) {
        User u = need(r);
        // An empty entity_type counts as content.
        if (!r.p("entity_type").isEmpty() && !r.p("entity_type").equals("content")) throw new Fail(400, "Only content can be liked");
        Video v = d.video(r.p("entity_id"));
        if (v == null || !listed(v, u)) throw notFound("Video");
        // Liking twice adds one mark; unliking something never liked still succeeds. The answer
        // carries the count after the change.
        if (add && !d.marked(d.likes, u.id, v.id)) add(d.likes, Mark.class, "user_id", u.id, "video_id", v.id);
        if (!add) removeMarks(d.likes, u.id, v.id);
        return ok(map("entity_id", v.id, "isLiked", add ? "1" : "0", "likes", str(likes(v))));
    }

    static boolean removeMarks(List<Mark> list, String userId, String videoId) {
        // A null userId removes the marks of all users.
        return list.removeIf(m -> (userId == null || m.user_id.equals(userId)) && m.video_id.equals(videoId));
    }

    // ---- comments ----

    /** The owner of a comment's entity (a video's channel or a channel). */
    User entityOwner(String type, String entityId) {
        // For "content" the owner is the video's channel; for "channel" the channel itself;
        // otherwise null, which callers answer with 404 or 403.
        Video v = type.equals("content") ? d.video(entityId) : null;
        return v != null ? d.channel(v.channel_id) : type.equals("channel") ? d.channel(entityId) : null;
    }

    private Res comments(Req r, String what) {
        if (what.isEmpty() && r.method.equals("GET")) {
            // The type defaults to "content".
            String type = r.p("type").isEmpty() ? "content" : r.p("type");
            User owner = entityOwner(type, r.p("entity_id"));
            if (owner == null) throw notFound("Entity");
            String id = type.equals("channel") ? owner.channel_id : r.p("entity_id");
            // A channel the viewer cannot see gives an empty list rather than 404.
            List<Comment> list = canSee(owner, r.user) ? commentsOf(type, id, "approved") : new ArrayList<Comment>();
            return ok(commentItems(page(list, r, COMMENTS_PAGE), r));
        }
        User u = need(r);
        if (what.equals("/pending")) {
            // Pending comments on all of the caller's videos and on the caller's channel together.
            List<Comment> list = filter(d.comments, c -> c.status.equals("pending") && owns(u, entityOwner(c.type, c.entity_id)));
            return ok(commentItems(page(list, r, PAGE), r));
        }
        // Any non-GET request to the bare path posts a comment.
        if (what.isEmpty()) { // POST: a new comment
            String type = r.p("type").isEmpty() ? "content" : r.p("type");
            User owner = entityOwner(type, r.p("entity_id"));
            if (owner == null || !canSee(owner, u)) throw notFound("Entity");
            Video v = type.equals("content") ? d.video(r.p("entity_id")) : null;
            // A video's reply "no" closes its comments; channel comments are always open.
            if (v != null && "no".equals(v.reply)) throw new Fail(403, "Comments are closed for this video");
            String body = r.p("body").trim();
            if (body.isEmpty()) throw new Fail(400, "The comment is empty");
            // The owner's own comments are approved at once; everyone else's wait as pending.
            Comment c = add(d.comments, Comment.class, "id", d.newId(), "type", type, "entity_id", v != null ? v.id : owner.channel_id,
                    "user_id", u.id, "body", body, "timestamp", now(), "status", owns(u, owner) ? "approved" : "pending");
            return ok(200, c.status.equals("approved") ? "Your comment was sent" : "Your comment will be shown after approval", commentItem(c, r));
        }
        Comment c = d.comment(r.p("comment_id"));
        if (c == null) throw notFound("Comment");
        // Only the owner of the commented video or channel may answer or moderate.
        if (!owns(u, entityOwner(c.type, c.entity_id))) throw new Fail(403, "Only the owner can do this");
        if (what.equals("/answer")) {
            String answer = r.p("body").trim();
            if (answer.isEmpty()) throw new Fail(400, "The answer is empty");
            c.answer = answer;
            c.answer_time = now();
            // Answering also approves the comment.
            c.status = "approved";
            return ok(200, "Your answer was sent", commentItem(c, r));
        }
        if (what.equals("/status")) {
            String s = r.p("status");
            if (!s.equals("approve") && !s.equals("reject")) throw new Fail(400, "status must be approve or reject");
            // A rejected comment is kept with status "rejected" and drops out of the approved
            // lists.
            c.status = s.equals("approve") ? "approved" : "rejected";
            return ok(200, s.equals("approve") ? "The comment was approved" : "The comment was rejected", commentItem(c, r));
        }
        throw notFound("Page");
    }

    // ---- follows ----

    private Res followers(Req r, String what) {
        // Forms: "show/<channel id>", "showRequests/<channel id>", and "following" with channel_id
        // as a parameter. None of them needs sign-in, but requests need the owner.
        if (what.startsWith("show/") || what.startsWith("showRequests/") || what.equals("following")) {
            boolean requests = what.startsWith("showRequests/");
            User ch = d.channel(what.equals("following") ? r.p("channel_id") : what.substring(what.indexOf('/') + 1));
            if (ch == null) throw notFound("Channel");
            List<User> list;
            if (requests) {
                if (!owns(r.user, ch)) throw new Fail(403, "Only the owner can see the requests");
                list = followersOf(ch, "pending");
            } else if (!canSee(ch, r.user)) {
                list = new ArrayList<User>();
            } else {
                // "following" lists channels that this channel's owner follows.
                list = what.equals("following") ? followingOf(ch, owns(r.user, ch)) : followersOf(ch, "accepted");
            }
            return ok(people(page(list, r, PAGE), r));
        }
        User u = need(r);
        User ch = d.channel(r.p("channel_id"));
        if (ch == null) throw notFound("Channel");
        if (what.equals("follow")) {
            // A user cannot follow his own channel.
            if (owns(u, ch)) throw new Fail(400, "You cannot follow your own channel");
            Follow f = d.follow(u.id, ch.channel_id);
            if (f == null) {
                // A private channel gets a pending request and a public one an accepted follow.
                // Following again returns the existing state without adding a record.
                f = add(d.follows, Follow.class, "user_id", u.id, "channel_id", ch.channel_id,
                        "status", "private".equals(ch.access) ? "pending" : "accepted");
            }
            // A pending request answers HTTP 202 with isFollowed "-1"; an accepted one answers 200
            // with "1".
            boolean pending = f.status.equals("pending");
            return ok(pending ? 202 : 200, pending ? "Your request was sent" : "You follow this channel",
                    map("channel_id", ch.channel_id, "isFollowed", pending ? "-1" : "1", "followerCount", str(d.followerCount(ch.channel_id))));
        }
        if (what.equals("unfollow")) {
            Follow f = d.follow(u.id, ch.channel_id);
            // Unfollowing without a follow gives 404.
            if (f == null) throw notFound("Follow");
            d.follows.remove(f);
            return ok(200, "You no longer follow this channel", map("channel_id", ch.channel_id, "isFollowed", "0"));
        }
        if (what.equals("remove")) {
            // Here channel_id names the follower's channel: the follow of its owner (ch.id) on the
            // caller's channel is removed.
            Follow f = d.follow(ch.id, u.channel_id);
            if (f == null) throw notFound("Follower");
            d.follows.remove(f);
            return ok(200, "The follower was removed", map("channel_id", ch.channel_id));
        }
        if (what.equals("accept") || what.equals("reject")) {
            if (!owns(u, ch)) throw new Fail(403, "This is not your channel");
            // follower_id is a user id, and only a pending request can be accepted or rejected.
            Follow f = d.follow(r.p("follower_id"), ch.channel_id);
            if (f == null || !"pending".equals(f.status)) throw notFound("Request");
            // Accepting changes the status in place; rejecting deletes the record, so the user can
            // ask again.
            if (what.equals("accept")) f.status = "accepted";
            else d.follows.remove(f);
            return ok(200, what.equals("accept") ? "The request was accepted" : "The request was rejected",
                    map("follower_id", f.user_id, "followerCount", str(d.followerCount(ch.channel_id))));
        }
        throw notFound("Page");
    }

    // ---- reports and purchases ----

    private Res report(Req r) {
        String type = r.p("type"), id = r.p("entity_id");
        // Only content, channel and comment can be reported, and the item must exist.
        boolean exists = type.equals("content") ? d.video(id) != null : type.equals("channel") ? d.channel(id) != null
                : type.equals("comment") && d.comment(id) != null;
        if (!exists) throw notFound("Reported item");
        if (r.p("body").trim().isEmpty() && r.p("draft_id").isEmpty()) throw new Fail(400, "Please choose a reason or write one");
        // Anonymous reports are allowed and stored with user_id "".
        Report rep = add(d.reports, Report.class, "id", d.newId(), "user_id", r.user == null ? "" : r.user.id, "type", type,
                "entity_id", id, "draft_id", r.p("draft_id"), "body", r.p("body"), "timestamp", now());
        return ok(200, "Thank you, your report was received", map("id", rep.id));
    }

    private Res purchases(Req r) {
        User u = need(r);
        // Videos of the caller's own channel are left out even though purchased calls them "yes".
        List<Video> bought = filter(d.videos, v -> !v.channel_id.equals(u.channel_id) && !purchased(v, u).equals("no"));
        // "yes" is shown as "verified" and "waiting" as "waiting".
        return ok(each(bought, v -> map("data_id", v.id, "status", purchased(v, u).equals("yes") ? "verified" : "waiting",
                "data_info", videoItem(v, r))));
    }

    /** Billing stand-in: answers the payment state; it never marks anything paid. */
    private Res payment(Req r, String videoId) {
        User u = need(r);
        Video v = d.video(videoId);
        // Free or unknown videos give 404.
        if (v == null || !"monetary".equals(v.financial_status)) throw notFound("Paid video");
        String state = purchased(v, u);
        // A bought video gets its stream address with the secret.
        if (state.equals("yes")) return ok(200, "verified", map("status", "verified", "address", stream(r, v, v.secret)));
        if (state.equals("waiting")) return ok(200, "waiting", map("status", "waiting", "address", ""));
        // HTTP 402 with status "error" when there is no payment.
        return ok(402, "The payment was not completed", map("status", "error", "address", ""));
    }

    // ---- captcha ----

    private Res captchaImage(Req r, String token) {
        String code = code();
        // Each image request replaces the code for that token, and the code is also printed to the
        // console.
        captchas.put(token, code);
        System.out.println("[api] captcha code for token " + token + ": " + code);
        return new Res(200, Media.PNG, Media.captcha(code));
    }

    private Res captchaCheck(Req r, String token) {
        String code = captchas.get(token);
        // A wrong captcha answer is a plain 400 and is not counted by wrongAnswer.
        if (code == null || !code.equals(r.p("code").trim())) throw new Fail(400, "The code is not correct");
        captchas.remove(token);
        // Clears the lock of the token in the captcha path, which must be the locked request token
        // for the lock to lift.
        wrong.remove(token);
        return ok(200, "Thank you", null);
    }

    // ---- images, streams, web pages ----

    private Res image(String path) {
        Matcher m = IMG.matcher(path);
        if (!m.matches()) throw notFound("Image");
        // Each side must be 1 to 2000; for example, 0x100 or 2400x100 gives 400.
        int w = Integer.parseInt(m.group(1)), h = Integer.parseInt(m.group(2));
        if (w < 1 || h < 1 || w > 2000 || h > 2000) throw new Fail(400, "Size out of range");
        return new Res(200, Media.PNG, Media.png(w, h, m.group(3).toLowerCase()));
    }

    /** /hls/<video>/<free|demo|key>/master.m3u8, .../v360.m3u8, .../v360_0.ts */
    private Res hls(String path) {
        Matcher m = HLS.matcher(path);
        if (!m.matches()) throw notFound("Stream");
        Video v = d.video(m.group(1));
        if (v == null) throw notFound("Stream");
        String access = m.group(2), name = m.group(3), ext = m.group(5);
        boolean monetary = "monetary".equals(v.financial_status);
        // "free" serves only non-monetary videos and "demo" only monetary ones; any other access
        // must equal the video's secret.
        boolean allowed = access.equals("free") ? !monetary : access.equals("demo") ? monetary : access.equals(v.secret);
        if (!allowed) throw new Fail(403, "This stream needs a purchase");
        // The demo plays at most 30 seconds, the same bound as demo_duration.
        int seconds = access.equals("demo") ? Math.min(30, v.duration) : v.duration;
        // A master playlist only without a segment index; "master_0.m3u8" falls through and fails
        // the variant check unless Media.isVariant accepts "master".
        if (name.equals("master") && ext.equals("m3u8") && m.group(4) == null) return text(200, Media.M3U8, Media.master());
        // Variant playlists and segments need a name that Media.isVariant accepts.
        if (!Media.isVariant(name)) throw notFound("Stream");
        if (ext.equals("m3u8") && m.group(4) == null) return text(200, Media.M3U8, Media.variant(name, seconds));
        // A segment index must be below Media.segments(seconds), so demo streams have fewer
        // segments than full ones.
        if (ext.equals("ts") && m.group(4) != null && Integer.parseInt(m.group(4)) < Media.segments(seconds)) {
            return new Res(200, Media.TS, Media.segment());
        }
        throw notFound("Segment");
    }

    private Res web(Req r, String page) {
        User u = r.user;
        if (page.equals("forgot-password")) return html(200, "Forgot your password?", "Sign in with your mobile number instead.");
        // forgot-password is the only page that works without a signed-in token; the others answer
        // a 401 HTML page instead of JSON.
        if (u == null) return html(401, "Please sign in", "No valid token was sent.");
        if (page.equals("profile")) return html(200, "Profile", nz(u.name) + " " + nz(u.family) + " (" + nick(u) + "), " + nz(u.email));
        if (page.equals("wallet")) return html(200, "Wallet", "Wallet of " + nick(u) + ". Balance: " + u.balance + ". Adding funds is not available here.");
        throw notFound("Page");
    }
}
