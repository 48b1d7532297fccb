/*
 * Robolectric tests that drive search, a channel's page and its tabs, and the owner's channel
 * editing against the ApiServer that TestSupport.server() returns, checking both the screens and
 * the server's stored state. Before each test, setUp puts the preferences back to a guest with no
 * token, so a test runs signed out unless it calls signIn. Server replies arrive asynchronously,
 * so the tests poll with TestSupport.waitFor rather than asserting at once. The helpers find a
 * fragment's ListView by walking its view tree, build rows through the adapter so that no layout
 * pass is needed, and read text by view id. Fresh mobile numbers from one shared counter give each
 * test users the server has not seen before.
 */
package org.cyvoza.vidanama;

import static org.cyvoza.vidanama.TestSupport.call;
import static org.cyvoza.vidanama.TestSupport.find;
import static org.cyvoza.vidanama.TestSupport.get;
import static org.cyvoza.vidanama.TestSupport.post;
import static org.cyvoza.vidanama.TestSupport.rows;
import static org.cyvoza.vidanama.TestSupport.signIn;
import static org.cyvoza.vidanama.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.rey.material.widget.Switch;

import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.FeedVideosActivity;
import org.cyvoza.vidanama.activity.SearchActivity;
import org.cyvoza.vidanama.activity.UploadVideoActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.fragments.ChannelDetailCommentsFragment;
import org.cyvoza.vidanama.fragments.ChannelDetailDetailFragment;
import org.cyvoza.vidanama.fragments.ChannelDetailFollowersFragment;
import org.cyvoza.vidanama.fragments.ChannelDetailRequestsFragment;
import org.cyvoza.vidanama.fragments.SearchChannelFragment;
import org.cyvoza.vidanama.fragments.SearchTagFragment;
import org.cyvoza.vidanama.fragments.SearchUserFragment;
import org.cyvoza.vidanama.fragments.SearchVideoFragment;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Request;
import server.ApiServer;
import unnamed.AppConfig;

