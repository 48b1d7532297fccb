/*
 * Robolectric tests for the video screen, comments, video editing, payment, player, downloads and
 * abuse reports, run against the shared ApiServer from TestSupport. The tests check both what the
 * app shows and what the server or the stored preferences then hold. Each test starts from setUp
 * as a guest with no stored downloads, and many then sign in through TestSupport.signIn. They set
 * up or clean server state with direct HTTP requests through call, open screens with openVideo or
 * Robolectric.buildActivity, and drive them with taps. They poll with TestSupport.waitFor, because
 * network answers arrive on other threads. The server object is static in TestSupport, so its
 * state carries from one test to the next; tests use unique text or reset their marks first.
 */
package org.cyvoza.vidanama;

import static org.cyvoza.vidanama.TestSupport.find;
import static org.cyvoza.vidanama.TestSupport.rows;
import static org.cyvoza.vidanama.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.sun.net.httpserver.HttpServer;

import org.cyvoza.vidanama.EventBusModel.DownloadManagerService_UpdateData;
import org.cyvoza.vidanama.activity.AbuseReportsActivity;
import org.cyvoza.vidanama.activity.DownloadManagerActivity;
import org.cyvoza.vidanama.activity.PlayerActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.service.DownloadManagerService;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.ApiServer;
import unnamed.AdaptationSetConfig;
import unnamed.AppConfig;
import unnamed.PlayerConfig;

