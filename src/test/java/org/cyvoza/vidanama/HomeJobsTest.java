/*
 * Robolectric tests for the app's home feed, side drawer, category pages, "see all" lists,
 * language choice, web settings, sharing and sign-out, all run against the test server that
 * TestSupport.server() prepares. Each test builds real activities and uses TestSupport.waitFor to
 * wait for their background loads. It then checks the shown views and the next started Intent
 * against the same server's answers, which it reads directly with get(), html() or post(). setUp
 * returns the app to a guest before every test, and signIn records the name and channel the server
 * gave so later assertions can compare against them. The drawer helpers find groups by their
 * DrawerMenuModel id rather than by position, because guests and signed-in users get different
 * group lists.
 */
package org.cyvoza.vidanama;

import static org.cyvoza.vidanama.TestSupport.find;
import static org.cyvoza.vidanama.TestSupport.get;
import static org.cyvoza.vidanama.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andexert.library.RippleView;

import org.cyvoza.vidanama.activity.CategoriesActivity;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.FeedVideosActivity;
import org.cyvoza.vidanama.activity.LanguageSettingsActivity;
import org.cyvoza.vidanama.activity.MainActivity;
import org.cyvoza.vidanama.activity.PlayListActivity;
import org.cyvoza.vidanama.activity.SettingsActivity;
import org.cyvoza.vidanama.activity.SignInByMobileNumberActivity;
import org.cyvoza.vidanama.activity.SplashActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.model.DrawerMenuModel;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BackgroundJobs;

