/*
 * Shows the latest videos from the user's followed channels as a paged RecyclerView grid, with
 * pull-to-refresh, a login prompt, an empty message and a connection-error layout. LoadPage starts
 * over from page 1, and the scroll listener requests the next page when the last row comes into
 * view. Both kinds of request reply through forLoad, which passes a response to the shared
 * success/failure callback only while its load number is still current. That callback turns the
 * JSON items into VideoListModel rows with player configs. The fragment state page, flag,
 * AddFooter, loadCount and mListItems_Requests ties these steps together, and views must be bound
 * in initializeControlls before LoadPage runs.
 */
package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.longtailvideo.jwplayer.JWPlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ChangeFollowers;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.MainActivity;
import org.cyvoza.vidanama.activity.PlayerActivity;
import org.cyvoza.vidanama.activity.SignInByMobileNumberActivity;
import org.cyvoza.vidanama.model.VideoListModel;
import org.cyvoza.vidanama.utils.CustomSwipeToRefresh;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.cyvoza.vidanama.webservices.FragmentPlayListVideo;
import org.cyvoza.vidanama.webservices.FragmentPlayListVideo_data_items;
import org.cyvoza.vidanama.webservices.RESOLUTION_IMAGE_SCREEN_SHOT;

import unnamed.AdaptationSetConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ResponseCallback;
import unnamed.VideoPlaylistAdapter;

public class PlayListVideoFragment extends Fragment {
    private Activity mActivity;
    private LinearLayout layoutLogin;
    private TextView tvEmptyList;
    /**
     * True while a placeholder footer row sits at the end of the list during a next-page request;
     * the callbacks remove that last row and clear this flag.
     */
    private boolean AddFooter = false;
    /**
     * Next page to request: LoadPage sets it to 1, and a response with 20 items increments it.
     */
    private int page = 1;
    /**
     * True only after a response of exactly 20 items, meaning another page may exist; cleared as
     * soon as a next-page request starts, so one scroll gesture triggers at most one request.
     */
    private boolean flag = false;
    /**
     * Request generation counter, incremented by each LoadPage; forLoad compares against it to
     * discard stale responses.
     */
    private int loadCount = 0;
    private RelativeLayout empty_LayoutParent;
    private TextView empty_icon_ConnectionError, empty_tvConnectionError;
    private SpinKitView PB_Loading;
    private CustomSwipeToRefresh swipeView;
    protected RecyclerView mRecyclerView;
    protected GridLayoutManager mLayoutManager;
    protected VideoPlaylistAdapter mAdapter;
    private ArrayList<VideoListModel> mListItems_Requests;
    /**
     * Grid columns used in landscape; portrait always uses one column.
     */
    private int SPAN_COUNT;


    public static PlayListVideoFragment newInstance() {
        return new PlayListVideoFragment();
    }

    /**
     * mActivity is set only when the context is an Activity; the adapter, the login button and the
     * retry handler all use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_list_video, container, false);
        initializeControlls(view);
        LoadPage();
        return view;
    }

    /**
     * Stops the inline player when the fragment leaves the foreground, and clears playingHolder so
     * onConfigurationChanged does not hand a released player to PlayerActivity; needs mAdapter,
     * which onCreateView creates.
     */
    @Override
    public void onPause() {
        if (mAdapter.playingHolder != null) {
            mAdapter.releasePlayer(mAdapter.playingHolder);
            mAdapter.playingHolder = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The fragment registers in initializeControlls, so the check covers the case where that
        // never ran.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Updates the span count before any handoff, so the grid matches the new orientation.
        setRecyclerViewLayoutManager(newConfig);
        // When the device turns to landscape while a video plays inline, playback moves to
        // PlayerActivity full screen: it gets the item's content URI, the JWPlayerView position
        // (the player frame's first child) and the list position, all sent with request code 12.
        if (mAdapter.playingHolder != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Intent intent = new Intent(mAdapter.activity, PlayerActivity.class);
            intent.setData(Uri.parse(mAdapter.videos.get(mAdapter.playingHolder.getAdapterPosition()).getContentUri()));
            intent.putExtra("Position", ((JWPlayerView) VideoPlaylistAdapter.holderHelper.getPlayerFrame(mAdapter.playingHolder).getChildAt(0)).getPosition());
            intent.putExtra("Pos", mAdapter.playingHolder.getAdapterPosition());
            // The inline player is released before the activity starts, so the two players never
            // run at once, and playingHolder is cleared to match.
            mAdapter.releasePlayer(mAdapter.playingHolder);
            mAdapter.playingHolder = null;
            mAdapter.activity.startActivityForResult(intent, 12);
            // A zero transition hides the switch from the inline player to the full-screen one.
            mAdapter.activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Reads the first fully visible position before changing spans, sets SPAN_COUNT columns in
     * landscape or one in portrait, then rebinds items from that position through the adapter's
     * item count. Any other orientation value leaves the span unchanged.
     */
    public void setRecyclerViewLayoutManager(Configuration newConfig) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mLayoutManager != null) {
            scrollPosition =
                    mLayoutManager.findFirstCompletelyVisibleItemPosition();

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mLayoutManager.setSpanCount(SPAN_COUNT);
                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mLayoutManager.setSpanCount(1);
            }

            }
        mAdapter.notifyItemRangeChanged(scrollPosition, mAdapter.getItemCount());
        }

