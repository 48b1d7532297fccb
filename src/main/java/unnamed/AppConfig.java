package unnamed;

import android.view.Gravity;
import android.view.View;

/**
 * The app's static configuration: the web API's addresses and a few layout values.
 * <p/>
 * Every address is built from {@link #apiBaseUrl}, a setting that points at this machine: the
 * system property "vidanama.api", by default http://127.0.0.1:8765, where the stand-in server in
 * stubs/server (server.ApiServer) answers. The app is right-to-left (Persian) by default.
 * <p/>
 * The names debugMode and adsEnabled do not say what the code uses them for; their comment does.
 */
public final class AppConfig {

    private AppConfig() {
    }

    // ---- layout values ----

    /** The drawer's side (DrawerLayout gravity, open/close): right, as the app is right-to-left. */
    public static int drawerSide = Gravity.RIGHT;

    /** The drawer's side on the feed screen. */
    public static int drawerGravity = Gravity.RIGHT;

    /** Text alignment of names and titles (setGravity): right-to-left text. */
    public static int textGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

    /** Text alignment of labels and titles (setGravity), the same as textGravity. */
    public static int labelGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

    /** The visibility of the screens' back buttons. */
    public static int backButtonVisibility = View.VISIBLE;

    /** The number of rows on each page of the wide ("hscroll_big") home rows; above 0. */
    public static int bigRowItemsPerPage = 3;

    /** Holds the id of the category page last opened (set by CategoriesActivity); -1 for none. */
    public static int lastCategoryId = -1;

    // ---- flags ----

    /** True lays screens out left-to-right; false (the default) keeps the right-to-left layout. */
    public static boolean leftToRight = false;

    /** True sends an empty TOKEN header to the player instead of the stored token. */
    public static boolean sendEmptyPlayerToken = false;

    /** Either of these two shows local digits and the light font in a few places. */
    public static boolean debugMode = false;
    public static boolean adsEnabled = false;

    /** The reverseLayout of the components' horizontal lists. */
    public static boolean reverseHorizontalLists = false;

    // ---- sign-in by SMS: set from the server's answer, read by SmsReceiver ----

    /** The number the sign-in SMS comes from. */
    public static String smsSenderNumber = "";

    /** A pattern for the sign-in SMS text (the code is \d+). */
    public static String smsMessagePattern = "";

    // ---- web API ----

    /** The API's base address (no trailing slash). */
    public static String apiBaseUrl = System.getProperty("vidanama.api", "http://127.0.0.1:8765").replaceFirst("/+$", "");

    /** host[:port] of the website, shown in the QR sign-in prompt. */
    public static String websiteHost = apiBaseUrl.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("/.*$", "");

    // app start
    public static String appVersionUrl = apiBaseUrl + "/app/version.json";             // GET
    public static String categoriesUrl = apiBaseUrl + "/categories.json";              // GET
    public static String walletUrl = apiBaseUrl + "/wallet/status.json";               // GET

    // sign-in and profile
    public static String getTokenUrl = apiBaseUrl + "/users/token.json";               // GET
    public static String loginByMobileVerifyUrl = apiBaseUrl + "/users/loginByMobileVerify.json"; // POST mobile
    public static String resendVerifyCodeUrl = apiBaseUrl + "/users/resendVerifyCode.json";       // POST mobile, type
    public static String confirmVerificationUrl = apiBaseUrl + "/users/confirmVerification.json"; // POST mobile, code, token
    public static String signupGuestUrl = apiBaseUrl + "/users/signupGuest.json";      // POST device info
    public static String updateSignUserInfoUrl = apiBaseUrl + "/users/signUpload.json"; // GET: upload addresses for pictures
    public static String updateUserInfoUrl = apiBaseUrl + "/users/update.json";        // POST changed fields
    public static String webTokenUrl = apiBaseUrl + "/users/webToken.json";            // GET
    public static String loginByQrCodeUrl = apiBaseUrl + "/users/loginByQrCode.json";  // POST code

    // web pages
    public static String mobileProfileUrl = apiBaseUrl + "/web/profile";
    public static String walletAddFundUrl = apiBaseUrl + "/web/wallet";
    public static String forgotPasswordUrl = apiBaseUrl + "/web/forgot-password";

    // lists
    public static String homePanelUrl = apiBaseUrl + "/module/home.panel";             // GET
    public static String searchUrl = apiBaseUrl + "/module/search.panel";              // GET q
    public static String getVideoUrl = apiBaseUrl + "/videos/channel.json";            // GET channel_id, page
    public static String latestVideosUrl = apiBaseUrl + "/videos/latest.json";         // GET page
    public static String videosByTagUrl = apiBaseUrl + "/videos/tag.json";             // GET tag_id, page
    public static String myPurchaseUrl = apiBaseUrl + "/purchases.json";               // GET

    // favorites, likes, views (favoriteUrl and FavoriteUrl are the same address)
    public static String favoriteUrl = apiBaseUrl + "/favorites.json";                 // GET page; POST content_id
    public static String FavoriteUrl = favoriteUrl;
    public static String likeUrl = apiBaseUrl + "/likes/add.json";                     // POST entity_type, entity_id
    public static String unlikeUrl = apiBaseUrl + "/likes/remove.json";                // POST entity_type, entity_id
    public static String updateTotalWebPlayerUrl = apiBaseUrl + "/videos/viewPercent.json"; // POST id, percent

    // comments
    public static String GetCommentsUrl = apiBaseUrl + "/comments.json";               // GET page, type, entity_id
    public static String pendingCommentsUrl = apiBaseUrl + "/comments/pending.json";   // GET page
    public static String commentStatusUrl = apiBaseUrl + "/comments/status.json";     // POST comment_id, status

    // uploads and my videos
    public static String createSignVideoUrl = apiBaseUrl + "/videos/signUpload.json";  // GET: upload address for a video
    public static String videoUrl = apiBaseUrl + "/video.json";                        // POST metadata; GET my videos
    public static String discardChangesUrl = apiBaseUrl + "/videos/discardChanges.json"; // GET id

    // follows (each pair of names is one address)
    public static String followersUrl = apiBaseUrl + "/followers/follow.json";         // POST channel_id
    public static String apiUrlFollowersRequest = followersUrl;
    public static String cancelFollowUrl = apiBaseUrl + "/followers/unfollow.json";    // POST channel_id
    public static String apiUrlPostDeleteRequest = cancelFollowUrl;
    public static String apiUrlPostDeleteFollowersRequest = apiBaseUrl + "/followers/remove.json"; // POST channel_id
    public static String acceptFollowerUrl = apiBaseUrl + "/followers/accept.json";    // POST channel_id, follower_id
    public static String rejectFollowerUrl = apiBaseUrl + "/followers/reject.json";    // POST channel_id, follower_id
    public static String getFollowingUrl = apiBaseUrl + "/followers/following.json";   // GET channel_id, page

    // abuse reports
    public static String reportDraftsUrl = apiBaseUrl + "/reports/drafts.json";        // GET
    public static String abuseReportsUrl = apiBaseUrl + "/reports/add.json";           // POST body, type, entity_id, draft_id

    // ads (VAST): String.format(adsXmlUrlFormat, videoId, adId), String.format(overlayXmlUrlFormat, adId)
    public static String adsXmlUrlFormat = apiBaseUrl + "/ads/vast/%s/%s.xml";
    public static String overlayXmlUrlFormat = apiBaseUrl + "/ads/overlay/%s.xml";

    /** The logo shown on the player. */
    public static String getIconUrl() {
        return apiBaseUrl + "/img/64x64/ffffff.png";
    }
}
