/*
 * Shows one video's detail screen: the intent's video id is used to fetch a panel of modules, and
 * the module whose layout is "view_video" fills data0, the ad schedule and the player. The other
 * modules become component views that form a header above a paged comment list. State is shared
 * through fields rather than passed along: data0 is read by nearly every click handler, listener
 * and event, and ItemsQuality and UriQuality are filled by a background playlist parse and read by
 * the download dialog. The order matters: onCreate finds the views and starts loadData, onStart
 * assigns mPlayerView and adds the player listeners, and playExo is called from the load result or
 * from a later onStart. Favourite, share, download by quality, purchase, image ads and orientation
 * changes are all handled here, and the activity also receives follow-status events through
 * EventBus.
 */
package org.cyvoza.vidanama.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.longtailvideo.jwplayer.JWPlayerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ACRA;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ChangeFollowers;
import org.cyvoza.vidanama.EventBusModel.UpdateListFavorite;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.components.EighthComponent;
import org.cyvoza.vidanama.components.FifthComponent;
import org.cyvoza.vidanama.components.FirstComponent;
import org.cyvoza.vidanama.components.ForthComponent;
import org.cyvoza.vidanama.components.SecondComponent;
import org.cyvoza.vidanama.components.SeventhComponent;
import org.cyvoza.vidanama.components.SixthComponent;
import org.cyvoza.vidanama.components.ThirdComponent;
import org.cyvoza.vidanama.components.VideoDetailComponent;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.model.DownloadManagerList;
import org.cyvoza.vidanama.model.DownloadManagerModel;
import org.cyvoza.vidanama.model.PopupModel;
import org.cyvoza.vidanama.model.VideoListModel;
import org.cyvoza.vidanama.service.DownloadManagerService;
import org.cyvoza.vidanama.utils.Animations;
import org.cyvoza.vidanama.utils.Enums;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.cyvoza.vidanama.utils.TargetPhone;
import org.cyvoza.vidanama.utils.TextViewMaterialIcons;
import org.cyvoza.vidanama.webservices.Advertisement;
import org.cyvoza.vidanama.webservices.COMMENT_MODEL;
import org.cyvoza.vidanama.webservices.Data_ModulesPage;
import org.cyvoza.vidanama.webservices.Data_VideoDetails;
import org.cyvoza.vidanama.webservices.GettingComments;
import org.cyvoza.vidanama.webservices.Module_data_modules_page;
import org.cyvoza.vidanama.webservices.Module_data_video_detail;

import unnamed.AdBreak;
import unnamed.AdConfig;
import unnamed.AdEvents;
import unnamed.AdFormat;
import unnamed.AdPosition;
import unnamed.AdSource;
import unnamed.AdaptationSetConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppDialog;
import unnamed.AppUtils;
import unnamed.CacheUtils;
import unnamed.CommentListAdapter;
import unnamed.CountUpTimer;
import unnamed.DialogAction;
import unnamed.FullscreenHandler;
import unnamed.ImageLoadAction;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.ImageRequestData;
import unnamed.ImageTarget;
import unnamed.ImageUtils;
import unnamed.KeepScreenOnListener;
import unnamed.PermissionCallback;
import unnamed.PlayerConfig;
import unnamed.PlayerListeners;
import unnamed.PlayerState;
import unnamed.PopupMenuAdapter;
import unnamed.ProgressListener;
import unnamed.ResponseCallback;
import unnamed.ResultListener;
import unnamed.ShareChooser;
import unnamed.TrackInfo;

/**
 * Handles its own clicks, with one switch on view id covering the top bar and the ad image, and
 * its own comment-list scrolling, which is where further comment pages are requested.
 */