    /**
     * Any ChangeFollowers event, delivered on the main thread, reloads the list from page 1
     * because the followed channels may have changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeFollowers event) {
        LoadPage();
    }

    /**
     * Each call starts a new generation: it resets page to 1, bumps loadCount and sends page=1, so
     * whatever response comes back replaces the list.
     */
    private void LoadPage() {
        if (AppUtils.isNetworkAvailable(false)) {
            if (AppUtils.isLoggedIn()) {
                page = 1;
                loadCount++;
                // During a swipe refresh the swipe spinner already shows progress, so the centre
                // spinner stays hidden to avoid two indicators.
                PB_Loading.setVisibility(swipeView.isRefreshing() ? View.GONE : View.VISIBLE);
                Map<String, String> get = new HashMap<String, String>();
                get.put("page", Integer.toString(page));
                ApiRequester.getInstance().request(AppConfig.latestVideosUrl, ApiRequester.GET,
                        get, forLoad(loadCount));
            } else {
                // A logged-out user sees the login prompt in place of the list.
                layoutLogin.setVisibility(View.VISIBLE);
                swipeView.setVisibility(View.GONE);
            }
        } else {
            // With no network, the connection-error layout shows and any swipe spinner stops.
            empty_LayoutParent.setVisibility(View.VISIBLE);
            swipeView.setRefreshing(false);
        }
    }

