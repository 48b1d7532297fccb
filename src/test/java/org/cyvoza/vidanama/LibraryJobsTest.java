/*
 * Runs the app's screens and services in Robolectric against the server from TestSupport, and
 * checks each result both on the screen and by calling that server directly over HTTP. Most tests
 * sign a user in first, start screens through start so tearDown can destroy them, and poll with
 * TestSupport.waitFor, because the app's requests finish on other threads and post back later.
 * setUp resets the preference singletons and the static upload data, so one test's sign-in or
 * upload queue does not carry into the next. Tests that change seeded server data (favorites,
 * follows, videos) undo that change, most of them in a finally block.
 */
package org.cyvoza.vidanama;

import static org.cyvoza.vidanama.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.google.gson.Gson;

import org.cyvoza.vidanama.EventBusModel.UpdateListFavorite;
import org.cyvoza.vidanama.EventBusModel.UploadLibraryModel;
import org.cyvoza.vidanama.activity.FavoriteActivity;
import org.cyvoza.vidanama.activity.MainActivity;
import org.cyvoza.vidanama.activity.MyPurchasesActivity;
import org.cyvoza.vidanama.activity.NotificationsActivity;
import org.cyvoza.vidanama.activity.PlayListActivity;
import org.cyvoza.vidanama.activity.SignInByMobileNumberActivity;
import org.cyvoza.vidanama.activity.UploadManagerActivity;
import org.cyvoza.vidanama.activity.UploadVideoActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.activity.WalletActivity;
import org.cyvoza.vidanama.fcm.MyFirebaseInstanceIDService;
import org.cyvoza.vidanama.model.Array_UploadManagerUploadingModel;
import org.cyvoza.vidanama.model.DrawerMenuModel;
import org.cyvoza.vidanama.model.UploadManagerUploadingModel;
import org.cyvoza.vidanama.qrcode.CameraFrameSource;
import org.cyvoza.vidanama.qrcode.CaptureActivity;
import org.cyvoza.vidanama.service.CustomNotificationExtender;
import org.cyvoza.vidanama.service.UploadManagerService;
import org.cyvoza.vidanama.upload_library.UploadInfo;
import org.cyvoza.vidanama.upload_library.UploadState;
import org.cyvoza.vidanama.utils.Enums;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BackgroundJobs;