/** Watch jobs J18-J24 and J32: the video screen, comments, edit, purchase, player, downloads and reports. */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {

    /**
     * A client for the tests' own requests. It is separate from the app's client, and its calls
     * run synchronously in the test thread.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Kept for the server-side hooks approveEdits and markPaid, which stand in for a reviewer and
     * a payment provider.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // TestSupport.server() starts the server on the port from the vidanama.api property on the
        // first call only; every later call returns that same instance.
        server = TestSupport.server();
        // the preference singletons outlive a test: start each test as a guest with no downloads
        MySharedPreferences.getInstance().setPreference("TYPE", "SignupAsGuest");
        MySharedPreferences.getInstance().setPreference("CHANNELID", "");
        // With TOKEN removed, a test becomes a user only through signIn.
        PrefHandlerSec.getInstance().RemovingSinglePreference("TOKEN");
        // Removing Download_Data lets the download tests count entries from zero and read the one
        // they added at index 0.
        PrefHandlerSec.getInstance().RemovingSinglePreference("Download_Data");
    }

    // ---- helpers ----

    private static String call(String path, String token, FormBody form) throws Exception {
        // The request is a GET unless a form is given.
        Request.Builder b = new Request.Builder().url(AppConfig.apiBaseUrl + path);
        if (token != null)
            b.header("Authorization", "Bearer " + token);
        if (form != null)
            b.post(form);
        try (Response r = HTTP.newCall(b.build()).execute()) {
            // The answer is the status code and the body joined by a space, e.g. "402 {...}".
            // Callers test the prefix with startsWith, or strip it with substring(4), which
            // assumes a three-digit code.
            return r.code() + " " + r.body().string();
        }
    }

    private static JSONObject data(String answer) throws Exception {
        // Everything after the first space is parsed, so "200 {\"data\":{...}}" yields the inner
        // data object.
        return new JSONObject(answer.substring(answer.indexOf(' ') + 1)).getJSONObject("data");
    }

    private static VideoDetailActivity openVideo(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("ID", id);
        // setup() takes the activity through create, start, resume and visible, so its first
        // request to the server has been sent.
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        final ListView comments = activity.findViewById(R.id.VideoPlayingListComment);
        // A header view in the comment list is taken as the sign that the panel's answer has been
        // shown. waitFor gives up after 100 rounds, each idling the looper for 50 ms and sleeping
        // 30 ms, and the assertion then fails with this message.
        assertTrue("the video panel loads", TestSupport.waitFor(() -> comments.getHeaderViewsCount() > 0));
        return activity;
    }

    /** A user's tap on a RippleView: the touch starts the ripple, whose end (after some frames) runs the listener. */
    private static void tap(View view) {
        // Unlike TestSupport.tap, this version accepts only a RippleView; any other view throws
        // ClassCastException.
        RippleView ripple = (RippleView) view;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // not a double tap
        long t = SystemClock.uptimeMillis();
        // DOWN and UP land on the same point, 20 ms apart, with uptimeMillis times so the events
        // agree with the looper clock.
        ripple.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ripple.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        // The drawing only needs a surface. The 100 draw calls advance the ripple frame by frame
        // until its end fires the listener.
        Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100; frame++)
            ripple.draw(canvas);
        // A condition that is always true makes waitFor idle the looper for a single round, so
        // work the listener posted gets to run.
        TestSupport.waitFor(() -> true);
    }

    /** The view count the server keeps for the video. */
    private static int visited(String id) {
        try {
            // The panel is read as a guest, with substring(4) dropping the status prefix, and
            // module_data.visited is taken from the first data item.
            return new JSONObject(call("/module/video/" + id + ".panel", null, null).substring(4)).getJSONArray("data")
                    .getJSONObject(0).getJSONObject("module_data").getInt("visited");
        } catch (Exception e) {
            // The exception is wrapped so that visited can be called inside a BooleanSupplier
            // lambda, which cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static String texts(View root) {
        // A TextView ends the descent: its own text plus a newline is returned.
        if (root instanceof TextView)
            return ((TextView) root).getText() + "\n";
        // Texts are collected depth first and joined, so callers can search a whole dialog with
        // contains.
        StringBuilder all = new StringBuilder();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                all.append(texts(((ViewGroup) root).getChildAt(i)));
        return all.toString();
    }

    /** Opens the top bar's overflow menu and taps its first entry. */
    private static void tapFirstOverflowEntry(VideoDetailActivity activity) {
        activity.findViewById(R.id.mediacontroller_Overflow).performClick();
        // The popup is found as the application's latest popup window, not through the activity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView menu = popup.getContentView().findViewById(R.id.list_item);
        // Row 0 is built fresh, with no convertView. Clicking it works only because the adapter
        // sets its click listener inside getView.
        View row = menu.getAdapter().getView(0, null, menu);
        row.findViewById(R.id.layout_parent).performClick();
    }

    // ---- jobs ----

    @Test
    public void j18_watchVideoShowsDetailsAndComments() throws Exception {
        // The number of comments the server lists to a guest for video 1 is the row count the list
        // must show.
        int approved = new JSONObject(call("/comments.json?type=content&entity_id=1", null, null).substring(4)).getJSONArray("data").length();
        VideoDetailActivity activity = openVideo("1");
        assertEquals("Morning guitar session", ((TextView) activity.findViewById(R.id.tvVideoTitleHeader)).getText().toString());
        assertEquals("Morning guitar session", ((TextView) activity.findViewById(R.id.VideoPlayingTvTitle)).getText().toString());
        // rows leaves out header and footer views, so it counts only comment rows.
        assertEquals(approved, rows((ListView) activity.findViewById(R.id.VideoPlayingListComment)));
        // The purchase button is hidden and the player shown, meaning video 1 is playable without
        // payment.
        assertEquals(View.GONE, activity.findViewById(R.id.rippleViewPurchase_Video).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_video_detail_JWPlayerView).getVisibility());
        // a guest's favorite tap asks to sign in
        activity.findViewById(R.id.mediacontroller_Favorite).performClick();
        // The latest dialog's full text must contain the sign-in prompt.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.Login_to_your_account)));
        // the video plays: at a tenth of its length the view report reaches the server
        int visited = visited("1");
        activity.findViewById(R.id.activity_video_detail_JWPlayerView).performClick();
        // Each round idles a further second of looper time, so playback progress can advance
        // between checks of the server's count.
        assertTrue(TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return visited("1") == visited + 1;
        }));
    }

    @Test
    public void j18_signedInUserFollowsLikesAndFavorites() throws Exception {
        String token = signIn("09124444444").getString("token"); // Mina; start from a clean state of her marks on video 3 (Reza's channel 102)
        // Unfollow, unlike and unfavorite are sent regardless of their answers, so the three marks
        // start off whether or not they were set before.
        call("/followers/unfollow.json", token, new FormBody.Builder().add("channel_id", "102").build());
        call("/likes/remove.json", token, new FormBody.Builder().add("entity_id", "3").build());
        // The favorite is removed with a DELETE, which call cannot send; the response is closed to
        // release its connection.
        HTTP.newCall(new Request.Builder().url(AppConfig.apiBaseUrl + "/favorite/3.json").header("Authorization", "Bearer " + token).delete().build()).execute().close();
        VideoDetailActivity activity = openVideo("3");
        ListView list = activity.findViewById(R.id.VideoPlayingListComment);
        // With header views the list wraps its adapter in a HeaderViewListAdapter, whose
        // getView(0) returns the header view itself. Changes to it are therefore what the list
        // shows.
        View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.llFollow).performClick();
        assertTrue(TestSupport.waitFor(() -> header.findViewById(R.id.llFollowed).getVisibility() == View.VISIBLE));
        header.findViewById(R.id.VideoPlayingBtnLike).performClick();
        activity.findViewById(R.id.mediacontroller_Favorite).performClick();
        // The panel is polled as the signed-in user until all three flags read "1". Any failed
        // request or missing key counts as not yet.
        assertTrue(TestSupport.waitFor(() -> {
            try {
                JSONObject video = new JSONObject(call("/module/video/3.panel", token, null).substring(4))
                        .getJSONArray("data").getJSONObject(0).getJSONObject("module_data");
                return video.getString("isFollowed").equals("1") && video.getString("isLiked").equals("1")
                        && video.getString("isFavorited").equals("1");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void j18_privateChannelVideoClosesAsNotFoundForGuest() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("ID", "9");
        // The activity is built directly, not through openVideo, because no header is expected;
        // the screen is expected to close instead.
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals(activity.getString(R.string.apputils_page_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j19_commentsLoadMoreAndSend() throws Exception {
        String token = signIn("09124444444").getString("token"); // Mina owns video 14: her comments are approved at once
        // Eleven comments guarantee more than one page, since the first page is expected to show
        // exactly ten rows.
        for (int i = 0; i < 11; i++)
            call("/comments.json", token, new FormBody.Builder().add("type", "content").add("entity_id", "14").add("body", "Note " + i).build());
        VideoDetailActivity activity = openVideo("14");
        ListView list = activity.findViewById(R.id.VideoPlayingListComment);
        assertEquals(10, rows(list));
        // Selecting the last position scrolls to the end of the list, which is what starts loading
        // the next page.
        list.setSelection(list.getCount() - 1);
        assertTrue("the next page is added", TestSupport.waitFor(() -> rows(list) > 10));

        // After the reset, getLatestDialog can only return the comment dialog opened below.
        ShadowDialog.reset();
        list.getAdapter().getView(0, null, list).findViewById(R.id.llSendComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.apputils_comment_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // find returns the first EditText in the dialog's view tree.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("A comment typed in the app");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> "Your comment was sent".equals(ShadowToast.getTextOfLatestToast())));
        // Checking as a guest proves that the comment is already listed publicly.
        assertTrue(call("/comments.json?type=content&entity_id=14", null, null).contains("A comment typed in the app"));
    }

    /** Taps the overflow of the comment row with this text and returns the menu's entries. */
    private static ListView commentMenu(ListView list, String body) {
        View view = null;
        // Only adapter rows between the headers and footers are searched, and the loop stops at
        // the first row whose body matches. If nothing matches, view stays null and the next line
        // throws NullPointerException.
        for (int i = list.getHeaderViewsCount(); view == null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (body.equals(((TextView) row.findViewById(R.id.row_comment_list_body)).getText().toString()))
                view = row;
        }
        // The overflow reports its click only when the ripple ends, so the RippleView tap is used
        // here.
        tap(view.findViewById(R.id.rippleLayoutOverflowCommentList));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_item);
    }

    @Test
    public void j19_ownerRepliesToUnansweredCommentAndCommentCanBeReported() throws Exception {
        String token = signIn("09124444444").getString("token"); // Mina owns video 14
        // nanoTime keeps the question unique, since comments left by earlier tests stay on the
        // server.
        String question = "Which trail is it? " + System.nanoTime();
        // The new comment's id is kept to check that the report screen is opened for this exact
        // comment.
        String id = data(call("/comments.json", token, new FormBody.Builder().add("type", "content").add("entity_id", "14").add("body", question).build())).getString("id");
        VideoDetailActivity activity = openVideo("14");
        ListView list = activity.findViewById(R.id.VideoPlayingListComment);
        ListView menu = commentMenu(list, question);
        assertEquals(2, menu.getAdapter().getCount()); // report, reply
        // Entry 1 is the reply entry, offered because the comment is still unanswered.
        menu.getAdapter().getView(1, null, menu).findViewById(R.id.layout_parent).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("The northern one");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reply is confirmed by polling the server's public list until its text appears.
        assertTrue(TestSupport.waitFor(() -> {
            try {
                return call("/comments.json?type=content&entity_id=14", null, null).contains("The northern one");
            } catch (Exception e) {
                return false;
            }
        }));

        // A second activity is opened so the comment list is reloaded with the reply.
        VideoDetailActivity again = openVideo("14");
        ListView answered = commentMenu((ListView) again.findViewById(R.id.VideoPlayingListComment), question);
        assertEquals(1, answered.getAdapter().getCount()); // answered: report only
        answered.getAdapter().getView(0, null, answered).findViewById(R.id.layout_parent).performClick();
        // Taking the report entry starts AbuseReportsActivity with the comment's type and id as
        // extras.
        Intent report = shadowOf(again).getNextStartedActivity();
        assertEquals(AbuseReportsActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("comment", report.getStringExtra("type"));
        assertEquals(id, report.getStringExtra("entity_id"));
    }

    @Test
    public void j20_ownerEditsVideoAndEditWaitsForReview() throws Exception {
        signIn("09121111111"); // Sara owns video 2
        // A unique title makes the later checks independent of edits left by earlier runs.
        String title = "Rice, edited " + System.nanoTime();
        VideoDetailActivity activity = openVideo("2");
        // The current title is kept to show that it does not change until review.
        String before = ((TextView) activity.findViewById(R.id.tvVideoTitleHeader)).getText().toString();
        // For the video's owner, the first overflow entry opens the edit dialog.
        tapFirstOverflowEntry(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edVideoTitle)).setText(title);
        tap(dialog.findViewById(R.id.rippleDialogEditVideoRightChoice));
        assertTrue(TestSupport.waitFor(() -> "Your changes will be applied after review".equals(ShadowToast.getTextOfLatestToast())));
        // After a save, the screen reopens itself through a new VideoDetailActivity intent.
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), reload.getComponent().getClassName());

        VideoDetailActivity reloaded = openVideo("2");
        // A reload shows the waiting-for-review notice and still shows the old title.
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.llWaitingForApplyChanges).getVisibility());
        assertEquals(before, ((TextView) reloaded.findViewById(R.id.tvVideoTitleHeader)).getText().toString());
        // Approving pending edits on the server makes the new title visible on the next load.
        server.approveEdits("2");
        VideoDetailActivity approved = openVideo("2");
        assertEquals(title, ((TextView) approved.findViewById(R.id.tvVideoTitleHeader)).getText().toString());
        String panel = call("/module/video/2.panel", null, null);
        JSONObject video = new JSONObject(panel.substring(4)).getJSONArray("data").getJSONObject(0).getJSONObject("module_data");
        // The category is checked to show that the edit left fields other than the title as they
        // were.
        assertEquals("only the title changed", "3", video.getString("category_id"));
    }

    @Test
    public void j20_editRefusesShortTitleAndDigitHashtagAndSavesWithoutStoredCategories() throws Exception {
        signIn("09121111111"); // Sara owns video 1
        VideoDetailActivity activity = openVideo("1");
        // The categories are removed after the screen has loaded, so only the edit dialog has to
        // work without them.
        MySharedPreferences.getInstance().RemovingSinglePreference("LIST_CATEGORIES"); // the start-up fetch of categories failed
        tapFirstOverflowEntry(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edVideoTitle)).setText(" ab ");
        tap(dialog.findViewById(R.id.rippleDialogEditVideoRightChoice));
        assertEquals(activity.getString(R.string.video_caption_more_than_three_characters), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edVideoTitle)).setText("Morning guitar session");
        ((EditText) dialog.findViewById(R.id.edVideoDescription)).setText("Recorded in #2024");
        tap(dialog.findViewById(R.id.rippleDialogEditVideoRightChoice));
        assertEquals(activity.getString(R.string.not_only_digits_in_hashtags), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edVideoDescription)).setText("A calm start to the day, now longer. #music");
        tap(dialog.findViewById(R.id.rippleDialogEditVideoRightChoice));
        assertTrue(TestSupport.waitFor(() -> "Your changes will be applied after review".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void j20_refusedEditClosesProgressDialog() throws Exception {
        signIn("09121111111"); // Sara owns video 1
        VideoDetailActivity activity = openVideo("1");
        tapFirstOverflowEntry(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edVideoTitle)).setText("Morning guitar session, again");
        // The token is replaced only after the dialog is open, so the dialog itself opened as the
        // owner.
        PrefHandlerSec.getInstance().setPreference("TOKEN", "expired"); // the server refuses the edit
        tap(dialog.findViewById(R.id.rippleDialogEditVideoRightChoice));
        assertTrue(TestSupport.waitFor(() -> "Please sign in first".equals(ShadowToast.getTextOfLatestToast())));
        // The latest dialog is now the progress dialog shown while saving; it must be closed after
        // the refusal.
        assertFalse("the progress dialog is closed", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j21_paidVideoPlaysOnlyAfterPayment() throws Exception {
        String token = signIn("09122222222").getString("token"); // Reza
        String videoId = null;
        // Candidates are checked in order, and the first whose payment endpoint answers 402 is
        // used; if none does, assertNotNull fails.
        for (String id : new String[]{"10", "6", "15"}) // read the state first: a paid video Reza has not bought
            if (call("/payment/" + id + ".json", token, null).startsWith("402")) {
                videoId = id;
                break;
            }
        assertNotNull(videoId);
        final List<String> broadcast = new ArrayList<>();
        // Every local broadcast with the action update_third_component adds its PAYMENT_STATUS to
        // the list, in arrival order, so each payment attempt can be counted.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("PAYMENT_STATUS"));
            }
        }, new IntentFilter("update_third_component"));

        VideoDetailActivity activity = openVideo(videoId);
        View purchase = activity.findViewById(R.id.rippleViewPurchase_Video);
        assertEquals(View.VISIBLE, purchase.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Layout_Purchase).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_video_detail_JWPlayerView).getVisibility());
        // The first attempt comes before any payment, so it ends with "error" and the video stays
        // locked.
        tap(purchase);
        assertTrue(TestSupport.waitFor(() -> broadcast.size() == 1));
        assertEquals("error", broadcast.get(0));
        assertEquals("The payment was not completed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, purchase.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_video_detail_JWPlayerView).getVisibility());

        // Once the server marks the video as paid, the second attempt yields "verified", hides the
        // purchase button and shows the player.
        server.markPaid(videoId);
        tap(purchase);
        assertTrue(TestSupport.waitFor(() -> broadcast.size() == 2));
        assertEquals("verified", broadcast.get(1));
        assertEquals(View.GONE, purchase.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_video_detail_JWPlayerView).getVisibility());
    }

    @Test
    public void j22_demoOpensFullScreenPlayerThatPlays() throws Exception {
        String token = signIn("09123333333").getString("token"); // Nima has not bought video 4
        VideoDetailActivity activity = openVideo("4");
        ListView list = activity.findViewById(R.id.VideoPlayingListComment);
        // The demo button sits in the list's header row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.llDemoVideo).performClick();
        Intent demo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), demo.getComponent().getClassName());
        assertTrue(demo.getDataString().endsWith("/hls/4/demo/master.m3u8"));
        // The player is built from the same intent the video screen started.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, demo).setup().get();
        // what the app handed the player: the demo stream, sent with the user's token
        Field config = JWPlayerView.class.getDeclaredField("config");
        config.setAccessible(true);
        AdaptationSetConfig item = ((PlayerConfig) config.get(player.findViewById(R.id.jwplayer))).playlist.get(0);
        assertEquals(demo.getDataString(), item.file);
        // The stream request must carry the user's token in a TOKEN header.
        assertEquals(token, item.headers.get("TOKEN"));
    }

    /** J23 up to the started service: the signed-in user picks a quality in the download dialog. */
    private Intent downloadFirstQuality(String videoId) throws Exception {
        // This helper signs in on every call, so a test calling it twice signs in twice.
        signIn("09123333333"); // Nima
        // Write permission and mounted external storage let the download go ahead instead of
        // stopping at those checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VideoDetailActivity activity = openVideo(videoId);
        // The reset ensures that a dialog found below was opened by this download click.
        ShadowDialog.reset();
        assertTrue("qualities are read from the stream", TestSupport.waitFor(() -> {
            // The click is repeated in each round, so a click made before the qualities are known
            // does not end the wait.
            activity.findViewById(R.id.mediacontroller_Download).performClick();
            return ShadowDialog.getLatestDialog() != null;
        }));
        ListView qualities = ShadowDialog.getLatestDialog().findViewById(R.id.lvDownloadQualities);
        tap(qualities.getAdapter().getView(0, null, qualities).findViewById(R.id.rippleLayoutDownloadQualityRow));
        // This is the service intent the quality tap started, or null if none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void j23_downloadStoresEntryAndStartsService() throws Exception {
        Intent service = downloadFirstQuality("1");
        assertNotNull(service);
        assertEquals(DownloadManagerService.class.getName(), service.getComponent().getClassName());
        // The download is recorded in the stored JSON before the service runs.
        JSONArray downloads = new JSONObject(PrefHandlerSec.getInstance().getString("Download_Data", "")).getJSONArray("data");
        assertEquals(1, downloads.length());
        assertEquals("1", downloads.getJSONObject(0).getString("Video_id"));
    }

    @Test
    public void j23_downloadAsksGuestToSignInAndRefusesDuplicate() throws Exception {
        // This first screen is opened as the guest from setUp.
        VideoDetailActivity guest = openVideo("8");
        guest.findViewById(R.id.mediacontroller_Download).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(guest.getString(R.string.Login_to_your_account)));

        downloadFirstQuality("8");
        // Downloading the same video a second time shows the duplicate notice and adds no second
        // entry.
        downloadFirstQuality("8");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(guest.getString(R.string.duplicated_download)));
        assertEquals(1, new JSONObject(PrefHandlerSec.getInstance().getString("Download_Data", "")).getJSONArray("data").length());
    }

    @Test
    public void j24_serviceDownloadsAndManagerPlaysOffline() throws Exception {
        Intent service = downloadFirstQuality("7");
        // handleIntent runs the service's work synchronously on this thread, so the stored entry
        // is final when it returns.
        Robolectric.buildIntentService(DownloadManagerService.class, service).handleIntent();
        JSONObject entry = new JSONObject(PrefHandlerSec.getInstance().getString("Download_Data", "")).getJSONArray("data").getJSONObject(0);
        assertEquals(100, entry.getInt("Download_percent"));
        // Video_Url_Local names the local playlist file written by the service.
        File playlist = new File(entry.getString("Video_Url_Local"));
        assertTrue(playlist.exists());

        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.lvDownloads);
        View row = list.getAdapter().getView(0, null, list);
        // The row's title only has to start with the stored title.
        assertTrue(((TextView) row.findViewById(R.id.tvVideoTitleDownloadRow)).getText().toString().startsWith(entry.getString("Video_title")));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rippleimgBtnPlay).getVisibility());
        tap(row.findViewById(R.id.rippleimgBtnPlay));
        Intent play = shadowOf(manager).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getDataString().endsWith("hls.m3u8"));
    }

    /** Notes, at the service's first report of the download as done, whether its last segment was fetched. */
    public static class EndWatch {
        /**
         * Set by the test before the service runs; the folder is the entry's ID under the movies
         * directory.
         */
        File lastSegment;
        /**
         * Stays null until the first update that finds the entry at "End", then is set once and
         * not changed by later updates.
         */
        Boolean lastSegmentFetched;

        /**
         * EventBus calls this for every posted DownloadManagerService_UpdateData while the object
         * is registered, on the posting thread by default.
         */
        @Subscribe
        public void on(DownloadManagerService_UpdateData update) throws Exception {
            // The status is read from the stored preferences, not from the event, which carries no
            // data here.
            JSONObject entry = new JSONObject(PrefHandlerSec.getInstance().getString("Download_Data", "")).getJSONArray("data").getJSONObject(0);
            if (lastSegmentFetched == null && entry.getString("Video_status").equals("End"))
                lastSegmentFetched = lastSegment.exists();
        }
    }

    private static JSONObject runDownload(String id, String playlist) throws Exception {
        // The stored list is replaced by a single entry, whose ID becomes its folder under the
        // movies directory, as the checks below show.
        PrefHandlerSec.getInstance().setPreference("Download_Data", new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("ID", id).put("Video_id", "1").put("Video_duration", "1010").put("Folder_size", "0 KB").put("Video_status", "Start")
                .put("Video_url_selected", playlist))).toString());
        // The intent carries no extras, so the service works from the stored entry alone.
        Robolectric.buildIntentService(DownloadManagerService.class, new Intent(RuntimeEnvironment.getApplication(), DownloadManagerService.class)).handleIntent();
        return new JSONObject(PrefHandlerSec.getInstance().getString("Download_Data", "")).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void j24_serviceEndsADownloadOnlyWithAllItsSegments() throws Exception {
        // There are 101 segments, s_0 to s_100, of 10 seconds each, making 1010 seconds, the
        // Video_duration stored by runDownload.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n");
        for (int i = 0; i <= 100; i++)
            playlist.append("#EXTINF:10.0,\ns_").append(i).append(".ts\n");
        // Port 0 lets the system choose a free port, read back below into base.
        HttpServer hls = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hls.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Playlists get the text above; every other path gets 376 zero bytes, two MPEG-TS
            // packets of 188 bytes.
            byte[] body = path.endsWith(".m3u8") ? playlist.toString().getBytes() : new byte[376];
            // the chunked stream's s_7 comes without a length; the broken stream's s_50 is missing, the
            // gone stream's playlist too
            exchange.sendResponseHeaders(path.equals("/broken/s_50.ts") || path.startsWith("/gone/") ? 404 : 200, path.equals("/chunked/s_7.ts") ? 0 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        hls.start();
        String base = "http://127.0.0.1:" + hls.getAddress().getPort();
        EndWatch watch = new EndWatch();
        File movies = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        watch.lastSegment = new File(movies, "long/s_100.ts");
        // The watcher is registered before the first run and removed in finally, so later tests do
        // not receive its events.
        EventBus.getDefault().register(watch);
        try {
            JSONObject whole = runDownload("long", base + "/whole/v.m3u8");
            // At the first "End" report, the last segment's file already existed.
            assertEquals(Boolean.TRUE, watch.lastSegmentFetched);
            assertEquals(100, whole.getInt("Download_percent"));

            JSONObject chunked = runDownload("chunked", base + "/chunked/v.m3u8");
            // Only the chunked segment lacks a length, yet the file still holds all 376 bytes.
            assertEquals(376, new File(movies, "chunked/s_7.ts").length());
            assertEquals("End", chunked.getString("Video_status"));

            JSONObject broken = runDownload("broken", base + "/broken/v.m3u8");
            // A missing segment stops the download short of 100 percent, and a missing playlist
            // stops it too.
            assertEquals("Stop", broken.getString("Video_status"));
            assertTrue(broken.getInt("Download_percent") < 100);
            assertEquals("Stop", runDownload("gone", base + "/gone/v.m3u8").getString("Video_status"));
        } finally {
            EventBus.getDefault().unregister(watch);
            // stop(0) closes the server at once, without waiting for open exchanges.
            hls.stop(0);
        }
    }

    @Test
    public void j24_deleteFinishedKeepsDownloadInProgress() throws Exception {
        // The first download runs to completion.
        Robolectric.buildIntentService(DownloadManagerService.class, downloadFirstQuality("14")).handleIntent();
        // The second download is only started, so its entry is not finished.
        downloadFirstQuality("5"); // waits for the service
        JSONArray both = new JSONObject(PrefHandlerSec.getInstance().getString("Download_Data", "")).getJSONArray("data");
        // Entry 0 is the finished download; its Destination_path folder must be removed by the
        // delete.
        File finished = new File(both.getJSONObject(0).getString("Destination_path"));
        assertTrue(finished.isDirectory());

        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // The first entry of the manager's overflow menu deletes the finished downloads, and the
        // dialog confirms it.
        tap(manager.findViewById(R.id.DownloadManager_Overflow));
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_item);
        menu.getAdapter().getView(0, null, menu).findViewById(R.id.layout_parent).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the confirmation before the stored list is read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray left = new JSONObject(PrefHandlerSec.getInstance().getString("Download_Data", "")).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals("5", left.getJSONObject(0).getString("Video_id"));
        assertFalse(finished.exists());
        // The list shows one row, matching the stored entry that remains.
        assertEquals(1, ((ListView) manager.findViewById(R.id.lvDownloads)).getAdapter().getCount());
    }

    @Test
    public void j24_deleteConfirmedAfterTheListIsResortedDeletesTheChosenEntry() throws Exception {
        downloadFirstQuality("14");
        downloadFirstQuality("5");
        // Statuses are written straight into the stored JSON, with no service involved.
        setDownloadStatus("14", "Start"); // downloading
        setDownloadStatus("5", "Stop"); // stopped by the user, listed below the running one
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.lvDownloads);
        // Row 1 is the entry for video 5, listed below the one that is downloading.
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.DownloadRow_Overflow));
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_item);
        menu.getAdapter().getView(0, null, menu).findViewById(R.id.layout_parent).performClick();
        // The update may reorder the rows while the dialog is open. The confirmation must still
        // delete the entry that was chosen, which leaves video 14.
        setDownloadStatus("14", "End"); // the service reports the download done while the dialog is open
        EventBus.getDefault().post(new DownloadManagerService_UpdateData());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray left = new JSONObject(PrefHandlerSec.getInstance().getString("Download_Data", "")).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals("14", left.getJSONObject(0).getString("Video_id"));
    }

    private static void setDownloadStatus(String videoId, String status) throws Exception {
        // The whole stored document is read, each entry with the given Video_id gets the new
        // status, and the document is written back.
        JSONObject all = new JSONObject(PrefHandlerSec.getInstance().getString("Download_Data", ""));
        JSONArray data = all.getJSONArray("data");
        for (int i = 0; i < data.length(); i++)
            if (data.getJSONObject(i).getString("Video_id").equals(videoId))
                data.getJSONObject(i).put("Video_status", status);
        PrefHandlerSec.getInstance().setPreference("Download_Data", all.toString());
    }

    @Test
    public void j24_unencryptedDownloadPlaysWithoutANetwork() throws Exception {
        // A complete download of video 7 is made first.
        Robolectric.buildIntentService(DownloadManagerService.class, downloadFirstQuality("7")).handleIntent();
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.lvDownloads);
        View row = list.getAdapter().getView(0, null, list);
        ConnectivityManager connectivity = (ConnectivityManager) manager.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved, removed for the tap only, and restored in finally so later
        // tests still have a network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            tap(row.findViewById(R.id.rippleimgBtnPlay));
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
        Intent play = shadowOf(manager).getNextStartedActivity();
        // A player start without a network shows that an unencrypted download plays offline.
        assertNotNull(play);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
    }

    @Test
    public void j32_reportAbuseSendsReasonAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AbuseReportsActivity.class)
                .putExtra("type", "content").putExtra("entity_id", "3");
        AbuseReportsActivity activity = Robolectric.buildActivity(AbuseReportsActivity.class, intent).setup().get();
        com.rey.material.widget.Spinner reasons = activity.findViewById(R.id.spinner);
        // The spinner is ready once its adapter holds three reasons.
        assertTrue(TestSupport.waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 3));
        tap(activity.findViewById(R.id.rippleSendAbuseReport)); // no text: refused
        assertEquals(activity.getString(R.string.no_report_registered), ShadowToast.getTextOfLatestToast());
        // A refused report leaves the screen open.
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.edReportBody)).setText("It copies my own video");
        tap(activity.findViewById(R.id.rippleSendAbuseReport));
        // A report with text closes the screen and shows the success toast.
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals(activity.getString(R.string.abuse_report_registered_succesfully), ShadowToast.getTextOfLatestToast());
    }
}