    /**
     * Captures the load number at request time. Example: LoadPage runs twice quickly, making
     * loadCount 1 then 2; a late reply for load 1 fails the load == loadCount check and is
     * dropped, so only the newest request updates the list.
     */
    private ResponseCallback forLoad(final int load) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                if (load == loadCount)
                    PlayListVideoFragment_GetLatestVideosFromUserFollowings.onSuccess(result);
            }

            @Override
            public void onFailure(ApiResult result) {
                if (load == loadCount)
                    PlayListVideoFragment_GetLatestVideosFromUserFollowings.onFailure(result);
            }
        };
    }

    /**
     * Binds views, the adapter and listeners, and must run before LoadPage because LoadPage uses
     * swipeView, PB_Loading and the error layouts.
     */
    private void initializeControlls(View view) {
        if (!(EventBus.getDefault().isRegistered(this)))
            EventBus.getDefault().register(this);

        // One landscape column per 320dp of screen height, truncated: 720dp gives 2.
        SPAN_COUNT = (int) (App.screenHeightDp / 320.0f);

        final TextView tvFollowingNoChannel = (TextView) view.findViewById(R.id.tvFollowingNoChannel);
        tvFollowingNoChannel.setTypeface(App.typefaceRegular);

        layoutLogin = (LinearLayout) view.findViewById(R.id.layoutLogin);
        final Button btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setTypeface(App.typefaceMedium);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, SignInByMobileNumberActivity.class));
            }
        });

        swipeView = (CustomSwipeToRefresh) view.findViewById(R.id.swipePlayListVideo);
        swipeView.setColorSchemeResources(R.color.green1, R.color.green2, R.color.green3, R.color.green4);
        // A swipe calls LoadPage; since isRefreshing is true then, the centre spinner stays hidden
        // and the callbacks only stop the swipe spinner.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadPage();
            }
        });

        PB_Loading = (SpinKitView) view.findViewById(R.id.progress_view);
        // The loading spinner is centred in its RelativeLayout parent on both axes.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        PB_Loading.setLayoutParams(params1);

        mListItems_Requests = new ArrayList<>();
        // One LayoutParams object, filling the parent and centred, is applied to both the
        // empty-list text and the no-connection layout.
        RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvEmptyList = (TextView) view.findViewById(R.id.tvEmpty);
        tvEmptyList.setText(AppUtils.formatForDisplay(getString(R.string.following_no_channel)));
        tvEmptyList.setLayoutParams(emptyParams);

        empty_LayoutParent = (RelativeLayout) view.findViewById(R.id.layoutNoConnection);
        empty_icon_ConnectionError = (TextView) view.findViewById(R.id.icon_ConnectionError);
        empty_tvConnectionError = (TextView) view.findViewById(R.id.tvConnectionError);
        final RippleView rippleRetry = (RippleView) view.findViewById(R.id.rippleRetry);

        final Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
        empty_LayoutParent.setLayoutParams(emptyParams);
        empty_LayoutParent.setVisibility(View.GONE);
        empty_icon_ConnectionError.setTypeface(App.typefaceIcons);
        btnRetry.setTypeface(App.typefaceMedium);
        // Retry restarts the host activity with its own intent and no animation, in place of
        // reloading only this fragment; it does nothing while the network check fails.
        rippleRetry.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (AppUtils.isNetworkAvailable(true)) {
                    startActivity(mActivity.getIntent());
                    mActivity.overridePendingTransition(0, 0);
                    mActivity.finish();
                }
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rvPlayListVideoFragment);
        // Item-change animations, such as those from notifyItemRangeChanged, run for 700 ms.
        mRecyclerView.getItemAnimator().setChangeDuration(700L);
        mRecyclerView.setHasFixedSize(true);

        // The adapter works on the same list instance, so each change to mListItems_Requests below
        // is followed by a notify call.
        mAdapter = new VideoPlaylistAdapter(mActivity, mListItems_Requests);
        mRecyclerView.setAdapter(mAdapter);

        // Picks the starting span count from the current orientation, using the same rule as
        // setRecyclerViewLayoutManager.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManager = new GridLayoutManager(mActivity, SPAN_COUNT);
            } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mLayoutManager = new GridLayoutManager(mActivity, 1);
            }

        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                // item count of the adapter attached to the layout manager's RecyclerView
                RecyclerView.Adapter adapter = mRecyclerView != null ? mRecyclerView.getAdapter() : null;
                int itemCount = adapter != null ? adapter.getItemCount() : 0;
                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                int firstVisibleItemPosition =
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();


                // A positive dy means the list is scrolling down, toward older items.
                if (dy > 0) {

                    // Paging starts when the last adapter position is visible: with 20 rows, last
                    // visible index 19 equals itemCount - 1 and triggers it.
                    if (lastVisibleItemPosition == (itemCount - 1)) {
                        // A request goes out only if the last response was a full page, the list
                        // is not empty and the network is up; flag is cleared first, so further
                        // onScrolled calls during this request do nothing.
                        if (flag) {
                            if (mListItems_Requests.size() > 0) {
                                if (AppUtils.isNetworkAvailable(true)) {
                                    flag = false;
                                    Map<String, String> get = new HashMap<String, String>();
                                    // page already holds the next number, advanced by the success
                                    // callback after the previous full page.
                                    get.put("page", Integer.toString(page));
                                    ApiRequester.getInstance().request(AppConfig.latestVideosUrl, ApiRequester.GET,
                                            get, forLoad(loadCount));

                                    // Appends a placeholder model (false, true) as a loading
                                    // footer; the callbacks remove it as the last element.
                                    AddFooter = true;
                                    mListItems_Requests.add(new VideoListModel(false, true));
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    // Scrolling down hides the main screen's floating menu, and scrolling up shows
                    // it, but only when the current activity is MainActivity.
                    if (AppUtils.getCurrentActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) AppUtils.getCurrentActivity();
                        mainActivity.floating_action_menu.hideMenu();
                    }

                } else if (dy < 0) {

                    // Pull-to-refresh is enabled only when the first item is at position 0 and its
                    // top edge is not above the list; this is updated only while scrolling up.
                    int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                    swipeView.setEnabled(firstVisibleItemPosition == 0 && topRowVerticalPosition >= 0);

                    if (AppUtils.getCurrentActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) AppUtils.getCurrentActivity();
                        mainActivity.floating_action_menu.showMenu();
                    }
                }


            }
        });
    }

    /**
     * The single handler for both first-page and next-page results; it is reached only through
     * forLoad's stale-response filter.
     */
    private ResponseCallback PlayListVideoFragment_GetLatestVideosFromUserFollowings = new ResponseCallback() {
        @Override
        public void onSuccess(ApiResult result) {
            // Page 1 means a fresh load, so old rows are dropped; for later pages page is already
            // 2 or more and new rows are appended.
            if (page == 1) {
                mListItems_Requests.clear();
                mAdapter.notifyDataSetChanged();
            }

            // A swipe refresh only needs its spinner stopped; otherwise the centre spinner is
            // hidden and any footer placeholder, always the last element, is removed.
            if (swipeView.isRefreshing())
                swipeView.setRefreshing(false);
            else {
                if (PB_Loading.getVisibility() == View.VISIBLE)
                    PB_Loading.setVisibility(View.GONE);

                if (AddFooter && mListItems_Requests.size() > 0) {
                    mListItems_Requests.remove(mListItems_Requests.size() - 1);
                    mAdapter.notifyDataSetChanged();
                    AddFooter = false;
                }
            }

            // Any exception while parsing, such as a missing nested object, is caught here and the
            // raw body is reported; rows added before the failure stay in the list.
            try {
                Gson gson = new Gson();
                String request = AppUtils.bodyToString(result.body);
                FragmentPlayListVideo fragmentPlayListVideo = gson.fromJson(request, FragmentPlayListVideo.class);
                if (fragmentPlayListVideo.getData() != null && fragmentPlayListVideo.getData().getItems() != null) {
                    List<FragmentPlayListVideo_data_items> items = fragmentPlayListVideo.getData().getItems();
                    if (items.size() > 0) {
                        for (FragmentPlayListVideo_data_items item : items) {
                            // (true, false) marks a real video row, unlike the footer placeholder
                            // (false, true).
                            VideoListModel model = new VideoListModel(true, false);

                            model.setNickname(item.getChannels().getUsers().getNickname());
                            // Full name is the trimmed first name, a space, then the trimmed
                            // family name.
                            model.setFullname(item.getChannels().getUsers().getName().trim() + " "
                                    + item.getChannels().getUsers().getFamily().trim());
                            model.setAvatar(item.getChannels().getUsers().getAvatar().getSize96());
                            model.setChannel_id(item.getChannel_id());
                            model.setVideo_id(item.getId());
                            model.setTimerecorded(AppUtils.formatTimestamp(item.getTimestamp()));
                            model.setFinancial_status(item.getFinancial_status());
                            model.setPurchased(item.getPurchased());
                            model.setAmount(item.getAmount());
                            model.setDuration(item.getDuration());
                            model.setLikes(item.getLikes());
                            model.setAdvertisement(item.getAdvertisement());

                            // Uses the 320-size image of the first screenshot and an empty string
                            // when there is none, so the player config always gets a non-null
                            // image value.
                            if (item.getScreenshots() != null && item.getScreenshots().size() > 0) {
                                RESOLUTION_IMAGE_SCREEN_SHOT res_screenshot = item.getScreenshots().get(0);
                                model.setScreenshot(res_screenshot.getSize320());
                            } else { // in some items, screenshots not exist!
                                model.setScreenshot("");
                            }

                            model.setContentUri(item.getAddress());
                            model.setPayment_url(item.getPayment_url());
                            model.setIsLike(item.getIsLiked());
                            model.setIsFavorite(item.getIsFavorited());
                            model.setTitle(item.getTitle());
                            model.setDemo(item.getDemo());
                            model.setDuration(item.getDuration());
                            model.setEncrypt(item.getEncrypt());

                            Map<String, String> headers = new HashMap<String, String>();
                            // Each item gets its own header map. It holds the stored TOKEN when
                            // one exists and sendEmptyPlayerToken is off, and otherwise the
                            // AppUtils.nullToEmpty fallback.
                            if (!AppConfig.sendEmptyPlayerToken && PrefHandlerSec.getInstance().getcontains("TOKEN", ""))
                                headers.put("TOKEN", PrefHandlerSec.getInstance().getString("TOKEN", AppUtils.nullToEmpty("")));
                            else
                                headers.put("TOKEN", AppUtils.nullToEmpty(""));


                            // Builds the per-item player config from the content URI, screenshot,
                            // video id and token headers, and attaches it to the model for the
                            // adapter's player.
                            AdaptationSetConfig.PlaylistItemBuilder item_builder = new AdaptationSetConfig.PlaylistItemBuilder();
                            item_builder.file = model.getContentUri();
                            item_builder.image = model.getScreenshot();
                            item_builder.mediaId = model.getVideo_id();
                            item_builder.headers = headers;
                            AdaptationSetConfig item_video = item_builder.build();
                            model.setContent(item_video);

                            mListItems_Requests.add(model);
                        }
                        // a full page means there may be more to load
                        if (items.size() == 20) {
                            // A response of 20 items sets flag and moves to the next page, for
                            // example from 1 to 2; 13 items clear flag and paging stops.
                            flag = true;
                            page++;
                        } else
                            flag = false;
                    }
                }
            } catch (Exception e) {
                ACRA.getErrorReporter().putCustomData("PlayListVideoFragment_GetLatestVideosFromUserFollowings", result.body);
                AppUtils.logException(e);
            }

            // The empty message follows the list after parsing; with rows present the adapter is
            // notified once more to show the appended items.
            if (mListItems_Requests.size() == 0)
                tvEmptyList.setVisibility(View.VISIBLE);
            else {
                tvEmptyList.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(ApiResult result) {
            try {
                if (swipeView.isRefreshing())
                    swipeView.setRefreshing(false);
                else {
                    if (PB_Loading.getVisibility() == View.VISIBLE)
                        PB_Loading.setVisibility(View.GONE);

                    if (AddFooter && mListItems_Requests.size() > 0) {
                        mListItems_Requests.remove(mListItems_Requests.size() - 1);
                        mAdapter.notifyDataSetChanged();
                        AddFooter = false;
                    }
                }

                // No body at all is shown as a server data error in the connection-error layout.
                if (result.body == null) {
                    empty_LayoutParent.setVisibility(View.VISIBLE);
                    empty_icon_ConnectionError.setText(getString(R.string.icon_font_error));
                    empty_tvConnectionError.setText(getString(R.string.error_receiving_data_from_server));
                } else {
                    // A body that is not JSON throws here and ends in the catch below, which
                    // reports it.
                    JSONObject jsonObject = new JSONObject(AppUtils.bodyToString(result.body));

                    // Code -1 shows the error layout with whatever text it already holds, and code
                    // -2 also sets the server-error text. Any other body goes to
                    // AppUtils.showErrorMessage, and the empty message follows the current list.
                    if (jsonObject.has("code") && jsonObject.getInt("code") == -1)
                        empty_LayoutParent.setVisibility(View.VISIBLE);
                    else if (jsonObject.has("code") && jsonObject.getInt("code") == -2) {
                        empty_LayoutParent.setVisibility(View.VISIBLE);
                        empty_icon_ConnectionError.setText(getString(R.string.icon_font_error));
                        empty_tvConnectionError.setText(getString(R.string.error_receiving_data_from_server));
                    } else {
                        if (mListItems_Requests.size() == 0)
                            tvEmptyList.setVisibility(View.VISIBLE);
                        else
                            tvEmptyList.setVisibility(View.GONE);

                        AppUtils.showErrorMessage(mActivity, result.body);
                    }
                }
            } catch (Exception e) {
                // Reports both the exception message and the raw body for diagnosis.
                ACRA.getErrorReporter().putCustomData("PlayListVideoFragment>>>Error", "Exception : " + e.getMessage() + " Response : " + result.body);
                AppUtils.logException(e);
            }
        }
    };

}