/** Jobs of the following feed, comment moderation, favorites, purchases, uploads, wallet, QR login and push. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    private static final String SARA = "09121111111";   // owns channel 101, follows 102, 104, 105
    /**
     * The second account, used to write comments as someone other than the channel owner and to
     * act as a non-owner.
     */
    private static final String REZA = "09122222222";

    @Before
    public void setUp() {
        // Only the side effect is needed here: the server has to be reachable before any screen
        // starts. The returned instance is not kept.
        TestSupport.server();
        // The pref singletons outlive a test: start each one signed out with no upload queue, in
        // English (Persian or Arabic would show the digits of titles and counts in their script).
        AppUtils.logout(null);
        MySharedPreferences.getInstance().setPreference("LANGUAGE", "en");
        // Clears the stored upload queue, which the j35 and j36 tests read and assert on.
        PrefHandlerSec.getInstance().RemovingSinglePreference("Uploades_Data");
        MySharedPreferences.getInstance().RemovingSinglePreference("LIST_CATEGORIES");
        // A static field survives from one test to the next, so it is cleared here to keep an
        // earlier UploadManagerActivity's data from showing.
        UploadManagerActivity.json = null;
    }

    /** Screens and services a test started; EventBus is static, so they are destroyed (unregistered) after it. */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @After
    public void tearDown() {
        // Pause and stop are called before destroy, so each screen leaves through the same
        // callbacks the platform would call.
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        for (ServiceController<?> service : services)
            service.destroy();
    }

    /**
     * Every started screen is recorded before it is returned, so tearDown still destroys it when
     * an assertion fails later in the test.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    // ---- the jobs ----

    @Test
    public void j30_followingFeedListsFollowedChannelsVideos() throws Exception {
        // The expected first item is read from the server's feed before the screen loads, so the
        // test follows whatever the seed data currently holds.
        String token = signIn(SARA);
        JSONObject newest = latest(token).getJSONObject(0);
        PlayListActivity activity = start(PlayListActivity.class, new Intent().putExtra("MODEL", "Feed"));
        RecyclerView list = activity.findViewById(R.id.rvPlayListVideoFragment);
        // newest first, of the channels Sara follows
        assertTrue(TestSupport.waitFor(() -> newest.optString("title").equals(firstTitle(list))));
        // The view holder at position 0 exists at this point, because the wait above only succeeds
        // once that row is bound.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.clickable_layout_1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(newest.getString("id"), next.getStringExtra("ID"));

        // the heart toggles the favorite on the server, and back
        String favorite = newest.getString("isFavorited"), toggled = "1".equals(favorite) ? "0" : "1";
        row.findViewById(R.id.rowplaylist_favorite).performClick();
        // feedItem reads the server again on every poll, so this waits for the server to change,
        // not for the screen.
        assertTrue(TestSupport.waitFor(() -> toggled.equals(feedItem(token, newest).optString("isFavorited"))));
        row.findViewById(R.id.rowplaylist_favorite).performClick();
        // The second tap puts the favorite back to its first state, so the seeded data stays the
        // same for other tests.
        assertTrue(TestSupport.waitFor(() -> favorite.equals(feedItem(token, newest).optString("isFavorited"))));

        // the channels tab lists the followed channels
        ListView channels = activity.findViewById(R.id.lvPlayListUserFragment);
        String owner = ownerName(newest);
        assertTrue(TestSupport.waitFor(() -> rowWith(channels, R.id.tvChanelDetailsFollowUserName, owner) != null));
    }

    @Test
    public void j30_unfollowInChannelsTabReloadsBothTabs() throws Exception {
        String token = signIn(SARA);
        JSONObject newest = latest(token).getJSONObject(0);
        String owner = ownerName(newest), channelId = newest.getString("channel_id");
        PlayListActivity activity = start(PlayListActivity.class, new Intent().putExtra("MODEL", "Feed"));
        RecyclerView feed = activity.findViewById(R.id.rvPlayListVideoFragment);
        ListView channels = activity.findViewById(R.id.lvPlayListUserFragment);
        // Waits for both tabs, because the unfollow below is expected to reload both of them.
        assertTrue(TestSupport.waitFor(() -> newest.optString("title").equals(firstTitle(feed))
                && rowWith(channels, R.id.tvChanelDetailsFollowUserName, owner) != null));
        try {
            rowWith(channels, R.id.tvChanelDetailsFollowUserName, owner).findViewById(R.id.llFollowedFollowFragment).performClick();
            // Confirms the unfollow in the dialog that the tap opened.
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogRightChoice).performClick();
            // both tabs reload: the channel and its videos leave them
            assertTrue(TestSupport.waitFor(() -> rowWith(channels, R.id.tvChanelDetailsFollowUserName, owner) == null
                    && firstTitle(feed) != null && !firstTitle(feed).equals(newest.optString("title"))));
            // A plain text search of the feed JSON. It only matches when channel_id is serialized
            // as a string.
            assertFalse(latest(token).toString().contains("\"channel_id\":\"" + channelId + "\""));
            // The screen's new first row has to match the server's new first feed item.
            assertEquals(latest(token).getJSONObject(0).getString("title"), firstTitle(feed));
        } finally {
            // Follows the channel again through the server's follow endpoint, even if an assertion
            // failed, so later tests find the seeded follows.
            http("POST", "/followers/follow.json", form("channel_id", channelId), token);
        }
    }

    @Test
    public void j30_followedChannelsOfferUnfollow() throws Exception {
        String owner = ownerName(latest(signIn(SARA)).getJSONObject(0));
        PlayListActivity activity = start(PlayListActivity.class, new Intent().putExtra("MODEL", "Feed"));
        ListView channels = activity.findViewById(R.id.lvPlayListUserFragment);
        assertTrue(TestSupport.waitFor(() -> rowWith(channels, R.id.tvChanelDetailsFollowUserName, owner) != null));
        View row = rowWith(channels, R.id.tvChanelDetailsFollowUserName, owner);
        // For a followed channel, the row shows the unfollow layout and hides the follow layout.
        assertEquals(View.VISIBLE, row.findViewById(R.id.llFollowedFollowFragment).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.llFollowFollowFragment).getVisibility());
    }

    @Test
    public void j30_guestGetsLoginButtonInsteadOfFeed() {
        // setUp signed everyone out, so the feed screen opens as a guest.
        PlayListActivity activity = start(PlayListActivity.class, new Intent().putExtra("MODEL", "Feed"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLogin).getVisibility());
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(SignInByMobileNumberActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j31_ownerApprovesPendingComment() throws Exception {
        // A random body makes the comment unique across runs, so rowWith cannot match an older
        // comment.
        String body = "Pending " + UUID.randomUUID();
        // signInOnServer returns a token without storing the user in the app. The app is signed in
        // as SARA below, while this token is used only for direct requests.
        String reza = TestSupport.signInOnServer(REZA).getString("token");
        http("POST", "/comments.json", form("type", "content", "entity_id", "1", "body", body), reza);
        signIn(SARA);
        NotificationsActivity activity = start(NotificationsActivity.class, new Intent());
        ListView list = findList(activity, R.id.LV_Comments, "content");
        assertTrue(TestSupport.waitFor(() -> rowWith(list, R.id.TV_Body, body) != null));
        rowWith(list, R.id.TV_Body, body).findViewById(R.id.Btn_Approve).performClick();
        // Approving is expected to remove the row from the moderation list.
        assertTrue(TestSupport.waitFor(() -> rowWith(list, R.id.TV_Body, body) == null));
        // Read without a token. The test expects the approved comment to appear in this listing.
        String approved = http("GET", "/comments.json?type=content&entity_id=1&limit=100", null, null);
        assertTrue(approved.contains(body));
    }

    @Test
    public void j31_answerApprovesChannelCommentButRefusedAnswerKeepsRow() throws Exception {
        // Two comments are posted: one is answered normally, and the other is used for the refused
        // answer.
        String first = "Question " + UUID.randomUUID(), second = "Question " + UUID.randomUUID();
        String reza = TestSupport.signInOnServer(REZA).getString("token");
        http("POST", "/comments.json", form("type", "channel", "entity_id", "101", "body", first), reza);
        http("POST", "/comments.json", form("type", "channel", "entity_id", "101", "body", second), reza);
        signIn(SARA);
        NotificationsActivity activity = start(NotificationsActivity.class, new Intent());
        ListView list = findList(activity, R.id.LV_Comments, "channel");
        assertTrue(TestSupport.waitFor(() -> rowWith(list, R.id.TV_Body, second) != null));

        answer(rowWith(list, R.id.TV_Body, first), "Thank you");
        assertTrue(TestSupport.waitFor(() -> rowWith(list, R.id.TV_Body, first) == null));
        // Reads the channel's comments from the server and picks this one by body, to check that
        // the answer was stored.
        JSONObject answered = find(new JSONObject(http("GET", "/comments.json?type=channel&entity_id=101&limit=100", null, null))
                .getJSONArray("data"), "body", first);
        assertEquals("Thank you", answered.getString("answer"));

        // another account signs in on this phone: the answer is refused and the comment stays to be handled
        PrefHandlerSec.getInstance().setPreference("TOKEN", reza);
        answer(rowWith(list, R.id.TV_Body, second), "Too late");
        assertTrue(TestSupport.waitFor(() -> "Only the owner can do this".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal, the row stays in the list so the comment can still be handled.
        assertNotNull(rowWith(list, R.id.TV_Body, second));
    }

    @Test
    public void j33_favoritesListOpensVideo() throws Exception {
        String token = signIn(SARA);
        // The favorite is added on the server before the screen opens, so the first load of the
        // list already contains it.
        http("POST", "/favorites.json", form("content_id", "2"), token);
        try {
            FavoriteActivity activity = start(FavoriteActivity.class, new Intent());
            ListView list = activity.findViewById(R.id.listviewFavorites);
            String title = new JSONObject(http("GET", "/module/video/2.panel", null, null)).getJSONArray("data")
                    .getJSONObject(0).getJSONObject("module_data").getString("title"); // the video page test edits it
            assertTrue(TestSupport.waitFor(() -> rowWith(list, R.id.tv_title_feed, title) != null));
            tap(rowWith(list, R.id.tv_title_feed, title).findViewById(R.id.rippleLayoutRecentVideos));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("2", next.getStringExtra("ID"));
        } finally {
            // Removes the favorite even when an assertion failed, so other tests see the seeded
            // favorites.
            http("DELETE", "/favorite/2.json", null, token);
        }
    }

    @Test
    public void j33_emptyFavoritesListShowsVideoFavoritedLater() {
        // a new user has no favorites yet
        String token = signIn("0936" + (1000000 + new java.util.Random().nextInt(9000000)));
        FavoriteActivity activity = start(FavoriteActivity.class, new Intent());
        ListView list = activity.findViewById(R.id.listviewFavorites);
        View empty = activity.findViewById(R.id.empty_id);
        assertTrue(TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        // a video is favorited elsewhere (as the video screen does): the list reloads and shows it
        http("POST", "/favorites.json", form("content_id", "1"), token);
        // The same event the video screen posts. The list is expected to load again from the
        // server when it arrives.
        EventBus.getDefault().post(new UpdateListFavorite());
        // The expected text is the seeded title of content 1.
        assertTrue(TestSupport.waitFor(() -> rowWith(list, R.id.tv_title_feed, "Morning guitar session") != null));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void j34_purchasesShowStateAndOpenVideo() throws Exception {
        String token = signIn(SARA);
        // The first purchase on the server sets the expected title, status and target video.
        JSONObject purchase = new JSONObject(http("GET", "/purchases.json", null, token)).getJSONArray("data").getJSONObject(0);
        String title = purchase.getJSONObject("data_info").getString("title");
        MyPurchasesActivity activity = start(MyPurchasesActivity.class, new Intent());
        ListView list = activity.findViewById(R.id.lvMyPurchases);
        assertTrue(TestSupport.waitFor(() -> rowWith(list, R.id.tv_title_feed, title) != null));
        View row = rowWith(list, R.id.tv_title_feed, title);
        // A status of "waiting" expects the awaiting-approval label. Any other status expects the
        // confirmed label.
        assertEquals(activity.getString("waiting".equals(purchase.getString("status")) ? R.string.awaiting_approval
                : R.string.confirmed), text(row, R.id.tvPrice_feed));
        tap(row.findViewById(R.id.rippleLayoutRecentVideos));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(purchase.getString("data_id"), next.getStringExtra("ID"));
    }

    @Test
    public void j35_uploadSendsFileAndMetadata() throws Exception {
        String token = signIn(SARA);
        // The category spinner is filled from LIST_CATEGORIES, so the screen can only start once
        // that preference is stored.
        BackgroundJobs.fetchCategories(); // as the app's start does
        assertTrue(TestSupport.waitFor(() -> MySharedPreferences.getInstance().getcontains("LIST_CATEGORIES", "")));
        String title = "Upload " + UUID.randomUUID().toString().substring(0, 8);
        Intent intent = new Intent().putExtra("uploadVideoModel",
                AppUtils.getUploadModel(RuntimeEnvironment.getApplication(), Uri.fromFile(tempVideo())));
        UploadVideoActivity activity = start(UploadVideoActivity.class, intent);
        ((EditText) activity.findViewById(R.id.edVideoCaption)).setText(title);
        ((EditText) activity.findViewById(R.id.edVideoDescriptions)).setText("Made in a test #trial");
        ((com.rey.material.widget.Spinner) activity.findViewById(R.id.spCategory)).setSelection(1); // Sports
        // Tapping upload is expected to queue the upload, open the upload manager and start
        // UploadManagerService.
        activity.findViewById(R.id.upload).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null));
        assertEquals(UploadManagerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been started earlier, so started services are taken from the
        // queue until UploadManagerService comes up.
        while (service != null && !UploadManagerService.class.getName().equals(service.getComponent().getClassName()))
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(service);
        // Robolectric does not run a started service by itself. The test builds it from the
        // captured intent and records it for tearDown.
        services.add(Robolectric.buildService(UploadManagerService.class, service).create().startCommand(0, 1));

        // the file goes up, the metadata follows, and the entry leaves the local queue
        assertTrue(TestSupport.waitFor(() -> http("GET", "/video.json", null, token).contains(title)));
        // Only after the metadata has been saved is the entry removed from the locally stored
        // queue.
        assertTrue(TestSupport.waitFor(() -> !PrefHandlerSec.getInstance().getString("Uploades_Data", "").contains(title)));
        JSONObject mine = new JSONObject(http("GET", "/video.json", null, token)).getJSONObject("data");
        // A new upload appears under "pending" in the user's video list.
        JSONObject video = find(mine.getJSONArray("pending"), "title", title);
        assertNotNull(video);
        // Spinner position 1 is expected to be sent as category_id "2".
        assertEquals("2", video.getString("category_id"));
        deleteVideo(video.getString("id"), token);
    }

    @Test
    public void j35_uploadRefusesShortTitleAndOversizedFile() throws Exception {
        signIn(SARA);
        UploadManagerUploadingModel model = AppUtils.getUploadModel(RuntimeEnvironment.getApplication(), Uri.fromFile(tempVideo()));
        UploadVideoActivity activity = start(UploadVideoActivity.class, new Intent().putExtra("uploadVideoModel", model));
        ((EditText) activity.findViewById(R.id.edVideoCaption)).setText(" ab ");
        activity.findViewById(R.id.upload).performClick();
        assertEquals(activity.getString(R.string.video_caption_more_than_three_characters), ShadowToast.getTextOfLatestToast());

        // 250 * 1024 * 1024 = 262,144,000 bytes, a size the test expects the size-limit check to
        // refuse.
        model.setVIDEOSIZE(250 * 1024 * 1024);
        UploadVideoActivity big = start(UploadVideoActivity.class, new Intent().putExtra("uploadVideoModel", model));
        ((EditText) big.findViewById(R.id.edVideoCaption)).setText("Long enough");
        big.findViewById(R.id.upload).performClick();
        assertEquals(big.getString(R.string.file_volume_limitation), ShadowToast.getTextOfLatestToast());
        // Drains the main looper, so any navigation that had been posted would run before the
        // checks that no screen was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(big).getNextStartedActivity());
        // Neither refused attempt may leave an entry in the stored upload queue.
        assertFalse(PrefHandlerSec.getInstance().getcontains("Uploades_Data", ""));
    }

    @Test
    public void j36_awaitingApprovalTabDropsApprovedAndDeletedVideos() throws Exception {
        String token = signIn(SARA);
        String approved = "Review " + UUID.randomUUID().toString().substring(0, 8);
        String unwanted = "Unwanted " + UUID.randomUUID().toString().substring(0, 8);
        // Both videos are created through the server's endpoints, in the same three steps as an
        // upload, so they start out pending.
        String approvedId = uploadVideoHttp(token, approved), unwantedId = uploadVideoHttp(token, unwanted);
        try {
            UploadManagerActivity activity = start(UploadManagerActivity.class, new Intent());
            assertTrue(TestSupport.waitFor(() -> awaitingRow(activity, approved) != null && awaitingRow(activity, unwanted) != null));
            // a moderator publishes one; pulling to refresh drops it from the tab
            TestSupport.server().approveVideo(approvedId);
            // Calls the layout's refresh listener directly, as a pull-down gesture would.
            refresh(activity.findViewById(R.id.swipeAwaitingApproval));
            assertTrue(TestSupport.waitFor(() -> awaitingRow(activity, approved) == null && awaitingRow(activity, unwanted) != null));
            // the owner deletes the other after confirming
            awaitingRow(activity, unwanted).findViewById(R.id.imgbtnDeleteVideoAwatingApproval).performClick();
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(TestSupport.waitFor(() -> awaitingRow(activity, unwanted) == null));
            // The server itself must no longer list the deleted video.
            assertFalse(http("GET", "/video.json", null, token).contains(unwanted));
        } finally {
            // Deleting an id that is already gone only returns an error body, which http hands
            // back without throwing, so both calls are always made.
            deleteVideo(approvedId, token);
            deleteVideo(unwantedId, token);
        }
    }

    @Test
    public void j36_deletingAVideoGoneMeanwhileClosesTheLoadingDialog() throws Exception {
        String token = signIn(SARA);
        String title = "Gone " + UUID.randomUUID().toString().substring(0, 8);
        String id = uploadVideoHttp(token, title);
        UploadManagerActivity activity = start(UploadManagerActivity.class, new Intent());
        assertTrue(TestSupport.waitFor(() -> awaitingRow(activity, title) != null));
        // deleted from another device, then here: the server refuses and the screen is usable again
        deleteVideo(id, token);
        awaitingRow(activity, title).findViewById(R.id.imgbtnDeleteVideoAwatingApproval).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A new latest dialog, different from the confirmation, means the loading dialog has been
        // shown.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != confirm));
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitFor(() -> "Video not found".equals(ShadowToast.getTextOfLatestToast())));
        // Once the server has refused, the loading dialog has to be closed.
        assertFalse(loading.isShowing());
    }

    @Test
    public void j36_queuedUploadStartsWhenRunningOneStops() throws Exception {
        String token = signIn(SARA);
        // an upload is running: a second one is queued, not signed
        UploadManagerUploadingModel running = AppUtils.getUploadModel(RuntimeEnvironment.getApplication(), Uri.fromFile(tempVideo()));
        // This fixed id is the one the UploadInfo below reports as failed.
        running.setId("running-upload");
        running.setTitle("Running upload");
        // With status Start, this entry counts as the running upload, so the next upload goes into
        // the queue.
        running.setStatus(Enums.Upload.Start);
        Array_UploadManagerUploadingModel queue = new Array_UploadManagerUploadingModel();
        queue.getmListItems_Uploading().put(running.getId(), running);
        // The queue is stored as Gson JSON in the same preference the app reads, which sets up the
        // queue without a real upload.
        PrefHandlerSec.getInstance().setPreference("Uploades_Data", new Gson().toJson(queue));

        String title = "Queued " + UUID.randomUUID().toString().substring(0, 8);
        UploadVideoActivity activity = start(UploadVideoActivity.class, new Intent().putExtra("uploadVideoModel",
                AppUtils.getUploadModel(RuntimeEnvironment.getApplication(), Uri.fromFile(tempVideo()))));
        ((EditText) activity.findViewById(R.id.edVideoCaption)).setText(title);
        activity.findViewById(R.id.upload).performClick();
        assertEquals(activity.getString(R.string.upload_in_queue), ShadowToast.getTextOfLatestToast());
        assertEquals(UploadManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The queued entry is only stored with status Queue; it is not sent.
        assertEquals(Enums.Upload.Queue, entry(title).getStatus());

        // the running upload is stopped: the service marks it and starts the queued one
        services.add(Robolectric.buildService(UploadManagerService.class).create().startCommand(0, 1));
        // A failure event for the running upload's id is expected to make the service mark it
        // stopped and start the queued entry, which then shows up on the server.
        EventBus.getDefault().post(new UploadLibraryModel(UploadState.STATE_FAILED,
                new UploadInfo("running-upload", System.currentTimeMillis(), 0, 4096)));
        assertTrue(TestSupport.waitFor(() -> http("GET", "/video.json", null, token).contains(title)));
        assertEquals(Enums.Upload.Stop, entry("Running upload").getStatus());
        JSONObject video = find(new JSONObject(http("GET", "/video.json", null, token)).getJSONObject("data")
                .getJSONArray("pending"), "title", title);
        deleteVideo(video.getString("id"), token);
    }

    @Test
    public void j39_walletOpensWalletPageWithWebToken() {
        signIn(SARA);
        WalletActivity activity = start(WalletActivity.class, new Intent());
        WebView web = activity.findViewById(R.id.WV_wallet);
        assertTrue(TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/wallet"));
        // The page is loaded with a separate web token in the X-Token header, not the app's own
        // token.
        String webToken = shadowOf(web).getLastAdditionalHttpHeaders().get("X-Token");
        assertNotNull(webToken);
        // the issued web token opens the wallet page of the signed-in user
        String nickname = MySharedPreferences.getInstance().getString("NICKNAME", "");
        // http sends the web token as a Bearer token. The page it returns names the signed-in
        // user's nickname.
        assertTrue(http("GET", "/web/wallet", null, webToken).contains("Wallet of " + nickname));
        assertTrue(MySharedPreferences.getInstance().getBoolean("WALLET_ACTIVE", false));
    }

    @Test
    public void j40_scannedQrCodeSignsInOnWebsite() throws Exception {
        signIn(SARA);
        // The camera permission and the camera feature are both set, so the app's camera checks
        // pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        // FavoriteActivity serves as the host screen here, and its drawer opens the QR page.
        FavoriteActivity host = start(FavoriteActivity.class, new Intent());
        clickDrawerGroup(host, R.id.DrawerMenu_QRcodePage);
        ShadowActivity.IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());

        // The capture screen reads this generated QR image in place of a camera frame.
        CameraFrameSource.setFrame(qrBitmap("web-login-4711"));
        try {
            CaptureActivity capture = start(CaptureActivity.class, scan.intent);
            // CaptureActivity finishes once it has decoded the code.
            assertTrue(TestSupport.waitFor(capture::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
            // Hands the capture result back to the host, as the platform would for
            // startActivityForResult.
            shadowOf(host).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        } finally {
            // Clears the frame even on failure, so later camera use does not see it.
            CameraFrameSource.setFrame(null);
        }
        String ok = host.getString(R.string.enter_site_seccesfully);
        assertTrue(TestSupport.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void j43_pushInFrontShowsDialogAndOpensVideo() {
        // the first start stores the push service's user id and, when the messaging service starts, its token
        // (the pref singleton outlives a test: clear what an earlier start stored)
        PrefHandlerSec.getInstance().RemovingSinglePreference("ONESIGNAL_USER_ID");
        PrefHandlerSec.getInstance().RemovingSinglePreference("FCM_TOKEN");
        // Waits for the app's start to store the push service's user id again after the removal
        // above.
        assertTrue(TestSupport.waitFor(() -> !PrefHandlerSec.getInstance().getString("ONESIGNAL_USER_ID", "").isEmpty()));
        // The messaging service's token is stored while the service starts.
        services.add(Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1));
        assertFalse(PrefHandlerSec.getInstance().getString("FCM_TOKEN", "").isEmpty());
        FavoriteActivity activity = start(FavoriteActivity.class, new Intent());
        // The action URL is the website address followed by "/7". The dialog's action is expected
        // to open VideoDetailActivity with ID "7".
        String push = "{\"title\":\"New video\",\"message\":\"Watch it now\",\"actionUrl\":\"https://"
                + activity.getString(R.string.URLWebSite) + "/7\"}";
        services.add(Robolectric.buildService(CustomNotificationExtender.class,
                new Intent().putExtra("json", push).putExtra("isAppInFocus", true)).create().startCommand(0, 1));
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New video", ((TextView) dialog.findViewById(R.id.tvPushTitle)).getText().toString());
        TextView action = dialog.findViewById(R.id.btnPushAction1);
        assertEquals(activity.getString(R.string.view_video), action.getText().toString());
        action.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("ID"));
        // Tapping the action also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void j43_pushToSiteHomeShowsDialogAndOpensMainScreen() {
        // an address without a path (the website's home) still shows the dialog; its action opens the main screen
        FavoriteActivity activity = start(FavoriteActivity.class, new Intent());
        // The website address with no path is expected to open MainActivity, not a video.
        String push = "{\"title\":\"Hello\",\"message\":\"Come back\",\"actionUrl\":\"https://"
                + activity.getString(R.string.URLWebSite) + "\"}";
        services.add(Robolectric.buildService(CustomNotificationExtender.class,
                new Intent().putExtra("json", push).putExtra("isAppInFocus", true)).create().startCommand(0, 1));
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPushAction1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j43_imagePushInBackgroundPostsBigPictureNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // a plain push in the background is left to the push library (no notification of the app's),
        // an image push gets a big-picture notification; the service handles them in turn
        ServiceController<CustomNotificationExtender> service = Robolectric.buildService(CustomNotificationExtender.class,
                new Intent().putExtra("json", "{\"title\":\"Hello\",\"message\":\"Plain\",\"data\":{\"type\":\"text\"}}"));
        // The plain push is handled first, by the same service instance that handles the image
        // push next.
        services.add(service.create().startCommand(0, 1));
        String push = "{\"title\":\"Weekly picks\",\"message\":\"Five new videos\",\"imageUrl\":\"" + AppConfig.apiBaseUrl
                + "/img/320x180/ff0000.png\",\"data\":{\"type\":\"image\"}}";
        // The second command goes to the already created service, with a new start id of 2.
        service.withIntent(new Intent().putExtra("json", push)).startCommand(0, 2);
        assertTrue(TestSupport.waitFor(() -> shadowOf(manager).size() > 0));
        // Exactly one notification proves that the plain push posted none of its own.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Weekly picks", notification.extras.getString(Notification.EXTRA_TITLE));
        // A picture in the extras shows that the image was fetched from the server and attached.
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    // ---- helpers ----

    /** Signs in through the server's endpoints (code from the server) and stores the user as the app does. */
    private static String signIn(String mobile) {
        try {
            // Wraps checked exceptions, so the tests and lambdas that call this need no throws
            // clause.
            return TestSupport.signIn(mobile).getString("token");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A pending video of the signed-in user, sent as the app's upload would send it; returns its id. */
    private static String uploadVideoHttp(String token, String title) throws Exception {
        // First asks the server for an upload slot, whose data includes the URL the file is sent
        // to.
        JSONObject slot = new JSONObject(http("GET", "/videos/signUpload.json", null, token)).getJSONObject("data").getJSONObject("video");
        // The file body is 512 zero bytes. The JSON from the upload becomes the content field of
        // the video.
        String upload = post(slot.getString("url"), "application/octet-stream", new byte[512]);
        JSONObject content = new JSONObject(upload).getJSONObject("data");
        // The upload's data object is sent back as text in the content field, together with the
        // title.
        JSONObject saved = new JSONObject(http("POST", "/video.json", form("content", content.toString(), "title", title), token));
        return saved.getJSONObject("data").getString("id");
    }

    /** Taps a comment row's answer button, types the answer and confirms. */
    private static void answer(View row, String text) {
        row.findViewById(R.id.Btn_Answer).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Fills the first EditText found in the dialog's view tree.
        TestSupport.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void deleteVideo(String id, String token) {
        http("DELETE", "/video/" + id + ".json", null, token);
    }

    private static File tempVideo() throws Exception {
        // 4096 zero bytes give the file a size above zero. deleteOnExit removes it when the JVM
        // exits.
        File file = File.createTempFile("clip", ".mp4");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        return file;
    }

    /** The stored upload queue entry with this title. */
    private static UploadManagerUploadingModel entry(String title) {
        // Reads the queue the app stored. The queue has to be stored before this is called.
        Array_UploadManagerUploadingModel queue = new Gson().fromJson(
                PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
        for (UploadManagerUploadingModel m : queue.getmListItems_Uploading().values())
            if (title.equals(m.getTitle()))
                return m;
        throw new AssertionError("no upload entry " + title);
    }

    private static String form(String... kv) {
        StringBuilder s = new StringBuilder();
        try {
            // Arguments come in key and value pairs, and only values are URL-encoded. For example,
            // form("a", "x y", "b", "1") gives "a=x+y&b=1". An odd count fails on the missing
            // value and is rethrown as IllegalStateException.
            for (int i = 0; i < kv.length; i += 2)
                s.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return s.toString();
    }

    /** A request to the replacement server; returns the body whatever the status. */
    private static String http(String method, String path, String formBody, String token) {
        try {
            // The path is appended to the app's configured API base URL, so requests go to the
            // same server the app uses.
            HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.apiBaseUrl + path).openConnection();
            c.setRequestMethod(method);
            if (token != null)
                c.setRequestProperty("Authorization", "Bearer " + token);
            // A form body turns the request into a URL-encoded form post. Without one, nothing is
            // written.
            if (formBody != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(formBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            return read(c);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String post(String url, String type, byte[] bytes) throws Exception {
        // A random boundary cannot collide with the bytes of the file part.
        String boundary = "b" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A single multipart part named "file" with a fixed file name, followed by the closing
        // boundary.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"clip.mp4\"\r\n"
                + "Content-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(bytes);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Statuses below 400 are read from the input stream and all others from the error stream.
        // A null error stream gives an empty string.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            // Reads until read returns -1. A buffer of 4096 bytes never yields 0.
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            in.close();
        }
        return out.toString("UTF-8");
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        // Returns the first object whose key has exactly this text, or null when none matches.
        for (int i = 0; i < array.length(); i++)
            if (value.equals(array.getJSONObject(i).optString(key)))
                return array.getJSONObject(i);
        return null;
    }

    /** The signed-in user's following feed as the server has it now. */
    private static JSONArray latest(String token) throws Exception {
        // The feed's items are under data.items of the response.
        return new JSONObject(http("GET", "/videos/latest.json", null, token)).getJSONObject("data").getJSONArray("items");
    }

    /** The feed item of this video as the server has it now. */
    private static JSONObject feedItem(String token, JSONObject video) {
        try {
            // Looks the video up by id in a fresh feed, so it returns null once the video has left
            // the feed.
            return find(latest(token), "id", video.getString("id"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The name a channel row shows for the owner of a feed video. */
    private static String ownerName(JSONObject video) throws Exception {
        JSONObject user = video.getJSONObject("Channels").getJSONObject("users");
        // Name and family are trimmed separately and the joined result is trimmed again, so an
        // empty family leaves no trailing space. For example, " A " and "" give "A".
        return (user.getString("name").trim() + " " + user.getString("family").trim()).trim();
    }

    private static String firstTitle(RecyclerView list) {
        // Null when position 0 is not bound yet. Callers poll until this returns a title.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        return first == null ? null : text(first.itemView, R.id.row_play_list_title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of the list whose text view {@code id} shows {@code value}, built as the list builds it. */
    private static View rowWith(ListView list, int id, String value) {
        Adapter adapter = list.getAdapter();
        if (adapter == null)
            return null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row anew with no recycled view, so every adapter item is checked, not
            // only the visible ones. The returned row is a new view, not the one on screen.
            View row = adapter.getView(i, null, list);
            TextView t = row == null ? null : row.findViewById(id);
            if (t != null && value.equals(t.getText().toString()))
                return row;
        }
        return null;
    }

    /** The comment list of the tab (video or channel comments) of the notifications screen. */
    private static ListView findList(Activity activity, int id, String type) {
        // Finds the tab by its title: "content" selects the video comments tab, and any other type
        // the channel comments tab.
        String title = activity.getString("content".equals(type) ? R.string.video_comments : R.string.channel_comments);
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewPagerNotificationsActivity);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) {
                android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) pager.getAdapter()
                        .instantiateItem(pager, i);
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static View awaitingRow(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.LvAwaitingApproval);
        // Null while the awaiting-approval list is not in the layout yet, so callers can keep
        // polling.
        return list == null ? null : rowWith(list, R.id.tvTitleAwaitingApproval, title);
    }

    /** A pull-to-refresh gesture: the layout calls its listener. */
    private static void refresh(View swipe) throws Exception {
        // The support library keeps the listener in a private field named mListener. Reflection
        // reads it, because there is no public getter.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    private static void clickDrawerGroup(Activity activity, int itemId) {
        ExpandableListView menu = activity.findViewById(R.id.exp_my_groups);
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            if (((DrawerMenuModel) menu.getExpandableListAdapter().getGroup(g)).getId() == itemId) {
                // The group's packed position is converted to a flat list position, which is the
                // index performItemClick expects.
                int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                // A null view is enough here, since the click is dispatched through the list's own
                // item click handling.
                menu.performItemClick(null, flat, menu.getExpandableListAdapter().getGroupId(g));
                return;
            }
        }
        throw new AssertionError("no drawer item " + itemId);
    }

    private static Bitmap qrBitmap(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
        return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