public class VideoDetailActivity extends BaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Sent as the "type" parameter of every comment-page request made from onScroll.
     */
    public static final String type = "content";
    /**
     * Each constant is compared against a module's "layout" string in loadData. A module whose
     * layout matches none of them is skipped without building a view.
     */
    private final String banner = "banner", hscroll_tiny_full = "hscroll_tiny_full",
            hscroll_tiny = "hscroll_tiny", hscroll_big = "hscroll_big", vscroll_exp = "vscroll_exp", hscroll_tiny_titleOnly = "hscroll_tiny_titleOnly",
            view_video = "view_video", big_horizontal_pager = "big_horizontal_pager",
            horizontal_suggest_follow = "horizontal_suggest_follow";
    /**
     * loadData gives the single overflow-menu entry EDIT_PROFILE_ID when the viewer owns the
     * video, and ABUSE_REPORT_ID otherwise.
     */
    public static int ABUSE_REPORT_ID = 0, EDIT_PROFILE_ID = 1,
            COMMENT_ABUSE_REPORT_ID = 2, REPLY_COMMENT_ID = 3;
    private ListView lvComment;
    private View mFooterView;
    private CommentListAdapter adapter;
    /**
     * Backing list of the comment adapter. The first page is taken from the video module, and each
     * later page is appended in onScroll. Its size is compared with data0's comment count to
     * decide whether another page exists.
     */
    private List<COMMENT_MODEL> CustomListViewValuesArr;
    private LinearLayout mTopOverflow, mTopFavorite,
            mTopShare, mTopDownload, mTopMenu, Layout_Purchase, Layout_Purchase_Waiting, WaitingForApplyChanges;
    private TextViewMaterialIcons ic_Favorite, overflowIcon;
    private ImageView mIvAdvertisement;
    private SeekBar mprogressIvAdvertisement;
    /**
     * isScrolling is false while a comment page request is running, which blocks a second request.
     * Each Percentage_ flag makes sure its milestone is sent at most once per activity instance.
     * isBeginVideo marks a fresh item or ad break, so the next play can show a start image ad.
     * isStart_ImageAdvertisement chooses the start or the end image of ImageAdvertisement.
     */
    private boolean isScrolling = true, isEdit = false, Percentage_10, Percentage_30, Percentage_50, Percentage_60, Percentage_80, isBeginVideo, isPlay_ImageAdvertisement, isStart_ImageAdvertisement;
    /**
     * currentPage starts at 1 because the first page of comments arrives inside the panel
     * response. preLast holds the lastItem value of the last bottom-of-list trigger, so repeated
     * scroll callbacks at the same bottom send only one request.
     */
    private int currentPage = 1, preLast;
    private JWPlayerView mPlayerView;
    /**
     * mPosition is saved in onStop and used by playExo to seek after a restart, and it is reset to
     * 0 when an ad break starts. mPositionAdvertisement is the player position captured at
     * ad-break start, and the pause listener compares against it.
     */
    private long mPosition, mPositionAdvertisement;
    private FrameLayout mPlayerContainer;
    private SpinKitView progressbar_listview;
    private VideoDetailComponent videodetailcomponent;
    private TextView tvVideoTitleHeader, mTvVideoDuration, tvPrice, tvCancelChanges;
    /**
     * Holds the "view_video" module. It stays null until loadData succeeds, and the click
     * handlers, the download code and the follow-event handler all read it.
     */
    private Module_data_video_detail data0;
    /**
     * Overflow menu entries given to PopupMenuAdapter. loadData adds one entry for each
     * "view_video" module it parses.
     */
    private ArrayList<PopupModel> PopupList = new ArrayList<>();
    private VideoDetailActivity mActivity;
    private DrawerLayout mDrawerLayout;
    private Dialog qualitiesDialog;
    private RippleView ripple_purchase;
    /**
     * CHANNEL_ID is the stored channel of the signed-in user and is compared with the video's
     * channel to enable edit mode. VIDEO_ID comes from the intent and goes into every request.
     * Advertisement_URL is set by ShowAdvertisement and opened when the ad image is tapped.
     */
    private String CHANNEL_ID, VIDEO_ID, Advertisement_URL;
    /**
     * These are parallel lists. Index 0 is always "Auto" paired with the original address, and
     * later entries are quality labels and variant URLs in playlist order. QualityAdapter pairs
     * position i of both sublists, so the two lists must grow in step.
     */
    private List<String> ItemsQuality, UriQuality;
    /**
     * Modes for Dialog_VideoDownloadStatus: a download already recorded, or a download just queued
     * or started.
     */
    private final int DUPLICATED_DOWNLOAD = 0, IS_DOWNLOADING = 1;
    /**
     * Rebuilt on each "view_video" parse and handed to AdConfig in playExo. It is empty when the
     * video has no advertisement block.
     */
    private List<AdBreak> adSchedule;
    /**
     * The advertisement block when its start or end entry has data type "image". A non-null value
     * means an image ad is pending.
     */
    private Advertisement ImageAdvertisement;
    private Gson Gson = new Gson();
    /**
     * Created in initializeControlsExoplayer and started by ShowAdvertisement. Its callbacks drive
     * the ad seek bar and hide the ad image when it completes.
     */
    private CountUpTimer mCountUpTimer;

    /**
     * Registration happens at construction, so ChangeFollowers events can arrive before onCreate.
     * The isRegistered guard makes sure register is called at most once for this instance.
     * onDestroy undoes it.
     */
    public VideoDetailActivity() {

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: views must be found before loadData writes to them, and
        // VIDEO_ID must be read from the intent before loadData builds the panel URL from it.
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView();
        getIntentsAndSharedPrefs();
        initializeControls();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPlayerView is assigned in onStart, which Android always runs before onResume, so it is
        // set by this point.
        mPlayerView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player view is looked up and its listeners added here. On the first start data0 is
        // still null, so playback begins when loadData parses the video. On a restart after
        // onStop, playExo runs again and seeks back to the saved position.
        initializeControlsExoplayer();
        if (data0 != null) {
            playExo();
        }
    }

    @Override
    protected void onStop() {
        // The position is read before stop() is called, so the next onStart can seek back to it.
        mPosition = mPlayerView.getPosition();
        mPlayerView.stop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Background audio is turned off, and the ad progress bar and image-ad flag are cleared,
        // so the pause listener stops re-pausing the player while the activity is away.
        mPlayerView.setBackgroundAudio(false);
        mPlayerView.onPause();
        mprogressIvAdvertisement.setVisibility(View.GONE);
        isPlay_ImageAdvertisement = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // mActivity was set to this in initializeControls, so this removes the registration made
        // in the constructor.
        if (EventBus.getDefault().isRegistered(mActivity)) {
            EventBus.getDefault().unregister(mActivity);
        }
        mPlayerView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order. Landscape returns to portrait first, then an open
        // drawer is closed, and only otherwise does the activity finish.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mDrawerLayout.isDrawerOpen(AppConfig.drawerSide)) {
            mDrawerLayout.closeDrawer(AppConfig.drawerSide);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // While the player is fullscreen, Back only leaves fullscreen. The superclass is not
        // called and result stays false.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPlayerView.getFullscreen()) {
            mPlayerView.setFullscreen(false);
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void loadData() {
        // Without a network connection no request is sent. The spinner and player container are
        // hidden and the no-connection view is shown over the comment list.
        if (AppUtils.isNetworkAvailable(false)) {
            ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/module/video/" + VIDEO_ID + ".panel", ApiRequester.GET, new ResponseCallback() {
                @Override
                public void onSuccess(final ApiResult response) {
                    // The spinner is replaced by the player area as soon as any success response
                    // arrives, before the body is parsed.
                    progressbar_listview.setVisibility(View.GONE);
                    mPlayerContainer.setVisibility(View.VISIBLE);
                    final List<View> views = new ArrayList<>();
                    try {
                        // Any exception raised in this block, such as a JSON error, a missing
                        // field or a bad number, skips the rest of the module loop and the header
                        // binding. The raw body is then reported through the catch below.
                        JSONObject json = new JSONObject(AppUtils.bodyToString(response.body));
                        JSONArray jsonarray = json.getJSONArray("data");
                        if (jsonarray != null && jsonarray.length() > 0) {
                            // Modules are handled in response order, and that order becomes the
                            // order of the component views in the header.
                            for (int i = 0; i < jsonarray.length(); i++) {
                                switch (jsonarray.getJSONObject(i).getJSONObject("module").getString("layout")) {
                                    case view_video:
                                        // Gson maps the whole module object, and its module_data
                                        // becomes data0.
                                        Data_VideoDetails videoDetails = Gson.fromJson(
                                                jsonarray.getJSONObject(i).toString(),
                                                Data_VideoDetails.class);
                                        data0 = videoDetails.getModule_data();
                                        // The quality list is parsed only when the video has an
                                        // address. GetDataForBitrate also does nothing for a
                                        // logged-out user.
                                        if (!AppUtils.isNullOrEmpty(data0.getAddress())) {
                                            GetDataForBitrate(data0.getAddress());
                                        }
                                        // A start entry of type "video" becomes a "pre" VAST
                                        // break, an end entry of type "video" becomes a "post"
                                        // break, and an overlay becomes a NONLINEAR "pre" break.
                                        // Image entries set ImageAdvertisement instead. If both
                                        // start and end are images, the end branch runs last and
                                        // leaves isStart_ImageAdvertisement false, so only the end
                                        // image is shown.
                                        adSchedule = new ArrayList<AdBreak>();
                                        if (data0.getAdvertisement() != null) {
                                            if (data0.getAdvertisement().getStart() != null) {
                                                if (data0.getAdvertisement().getStart().getData_type().equalsIgnoreCase("video")) {
                                                    // The VAST address is filled in from
                                                    // AppConfig.adsXmlUrlFormat with the video id first
                                                    // and the ad id second.
                                                    adSchedule.add(new AdBreak("pre", new AdSource(AdFormat.VAST, String.format(AppConfig.adsXmlUrlFormat, VIDEO_ID, data0.getAdvertisement().getStart().getId()))));
                                                } else if (data0.getAdvertisement().getStart().getData_type().equalsIgnoreCase("image")) {
                                                    ImageAdvertisement = data0.getAdvertisement();
                                                    isStart_ImageAdvertisement = true;
                                                }
                                            }
                                            if (data0.getAdvertisement().getEnd() != null) {
                                                if (data0.getAdvertisement().getEnd().getData_type().equalsIgnoreCase("video")) {
                                                    adSchedule.add(new AdBreak("post", new AdSource(AdFormat.VAST, String.format(AppConfig.adsXmlUrlFormat, VIDEO_ID, data0.getAdvertisement().getEnd().getId()))));
                                                } else if (data0.getAdvertisement().getEnd().getData_type().equalsIgnoreCase("image")) {
                                                    ImageAdvertisement = data0.getAdvertisement();
                                                    isStart_ImageAdvertisement = false;
                                                }
                                            }
                                            if (data0.getAdvertisement().getOverlay() != null) {
                                                // The overlay address takes only the overlay id. The
                                                // NONLINEAR position set on the break keeps it
                                                // separate from the linear pre-roll.
                                                AdBreak ad = new AdBreak("pre", new AdSource(AdFormat.VAST, String.format(AppConfig.overlayXmlUrlFormat, data0.getAdvertisement().getOverlay().getId())));
                                                ad.position = AdPosition.NONLINEAR;
                                                adSchedule.add(ad);
                                            }
                                        }
                                        // playExo runs with the schedule just built and before the
                                        // purchase check. For an unpurchased paid video the player
                                        // is set up here and then hidden below.
                                        playExo();
                                        // TopDownload is true when the server sends "no", and in
                                        // that case the download button is not slid into view.
                                        boolean TopDownload = data0.getDownload().equals("no");
                                        // Each top-bar item slides by its own width plus the
                                        // widths of the items beyond it, and farther items take
                                        // longer. With 48 px buttons, share moves 144 px over 1200
                                        // ms and download moves 192 px over 1500 ms. The title
                                        // moves the other way by its own width plus the menu
                                        // width.
                                        Animations.StartAnim(tvVideoTitleHeader, -(tvVideoTitleHeader.getWidth() + mTopMenu.getWidth()), 1000);
                                        Animations.StartAnim(mTvVideoDuration, mTvVideoDuration.getWidth(), 600);
                                        Animations.StartAnim(mTopOverflow, mTopOverflow.getWidth(), 300);
                                        Animations.StartAnim(mTopFavorite, mTopFavorite.getWidth() + mTopOverflow.getWidth(), 900);
                                        Animations.StartAnim(mTopShare, mTopShare.getWidth() + mTopFavorite.getWidth() + mTopOverflow.getWidth(), 1200);
                                        if (!TopDownload) {
                                            Animations.StartAnim(mTopDownload, mTopDownload.getWidth() + mTopShare.getWidth() + mTopFavorite.getWidth() + mTopOverflow.getWidth(), 1500);
                                        }
                                        // The first page of comments comes inside the video
                                        // module. onScroll appends the later pages to this same
                                        // list.
                                        CustomListViewValuesArr.addAll(data0.getComments());
                                        // Edit mode is on only when the stored channel id equals
                                        // the video's channel id. It chooses the overflow entry,
                                        // the header layout and the pending-changes banner.
                                        if (CHANNEL_ID.equals(data0.getChannels().getId())) {
                                            isEdit = true;
                                        }
                                        tvVideoTitleHeader.setText(data0.getTitle());
                                        tvVideoTitleHeader.setSelected(true);
                                        mTvVideoDuration.setVisibility(View.VISIBLE);
                                        // The duration string is parsed with Long.valueOf. A
                                        // non-numeric value throws, and the rest of this module is
                                        // then skipped.
                                        mTvVideoDuration.setText(AppUtils.formatForDisplay(AppUtils.formatDuration(Long.valueOf(data0.getDuration()).longValue())));
                                        PopupModel MenuOverFlow = new PopupModel();
                                        if (isEdit) {
                                            MenuOverFlow.setId(EDIT_PROFILE_ID);
                                            MenuOverFlow.setTitle(getString(R.string.edit));
                                            MenuOverFlow.setIcon(getString(R.string.icon_font_mode_edit));
                                        } else {
                                            MenuOverFlow.setId(ABUSE_REPORT_ID);
                                            MenuOverFlow.setTitle(getString(R.string.abuse_report));
                                            MenuOverFlow.setIcon(getString(R.string.icon_font_flag));
                                        }
                                        PopupList.add(MenuOverFlow);
                                        //start check for monetary state
                                        if (!AppUtils.isNullOrEmpty(data0.getFinancial_status()) && data0.getFinancial_status().equals("monetary") && data0.getPurchased().equals("no")) {
                                            mPlayerView.setVisibility(View.GONE);
                                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_animation);
                                            ripple_purchase.startAnimation(animation);
                                            ripple_purchase.setVisibility(View.VISIBLE);
                                            if (!AppUtils.isNullOrEmpty((data0.getScreenshots().get(0)).getSize320())) {
                                                mIvAdvertisement.setVisibility(View.VISIBLE);
                                                // The ad image view is reused here for the
                                                // screenshot. Making it unclickable stops onClick
                                                // from opening Advertisement_URL.
                                                mIvAdvertisement.setClickable(false);
                                                ImageLoader.with(getApplicationContext()).load((data0.getScreenshots().get(0)).getSize320()).placeholder(R.drawable.place_holder).into(mIvAdvertisement, null);
                                            }
                                            Layout_Purchase.setVisibility(View.VISIBLE);
                                            Layout_Purchase_Waiting.setVisibility(View.GONE);
                                            if (!AppUtils.isNullOrEmpty(data0.getAmount())) {
                                                String price = data0.getAmount();
                                                // The last character of the amount is dropped before
                                                // localising, for example "120000" becomes "12000"
                                                // followed by the toman label. The isNullOrEmpty check
                                                // avoids substring on an empty amount.
                                                tvPrice.setText(AppUtils.formatForDisplay(price.substring(0, price.length() - 1)) + " " + getString(R.string.toman));
                                            } else {
                                                tvPrice.setVisibility(View.GONE);
                                            }

                                        } else if (!AppUtils.isNullOrEmpty(data0.getFinancial_status()) && data0.getFinancial_status().equals("monetary") && data0.getPurchased().equals("waiting")) {
                                            mPlayerView.setVisibility(View.GONE);
                                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_animation);
                                            ripple_purchase.startAnimation(animation);
                                            ripple_purchase.setVisibility(View.VISIBLE);
                                            if (!AppUtils.isNullOrEmpty((data0.getScreenshots().get(0)).getSize320())) {
                                                mIvAdvertisement.setVisibility(View.VISIBLE);
                                                mIvAdvertisement.setClickable(false);
                                                ImageLoader.with(getApplicationContext()).load((data0.getScreenshots().get(0)).getSize320()).placeholder(R.drawable.place_holder).into(mIvAdvertisement, null);
                                            }
                                            Layout_Purchase.setVisibility(View.GONE);
                                            Layout_Purchase_Waiting.setVisibility(View.VISIBLE);
                                        } else {
                                            ripple_purchase.setVisibility(View.GONE);
                                        }
                                        // The action is chosen by which layout is visible at tap
                                        // time. After ShowDialog_PurchaseVideo reports "waiting"
                                        // and swaps the layouts, later taps only show the approval
                                        // toast.
                                        ripple_purchase.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                                            @Override
                                            public void onComplete(RippleView rippleView) {
                                                if (Layout_Purchase.getVisibility() == View.VISIBLE) {
                                                    ShowDialog_PurchaseVideo();
                                                } else if (Layout_Purchase_Waiting.getVisibility() == View.VISIBLE) {
                                                    AppUtils.showToast(R.string.buy_waiting_for_approval);
                                                }
                                            }
                                        });
                                        // "0" shows the outlined icon and "1" the filled icon, and
                                        // the tag keeps the raw value. Any other value leaves the
                                        // icon as the layout set it.
                                        if (data0.getIsFavorited().equals("0")) {
                                            ic_Favorite.setText(getString(R.string.icon_font_favorite_border));
                                            ic_Favorite.setTag(data0.getIsFavorited());
                                        } else if (data0.getIsFavorited().equals("1")) {
                                            ic_Favorite.setText(getString(R.string.icon_font_favorite));
                                            ic_Favorite.setTag(data0.getIsFavorited());
                                        }
                                        // The pending-changes banner is shown only to the owner
                                        // when the server reports "1". Confirming sends a GET to
                                        // discardChangesUrl with the video id. On success the
                                        // activity restarts itself through getIntent with no
                                        // transition, which reloads the page.
                                        if (isEdit && data0.getWaitingForApplyChanges().equals("1")) {
                                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_animation);
                                            WaitingForApplyChanges.startAnimation(animation);
                                            WaitingForApplyChanges.setVisibility(View.VISIBLE);
                                            tvCancelChanges.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AppUtils.createDialog(mActivity).title(R.string.cancel_changes)
                                                            .content(R.string.text_waiting_for_apply_changes)
                                                            .positiveText(R.string.confirm).negativeText(R.string.cancel)
                                                            .onPositive(new AppDialog.ButtonCallback() {
                                                                @Override
                                                                public void onClick(AppDialog m_dialog, DialogAction m_action) {
                                                                    // The loading dialog is shown once before the
                                                                    // request and again in onStart. The no-argument call
                                                                    // runs on both success and failure.
                                                                    MyProgressDialog.Simple_Material_Loading(mActivity, false);
                                                                    Map<String, String> params = new HashMap<>();
                                                                    params.put("id", VIDEO_ID);
                                                                    ApiRequester.getInstance().request(AppConfig.discardChangesUrl, ApiRequester.GET, params, new ResponseCallback() {
                                                                        @Override
                                                                        public void onStart() {
                                                                            MyProgressDialog.Simple_Material_Loading(mActivity, false);
                                                                        }

                                                                        @Override
                                                                        public void onSuccess(ApiResult response) {
                                                                            MyProgressDialog.Simple_Material_Loading();
                                                                            startActivity(getIntent());
                                                                            overridePendingTransition(0, 0);
                                                                            finish();
                                                                        }

                                                                        @Override
                                                                        public void onFailure(ApiResult response) {
                                                                            MyProgressDialog.Simple_Material_Loading();
                                                                            AppUtils.showErrorMessage(mActivity, response.body);
                                                                        }
                                                                    });
                                                                }
                                                            }).show();
                                                }
                                            });
                                        }
                                        break;
                                    // For "Channels" the raw photo object is collected and for
                                    // "Contents" the first screenshot object, so the image list is
                                    // untyped. Any other model leaves the image list shorter than
                                    // the title and id lists.
                                    case banner:
                                        FirstComponent ViewComponationFirstType = new FirstComponent(mActivity);
                                        Data_ModulesPage firstModuleService = Gson.fromJson(jsonarray.getJSONObject(i).toString(), Data_ModulesPage.class);
                                        if (firstModuleService.getModule_data() != null && firstModuleService.getModule_data().size() > 0) {
                                            String layoutModel = firstModuleService.getModule().getModel();
                                            List<String> javelinUrlList = new ArrayList<>();
                                            List<String> titleList = new ArrayList<>();
                                            List imageUrlList = new ArrayList<>();
                                            for (Module_data_modules_page k : firstModuleService.getModule_data()) {
                                                javelinUrlList.add(k.getId());
                                                titleList.add(k.getTitle().trim());
                                                switch (layoutModel) {
                                                    case "Channels":
                                                        imageUrlList.add(k.getPhoto());
                                                        break;
                                                    case "Contents":
                                                        imageUrlList.add(k.getScreenshots().get(0));
                                                        break;
                                                }
                                            }
                                            View componentBannerView = ViewComponationFirstType.populate(imageUrlList, layoutModel, titleList, javelinUrlList);
                                            views.add(componentBannerView);
                                        }
                                        break;
                                    // For "Contents" each item also contributes price, purchase
                                    // state, duration, screenshot and timestamp. For "Channels"
                                    // those lists stay empty and only a 320 photo is added. The
                                    // module limit and this video's id are passed on to the
                                    // component.
                                    case hscroll_tiny_full:
                                        SecondComponent ViewComponationSecondType = new SecondComponent(mActivity);
                                        Data_ModulesPage secondModuleService = Gson.fromJson(jsonarray.getJSONObject(i).toString(), Data_ModulesPage.class);
                                        if (secondModuleService.getModule_data() != null && secondModuleService.getModule_data().size() > 0) {
                                            String layoutModel = secondModuleService.getModule().getModel();
                                            List<String> titleList = new ArrayList<>();
                                            List<String> descList = new ArrayList<>();
                                            List<String> javelinUrlList = new ArrayList<>();//id
                                            List<String> imageUrlList = new ArrayList<>();
                                            List<String> financial_statusList = new ArrayList<>();
                                            List<String> purchasedList = new ArrayList<>();
                                            List<String> amountList = new ArrayList<>();
                                            List<String> durationList = new ArrayList<>();//content
                                            List<Long> timeList = new ArrayList<>();
                                            for (Module_data_modules_page k : secondModuleService.getModule_data()) {
                                                titleList.add(k.getTitle().trim());
                                                descList.add(k.getDescription().trim());
                                                javelinUrlList.add(k.getId());
                                                switch (layoutModel) {
                                                    case "Channels":
                                                        imageUrlList.add(k.getPhoto().getSize320());
                                                        break;
                                                    case "Contents":
                                                        financial_statusList.add(k.getFinancial_status());
                                                        amountList.add(k.getAmount());
                                                        purchasedList.add(k.getPurchased());
                                                        durationList.add(k.getDuration());
                                                        imageUrlList.add(k.getScreenshots().get(0).getSize320());
                                                        // Long.valueOf throws on a non-numeric timestamp,
                                                        // which ends parsing of the whole panel.
                                                        timeList.add(Long.valueOf(k.getTimestamp()));
                                                        break;
                                                }
                                            }
                                            View componentHscrollParallaxView = ViewComponationSecondType.populate(secondModuleService.getModule().getId(), secondModuleService.getModule().getTitle(), secondModuleService.getModule_options().getLimit(), imageUrlList, titleList, layoutModel, javelinUrlList, timeList, durationList, financial_statusList, amountList, purchasedList, VIDEO_ID);
                                            views.add(componentHscrollParallaxView);
                                        }
                                        break;
                                    // Like the previous case, but each item also contributes its
                                    // visited flag and payment URL whatever the model, and no
                                    // timestamps are collected.
                                    case hscroll_big:
                                        Data_ModulesPage thirdModuleService = Gson.fromJson(jsonarray.getJSONObject(i).toString(), Data_ModulesPage.class);
                                        if (thirdModuleService.getModule_data() != null && thirdModuleService.getModule_data().size() > 0) {
                                            ThirdComponent thirdComponent = new ThirdComponent(mActivity);
                                            String layoutModel = thirdModuleService.getModule().getModel();
                                            List<String> titleList = new ArrayList<>();
                                            List<String> Text_ContBlocks = new ArrayList<>();
                                            List<String> javelinUrlList = new ArrayList<>();
                                            List<String> imageUrlList = new ArrayList<>();
                                            List<String> visitedList = new ArrayList<>();
                                            List<String> durationList = new ArrayList<>();
                                            List<String> financial_statusList = new ArrayList<>();
                                            List<String> amountList = new ArrayList<>();
                                            List<String> purchasedList = new ArrayList<>();
                                            List<String> payment_url = new ArrayList<>();
                                            for (Module_data_modules_page k : thirdModuleService.getModule_data()) {
                                                titleList.add(k.getTitle().trim());
                                                Text_ContBlocks.add(k.getDescription().trim());
                                                javelinUrlList.add(k.getId());
                                                visitedList.add(k.getVisited());
                                                payment_url.add(k.getPayment_url());
                                                switch (layoutModel) {
                                                    case "Channels":
                                                        imageUrlList.add(k.getPhoto().getSize320());
                                                        break;
                                                    case "Contents":
                                                        financial_statusList.add(k.getFinancial_status());
                                                        amountList.add(k.getAmount());
                                                        purchasedList.add(k.getPurchased());
                                                        durationList.add(k.getDuration());
                                                        imageUrlList.add(k.getScreenshots().get(0).getSize320());
                                                        break;
                                                }
                                            }
                                            View thirdType = thirdComponent.returnThirdType(thirdModuleService.getModule().getId(), thirdModuleService.getModule().getTitle(), thirdModuleService.getModule_options().getLimit(), imageUrlList, titleList, Text_ContBlocks, layoutModel, javelinUrlList, visitedList, durationList, financial_statusList, amountList, purchasedList, payment_url, VIDEO_ID);
                                            views.add(thirdType);
                                        }
                                        break;
                                    // Only ids and one 320 image per item are collected, together
                                    // with the module title.
                                    case hscroll_tiny:
                                        ForthComponent componentForthType = new ForthComponent(mActivity);
                                        Data_ModulesPage fortModuleService = Gson.fromJson(jsonarray.getJSONObject(i).toString(), Data_ModulesPage.class);
                                        if (fortModuleService.getModule_data() != null && fortModuleService.getModule_data().size() > 0) {
                                            String layoutModel = fortModuleService.getModule().getModel();
                                            List<String> javelinUrlList = new ArrayList<>();
                                            List<String> imageUrlList = new ArrayList<>();
                                            for (Module_data_modules_page k : fortModuleService.getModule_data()) {
                                                javelinUrlList.add(k.getId());
                                                switch (layoutModel) {
                                                    case "Channels":
                                                        imageUrlList.add(k.getPhoto().getSize320());
                                                        break;
                                                    case "Contents":
                                                        imageUrlList.add(k.getScreenshots().get(0).getSize320());
                                                        break;
                                                }
                                            }
                                            View view = componentForthType.populate(layoutModel, fortModuleService.getModule().getTitle(), imageUrlList, javelinUrlList);
                                            views.add(view);
                                        }
                                        break;
                                    // Same collection as the "hscroll_tiny_full" case, handed to
                                    // FifthComponent.bind without the module limit.
                                    case vscroll_exp:
                                        Data_ModulesPage fifthModuleService = Gson.fromJson(jsonarray.getJSONObject(i).toString(), Data_ModulesPage.class);
                                        if (fifthModuleService.getModule_data() != null && fifthModuleService.getModule_data().size() > 0) {
                                            FifthComponent componentFifth = new FifthComponent(mActivity);
                                            String layoutModel = fifthModuleService.getModule().getModel();
                                            List<String> titleList = new ArrayList<>();
                                            List<String> Text_ContBlocks = new ArrayList<>();
                                            List<String> jString = new ArrayList<>();
                                            List<String> imageUrlList = new ArrayList<>();
                                            List<String> financial_statusList = new ArrayList<>();
                                            List<String> amountList = new ArrayList<>();
                                            List<String> purchasedList = new ArrayList<>();
                                            List<String> durationList = new ArrayList<>();
                                            List<Long> timeList = new ArrayList<>();
                                            for (Module_data_modules_page k : fifthModuleService.getModule_data()) {
                                                titleList.add(k.getTitle().trim());
                                                Text_ContBlocks.add(k.getDescription().trim());
                                                jString.add(k.getId());
                                                switch (layoutModel) {
                                                    case "Channels":
                                                        imageUrlList.add(k.getPhoto().getSize320());
                                                        break;
                                                    case "Contents":
                                                        financial_statusList.add(k.getFinancial_status());
                                                        amountList.add(k.getAmount());
                                                        purchasedList.add(k.getPurchased());
                                                        durationList.add(k.getDuration());
                                                        imageUrlList.add(k.getScreenshots().get(0).getSize320());
                                                        timeList.add(Long.valueOf(k.getTimestamp()));
                                                        break;
                                                }
                                            }
                                            View view = componentFifth.bind(fifthModuleService.getModule().getId(), fifthModuleService.getModule().getTitle(), imageUrlList, titleList, layoutModel, jString, timeList, durationList, financial_statusList, amountList, purchasedList, VIDEO_ID);
                                            views.add(view);
                                        }
                                        break;
                                    // Collects likes instead of descriptions. "-1" is passed where
                                    // the other components receive the current video id.
                                    case hscroll_tiny_titleOnly:
                                        SixthComponent componentSixth = new SixthComponent(mActivity);
                                        Data_ModulesPage sixModuleService = Gson.fromJson(jsonarray.getJSONObject(i).toString(), Data_ModulesPage.class);
                                        if (sixModuleService.getModule_data() != null && sixModuleService.getModule_data().size() > 0) {
                                            String layoutModel = sixModuleService.getModule().getModel();
                                            List<String> titleList = new ArrayList<>();
                                            List<String> jString = new ArrayList<>();
                                            List<String> imageUrlList = new ArrayList<>();
                                            List<String> likeList = new ArrayList<>();
                                            List<String> durationList = new ArrayList<>();
                                            List<String> financial_statusList = new ArrayList<>();
                                            List<String> amountList = new ArrayList<>();
                                            List<String> purchasedList = new ArrayList<>();
                                            for (Module_data_modules_page k : sixModuleService.getModule_data()) {
                                                titleList.add(k.getTitle().trim());
                                                jString.add(k.getId());
                                                likeList.add(k.getLikes());
                                                switch (layoutModel) {
                                                    case "Channels":
                                                        imageUrlList.add(k.getPhoto().getSize320());
                                                        break;
                                                    case "Contents":
                                                        financial_statusList.add(k.getFinancial_status());
                                                        amountList.add(k.getAmount());
                                                        purchasedList.add(k.getPurchased());
                                                        durationList.add(k.getDuration());
                                                        imageUrlList.add(k.getScreenshots().get(0).getSize320());
                                                        break;
                                                }
                                            }

                                            View mSixView = componentSixth.createView(sixModuleService.getModule().getId(), sixModuleService.getModule().getTitle(), sixModuleService.getModule_options().getLimit(), imageUrlList, titleList, layoutModel, jString, likeList, durationList, financial_statusList, amountList, purchasedList, "-1");
                                            views.add(mSixView);
                                        }
                                        break;
                                    // TrackInfo fields are used as a carrier: title holds the
                                    // user-item id, subtitle the 96 avatar URL, description the
                                    // display name, imageUrl the item title, and mediaUri the
                                    // follow status.
                                    case horizontal_suggest_follow:
                                        EighthComponent component_eighthType = new EighthComponent(mActivity);
                                        Data_ModulesPage horizontalSuggestFollowModuleService = Gson.fromJson(jsonarray.getJSONObject(i).toString(), Data_ModulesPage.class);
                                        if (horizontalSuggestFollowModuleService.getModule_data() != null && horizontalSuggestFollowModuleService.getModule_data().size() > 0) {
                                            List<TrackInfo> followData = new ArrayList<>();
                                            for (Module_data_modules_page element : horizontalSuggestFollowModuleService.getModule_data()) {
                                                TrackInfo mItems = new TrackInfo();
                                                mItems.title = element.getId();
                                                mItems.subtitle = element.getUsers().getAvatar().getSize96();
                                                // Name and family are joined with one space. The
                                                // "(nickname)" form is used when AppUtils.isNullOrEmpty
                                                // reports the result empty.
                                                String name = (AppUtils.isNullOrEmpty(element.getUsers().getName()) ? "" : element.getUsers().getName().trim()) + " " + (AppUtils.isNullOrEmpty(element.getUsers().getFamily()) ? "" : element.getUsers().getFamily().trim());
                                                if (AppUtils.isNullOrEmpty(name)) {
                                                    name = "(" + element.getUsers().getNickname().trim() + ")";
                                                }
                                                mItems.description = name;
                                                mItems.imageUrl = element.getTitle();
                                                mItems.mediaUri = element.getIsFollowed();
                                                followData.add(mItems);
                                            }
                                            View mEighthView = component_eighthType.createView(horizontalSuggestFollowModuleService.getModule().getTitle(), followData);
                                            views.add(mEighthView);
                                        }
                                        break;
                                    // Each item becomes a VideoListModel with a formatted
                                    // timestamp. Unlike the other cases, a missing or empty
                                    // screenshot list is handled here and gives an empty
                                    // screenshot string.
                                    case big_horizontal_pager:
                                        SeventhComponent componentSeventhType = new SeventhComponent(mActivity);
                                        Data_ModulesPage seventhModuleService = Gson.fromJson(jsonarray.getJSONObject(i).toString(), Data_ModulesPage.class);
                                        if (seventhModuleService.getModule_data() != null && seventhModuleService.getModule_data().size() > 0) {
                                            List<VideoListModel> videoListModel = new ArrayList<>();
                                            for (Module_data_modules_page elem : seventhModuleService.getModule_data()) {
                                                VideoListModel model = new VideoListModel(true, false);
                                                model.setVideo_id(elem.getId());
                                                model.setTimerecorded(AppUtils.formatTimestamp(Long.valueOf(elem.getTimestamp())));
                                                model.setFinancial_status(elem.getFinancial_status());
                                                model.setPurchased(elem.getPurchased());
                                                model.setAmount(elem.getAmount());
                                                model.setDuration(elem.getDuration());
                                                if (elem.getScreenshots() != null && elem.getScreenshots().size() > 0) {
                                                    model.setScreenshot(elem.getScreenshots().get(0).getSize320());
                                                } else {
                                                    model.setScreenshot("");
                                                }
                                                model.setContentUri(elem.getAddress());
                                                model.setPayment_url(elem.getPayment_url());
                                                model.setTitle(elem.getTitle());
                                                videoListModel.add(model);
                                            }
                                            View seventhView = componentSeventhType.createPagerView(videoListModel);
                                            views.add(seventhView);
                                        }
                                        break;
                                }
                            }
                            // The footer is added before setAdapter so that ListView wraps the
                            // adapter for header and footer support. Older Android versions allow
                            // addFooterView and removeFooterView later, as onScroll does, only
                            // when a footer existed at setAdapter time. The footer is removed at
                            // once because it is shown only while a page loads.
                            mFooterView = (getLayoutInflater().inflate(R.layout.row_play_list_footer, lvComment, false));
                            lvComment.addFooterView(mFooterView);
                            adapter = new CommentListAdapter(mActivity, CustomListViewValuesArr, data0);
                            lvComment.setAdapter(adapter);
                            lvComment.removeFooterView(mFooterView);
                            // video details header above the comments
                            View mHeader = videodetailcomponent.bindView(isEdit, data0, views);
                            // The header holds the video details and all the module views, so it
                            // scrolls together with the comments.
                            lvComment.addHeaderView(mHeader);
                            if (lvComment.getAdapter().getCount() == 0) {
                                videodetailcomponent.emptyCommentText.setVisibility(View.VISIBLE);
                            }
                            // Dividers next to the header and footer are turned off.
                            lvComment.setFooterDividersEnabled(false);
                            lvComment.setHeaderDividersEnabled(false);
                        } else {
                            // An empty or missing "data" array only shows a toast, so the player
                            // and header stay unset.
                            AppUtils.showToast(getString(R.string.data_not_received));
                        }
                    } catch (Exception e) {
                        // ACRA attaches the raw response body as custom data, and the exception is
                        // then logged.
                        ACRA.getErrorReporter().putCustomData("Exception_VideoDetailActivity", response.body);
                        AppUtils.logException(e);
                    }
                }

                @Override
                public void onFailure(ApiResult response) {
                    try {
                        // The error body is expected to be JSON with an integer "code". 404 shows
                        // the not-found page, -1 shows the no-connection view, and any other code
                        // shows the server message. A body that is not JSON goes to the catch.
                        JSONObject json = new JSONObject(AppUtils.bodyToString(response.body));
                        if (json.getInt("code") == 404) {
                            AppUtils.showPageNotFound(mActivity);
                        } else if (json.getInt("code") == -1) {
                            progressbar_listview.setVisibility(View.GONE);
                            mPlayerContainer.setVisibility(View.GONE);
                            AppUtils.showNoConnection(mActivity, lvComment);
                        } else {
                            AppUtils.showErrorMessage(mActivity, response.body);
                        }
                    } catch (Exception e) {
                        ACRA.getErrorReporter().putCustomData("Exception_VideoDetailActivity>>error", response.body);
                        AppUtils.logException(e);
                    }
                }
            });
        } else {
            progressbar_listview.setVisibility(View.GONE);
            mPlayerContainer.setVisibility(View.GONE);
            AppUtils.showNoConnection(mActivity, lvComment);
        }
    }

    /**
     * This private no-argument overload is not Activity.setContentView. It inflates the screen
     * into the base layout's activity_frame and wires the drawer, and it adds no view when that
     * frame is missing.
     */
    private void setContentView() {
        FrameLayout frameLayout = findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_video_detail, frameLayout, false);
        if (frameLayout != null) {
            frameLayout.addView(contentView);
        }
        mDrawerLayout = findViewById(R.id.DrawerLayout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            // wasPlaying records that this listener paused the player. Playback resumes on close
            // only in that case, so a video the user paused stays paused.
            private boolean wasPlaying = false;

            @Override
            public void onDrawerOpened(View drawerView) {
                if (mPlayerView.getState() == PlayerState.PLAYING) {
                    mPlayerView.pause();
                    wasPlaying = true;
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (mPlayerView.getState() == PlayerState.PAUSED && wasPlaying) {
                    mPlayerView.play();
                    wasPlaying = false;
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    private void getIntentsAndSharedPrefs() {
        // VIDEO_ID is null when the intent has no "ID" extra. String concatenation then puts the
        // text "null" into the request URLs.
        CHANNEL_ID = MySharedPreferences.getInstance().getString("CHANNELID", "");
        VIDEO_ID = getIntent().getStringExtra("ID");
    }

    private void initializeControls() {
        // mActivity is set before anything else because callbacks and components built below use
        // it as their context.
        mActivity = this;
        mTopOverflow = findViewById(R.id.mediacontroller_Overflow);
        mTopFavorite = findViewById(R.id.mediacontroller_Favorite);
        mTopShare = findViewById(R.id.mediacontroller_Share);
        mTopDownload = findViewById(R.id.mediacontroller_Download);
        mTopMenu = findViewById(R.id.mediacontroller_Menu);
        ic_Favorite = findViewById(R.id.mediacontroller_Favorite_ic);
        mTopOverflow.setOnClickListener(this);
        mTopFavorite.setOnClickListener(this);
        mTopShare.setOnClickListener(this);
        mTopDownload.setOnClickListener(this);
        mTopMenu.setOnClickListener(this);
        ripple_purchase = findViewById(R.id.rippleViewPurchase_Video);
        Layout_Purchase = findViewById(R.id.Layout_Purchase);
        Layout_Purchase_Waiting = findViewById(R.id.Layout_Purchase_Waiting);
        tvPrice = findViewById(R.id.tvPrice_Video);
        tvPrice.setTypeface(App.typefaceRegular);
        tvCancelChanges = findViewById(R.id.tvCancelChanges);
        tvCancelChanges.setTypeface(App.typefaceRegular);
        WaitingForApplyChanges = findViewById(R.id.llWaitingForApplyChanges);
        TextView tvWaitingForApplyChanges = findViewById(R.id.tvWaitingForApplyChanges);
        tvWaitingForApplyChanges.setTypeface(App.typefaceRegular);
        videodetailcomponent = new VideoDetailComponent(mActivity);
        tvVideoTitleHeader = findViewById(R.id.tvVideoTitleHeader);
        tvVideoTitleHeader.setGravity(AppConfig.labelGravity);
        tvVideoTitleHeader.setTypeface(App.typefaceRegular);
        mTvVideoDuration = findViewById(R.id.tvVideoDuration);
        mTvVideoDuration.setTypeface(App.typefaceUltraLight);
        lvComment = findViewById(R.id.VideoPlayingListComment);
        CustomListViewValuesArr = new ArrayList<>();
        mPlayerContainer = findViewById(R.id.avp_videoSurfaceContainer);
        mIvAdvertisement = findViewById(R.id.activity_video_detail_IV_Advertisement);
        mprogressIvAdvertisement = findViewById(R.id.progress_IV_Advertisement);
        // onProgress values from mCountUpTimer are animated onto this bar, so 4000 is the full
        // width.
        mprogressIvAdvertisement.setMax(4000);
        mprogressIvAdvertisement.setPadding(0, 0, 0, 0);
        UriQuality = new ArrayList<>();
        ItemsQuality = new ArrayList<>();
        overflowIcon = findViewById(R.id.mediacontroller_Overflow_icon);
        mIvAdvertisement.setOnClickListener(this);
        mTvVideoDuration.setVisibility(View.GONE);
        progressbar_listview = findViewById(R.id.progress_view);
        // The spinner is centred in its RelativeLayout parent and stays visible until loadData
        // gets a response.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressbar_listview.setLayoutParams(layoutParams);
        progressbar_listview.setVisibility(View.VISIBLE);
        lvComment.setOnScrollListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        HandlerConfigurationChange(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    private void HandlerConfigurationChange(Configuration newConfig) {
        // Landscape switches the window to fullscreen, locks the drawer closed and gives the
        // player the whole screen. Portrait undoes each of these and restores the 16:9 slot under
        // the toolbar.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            if (mDrawerLayout.isDrawerOpen(AppConfig.drawerSide)) {
                // An open drawer is closed 100 ms later on the main handler rather than at once,
                // and both close calls are made.
                App.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawers();
                        mDrawerLayout.closeDrawer(AppConfig.drawerSide);
                    }
                }, 100);
            }
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            addLandScapeView();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            addPortraitView();
        }
    }

    private void addLandScapeView() {
        // Both the player and the ad image fill their parent. The container gets no BELOW rule, so
        // in landscape it also covers the toolbar area.
        FrameLayout.LayoutParams layoutImageViewParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams layoutPlayerContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mPlayerView.setFullscreen(true);
        mPlayerView.setLayoutParams(layoutImageViewParams);
        mIvAdvertisement.setLayoutParams(layoutImageViewParams);
        mPlayerContainer.setLayoutParams(layoutPlayerContainerParams);
    }

    private void addPortraitView() {
        // 16:9 player height
        int SETHIGHT = (int) (App.screenWidth * 0.5625F);
        FrameLayout.LayoutParams layoutImageViewParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SETHIGHT);
        RelativeLayout.LayoutParams layoutPlayerContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SETHIGHT);
        // Only in portrait is the player container placed under the top toolbar.
        layoutPlayerContainerParams.addRule(RelativeLayout.BELOW, R.id.TopToolbar);
        mPlayerView.setFullscreen(false);
        mPlayerView.setLayoutParams(layoutImageViewParams);
        mIvAdvertisement.setLayoutParams(layoutImageViewParams);
        mPlayerContainer.setLayoutParams(layoutPlayerContainerParams);
    }

    @Override
    public void onClick(View view) {
        // The favourite toggle needs a network connection. The overflow popup is anchored to the
        // overflow icon and gets data0, which is null before loading finishes.
        switch (view.getId()) {
            case R.id.activity_video_detail_IV_Advertisement:
                AppUtils.openUrl(this, Advertisement_URL);
                break;
            case R.id.mediacontroller_Menu:
                SelectedMenu();
                break;
            case R.id.mediacontroller_Download:
                DownloadFile();
                break;
            case R.id.mediacontroller_Share:
                Share();
                break;
            case R.id.mediacontroller_Favorite:
                if (AppUtils.isNetworkAvailable(true)) {
                    SelectedFavorite();
                }
                break;
            case R.id.mediacontroller_Overflow:
                PopupMenuAdapter.show(mActivity, overflowIcon, PopupList, data0);
                break;
        }
    }

    /**
     * Builds a one-item playlist from data0 with the TOKEN header, attaches the current adSchedule
     * with localized ad texts and the app logo, and sets up and starts the player. Callers must
     * ensure data0 is non-null and has at least one screenshot.
     */
    private void playExo() {
        // Setup also runs while offline when the address is empty. isNetworkAvailable(true) is
        // evaluated first in every case.
        if (AppUtils.isNetworkAvailable(true) || AppUtils.isNullOrEmpty(data0.getAddress())) {
            Map<String, String> map = new HashMap<>();
            // The TOKEN header is always set. It uses the stored value unless sendEmptyPlayerToken is on or
            // no token is stored, and otherwise nullToEmpty("").
            if (!AppConfig.sendEmptyPlayerToken && PrefHandlerSec.getInstance().getcontains("TOKEN", "")) {
                map.put("TOKEN", PrefHandlerSec.getInstance().getString("TOKEN", AppUtils.nullToEmpty("")));
            } else {
                map.put("TOKEN", AppUtils.nullToEmpty(""));
            }
            List<AdaptationSetConfig> playlist = new ArrayList<>();
            AdaptationSetConfig.PlaylistItemBuilder itemBuilder = new AdaptationSetConfig.PlaylistItemBuilder();
            itemBuilder.file = data0.getAddress();
            itemBuilder.image = data0.getScreenshots().get(0).getSize320();
            itemBuilder.mediaId = data0.getId();
            itemBuilder.headers = map;
            playlist.add(itemBuilder.build());
            // adSchedule is whatever the last loadData built. A call from onStart or after a
            // purchase reuses it.
            AdConfig adConfig = new AdConfig(AdFormat.VAST, adSchedule);
            adConfig.setAdMessage(getString(R.string.ad_remainig_time));
            adConfig.setSkipMessage(getString(R.string.skip_ad_after));
            adConfig.setSkipText(getString(R.string.skip_ad));
            PlayerConfig.Builder configBuilder = new PlayerConfig.Builder();
            configBuilder.logoFile = AppConfig.getIconUrl();
            configBuilder.playlist = playlist;
            configBuilder.advertising = adConfig;
            PlayerConfig config = configBuilder.build();
            mPlayerView.setup(config);
            mPlayerView.play(false);
            // mPosition is positive only after onStop saved a position and no ad break has since
            // reset it. The player is then moved to that point and left paused.
            if (mPosition > 0) {
                mPlayerView.seek(mPosition);
                mPlayerView.pause();
            }
        }
    }

    /**
     * Runs only for a logged-in user and on a new thread, since reading the playlist is network
     * I/O. "Auto" and the given URL are always added first. Each STREAM-INF line then adds a label
     * and each other line containing ".m3u8" adds a variant URL. Any exception empties both lists.
     */
    private void GetDataForBitrate(final String url) {
        if (AppUtils.isLoggedIn()) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            List<String> lines = new ArrayList<>();
                            try {
                                ItemsQuality.add("Auto");
                                UriQuality.add(url);
                                URL Url = new URL(url);
                                BufferedReader in = new BufferedReader(new InputStreamReader(Url.openStream(), "utf-8"));
                                String currentLine;
                                while ((currentLine = in.readLine()) != null) {
                                    lines.add(currentLine);
                                }
                                in.close();
                                String tx = "";
                                // The group captures the URL up to the last path segment that ends
                                // in .m3u8. A URL ending in "/v/master.m3u8" gives a prefix ending
                                // in "/v/", and each variant line is appended to it.
                                Pattern m3u8 = Pattern.compile("(https?:.*?)[^\\/]+\\.m3u8");
                                Matcher Lines = m3u8.matcher(url);
                                if (Lines.find()) {
                                    tx = Lines.group(1);
                                }
                                // The label is the larger of the RESOLUTION numbers. "1280x720"
                                // splits into 1280 and 720, the maximum is 1280, and the label
                                // becomes "1280p".
                                final Pattern p = Pattern.compile("^#EXT-X-STREAM-INF:.*RESOLUTION=([\\dx]+).*");
                                for (String line : lines) {
                                    Matcher m = p.matcher(line);
                                    if (m.find()) {
                                        String[] strArray = m.group(1).split("x");
                                        int[] intArray = new int[strArray.length];
                                        int value = 0;
                                        for (int i = 0; i < strArray.length; i++) {
                                            intArray[i] = Integer.parseInt(strArray[i]);
                                            if (i == 0) {
                                                value = intArray[i];
                                            } else if (value < intArray[i]) {
                                                value = intArray[i];
                                            }
                                        }
                                        ItemsQuality.add(String.valueOf(value) + "p");
                                    } else if (line.contains(".m3u8")) {
                                        UriQuality.add(tx + line);
                                    }
                                }
                            } catch (Exception e) {
                                // After a failure DownloadFile sees at most one entry and shows
                                // the "fetching data" toast instead of the quality dialog.
                                ItemsQuality.clear();
                                UriQuality.clear();
                                AppUtils.logException(e);
                            }
                        }
                    }
            ).start();
        }
    }

    /**
     * Checks run in order: network, login, then whether qualities were parsed. Parsed qualities
     * lead to a storage-permission request and then the quality dialog. Otherwise the purchase
     * flow, the waiting toast or the fetching toast is chosen from the financial state.
     */
    public void DownloadFile() {
        if (AppUtils.isNetworkAvailable(true)) {
            if (AppUtils.isLoggedIn()) {
                if (ItemsQuality.size() > 1) {
                    AppUtils.requestPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getString(R.string.fixed_app_name),
                            getString(R.string.write_external_storage_permission_needed,
                                    getString(R.string.fixed_app_name)), new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    qualitiesDialog = new Dialog(mActivity);
                                    qualitiesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    qualitiesDialog.setContentView(R.layout.dialog_download_quality);
                                    TextView tvTitle = qualitiesDialog.findViewById(R.id.tvTitleDownloadQualities);
                                    tvTitle.setTypeface(App.typefaceMedium);
                                    tvTitle.setText(getString(R.string.download_qualities_title));
                                    TextView tvCancel = qualitiesDialog.findViewById(R.id.tvCancelDownloadQualities);
                                    tvCancel.setTypeface(App.typefaceMedium);
                                    RippleView rippleLayout = qualitiesDialog.findViewById(R.id.rippleLayoutCancelDownloadQuality);
                                    ListView lvQuality = qualitiesDialog.findViewById(R.id.lvDownloadQualities);
                                    rippleLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                                        @Override
                                        public void onComplete(RippleView arg) {
                                            qualitiesDialog.dismiss();
                                        }
                                    });
                                    // The sublist skips "Auto", so only concrete variants are
                                    // offered. A row's position then indexes the matching
                                    // UriQuality sublist.
                                    QualityAdapter mAdapter = new QualityAdapter(ItemsQuality.subList(1, ItemsQuality.size()));
                                    lvQuality.setAdapter(mAdapter);
                                    qualitiesDialog.show();
                                }
                            });
                } else if (!AppUtils.isNullOrEmpty(data0.getFinancial_status()) && data0.getFinancial_status().equals("monetary") && data0.getPurchased().equals("no")) {
                    ShowDialog_PurchaseVideo();
                } else if (!AppUtils.isNullOrEmpty(data0.getFinancial_status()) && data0.getFinancial_status().equals("monetary") && data0.getPurchased().equals("waiting")) {
                    AppUtils.showToast(R.string.buy_waiting_for_approval);
                } else if (ItemsQuality.size() <= 1) {
                    AppUtils.showToast(getString(R.string.fetching_data_wait));
                }
            } else {
                AppUtils.showLoginDialog(mActivity);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {
            if (preLast != lastItem && isScrolling) {
                // A page is requested only while at least one comment is loaded and fewer than the
                // reported total. With 20 of 45 loaded, page 2 is fetched. After a successful page
                // 40 < 45 allows page 3, and at 45 requests stop.
                if (CustomListViewValuesArr.size() > 0 && CustomListViewValuesArr.size() < Integer.valueOf(data0.getCommentCount())) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        currentPage++;
                        final Map<String, String> params = new HashMap<>();
                        params.put("page", Integer.toString(currentPage));
                        params.put("type", type);
                        params.put("entity_id", VIDEO_ID);
                        ApiRequester.getInstance().request(AppConfig.GetCommentsUrl, ApiRequester.GET, params, new ResponseCallback() {
                            @Override
                            public void onStart() {
                                // The loading footer is shown while the page is fetched, and the
                                // count check stops it being added twice. isScrolling blocks
                                // overlapping requests until the response arrives.
                                if (lvComment.getFooterViewsCount() == 0) {
                                    lvComment.addFooterView(mFooterView);
                                }
                                isScrolling = false;
                            }

                            @Override
                            public void onSuccess(ApiResult response) {
                                if (lvComment.getFooterViewsCount() == 1) {
                                    lvComment.removeFooterView(mFooterView);
                                }
                                GettingComments model = Gson.fromJson(AppUtils.bodyToString(response.body), GettingComments.class);
                                // An empty page changes nothing in the list, but the flag is
                                // reset, so scrolling can trigger the next page.
                                if (model.getData() != null && ! model.getData().isEmpty()) {
                                    CustomListViewValuesArr.addAll(model.getData());
                                    adapter.notifyDataSetChanged();
                                }
                                isScrolling = true;
                            }

                            @Override
                            public void onFailure(ApiResult response) {
                                if (lvComment.getFooterViewsCount() == 1) {
                                    lvComment.removeFooterView(mFooterView);
                                }
                                isScrolling = true;
                                AppUtils.showErrorMessage(mActivity, response.body);
                            }
                        });
                    }
                }
                // Updated whenever the bottom is reached, even when no request was sent, so the
                // same bottom does not trigger twice.
                preLast = lastItem;
            }
        }
    }

    /**
     * The positive button opens the download manager screen. The negative button calls
     * DownloadFile again, which reopens the quality dialog. Only the duplicate mode sets negative
     * text.
     */
    private void Dialog_VideoDownloadStatus(int id) {
        AppDialog.MaterialDialogBuilder mBuilder = AppUtils.createDialog(mActivity);
        mBuilder.onPositive(new AppDialog.ButtonCallback() {
            @Override
            public void onClick(AppDialog m_dialog,
                                DialogAction m_action) {
                startActivity(new Intent(getApplicationContext(), DownloadManagerActivity.class));
            }
        }).onNegative(new AppDialog.ButtonCallback() {
            @Override
            public void onClick(AppDialog m_dialog,
                                DialogAction m_action) {
                DownloadFile();
            }
        }).build();
        String title = "";
        String message = "";
        String positiveText = "";
        switch (id) {
            case DUPLICATED_DOWNLOAD:
                title = getString(R.string.duplicated_download);
                message = getString(R.string.video_has_been_downloaded_message);
                positiveText = getString(R.string.downloads);
                String negativeText = getString(R.string.select_quality);
                mBuilder.negativeText(negativeText);
                break;
            case IS_DOWNLOADING:
                title = getString(R.string.downloads);
                message = getString(R.string.video_is_downloading_message);
                positiveText = getString(R.string.downloads);
                break;
        }
        mBuilder.title(title);
        mBuilder.content(message);
        mBuilder.positiveText(positiveText);
        mBuilder.show();
    }

    public void SelectedFavorite() {
        // Toggles optimistically: data0 and the icon change before the server answers. Adding
        // sends a POST with content_id, and removing sends a DELETE to the video's favorite URL.
        // Neither response is examined.
        if (( ! AppUtils.isLoggedIn())) {
            AppUtils.showLoginDialog(mActivity);
        } else {
            switch (data0.getIsFavorited()) {
                case "0":
                    data0.setIsFavorited("1");
                    ic_Favorite.setText(getString(R.string.icon_font_favorite));
                    Map<String, String> params = new HashMap<>();
                    params.put("content_id", VIDEO_ID);
                    ApiRequester.getInstance().request(AppConfig.FavoriteUrl, ApiRequester.POST, params, new ResponseCallback());
                    break;
                case "1":
                    data0.setIsFavorited("0");
                    ic_Favorite.setText(getString(R.string.icon_font_favorite_border));
                    ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/favorite/" + VIDEO_ID + ".json", ApiRequester.DELETE, new ResponseCallback());
                    break;
            }
            // Posted whenever a logged-in toggle happens, so subscribers to UpdateListFavorite can
            // refresh their favourite lists.
            EventBus.getDefault().post(new UpdateListFavorite());
        }
    }

    private void ShowDialog_PurchaseVideo() {
        // Every payment result is first broadcast locally with its status. "verified" marks the
        // video bought, reads the new address from the data of the JSON message and starts
        // playback, and the purchase overlay is hidden even when ok is false. "waiting" switches
        // the overlay to the waiting layout.
        AppUtils.startPayment(mActivity, data0.getPayment_url(), VIDEO_ID, new ResultListener(){
            @Override
            public void onResult(String status, boolean ok, String msg) {
                sendBroadCastMessage(VIDEO_ID,status);
                switch (status) {
                    case "verified":
                        data0.setPurchased("yes");
                        if (ok) {
                            try {
                                JSONObject jObj = new JSONObject(msg);
                                if (jObj.has("data")) {
                                    data0.setAddress(jObj.getJSONObject("data").getString("address"));
                                    // The size check skips a second parse when qualities were
                                    // already collected, which would add another "Auto" entry.
                                    if (ItemsQuality.size() == 0 && !AppUtils.isNullOrEmpty(data0.getAddress())) {
                                        GetDataForBitrate(data0.getAddress());
                                    }
                                    playExo();
                                    mPlayerView.setVisibility(View.VISIBLE);
                                    mIvAdvertisement.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }
                        } else {
                            AppUtils.showErrorMessage(mActivity, msg);
                        }
                        ripple_purchase.setVisibility(View.GONE);
                        break;
                    case "waiting":
                        data0.setPurchased("waiting");
                        ripple_purchase.setVisibility(View.VISIBLE);
                        Layout_Purchase.setVisibility(View.GONE);
                        Layout_Purchase_Waiting.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    private void sendBroadCastMessage(String videoId, String payment_status) {
        // A local broadcast with action "update_third_component" carrying the video id and payment
        // status, so listening components can update their purchase state.
        Intent intent = new Intent("update_third_component");
        intent.putExtra("VIDEO_ID", videoId);
        intent.putExtra("PAYMENT_STATUS", payment_status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @SuppressLint("InlinedApi")
    public void SelectedMenu() {
        // The drawer is toggled only in portrait, because landscape locks it closed.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mDrawerLayout.isDrawerOpen(AppConfig.drawerSide))
            {
                mDrawerLayout.closeDrawer(AppConfig.drawerSide);
            }
            else {
                mDrawerLayout.openDrawer(AppConfig.drawerSide);
            }
        }
    }

    public void Share() {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Shares the site link as plain text. When ShareChooser.create returns null, nothing is
        // shown.
        share.setType("text/*");
        share.putExtra(Intent.EXTRA_TEXT, data0.getSiteLink());
        ShareChooser mChooser = ShareChooser.create(this, share);
        if (mChooser != null) {
            mChooser.show();
        }
    }

    private void ShowAdvertisement() {
        // Chooses the start or end image and its click-through URL, shows the image over the
        // player, and starts the countdown. mCountUpTimer must already exist, which
        // initializeControlsExoplayer ensures.
        String Advertisement_imageUrl;
        if (isStart_ImageAdvertisement) {
            Advertisement_imageUrl = ImageAdvertisement.getStart().getData();
            Advertisement_URL = ImageAdvertisement.getStart().getUrl();
        } else {
            Advertisement_imageUrl = ImageAdvertisement.getEnd().getData();
            Advertisement_URL = ImageAdvertisement.getEnd().getUrl();
        }
        isPlay_ImageAdvertisement = true;
        mIvAdvertisement.setVisibility(View.VISIBLE);
        ImageLoader.with(getApplicationContext()).load(Advertisement_imageUrl).into(mIvAdvertisement, null);
        mCountUpTimer.start();
    }

    private void initializeControlsExoplayer() {
        // Called on every onStart. It finds the player, keeps the screen on while it plays, and
        // applies the layout for the current orientation.
        mPlayerView = findViewById(R.id.activity_video_detail_JWPlayerView);
        new KeepScreenOnListener(mPlayerView, getWindow());
        HandlerConfigurationChange(getResources().getConfiguration());
        mPlayerView.setFullscreenHandler(new FullscreenHandler() {
            @Override
            public void onFullscreenChanged(boolean fullscreen) {

            }

            @Override
            public void onFullscreenRequested() {
                // Fullscreen requests from the player only change orientation.
                // onConfigurationChanged then resizes the views and sets fullscreen on the player.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onFullscreenExitRequested() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void onControlsShown() {

            }

            @Override
            public void onControlsHidden() {

            }

            @Override
            public void onMinimize() {

            }

            @Override
            public void onRestore() {

            }
        });

        mPlayerView.addOnPlaylistItemListener(new PlayerListeners.PlaylistItemListener() {
            @Override
            public void onPlaylistItem(List<AdaptationSetConfig> playlistItem) {
                // Marks a fresh item so that the next onPlay may show a start image ad.
                isBeginVideo = true;
            }
        });
        mPlayerView.addOnTimeListener(new PlayerListeners.TimeListener() {
            @Override
            public void onTime(long position, long duration) {
                // The percentage is the floored ratio, so 61 s of 600 s gives 10. A milestone is
                // sent only when a time callback lands on exactly that whole percent, and then
                // only once. A zero duration gives NaN or Infinity, which maps to 0 or
                // Integer.MAX_VALUE and matches no milestone.
                int percent = (int) Math.floor((position * 100f) / duration);
                if (percent == 10 && !Percentage_10) {
                    Percentage_10 = true;
                    sendPercentageEvent(percent);
                } else if (percent == 30 && !Percentage_30) {
                    Percentage_30 = true;
                    sendPercentageEvent(percent);
                } else if (percent == 50 && !Percentage_50) {
                    Percentage_50 = true;
                    sendPercentageEvent(percent);
                } else if (percent == 60 && !Percentage_60) {
                    Percentage_60 = true;
                    sendPercentageEvent(percent);
                } else if (percent == 80 && !Percentage_80) {
                    Percentage_80 = true;
                    sendPercentageEvent(percent);
                }
            }

            private void sendPercentageEvent(int percent) {
                Map<String, String> params = new HashMap<>();
                params.put("id", VIDEO_ID);
                params.put("percent", String.valueOf(percent));
                ApiRequester.getInstance().request(AppConfig.updateTotalWebPlayerUrl, params);
            }
        });
        mPlayerView.addOnPlayListener(new PlayerListeners.PlayListener() {
            @Override
            public void onPlay() {
                if (AppUtils.isNetworkAvailable(true)) {
                    // A start image ad is shown only at a fresh beginning with no saved position,
                    // and only when the network check passes. The duration label is hidden once
                    // playback starts.
                    if (isBeginVideo && ImageAdvertisement != null && isStart_ImageAdvertisement && mPosition == 0) {
                        ShowAdvertisement();
                    }
                    isBeginVideo = false;
                    mTvVideoDuration.setVisibility(View.GONE);
                }
            }
        });
        mPlayerView.addOnPauseListener(new PlayerListeners.PauseListener() {
            @Override
            public void onPause() {
                // The re-pause applies only while an image ad is on screen and the player has not
                // moved from the position recorded at ad-break start.
                if (isPlay_ImageAdvertisement && mPlayerView.getPosition() == mPositionAdvertisement) {
                    mPlayerView.pause();
                }
            }
        });
        mPlayerView.addOnAdBreakStartListener(new AdEvents.AdBreakListener() {
            @Override
            public void onAdBreakStart() {
                // An end-type image ad is shown when an ad break starts. mPosition is cleared so a
                // later restart does not seek back to the pre-ad point.
                mPositionAdvertisement = mPlayerView.getPosition();
                if (!isStart_ImageAdvertisement && ImageAdvertisement != null) {
                    ShowAdvertisement();
                }
                isBeginVideo = true;
                mPosition = 0;
            }
        });
        // onReady shows the bar at 0, and onProgress animates it toward each value. onComplete
        // hides the image and bar, and resumes playback only for a start ad while this screen is
        // the current activity.
        mCountUpTimer = new CountUpTimer(new ProgressListener() {
            @Override
            public void onProgress(int value) {
                setProgressAnimate(mprogressIvAdvertisement, value);
            }

            @Override
            public void onReady() {
                mprogressIvAdvertisement.setVisibility(View.VISIBLE);
                mprogressIvAdvertisement.setProgress(0);
            }

            @Override
            public void onComplete() {
                mprogressIvAdvertisement.setVisibility(View.GONE);
                mIvAdvertisement.setVisibility(View.GONE);
                isPlay_ImageAdvertisement = false;
                if (isStart_ImageAdvertisement && (AppUtils.getCurrentActivity() instanceof VideoDetailActivity)) {
                    mPlayerView.play(true);
                }
            }
        });
    }

    /**
     * Adapter for the quality dialog. getItem returns the position itself, and a row tap records a
     * download entry and starts the download service.
     */
    public final class QualityAdapter extends BaseAdapter {
        List<String> qualities;
        private LayoutInflater inflater;

        QualityAdapter(List<String> qualities) {
            this.qualities = qualities;
        }

        @Override
        public int getCount() {
            return qualities.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            QualityRowHolder holder;
            if (convertView == null) {
                // The inflater is fetched only when a new row view is created. Recycled rows reuse
                // the holder kept in their tag.
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_download_quality, parent, false);
                holder = new QualityRowHolder();
                holder.tvQuality = convertView.findViewById(R.id.tvDownloadQuality);
                holder.rippleView = convertView.findViewById(R.id.rippleLayoutDownloadQualityRow);
                convertView.setTag(holder);
            } else {
                holder = (QualityRowHolder) convertView.getTag();
            }
            holder.tvQuality.setText(qualities.get(position));
            // The listener is replaced on every bind because recycled rows change position and
            // must capture the current one.
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView arg) {
                    qualitiesDialog.dismiss();
                    // The id joins channel, video and the number from the label, so channel "c1",
                    // video "v9" and "720p" give "c1_v9_720". It detects duplicates and names the
                    // screenshot file.
                    String ID = data0.getChannels().getId() + "_" + VIDEO_ID + "_" + qualities.get(position).substring(0, qualities.get(position).length() - 1);// without the trailing p
                    Enums.Download status = Enums.Download.Start;
                    DownloadManagerList models;
                    // Stored downloads are a JSON list under "Download_Data". Set.add returns
                    // false for an id already present, which shows the duplicate dialog and stops.
                    // A new entry is marked Queue while the service runs and Start otherwise.
                    if (PrefHandlerSec.getInstance().getcontains("Download_Data", "")) {
                        models = Gson.fromJson(PrefHandlerSec.getInstance().getString("Download_Data", ""), DownloadManagerList.class);
                        Set<String> townsWithoutDuplicates = new HashSet<>();
                        for (DownloadManagerModel mdownload : models.getData()) {
                            townsWithoutDuplicates.add(mdownload.getID());
                        }
                        if (!townsWithoutDuplicates.add(ID)) {
                            Dialog_VideoDownloadStatus(DUPLICATED_DOWNLOAD);
                            return;
                        }
                        if (AppUtils.isServiceRunning(DownloadManagerService.class)) {
                            status = Enums.Download.Queue;
                        }
                    } else {
                        models = new DownloadManagerList();
                    }
                    DownloadManagerModel mdownload = new DownloadManagerModel();
                    mdownload.setID(ID);
                    mdownload.setVideo_id(VIDEO_ID);
                    mdownload.setChannel_id(data0.getChannels().getId());
                    mdownload.setVideo_title(data0.getTitle());
                    mdownload.setVideo_quality(qualities.get(position));
                    mdownload.setVideo_duration(data0.getDuration());
                    // The variant URL is taken at the same position in the UriQuality sublist that
                    // skips the original address.
                    mdownload.setVideo_url_selected(UriQuality.subList(1, UriQuality.size()).get(position));
                    mdownload.setVideo_url_original(data0.getAddress());
                    mdownload.setDownload_percent(0);
                    mdownload.setVideo_status(status);
                    mdownload.setScreenshots(data0.getScreenshots());
                    mdownload.setDemo(data0.getDemo());
                    mdownload.setFinancial_status(data0.getFinancial_status());
                    mdownload.setAmount(data0.getAmount());
                    mdownload.setPurchased(data0.getPurchased());
                    mdownload.setFolder_size("0 KB");
                    mdownload.setEncrypt(data0.getEncrypt());
                    mdownload.setCurrentTimeMillis(System.currentTimeMillis());

                    // Nothing is recorded unless external storage is mounted. Otherwise only a
                    // toast is shown.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        File folder2 = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        if (!folder2.exists())
                            folder2.mkdirs();
                        final String fileName = ID + ".jpg";
                        final String destinationPath = folder2.getPath();
                        // Posted to the main handler because ImageUtils.checkMainThread requires
                        // the main thread. A memory-cache hit hands the bitmap to TargetPhone at
                        // once. Otherwise a load action is submitted. With no image data the
                        // target gets only the placeholder.
                        App.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // saves the screenshot to destinationPath/fileName through TargetPhone
                                Drawable drawable = null;
                                ImageRequest request = ImageLoader.with(mActivity).load(data0.getScreenshots().get(0).getSize320());
                                ImageTarget target = new TargetPhone(destinationPath, fileName);
                                long nanoTime = System.nanoTime();
                                ImageUtils.checkMainThread();
                                if (request.fitRequested) {
                                    // ImageRequest treats fit together with a target as an error,
                                    // so this throws IllegalStateException.
                                    throw new IllegalStateException("Fit cannot be used with a Target.");
                                }
                                if (!request.data.hasImage()) {
                                    request.loader.cancelRequest(target);
                                    target.onPrepareLoad(request.usePlaceholder ? request.getPlaceholderDrawable() : null);
                                } else {
                                    ImageRequestData requestData = request.createRequest(nanoTime);
                                    String key = ImageUtils.createKey(requestData);
                                    if (CacheUtils.shouldReadFromMemoryCache(request.memoryPolicy)) {
                                        Bitmap bitmap = request.loader.getCachedBitmap(key);
                                        if (bitmap != null) {
                                            request.loader.cancelRequest(target);
                                            target.onBitmapLoaded(bitmap, ImageLoader.LoadSource.MEMORY);
                                            return;
                                        }
                                    }
                                    target.onPrepareLoad(request.usePlaceholder ? request.getPlaceholderDrawable() : drawable);
                                    ImageLoadAction action = new ImageLoadAction(request.loader, target, requestData, request.memoryPolicy, request.networkPolicy, request.errorDrawable, key, request.tag, request.errorResId);
                                    request.loader.submit(action);
                                }
                            }
                        });
                        // The local path is recorded at once, before the screenshot load has
                        // finished.
                        mdownload.setImage_Local_Path(destinationPath + "/" + fileName);
                        models.getData().add(mdownload);
                        // The whole list, including the new entry, is serialized back to
                        // preferences. The service is started only when it is not already running.
                        PrefHandlerSec.getInstance().setPreference("Download_Data", Gson.toJson(models));
                        if (!AppUtils.isServiceRunning(DownloadManagerService.class)) {
                            startService(new Intent(mActivity, DownloadManagerService.class));
                        }
                        Dialog_VideoDownloadStatus(IS_DOWNLOADING);
                    } else {
                        AppUtils.showToast(getString(R.string.sdcard_not_mounted));
                    }
                }
            });
            return convertView;
        }

        public final class QualityRowHolder {
            RippleView rippleView;
            TextView tvQuality;
        }
    }

    /**
     * Animates the bar's "progress" property from its current value to the target over 1000 ms,
     * slowing toward the end.
     */
    private void setProgressAnimate(ProgressBar progressBar, int progressTo) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progressTo);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeFollowers event) {
        if (event.getId().equals(data0.getChannels().getId())) {
            switch (event.getNewstatus()) {
                case "CancelFollow":
                    data0.setIsFollowed("0");
                    break;
                case "Followed":
                    data0.setIsFollowed("1");
                    break;
                case "Pending":
                    data0.setIsFollowed("-1");
                    break;
            }
            VideoDetailComponent component = videodetailcomponent;
            String isFollowed = data0.getIsFollowed();
            if (isFollowed.equals("1") && !component.isOwner) {
                component.followButton.setVisibility(View.GONE);
                component.pendingButton.setVisibility(View.GONE);
                component.followingButton.setVisibility(View.VISIBLE);
            } else if (isFollowed.equals("0") && !component.isOwner) {
                component.followButton.setVisibility(View.VISIBLE);
                component.followingButton.setVisibility(View.GONE);
                component.pendingButton.setVisibility(View.GONE);
            } else if (isFollowed.equals("-1") && !component.isOwner) {
                component.followButton.setVisibility(View.GONE);
                component.followingButton.setVisibility(View.GONE);
                component.pendingButton.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