/** Search, a channel's page and its tabs (videos, followers, requests, comments), editing one's own channel. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    /**
     * Static, so it is shared by every test in the run: each newMobile call increments it and
     * never reuses a number. The first call yields 10001, which gives "09387100011".
     */
    private static final AtomicInteger NEW_MOBILES = new AtomicInteger(10000);

    /**
     * Kept so a test can act on the server directly, as j27_ownerDeletesAVideo does when it
     * approves an uploaded video.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // Taken from TestSupport for every test; the HTTP helpers get, post and call are static
        // and do not read this field.
        server = TestSupport.server();
        // Guest defaults: "-1" for the channel id and nickname means no channel of one's own, so
        // no screen treats the visitor as an owner.
        MySharedPreferences.getInstance().setPreference("TYPE", "SignupAsGuest");
        MySharedPreferences.getInstance().setPreference("CHANNELID", "-1");
        MySharedPreferences.getInstance().setPreference("NICKNAME", "-1");
        // Without a token, requests are made as a guest; signIn stores a new one when a test needs
        // a user.
        PrefHandlerSec.getInstance().RemovingSinglePreference("TOKEN");
    }

    @Test
    public void j17_searchFillsTheTabsAndOpensAVideoAndATag() {
        // search() opens the screen with the key as an extra and waits until the video tab has a
        // list.
        SearchActivity activity = search("music");
        ListView videos = list(activity, SearchVideoFragment.class);
        // The server's data has three videos matching "music".
        assertEquals(3, rows(videos));
        assertEquals("Live concert (full)", text(row(videos, 0), R.id.tv_title_search));
        // Rows are tapped through their RippleView, because the click listener sits on the ripple
        // and not on the row.
        tap((RippleView) row(videos, 0).findViewById(R.id.rippleLayoutSearchVideos));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // The video page receives the video's id as a string extra.
        assertEquals("10", next.getStringExtra("ID"));

        // Tabs are found by their displayed title, so the resource string must match what the
        // tab's custom view shows.
        selectTab(activity, activity.getString(R.string.key_words));
        ListView tags = list(activity, SearchTagFragment.class);
        assertEquals("# music", text(row(tags, 0), R.id.tv_tags));
        tap((RippleView) row(tags, 0).findViewById(R.id.rippleLayoutSearchTags));
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedVideosActivity.class.getName(), next.getComponent().getClassName());
        // The tag row passes the tag's id, not its text, to the feed screen.
        assertEquals("1", next.getStringExtra("tag_id"));
    }

    @Test
    public void j17_searchedChannelsAndUsersOpenTheirPages() {
        SearchActivity activity = search("reza");
        selectTab(activity, activity.getString(R.string.channel));
        ListView channels = list(activity, SearchChannelFragment.class);
        assertEquals(1, rows(channels));
        View channel = row(channels, 0);
        assertEquals("Reza Sports", text(channel, R.id.namechannel));
        assertEquals("Advanced training drills", text(channel, R.id.namevideo1));
        // The second video preview in the channel row opens video 3, and the channel area opens
        // the channel page (102).
        tap((RippleView) channel.findViewById(R.id.rippleLayoutSearchVideo2));
        assertEquals("3", shadowOf(activity).getNextStartedActivity().getStringExtra("ID"));
        tap((RippleView) channel.findViewById(R.id.rippleLayoutSearchChannel));
        assertEquals("102", shadowOf(activity).getNextStartedActivity().getStringExtra("ID"));

        selectTab(activity, activity.getString(R.string.users));
        ListView users = list(activity, SearchUserFragment.class);
        assertEquals(1, rows(users));
        // A user row opens that user's channel page, with id 102 again, and not a user screen.
        tap((RippleView) row(users, 0).findViewById(R.id.rippleLayoutSearchUsers));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("ID"));
    }

    @Test
    public void j17_searchingAgainNeedsTwoCharactersAndRefreshesTheTabs() {
        SearchActivity activity = search("music");
        EditText search = activity.findViewById(R.id.edSearch);
        search.setText("a");
        // Searching is triggered by the keyboard's search action on the field, not by a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.search_limitation), ShadowToast.getTextOfLatestToast());
        // A one-character key is refused with a toast, and SearchKey keeps the previous value
        // "music".
        assertEquals("music", activity.SearchKey);

        search.setText("football");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The tabs refresh asynchronously after a valid search; "football" matches two videos.
        assertTrue(TestSupport.waitFor(() -> rows(list(activity, SearchVideoFragment.class)) == 2));
        assertEquals("Advanced training drills", text(row(list(activity, SearchVideoFragment.class), 0), R.id.tv_title_search));
    }

    @Test
    public void j25_channelPageFollowAndUnfollow() throws Exception {
        // A new mobile number guarantees a user who has never followed channel 102.
        signIn(newMobile()); // a new user, who does not follow Reza's public channel yet
        ChannelDetailActivity activity = openChannel("ID", "102");
        assertEquals("Reza Sports", text(activity.getWindow().getDecorView(), R.id.tvChannelTitleHeader));
        assertEquals("Reza Karimi(reza)", text(activity.getWindow().getDecorView(), R.id.tvChanelFullname));
        // Registers one installed activity that answers a text ACTION_SEND, so the package manager
        // reports an app able to share and the share button goes on to start a chooser.
        ResolveInfo messenger = new ResolveInfo(); // an installed app that shares text
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/*"), messenger);
        activity.findViewById(R.id.llShare_ChannelDetailActivity).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The shared text is the API base URL followed by the channel's nickname path, read from
        // the intent wrapped inside the chooser.
        assertEquals(AppConfig.apiBaseUrl + "/reza", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        View follow = activity.findViewById(R.id.llFollowChannel), followed = activity.findViewById(R.id.llFollowed);
        // The follow button appears only once the follow state has loaded, so its visibility is
        // awaited.
        assertTrue(TestSupport.waitFor(() -> follow.getVisibility() == View.VISIBLE));
        follow.performClick();
        assertTrue(TestSupport.waitFor(() -> followed.getVisibility() == View.VISIBLE));
        // channelFollowState reads the server's isFollowed: "1" means following.
        assertEquals("1", channelFollowState("102"));

        followed.performClick();
        // Unfollowing asks first; the right-hand button of the confirm dialog accepts.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonDialogRightChoice).performClick();
        assertTrue(TestSupport.waitFor(() -> follow.getVisibility() == View.VISIBLE));
        // "0" means not following; the follow button returns once the reply has arrived.
        assertEquals("0", channelFollowState("102"));
    }

    @Test
    public void j25_privateChannelNicknameAndUnknownChannel() {
        // A guest sees the private overlay; opened by nickname, the page takes the channel's id.
        ChannelDetailActivity activity = openChannel("NickName", "nima");
        // When opened by nickname, the page resolves the channel and stores its numeric id, 103
        // here.
        assertEquals("103", activity.CHANNEL_ID);
        // A guest on a private channel sees the private overlay and gets no edit rights.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PrivateLayout).getVisibility());
        assertFalse(activity.EDIT);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelDetailActivity.class).putExtra("ID", "999");
        // An id the server does not know makes the page finish itself without setting a channel.
        ChannelDetailActivity missing = Robolectric.buildActivity(ChannelDetailActivity.class, intent).setup().get();
        assertTrue(TestSupport.waitFor(missing::isFinishing));
        assertNull(missing.channel);
    }

    @Test
    public void j26_ownerEditsTheChannel() throws Exception {
        // signIn returns the user's JSON, and a new user already owns a channel, so the page opens
        // in edit mode.
        String channelId = signIn(newMobile()).getString("channel_id");
        ChannelDetailActivity activity = openChannel("ID", channelId);
        assertTrue(activity.EDIT);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floating_action_menu_channel_detail_activity).getVisibility());
        Dialog dialog = openEditDialog(activity);
        EditText title = dialog.findViewById(R.id.edChannelTitle);
        // The edit dialog starts with the current title filled in.
        assertEquals(activity.channel.getTitle(), title.getText().toString());

        // A title under 3 characters is refused and the dialog stays open.
        title.setText("My");
        tap((RippleView) dialog.findViewById(R.id.rippleDialogEditChannelRightChoice));
        assertEquals(activity.getString(R.string.channel_caption_more_than_three_characters), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        title.setText("My travel diary");
        ((EditText) dialog.findViewById(R.id.edChannelDescriptions)).setText("Trips and trails.");
        tap((RippleView) dialog.findViewById(R.id.rippleDialogEditChannelRightChoice));
        TextView header = activity.findViewById(R.id.tvChannelTitleHeader);
        // The header updates only after the server accepts the edit.
        assertTrue(TestSupport.waitFor(() -> header.getText().toString().equals("My travel diary")));
        // The new title and description are also written to the preferences.
        assertEquals("My travel diary", MySharedPreferences.getInstance().getString("TITLE", ""));
        assertEquals("Trips and trails.", MySharedPreferences.getInstance().getString("DESCRIPTION", ""));
        // Checks the stored channel through the user's JSON on the server, not only the screen.
        JSONObject channel = get("/users/" + MySharedPreferences.getInstance().getString("USERID", "") + ".json", null).getJSONObject("data").getJSONObject("channel");
        assertEquals("My travel diary", channel.getString("title"));
        assertEquals("Trips and trails.", channel.getString("description"));
    }

    @Test
    public void j26_refusedEditClosesTheLoadingDialog() throws Exception {
        ChannelDetailActivity activity = openChannel("ID", signIn(newMobile()).getString("channel_id"));
        Dialog dialog = openEditDialog(activity);
        // Four characters pass the screen's check; the server trims them to two and refuses the title.
        ((EditText) dialog.findViewById(R.id.edChannelTitle)).setText("  My");
        tap((RippleView) dialog.findViewById(R.id.rippleDialogEditChannelRightChoice));
        // Right after the tap, the newest dialog is the loading dialog the save opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitFor(() -> "The channel title must have at least 3 characters".equals(ShadowToast.getTextOfLatestToast())));
        // The refusal must close the loading dialog as well as show the server's message.
        assertFalse(loading.isShowing());
    }

    @Test
    public void j26_goingPrivateIsDirectGoingPublicAsksFirst() throws Exception {
        String channelId = signIn(newMobile()).getString("channel_id");
        ChannelDetailActivity activity = openChannel("ID", channelId);
        Switch access = openEditDialog(activity).findViewById(R.id.mSwitch_channel_access);
        // A new channel starts public, so the access switch is off.
        assertFalse(access.isChecked());
        // Switching to private takes effect with no confirmation and is saved on the server.
        access.setChecked(true);
        assertTrue(TestSupport.waitFor(() -> "private".equals(activity.channel.getAccess())));
        assertEquals("private", get("/users/" + MySharedPreferences.getInstance().getString("USERID", "") + ".json", null)
                .getJSONObject("data").getJSONObject("channel").getString("access"));

        Dialog dialog = openEditDialog(activity);
        Switch access2 = dialog.findViewById(R.id.mSwitch_channel_access);
        assertTrue(access2.isChecked());
        // A touch on the checked switch does not turn it off by itself; it opens a confirm dialog,
        // and the switch stays checked until that dialog is answered.
        access2.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(access2.isChecked());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the dialog makes the channel public both on the page and on the server.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> "public".equals(activity.channel.getAccess())));
        assertEquals("public", get("/users/" + MySharedPreferences.getInstance().getString("USERID", "") + ".json", null)
                .getJSONObject("data").getJSONObject("channel").getString("access"));
    }

    @Test
    public void j26_ownerPicksAVideoToUpload() throws Exception {
        String channelId = signIn(newMobile()).getString("channel_id");
        ChannelDetailActivity activity = openChannel("ID", channelId);
        // Granted in advance so that the upload button goes straight to the picker instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.action_b_channel_detail_activity).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started for a result with request code 12345.
        assertEquals(12345, pick.requestCode);

        // A 4096-byte temp file stands in for a picked video; its content is never inspected.
        File video = File.createTempFile("clip", ".mp4");
        video.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        // Delivering the picker's result with the file's URI leads on to the upload screen with a
        // filled upload model.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadVideoActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("uploadVideoModel"));
    }

    @Test
    public void j27_channelVideosShowDescriptionAndOpenAVideo() {
        ChannelDetailActivity activity = openChannel("ID", "102");
        ListView videos = list(activity, ChannelDetailDetailFragment.class);
        assertNotNull(videos);
        // The description heads the list; then Reza's two published videos, newest first.
        assertEquals("Football highlights and training.", text(videos, R.id.tvChannelDescription));
        // rows() counts data rows only, so the header is excluded: two published videos here.
        assertEquals(2, rows(videos));
        View first = row(videos, 0);
        assertEquals("Advanced training drills", text(first, R.id.tvVideoTitle));
        tap((RippleView) first.findViewById(R.id.rippleLayoutChannelVideos));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // The first row is the newest video, id 4.
        assertEquals("4", next.getStringExtra("ID"));
    }

    @Test
    public void j27_ownerDeletesAVideo() throws Exception {
        JSONObject me = signIn(newMobile());
        String token = me.getString("token");
        // One published video: uploaded, saved, approved by a moderator.
        JSONObject slot = get("/videos/signUpload.json", token).getJSONObject("data").getJSONObject("video");
        call(new Request.Builder().url(slot.getString("url")).post(RequestBody.create(MediaType.get("video/mp4"), new byte[]{1, 2, 3})), token);
        String videoId = post("/video.json", token, "content", new JSONObject().put("key", slot.getString("key")).toString(),
                "title", "Short clip").getJSONObject("data").getString("id");
        // Only approved videos are listed on the channel page, so the moderator step is done on
        // the server directly.
        server.approveVideo(videoId);

        ChannelDetailActivity activity = openChannel("ID", me.getString("channel_id"));
        ListView videos = list(activity, ChannelDetailDetailFragment.class);
        assertEquals(1, rows(videos));
        View row = row(videos, 0);
        assertEquals("Short clip", text(row, R.id.tvVideoTitle));
        // The row's overflow opens a popup list whose first item is "delete video".
        tap((RippleView) row.findViewById(R.id.rippleLayoutOverflowChannelDetailList));
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_item);
        assertEquals(activity.getString(R.string.delete_video), text(row(items, 0), R.id.tvTitle));
        row(items, 0).findViewById(R.id.layout_parent).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row goes away once the server has answered.
        assertTrue(TestSupport.waitFor(() -> rows(videos) == 0));
        // Owner tab 4 shows the video count under its title, which falls to "0" after the delete.
        assertEquals("0", tabSubtitle(activity, activity.getResources().getStringArray(R.array.channel_tab_titles_owner)[4]));
        assertEquals(0, get("/videos/channel.json?channel_id=" + me.getString("channel_id"), null).getJSONArray("data").length());
    }

    @Test
    public void j28_ownerAcceptsAndRejectsFollowRequests() throws Exception {
        // Two new users ask to follow Nima's private channel.
        JSONObject firstUser = newUser(), secondUser = newUser();
        String first = firstUser.getString("token"), second = secondUser.getString("token");
        String firstId = firstUser.getString("id"), secondId = secondUser.getString("id");
        // Code 202 answers a follow of private channel 103, where the public channel in
        // j28_ownerRemovesAFollower answers 200.
        assertEquals(202, post("/followers/follow.json", first, "channel_id", "103").getInt("code"));
        assertEquals(202, post("/followers/follow.json", second, "channel_id", "103").getInt("code"));

        // This mobile signs in as the owner of channel 103, as the edit-mode assert below
        // confirms.
        signIn("09123333333"); // Nima
        ChannelDetailActivity activity = openChannel("ID", "103");
        assertTrue(activity.EDIT);
        // The count is read, not fixed, because other pending requests may already be present; the
        // two made above make it at least 2.
        int requestsBefore = activity.mListItems_requests.size();
        assertTrue(requestsBefore >= 2);
        // Owner tab 0 is the follow requests tab.
        selectTab(activity, activity.getResources().getStringArray(R.array.channel_tab_titles_owner)[0]);
        ListView requests = list(activity, ChannelDetailRequestsFragment.class);
        assertNotNull(requests);
        // Rows are found by user id through the activity's request list, so no particular row
        // order is assumed.
        int firstRow = indexOfUser(activity, firstId);
        row(requests, firstRow).findViewById(R.id.ll_row_requests_Accept).performClick();
        assertTrue(TestSupport.waitFor(() -> activity.mListItems_requests.size() == requestsBefore - 1));
        // Accepting turns the first user's state into "1" (following) and lowers the channel's
        // request count by one.
        assertEquals("1", followState(first, "103"));
        assertEquals(String.valueOf(requestsBefore - 1), activity.channel.getFollowerRequestCount());

        row(requests, indexOfUser(activity, secondId)).findViewById(R.id.ll_row_requests_Reject).performClick();
        assertTrue(TestSupport.waitFor(() -> activity.mListItems_requests.size() == requestsBefore - 2));
        // Rejecting leaves the second user at "0" (not following).
        assertEquals("0", followState(second, "103"));
        // The requests tab's count follows.
        assertEquals(String.valueOf(requestsBefore - 2), tabSubtitle(activity, activity.getResources().getStringArray(R.array.channel_tab_titles_owner)[0]));
    }

    @Test
    public void j28_acceptingTwoRequestsAtOnceRemovesBothRows() throws Exception {
        JSONObject firstUser = newUser(), secondUser = newUser();
        String firstId = firstUser.getString("id"), secondId = secondUser.getString("id");
        post("/followers/follow.json", firstUser.getString("token"), "channel_id", "103");
        post("/followers/follow.json", secondUser.getString("token"), "channel_id", "103");

        signIn("09123333333"); // Nima
        ChannelDetailActivity activity = openChannel("ID", "103");
        int requestsBefore = activity.mListItems_requests.size();
        selectTab(activity, activity.getResources().getStringArray(R.array.channel_tab_titles_owner)[0]);
        ListView requests = list(activity, ChannelDetailRequestsFragment.class);
        // The second row is accepted before the first one's answer has arrived.
        View first = row(requests, indexOfUser(activity, firstId)), second = row(requests, indexOfUser(activity, secondId));
        first.findViewById(R.id.ll_row_requests_Accept).performClick();
        second.findViewById(R.id.ll_row_requests_Accept).performClick();
        // Both rows must go, whatever order the two answers arrive in.
        assertTrue(TestSupport.waitFor(() -> activity.mListItems_requests.size() == requestsBefore - 2));
        assertEquals(-1, indexOfUser(activity, firstId));
        assertEquals(-1, indexOfUser(activity, secondId));
    }

    @Test
    public void j28_ownerRemovesAFollower() throws Exception {
        JSONObject owner = signIn(newMobile());
        JSONObject follower = newUser();
        String channelId = owner.getString("channel_id");
        // The new owner's channel is public, so a follow takes effect at once and answers 200.
        assertEquals(200, post("/followers/follow.json", follower.getString("token"), "channel_id", channelId).getInt("code"));

        ChannelDetailActivity activity = openChannel("ID", channelId);
        assertTrue(activity.EDIT);
        // Owner tab 2 lists followers, and only the owner sees a delete button on each row.
        selectTab(activity, activity.getResources().getStringArray(R.array.channel_tab_titles_owner)[2]);
        ListView followers = list(activity, ChannelDetailFollowersFragment.class);
        assertEquals(1, rows(followers));
        View row = row(followers, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ibFollowedDelete).getVisibility());
        row.findViewById(R.id.ibFollowedDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // followState throws checked exceptions, which the lambda cannot pass on, so a failure
        // counts as "not yet".
        assertTrue(TestSupport.waitFor(() -> {
            try {
                return "0".equals(followState(follower.getString("token"), channelId));
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals(0, rows(followers));
    }

    @Test
    public void j28_followersLoadTheNextPageWhileScrolling() throws Exception {
        String channelId = newUser().getString("channel_id");
        // 21 followers are one more than the 20 rows the first page shows.
        for (int i = 0; i < 21; i++)
            post("/followers/follow.json", newUser().getString("token"), "channel_id", channelId);

        ChannelDetailActivity activity = openChannel("ID", channelId);
        assertEquals("21", activity.channel.getFollowerCount());
        selectTab(activity, activity.getResources().getStringArray(R.array.channel_tab_titles_others)[2]);
        ListView followers = list(activity, ChannelDetailFollowersFragment.class);
        assertEquals(20, rows(followers));
        // Scrolled down to where five rows remain below the visible ones.
        ChannelDetailFollowersFragment fragment = fragment(activity, ChannelDetailFollowersFragment.class);
        // onScroll(view, firstVisible 5, visibleCount 10, total 20): 5 + 10 = 15 leaves five rows
        // below the visible ones, and the fragment loads page 2.
        fragment.onScroll(followers, 5, 10, 20);
        assertTrue(TestSupport.waitFor(() -> rows(followers) == 21));
    }

    @Test
    public void j28_followingAPrivateChannelSendsARequestThatCanBeWithdrawn() throws Exception {
        signIn(newMobile());
        // Channel 105 is private, so a new user sees the overlay.
        ChannelDetailActivity activity = openChannel("ID", "105");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PrivateLayout).getVisibility());
        View follow = activity.findViewById(R.id.llFollowChannel), pending = activity.findViewById(R.id.llPending);
        assertTrue(TestSupport.waitFor(() -> follow.getVisibility() == View.VISIBLE));
        follow.performClick();
        assertTrue(TestSupport.waitFor(() -> pending.getVisibility() == View.VISIBLE));
        // "-1" marks a pending request, and the pending button replaces follow.
        assertEquals("-1", channelFollowState("105"));

        pending.performClick();
        // Withdrawing asks first; after confirmation the state is "0" again.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogRightChoice).performClick();
        assertTrue(TestSupport.waitFor(() -> follow.getVisibility() == View.VISIBLE));
        assertEquals("0", channelFollowState("105"));
    }

    @Test
    public void j29_channelCommentsShowAndSendAComment() throws Exception {
        signIn(newMobile());
        ChannelDetailActivity activity = openChannel("ID", "102");
        // The others' tab 3 is comments; the owner layout is not shown to this visitor.
        selectTab(activity, activity.getResources().getStringArray(R.array.channel_tab_titles_others)[3]);
        ListView comments = list(activity, ChannelDetailCommentsFragment.class);
        assertNotNull(comments);
        assertEquals(1, rows(comments));
        View comment = row(comments, 0);
        assertEquals("Best highlights around.", text(comment, R.id.row_comment_list_body));
        // The avatar opens the commenter's channel page, with id 101.
        tap((RippleView) comment.findViewById(R.id.rippleLayoutCommentAvatar)); // the commenter, Sara
        assertEquals("101", shadowOf(activity).getNextStartedActivity().getStringExtra("ID"));
        // The send-comment control is taken from a freshly built row 0, not the row captured
        // above.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.llSendComment_channelComments).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Great goals every week");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Comments by a non-owner are held for approval, which the toast reports.
        assertTrue(TestSupport.waitFor(() -> "Your comment will be shown after approval".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void j29_commentsLoadTheNextPageWhileScrolling() throws Exception {
        // The owner's own comments are published at once, so all 11 are listed.
        JSONObject owner = newUser(); // an owner's own comments are published at once
        String channelId = owner.getString("channel_id");
        for (int i = 1; i <= 11; i++)
            post("/comments.json", owner.getString("token"), "type", "channel", "entity_id", channelId, "body", "Note " + i);

        ChannelDetailActivity activity = openChannel("ID", channelId);
        selectTab(activity, activity.getResources().getStringArray(R.array.channel_tab_titles_others)[3]);
        ListView comments = list(activity, ChannelDetailCommentsFragment.class);
        // The first page holds 10 comments.
        assertEquals(10, rows(comments));
        // Scrolled to the end: the last row is on screen.
        int total = comments.getAdapter().getCount();
        // The count includes header rows; first visible total - 5 plus 5 visible reaches total, so
        // the last row is on screen.
        fragment(activity, ChannelDetailCommentsFragment.class).onScroll(comments, total - 5, 5, total);
        assertTrue(TestSupport.waitFor(() -> rows(comments) == 11));
        java.util.Set<String> bodies = new java.util.HashSet<>();
        for (int i = 0; i < 11; i++) bodies.add(text(row(comments, i), R.id.row_comment_list_body));
        // Eleven distinct bodies show that page 2 added the missing comment without repeating any
        // from page 1.
        assertEquals(11, bodies.size()); // page 2 brought the one comment not yet shown
    }

    // ---- helpers ----

    /** The owner's overflow menu, then its edit item. */
    private static Dialog openEditDialog(ChannelDetailActivity activity) {
        // The owner's overflow opens a popup whose first item must be "edit"; its click opens the
        // edit dialog.
        activity.findViewById(R.id.llOverflow_ChannelDetailActivity).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.list_item);
        assertEquals(activity.getString(R.string.edit), text(row(items, 0), R.id.tvTitle));
        row(items, 0).findViewById(R.id.layout_parent).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private SearchActivity search(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("SearchKey", key);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Waits for both the search data and the video tab's list view to exist.
        assertTrue(TestSupport.waitFor(() -> activity.module_data_search != null && list(activity, SearchVideoFragment.class) != null));
        return activity;
    }

    /** Taps the tab with this title. */
    private static void selectTab(android.app.Activity activity, String title) {
        tab(activity, title).select();
        // The condition is true already, so waitFor adds only what it does before it checks, and
        // its result is not asserted.
        TestSupport.waitFor(() -> true);
    }

    /** The count shown under a tab's title. */
    private static String tabSubtitle(android.app.Activity activity, String title) {
        // The subtitle is a TextView in the tab's custom view, read from the view itself, not from
        // the fragment.
        return text(tab(activity, title).getCustomView(), R.id.mt_tab_subtitle_search);
    }

    /**
     * Tabs without a custom view are skipped; when no title matches, the test fails with an
     * AssertionError.
     */
    private static android.support.design.widget.TabLayout.Tab tab(android.app.Activity activity, String title) {
        android.support.design.widget.TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            if (tab != null && title.equals(text(tab, R.id.mt_tab_title_search))) return tabs.getTabAt(i);
        }
        throw new AssertionError("no tab " + title);
    }

    private ChannelDetailActivity openChannel(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelDetailActivity.class).putExtra(extra, value);
        ChannelDetailActivity activity = Robolectric.buildActivity(ChannelDetailActivity.class, intent).setup().get();
        // Loaded means the channel is set and the progress view is gone; either one alone is not
        // enough.
        assertTrue(TestSupport.waitFor(() -> activity.channel != null
                && activity.findViewById(R.id.progress_view).getVisibility() == View.GONE));
        return activity;
    }

    /**
     * Returns the first attached fragment of the type, or null when none is attached.
     */
    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Only fragments whose view exists are searched; the first ListView found in breadth-first
     * order is returned, otherwise null.
     */
    private static ListView list(android.support.v4.app.FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                for (View v : descendants(f.getView()))
                    if (v instanceof ListView) return (ListView) v;
            }
        }
        return null;
    }

    /**
     * Breadth-first walk: the list grows while it is read, so an index loop is used instead of an
     * iterator.
     */
    private static java.util.List<View> descendants(View root) {
        java.util.List<View> all = new java.util.ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++)
            if (all.get(i) instanceof ViewGroup)
                for (int c = 0; c < ((ViewGroup) all.get(i)).getChildCount(); c++) all.add(((ViewGroup) all.get(i)).getChildAt(c));
        return all;
    }

    /** The row view the list builds for data row i (after the header rows). */
    private static View row(ListView list, int i) {
        // Adds the header count so that i counts data rows, and passes a null convertView, so the
        // adapter builds a fresh view rather than returning one that is on screen.
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(i + list.getHeaderViewsCount(), null, list);
    }

    /**
     * Returns the first matching TextView in breadth-first order, or null when there is none.
     */
    private static String text(View root, int id) {
        for (View v : descendants(root))
            if (v.getId() == id && v instanceof TextView) return ((TextView) v).getText().toString();
        // header rows of a list are not its children until laid out: look in the header views' adapter
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getHeaderViewsCount(); i++) {
                String s = text(list.getAdapter().getView(i, null, list), id);
                if (s != null) return s;
            }
        }
        return null;
    }

    private static int indexOfUser(ChannelDetailActivity activity, String userId) {
        // Searches the activity's request list, which mirrors the rows, so -1 means the request
        // row has gone.
        return indexOf(activity.mListItems_requests, userId);
    }

    private static int indexOf(java.util.List<org.cyvoza.vidanama.model.ChannelDetailFollowersModel> list, String userId) {
        for (int i = 0; i < list.size(); i++) if (userId.equals(list.get(i).getId())) return i;
        return -1;
    }

    private static String newMobile() {
        // A number from the counter with a fixed prefix and a trailing "1" makes a mobile no
        // earlier call has used.
        return "09387" + NEW_MOBILES.incrementAndGet() + "1";
    }

    /** A new user (id, token), registered by mobile. */
    private JSONObject newUser() throws Exception {
        // Registers the number on the server only, and returns JSON that the tests read id, token
        // and channel_id from.
        return TestSupport.signInOnServer(newMobile());
    }

    private String channelFollowState(String channelId) throws Exception {
        // Uses the token the app stored at sign-in, so the state is the signed-in user's.
        return followState(PrefHandlerSec.getInstance().getString("TOKEN", ""), channelId);
    }

    /**
     * The first entry of the channel's panel carries isFollowed for the token's user: "1"
     * following, "0" not, "-1" pending.
     */
    private static String followState(String token, String channelId) throws Exception {
        return get("/module/channel/" + channelId + ".panel", token).getJSONArray("data").getJSONObject(0)
                .getJSONObject("module_data").getString("isFollowed");
    }
}