/** J12-J16, J37, J38, J41, J42: home, drawer, home modules, categories, "see all" lists, language, web settings, tell a friend, log out. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Several tests sign in with this number; the bell test also uses its server token to comment
     * as a second user on another user's channel.
     */
    private static final String MINA = "09124444444"; // user 4, channel 104, in data.json

    /**
     * Both fields stay null until a test calls signIn; the drawer name, channel-intent,
     * profile-page and comment assertions read them afterwards.
     */
    private String signedInName, signedInChannel; // as the server gave them at sign-in

    /**
     * Runs before every test so that sign-in, language, wallet or category state written by one
     * test cannot change what the next one sees.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        MySharedPreferences prefs = MySharedPreferences.getInstance();
        // Guest is the starting state; tests that need an account call signIn after this.
        prefs.setPreference("TYPE", "SignupAsGuest");
        // Clearing LIST_CATEGORIES leaves the drawer's Categories group without children, which
        // j13's guest test relies on to see a tap fetch them; the identity keys cleared here are
        // the ones the signed-in drawer and j42 read.
        for (String key : new String[]{"LIST_CATEGORIES", "WALLET_ACTIVE", "METHOD_WALLET", "LANGUAGE", "FirstName", "LastName", "NICKNAME", "CHANNELID", "MOBILE"})
            prefs.RemovingSinglePreference(key);
        // The token is kept in PrefHandlerSec rather than in MySharedPreferences, so it has to be
        // removed from that store separately.
        PrefHandlerSec.getInstance().RemovingSinglePreference("TOKEN");
    }

    @Test
    public void j12_homeFeedShowsTheServersModulesAndScrollingHidesTheUploadMenu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.listViewMain);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // The feed has exactly one list row per module in the server's home panel, so the adapter
        // count must equal the length of that "data" array.
        assertEquals(get("/module/home.panel", null).getJSONArray("data").length(), list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutNoConnection).getVisibility());

        // Scrolling away from the top must hide the upload menu as INVISIBLE, not GONE, and
        // returning to row 0 must show it again; the waits are not asserted because the visibility
        // checks that follow carry the result.
        list.setSelection(3);
        TestSupport.waitFor(() -> list.getFirstVisiblePosition() > 0);
        assertEquals(View.INVISIBLE, activity.floating_action_menu.getVisibility());
        list.setSelection(0);
        TestSupport.waitFor(() -> list.getFirstVisiblePosition() == 0);
        assertEquals(View.VISIBLE, activity.floating_action_menu.getVisibility());
    }

    @Test
    public void j12_withoutANetworkHomeOffersARetryThatRestartsIt() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored halfway through, turning the second
        // retry tap into the online case.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoConnection).getVisibility());
        ListView list = activity.findViewById(R.id.listViewMain);
        // Offline, the feed never gets an adapter, so no modules were requested or shown.
        assertNull(list.getAdapter());

        // Retry does nothing while the network is still down, and restarts the screen once it is back.
        tap(activity.findViewById(R.id.rippleRetry));
        // Nothing is started while the network is still missing; restarting means starting a new
        // MainActivity and finishing this one, as checked at 125 and 126.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(activity.findViewById(R.id.rippleRetry));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void j13_guestDrawerFetchesCategoriesAndOpensOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView menu = activity.findViewById(R.id.exp_my_groups);
        // A guest drawer has the main page but no download or QR items, and the exit row stays
        // hidden until someone signs in.
        List<Integer> groups = groupIds(menu);
        assertTrue(groups.contains(R.id.DrawerMenu_MainPage));
        assertFalse(groups.contains(R.id.DrawerMenu_DownloadPage));
        assertFalse(groups.contains(R.id.DrawerMenu_QRcodePage));
        assertEquals(View.GONE, activity.findViewById(R.id.rlMenuExit).getVisibility());
        assertEquals("Version 3.2.3", ((TextView) activity.findViewById(R.id.tvAppVersion)).getText().toString());

        // The header and Upload ask a guest to sign in first.
        tap(header(activity));
        assertEquals(SignInByMobileNumberActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickGroup(menu, R.id.DrawerMenu_UploadPage);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The positive button of the sign-in prompt leads to the same sign-in screen that the
        // header opens; the always-true wait gives the click's posted work a pass through
        // TestSupport.waitFor before the intent is read, as clickGroup does.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(SignInByMobileNumberActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Categories has no children yet: a tap fetches them, and the rebuilt menu lists them.
        clickGroup(menu, R.id.DrawerMenu_CategoriesPage);
        // childCount returns -1 while the group is missing, so this waits for the refetched menu
        // to hold the server's four categories under the Categories group.
        assertTrue(TestSupport.waitFor(() -> childCount(activity, R.id.DrawerMenu_CategoriesPage) == 4));
        // The menu is looked up again because the tap rebuilt it, so the view and adapter read
        // earlier may no longer be the ones on screen.
        menu = activity.findViewById(R.id.exp_my_groups);
        int group = groupIds(menu).indexOf(R.id.DrawerMenu_CategoriesPage);
        menu.expandGroup(group);
        DrawerMenuModel sports = (DrawerMenuModel) menu.getExpandableListAdapter().getChild(group, 1);
        assertEquals("Sports", sports.getTitle());
        // The flat list position of child 1 is the header count plus the group index plus 2, one
        // step for the group row and one for child 0; for example, 1 header and group 3 give
        // position 6. This holds only while no group above Categories is expanded.
        menu.performItemClick(null, menu.getHeaderViewsCount() + group + 2, 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Sports", next.getStringExtra("PAGE_TITLE"));
        // The category id travels as CategoriesMenuId; 2 is the same id that j15 uses in its
        // category panel path.
        assertEquals(2, next.getIntExtra("CategoriesMenuId", -1));
    }

    @Test
    public void j13_signedInDrawerShowsTheAccountItems() throws Exception {
        signIn(MINA);
        // The wallet status must reach the preferences before MainActivity is built, so the wait
        // comes first and the drawer can list the Wallet item.
        BackgroundJobs.fetchWalletStatus();
        assertTrue(TestSupport.waitFor(() -> MySharedPreferences.getInstance().getBoolean("WALLET_ACTIVE", false)));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView menu = activity.findViewById(R.id.exp_my_groups);
        List<Integer> groups = groupIds(menu);
        for (int id : new int[]{R.id.DrawerMenu_DownloadPage, R.id.DrawerMenu_FollowingPage, R.id.DrawerMenu_Wallet,
                R.id.DrawerMenu_MyPurchasesPage, R.id.DrawerMenu_FavoritePage, R.id.DrawerMenu_QRcodePage})
            assertTrue(groups.contains(id));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlMenuExit).getVisibility());
        // The header shows the server's name and family joined by one space, built the same way in
        // signIn.
        assertEquals(signedInName, ((TextView) activity.findViewById(R.id.name)).getText().toString());

        clickGroup(menu, R.id.DrawerMenu_FollowingPage);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), next.getComponent().getClassName());
        // The Following item opens the play list screen with MODEL "Feed" instead of a screen of
        // its own.
        assertEquals("Feed", next.getStringExtra("MODEL"));

        // The header opens the user's own channel.
        tap(header(activity));
        Intent own = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(signedInChannel, own.getStringExtra("ID"));
    }

    @Test
    public void j13_drawerMainItemReturnsHomeFromOtherScreensOnly() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickGroup((ExpandableListView) home.findViewById(R.id.exp_my_groups), R.id.DrawerMenu_MainPage);
        // On the home screen itself the main item starts nothing and does not finish the activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class)
                .putExtra("PAGE_TITLE", "Music").putExtra("CategoriesMenuId", 1);
        CategoriesActivity category = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        clickGroup((ExpandableListView) category.findViewById(R.id.exp_my_groups), R.id.DrawerMenu_MainPage);
        Intent next = shadowOf(category).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // From any other screen, the main item starts home with an empty PAGE_TITLE, clears the
        // task through CLEAR_TASK together with NEW_TASK, and finishes the current screen.
        assertEquals("", next.getStringExtra("PAGE_TITLE"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(category.isFinishing());
    }

    @Test
    public void j14_homeModulesRenderEachTypeAndOpenTheirItems() throws Exception {
        // The modules are read straight from the server first, so every rendered row can be
        // checked against its own module.
        JSONArray modules = get("/module/home.panel", null).getJSONArray("data");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.listViewMain);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == modules.length()));

        // The tappable item of each module layout.
        Map<String, Integer> itemViews = new HashMap<>();
        itemViews.put("banner", R.id.rippleLayoutFirstComponent);
        itemViews.put("hscroll_tiny_full", R.id.rippleLayoutSecondComponent);
        itemViews.put("hscroll_big", R.id.rippleLayoutThirdComponent);
        itemViews.put("hscroll_tiny", R.id.rippleLayoutForthComponent);
        itemViews.put("vscroll_exp", R.id.rippleLayoutFifthComponent);
        itemViews.put("hscroll_tiny_titleOnly", R.id.rippleLayoutSixthComponent);
        itemViews.put("big_horizontal_pager", R.id.fragmentPlayer_ripple_VideoDetail);
        itemViews.put("horizontal_suggest_follow", R.id.Layout_Content);
        int seeAll = 0;
        for (int i = 0; i < modules.length(); i++) {
            JSONObject module = modules.getJSONObject(i).getJSONObject("module");
            // The ids of all items in the module; tapping the module's first shown item must open
            // one of them.
            Set<String> ids = new HashSet<>();
            JSONArray items = modules.getJSONObject(i).getJSONArray("module_data");
            for (int k = 0; k < items.length(); k++)
                ids.add(items.getJSONObject(k).getString("id"));

            final int position = i;
            // Scrolling the row into view is needed because item() returns null for rows that are
            // off screen or whose item is not yet shown.
            list.setSelection(position);
            final int itemId = itemViews.get(module.getString("layout"));
            assertTrue(module.getString("layout"), TestSupport.waitFor(() -> item(list, position, itemId) != null));
            tap(item(list, position, itemId));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(module.getString("layout"), next);
            // A module whose model is "Channels" opens channel detail; every other model opens
            // video detail.
            Class<?> expected = module.getString("model").equals("Channels") ? ChannelDetailActivity.class : VideoDetailActivity.class;
            assertEquals(module.getString("layout"), expected.getName(), next.getComponent().getClassName());
            assertTrue(module.getString("layout"), ids.contains(next.getStringExtra("ID")));

            // A full module has a "see all" header that opens the module's own list.
            RippleView more = findRippleTitle(list.getChildAt(position - list.getFirstVisiblePosition()));
            // Modules without a shown "see all" header are skipped; the check at 259 makes sure at
            // least one module had one.
            if (more != null) {
                seeAll++;
                tap(more);
                Intent all = shadowOf(activity).getNextStartedActivity();
                assertEquals(FeedVideosActivity.class.getName(), all.getComponent().getClassName());
                assertEquals(module.getString("id"), all.getStringExtra("ID"));
                assertEquals(module.getString("model"), all.getStringExtra("MODEL"));
                assertTrue(all.getBooleanExtra("IsFromHome", true));
            }
        }
        assertTrue(seeAll > 0);
    }

    @Test
    public void j14_suggestedChannelIsFollowedAndUnfollowedOnTheServer() throws Exception {
        // The suggestion module's position is found in the server's panel for this user, so it
        // matches the row index in the app's list.
        String token = signIn("09127770014"); // a user of its own, so others' follow counts come back as they were
        JSONArray modules = get("/module/home.panel", token).getJSONArray("data");
        int position = 0;
        // Throws once position runs past the array if the panel has no horizontal_suggest_follow
        // module.
        while (!modules.getJSONObject(position).getJSONObject("module").getString("layout").equals("horizontal_suggest_follow"))
            position++;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.listViewMain);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == modules.length()));
        list.setSelection(position);
        final int row = position;
        assertTrue(TestSupport.waitFor(() -> item(list, row, R.id.Layout_Follow) != null));

        // Climbs from the follow button to the first ancestor that holds a TV_Title, which is the
        // card of one suggested channel.
        View card = (View) item(list, row, R.id.Layout_Follow).getParent();
        while (card.findViewById(R.id.TV_Title) == null) card = (View) card.getParent();
        String title = ((TextView) card.findViewById(R.id.TV_Title)).getText().toString();
        JSONObject channel = null;
        JSONArray channels = modules.getJSONObject(position).getJSONArray("module_data");
        // The channel is matched by its shown title; if no title matches, channel stays null and
        // reading its id throws.
        for (int i = 0; i < channels.length(); i++)
            if (channels.getJSONObject(i).getString("title").equals(title)) channel = channels.getJSONObject(i);
        String id = channel.getString("id");
        // A private channel turns a follow into a pending request, stored as "-1", while a public
        // one is followed at once, stored as "1".
        boolean isPrivate = "private".equals(get("/module/channel/" + id + ".panel", token).getJSONArray("data").getJSONObject(0).getJSONObject("module_data").getString("access"));

        card.findViewById(R.id.Layout_Follow).performClick();
        final View followed = card.findViewById(isPrivate ? R.id.Layout_Pending : R.id.Layout_Followed);
        assertTrue(TestSupport.waitFor(followed::isShown));
        assertEquals(isPrivate ? "-1" : "1", followState(id, token));

        // Withdrawing (unfollow or cancel the request) asks first, then returns the row to "follow".
        followed.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonDialogRightChoice).performClick();
        final View follow = card.findViewById(R.id.Layout_Follow);
        assertTrue(TestSupport.waitFor(follow::isShown));
        assertEquals("0", followState(id, token));
    }

    @Test
    public void j15_categoryPageShowsTheCategoryModulesAndItsLists() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class)
                .putExtra("PAGE_TITLE", " Sports ").putExtra("CategoriesMenuId", 2);
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        // The title extra is shown trimmed, so " Sports " appears as "Sports".
        assertEquals("Sports", ((TextView) activity.findViewById(R.id.tvTitleCategoriesActivity)).getText().toString());
        final ListView list = activity.findViewById(R.id.listViewMainCategoriesActivity);
        JSONArray modules = get("/module/home/m0-category_id:2.panel", null).getJSONArray("data");
        // Only modules with at least one item become rows, so empty modules in the category panel
        // are left out of the expected count.
        int expected = 0;
        for (int i = 0; i < modules.length(); i++)
            if (modules.getJSONObject(i).getJSONArray("module_data").length() > 0) expected++;
        final int rows = expected;
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows));

        // The banner's first item is a video of this category.
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.rippleLayoutFirstComponent) != null));
        tap(list.getChildAt(0).findViewById(R.id.rippleLayoutFirstComponent));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        // The banner row is row 0 and opens the first item of the first module in the category
        // panel.
        assertEquals(modules.getJSONObject(0).getJSONArray("module_data").getJSONObject(0).getString("id"), video.getStringExtra("ID"));

        // A module's full list opened from this page (as its "see all" header does) stays in the category.
        Intent seeAll = new Intent(activity, FeedVideosActivity.class).putExtra("FragTitle", "Most viewed").putExtra("ID", "3")
                .putExtra("MODEL", "Contents").putExtra("IsFromHome", false).putExtra("IsCategory", true);
        FeedVideosActivity feed = Robolectric.buildActivity(FeedVideosActivity.class, seeAll).setup().get();
        ListView feedList = feed.findViewById(R.id.listview);
        // The list must match page 1, limit 25 of the category-scoped module 3, and must be
        // strictly shorter than the same page without the category, which shows that the category
        // filter was applied.
        JSONArray items = get("/module/home/m0-category_id:2/m3-page:1/m3-limit:25.panel", null)
                .getJSONArray("data").getJSONObject(0).getJSONArray("module_data");
        assertTrue(TestSupport.waitFor(() -> feedList.getAdapter().getCount() == items.length()));
        assertTrue(items.length() < get("/module/home/m3-page:1/m3-limit:25.panel", null)
                .getJSONArray("data").getJSONObject(0).getJSONArray("module_data").length());
    }

    @Test
    public void j15_bellLightsUpForCommentsAwaitingTheUsersApproval() throws Exception {
        signIn("09127770015"); // a user of its own: no comment waits for them yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class)
                .putExtra("PAGE_TITLE", "Music").putExtra("CategoriesMenuId", 1);
        CategoriesActivity before = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        // Before any comment waits for approval, only the plain bell is shown.
        assertTrue(TestSupport.waitFor(() -> before.findViewById(R.id.Layout_notifications_CategoriesActivity).isShown()));
        assertFalse(before.findViewById(R.id.Layout_notifications_active_CategoriesActivity).isShown());

        // Someone comments on the user's channel: the comment waits for the user's approval.
        post("/comments.json", new FormBody.Builder().add("type", "channel").add("entity_id", signedInChannel)
                .add("body", "Nice channel").build(), TestSupport.signInOnServer(MINA).getString("token"));
        // A new activity is built because the bell state is read when the page is set up, not
        // pushed to one that is already open.
        CategoriesActivity after = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        assertTrue(TestSupport.waitFor(() -> after.findViewById(R.id.Layout_notifications_active_CategoriesActivity).isShown()));
        assertFalse(after.findViewById(R.id.Layout_notifications_CategoriesActivity).isShown());
    }

    @Test
    public void j15_unknownCategoryShowsTheServersMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class)
                .putExtra("PAGE_TITLE", "Gone").putExtra("CategoriesMenuId", 99);
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        // Category 99 does not exist on the server, and the page shows the server's message as a
        // toast.
        assertTrue(TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Category not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j16_seeAllListsTheModulePageAndOpensARow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedVideosActivity.class)
                .putExtra("FragTitle", "Most viewed").putExtra("ID", "3").putExtra("MODEL", "Contents");
        FeedVideosActivity activity = Robolectric.buildActivity(FeedVideosActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.listview);
        // Module 3's list is fetched the way the app requests it, page 1 with 25 rows, so the
        // adapter count must equal that page's item count.
        JSONArray items = get("/module/home/m3-page:1/m3-limit:25.panel", null).getJSONArray("data").getJSONObject(0).getJSONArray("module_data");
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == items.length()));
        assertEquals("Most viewed", ((TextView) activity.findViewById(R.id.tvFeedTitle)).getText().toString());

        assertTrue(TestSupport.waitFor(() -> list.getChildCount() > 0));
        // Rows of the list open their item through rippleLayoutRecentVideos; for this content
        // module, that means video detail for the row's id.
        tap(list.getChildAt(0).findViewById(R.id.rippleLayoutRecentVideos));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(items.getJSONObject(0).getString("id"), next.getStringExtra("ID"));
    }

    @Test
    public void j16_channelAndTagListsShowTheirOwnKind() throws Exception {
        Intent channels = new Intent(RuntimeEnvironment.getApplication(), FeedVideosActivity.class)
                .putExtra("FragTitle", "Channels").putExtra("ID", "4").putExtra("MODEL", "Channels");
        FeedVideosActivity channelList = Robolectric.buildActivity(FeedVideosActivity.class, channels).setup().get();
        final ListView rows = channelList.findViewById(R.id.listview);
        // The Channels module 4 uses the same row layout, but its rows open channel detail instead
        // of video detail.
        JSONArray items = get("/module/home/m4-page:1/m4-limit:25.panel", null).getJSONArray("data").getJSONObject(0).getJSONArray("module_data");
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() == items.length() && rows.getChildCount() > 0));
        tap(rows.getChildAt(0).findViewById(R.id.rippleLayoutRecentVideos));
        Intent next = shadowOf(channelList).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(items.getJSONObject(0).getString("id"), next.getStringExtra("ID"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedVideosActivity.class)
                .putExtra("MODEL", "Tag").putExtra("TagTitle", "#football").putExtra("tag_id", "3");
        FeedVideosActivity activity = Robolectric.buildActivity(FeedVideosActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.listview);
        int expected = get("/videos/tag.json?tag_id=3&page=1", null).getJSONObject("data").getJSONArray("items").length();
        // Requiring a non-empty tag page keeps the count check at 395 from passing on an empty
        // list.
        assertTrue(expected > 0);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == expected));
    }

    @Test
    public void j37_choosingALanguageRelaunchesTheAppInIt() {
        // English is stored in advance so that the second row is the language in use and tapping
        // it changes nothing.
        MySharedPreferences.getInstance().setPreference("LANGUAGE", "en");
        Locale before = Locale.getDefault(); // the app sets the JVM's default locale, which outlives this test
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            home.findViewById(R.id.rlMenuLanguage).performClick();
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(LanguageSettingsActivity.class.getName(), open.getComponent().getClassName());
            LanguageSettingsActivity activity = Robolectric.buildActivity(LanguageSettingsActivity.class, open).setup().get();
            ListView list = activity.findViewById(R.id.listViewLanguages);
            // The picker offers four languages; row 0 is Persian and row 1 is English here.
            assertEquals(4, list.getAdapter().getCount());
            // The language in use is no change.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            assertNull(shadowOf(activity).getNextStartedActivity());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // Persian

            // Choosing a new language stores its code, restarts from the splash screen with
            // CLEAR_TASK, and finishes the picker.
            assertEquals("fa", MySharedPreferences.getInstance().getString("LANGUAGE", ""));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertTrue(activity.isFinishing());

            // The relaunched app shows its drawer in Persian (values-fa), right to left.
            MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewGroup language = relaunched.findViewById(R.id.rlMenuLanguage);
            assertEquals("زبان", ((TextView) language.getChildAt(0)).getText().toString()); // "Language"
            assertEquals(View.LAYOUT_DIRECTION_RTL, relaunched.getWindow().getDecorView().getLayoutDirection());
        } finally {
            // The default locale is restored even if an assertion fails, so later tests do not run
            // in Persian.
            Locale.setDefault(before);
        }
    }

    @Test
    public void j38_settingsOpensTheProfilePageWithAWebToken() throws Exception {
        signIn(MINA);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final WebView web = activity.findViewById(R.id.WV_settings);
        assertTrue(TestSupport.waitFor(() -> AppConfig.mobileProfileUrl.equals(shadowOf(web).getLastLoadedUrl())));
        // The page is loaded with a TOKEN header; loading /web/profile with that token must give a
        // page containing the user's name, so the token belongs to this user.
        String token = shadowOf(web).getLastAdditionalHttpHeaders().get("TOKEN");
        assertNotNull(token);
        assertTrue(html("/web/profile", token).contains(signedInName));

        // The loading dialog stays until the page has loaded.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The shadow WebView only records the URL it was asked to load, so the test calls
        // onPageFinished itself to end the load.
        shadowOf(web).getWebViewClient().onPageFinished(web, AppConfig.mobileProfileUrl);
        assertFalse(loading.isShowing());
    }

    @Test
    public void j38_settingsTurnedWhileLoadingShowAndCloseTheirOwnLoadingDialog() throws Exception {
        signIn(MINA);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        // Recreating the activity builds a new dialog, and that new dialog must be the one the
        // finished page load closes.
        controller.recreate(); // the device is turned while the page loads
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame(first, loading);
        assertTrue(loading.isShowing());
        final WebView web = controller.get().findViewById(R.id.WV_settings);
        assertTrue(TestSupport.waitFor(() -> AppConfig.mobileProfileUrl.equals(shadowOf(web).getLastLoadedUrl())));
        shadowOf(web).getWebViewClient().onPageFinished(web, AppConfig.mobileProfileUrl);
        assertFalse(loading.isShowing());
    }

    @Test
    public void j38_guestGetsNoWebTokenAndLeavesSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertNull(shadowOf((WebView) activity.findViewById(R.id.WV_settings)).getLastLoadedUrl());
        // getLatestDialog must not be null here, so a loading dialog is shown first and then
        // closed when the guest is sent away.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no loading dialog left behind
    }

    @Test
    public void j41_tellAFriendSharesTheAppLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView menu = activity.findViewById(R.id.exp_my_groups);
        clickGroup(menu, R.id.DrawerMenu_SharePage);
        assertTrue(TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Tell a friend opens a popup with a two-row sheet, and row 1 shares through the system
        // chooser.
        ListView sheet = find(popup.getContentView(), ListView.class);
        assertEquals(2, sheet.getAdapter().getCount());
        sheet.performItemClick(sheet.getAdapter().getView(1, null, sheet), 1, 1);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text contains the app's package name, and choosing the row closes the popup.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
        assertFalse(popup.isShowing());
    }

    @Test
    public void j42_exitSignsOutAndReopensHome() throws Exception {
        signIn(MINA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rlMenuExit).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));

        // Signing out removes the login state, the token in PrefHandlerSec and the stored channel
        // id, then restarts home with CLEAR_TASK.
        assertFalse(AppUtils.isLoggedIn());
        assertFalse(PrefHandlerSec.getInstance().getcontains("TOKEN", ""));
        assertEquals("", MySharedPreferences.getInstance().getString("CHANNELID", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    // ---- helpers ----

    /** Signs in as the app does (token, code by SMS, confirmation) and stores what ActivationCodeActivity stores. */
    private String signIn(String mobile) throws Exception {
        // TestSupport.signIn goes through the app's whole sign-in flow; only the name, channel and
        // token of its result are kept here.
        JSONObject user = TestSupport.signIn(mobile);
        // Name and family are trimmed and joined by one space, to match the text the drawer header
        // shows.
        signedInName = user.getString("name").trim() + " " + user.getString("family").trim();
        signedInChannel = user.getString("channel_id");
        return user.getString("token");
    }

    /**
     * Reads the follow state from the first module of the channel panel: "1" followed, "-1"
     * request pending, "0" not followed, as these tests use it.
     */
    private static String followState(String channelId, String token) throws Exception {
        return get("/module/channel/" + channelId + ".panel", token).getJSONArray("data").getJSONObject(0)
                .getJSONObject("module_data").getString("isFollowed");
    }

    /**
     * One client is shared by html() and post(); every response is closed by try-with-resources.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Returns the raw page body whatever the status code; the caller checks its content.
     */
    private static String html(String path, String token) throws Exception {
        try (Response response = HTTP.newCall(new Request.Builder().url(AppConfig.apiBaseUrl + path).header("TOKEN", token).build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Sends a form post, adding the TOKEN header only when a token is given, and fails the test
     * with the response body as its message unless the status is 200.
     */
    private static JSONObject post(String path, FormBody body, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(AppConfig.apiBaseUrl + path).post(body);
        if (token != null) request.header("TOKEN", token);
        try (Response response = HTTP.newCall(request.build()).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            assertEquals(json.toString(), 200, response.code());
            return json;
        }
    }

    /**
     * The group models carry the menu item ids, so callers find groups by id even though the list
     * differs between guests and signed-in users.
     */
    private static List<Integer> groupIds(ExpandableListView menu) {
        List<Integer> ids = new ArrayList<>();
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            ids.add(((DrawerMenuModel) adapter.getGroup(i)).getId());
        return ids;
    }

    /**
     * Returns -1 when the drawer has no such group, so a wait on the count keeps polling until the
     * group appears.
     */
    private static int childCount(Activity activity, int groupId) {
        ExpandableListView menu = activity.findViewById(R.id.exp_my_groups);
        int group = groupIds(menu).indexOf(groupId);
        return group < 0 ? -1 : menu.getExpandableListAdapter().getChildrenCount(group);
    }

    /**
     * The flat position is the header count plus the group index, which holds only while no
     * earlier group is expanded; the assertion fails at once when the group is not in this user's
     * drawer.
     */
    private static void clickGroup(ExpandableListView menu, int groupId) {
        int group = groupIds(menu).indexOf(groupId);
        assertTrue(group >= 0);
        menu.performItemClick(null, menu.getHeaderViewsCount() + group, group);
        TestSupport.waitFor(() -> true);
    }

    /** The drawer's header (avatar and name). */
    private static View header(Activity activity) {
        // Climbs from the name text to its first RippleView ancestor, which handles header taps.
        View view = activity.findViewById(R.id.name);
        while (!(view instanceof RippleView)) view = (View) view.getParent();
        return view;
    }

    /** The shown item view of that id in the list row at that position, if the row is on screen. */
    private static View item(ListView list, int position, int id) {
        // Gives null for rows off screen and for item views that are not shown, so waits on it end
        // only once the item can actually be tapped.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        View item = row == null ? null : row.findViewById(id);
        return item != null && item.isShown() ? item : null;
    }

    /**
     * Each module layout has its own "see all" title view; the first one of these that is shown in
     * the row is returned, or null when there is none.
     */
    private static RippleView findRippleTitle(View row) {
        for (int id : new int[]{R.id.rippleLeftTitleSecondType, R.id.rippleLeftTitleThirdType, R.id.rippleLeftTitleFifthType,
                R.id.rippleLeftTitleSixthType, R.id.rippleLeftTitleEighthType}) {
            View v = row.findViewById(id);
            if (v != null && v.isShown()) return (RippleView) v;
        }
        return null;
    }
}
