/*
 * Binds a RecyclerView list of videos in which each row can become an inline player, plus footer
 * rows that get no data. Binding sizes the row to a 16:9 frame, fills the purchase, text, like,
 * favorite and avatar views, and wires click listeners that look up videos at the bound position
 * when they fire. Tapping a row's player frame releases the previously playing row, then either
 * opens PlayerActivity in landscape or builds a JWPlayerView inside the frame with VAST ad breaks.
 * Image ads are driven by adapter fields shared across rows (advertisement, isStartAd,
 * contentReady, savedPosition, currentUrl, adTimer), which the player listeners,
 * AdProgressListener and releasePlayer read and reset. playingHolder tracks the one row that
 * currently holds a player.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.longtailvideo.jwplayer.JWPlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.PlayerActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.model.VideoListModel;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.utils.TextViewMaterialIcons;
import org.cyvoza.vidanama.webservices.Advertisement;

public final class VideoPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Watch milestones already reported for the current playback. All five are reset on every
     * player-frame tap and are shared by every row, because only the row in playingHolder plays.
     */
    boolean sent10Percent = false, sent30Percent = false, sent50Percent = false, sent60Percent = false, sent80Percent = false;
    public ArrayList<VideoListModel> videos;
    public Activity activity;
    public VideoViewHolder playingHolder;
    /**
     * Player position captured when an ad break starts. The ad-start listener compares it with the
     * current position, and it is reset to 0 whenever the tapped video has an advertisement.
     */
    long savedPosition = 0;
    /**
     * The most recently created inline player. AdProgressListener resumes playback through this
     * field.
     */
    JWPlayerView player;
    /**
     * Click target of the image ad last shown. Any row's advertisementImage click opens it.
     */
    String currentUrl;
    /**
     * Assigned only when the tapped video's start or end ad is an image. If both are images the
     * end ad is stored last, and isStartAd records which one applies.
     */
    Advertisement advertisement;
    /**
     * Timer of the image ad on screen. AdProgressListener.onComplete clears it, and releasePlayer
     * clears it for the row it belongs to.
     */
    CountUpTimer adTimer;
    /**
     * contentReady is raised when a playlist item loads or an ad break starts, and lowered after
     * each playlist-item callback. It gates when an image ad may appear.
     */
    boolean isStartAd, contentReady;
    /**
     * Gives code outside the adapter (the hosting fragment) the player frame of a row.
     */
    public static final HolderHelper holderHelper = new HolderHelper();

    public static final class HolderHelper {
        public FrameLayout getPlayerFrame(VideoViewHolder holder) {
            return VideoViewHolder.getPlayerFrame(holder);
        }
    }

    /**
     * The list is stored by reference, not copied, so the caller and the adapter share the same
     * ArrayList.
     */
    public VideoPlaylistAdapter(Activity activity, ArrayList<VideoListModel> videoList) {
        this.activity = activity;
        this.videos = videoList;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType(int) returns 2 for footer entries. Any other type gets the video row layout.
        if (viewType == 2) {
            ViewGroup itemView =
                    (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.row_play_list_footer, parent, false);
            return new FooterViewHolder(itemView);
        } else {
            ViewGroup itemView =
                    (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.row_play_list_item, parent, false);
            return new VideoViewHolder(itemView);
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // onCreateViewHolder only creates BaseViewHolder subclasses, so this cast holds for both
        // row types.
        BaseViewHolder baseHolder =
                (BaseViewHolder) holder;

        // Any exception while binding is printed and swallowed. A step that throws, for example
        // Long.valueOf on a non-numeric duration, skips every step after it, and those views keep
        // what the recycled holder last showed.
        try {
            // Type 1 is a video row. Footer rows (type 2) fall through with nothing bound.
            if (baseHolder.getItemViewType() == 1) {
                final VideoViewHolder holder1 =
                        (VideoViewHolder) baseHolder;
                // In landscape the player width is half the screen height. Example: portrait with
                // screenWidth 1080 gives 1080×607, because 1080 × 0.5625 = 607.5 truncates to 607;
                // landscape with screenHeight 1920 gives 960×540.
                boolean smartMode = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                int playerWidth = smartMode ? App.screenHeight / 2 : App.screenWidth;
                int playerHeight = (int) (playerWidth * 0.5625f);

                // The screenshot and the ad image share one params object, so the ad covers the
                // preview exactly.
                final FrameLayout.LayoutParams playerSize = new FrameLayout.LayoutParams(playerWidth, playerHeight, Gravity.CENTER);
                holder1.screenshot.setLayoutParams(playerSize);
                holder1.advertisementImage.setLayoutParams(playerSize);

                RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(playerWidth, playerHeight);
                cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The frame is centered and placed below topDivider, with zero top and bottom
                // margin.
                cardParams.addRule(RelativeLayout.BELOW, R.id.topDivider);
                int margin = 0;
                cardParams.setMargins(0, margin, 0, margin);

                VideoPlaylistAdapter.VideoViewHolder.getPlayerFrame(holder1).setLayoutParams(cardParams);

                //region Set Buy Layout
                if (!AppUtils.isNullOrEmpty(videos.get(position).getFinancial_status())
                        && !AppUtils.isNullOrEmpty(videos.get(position).getAmount())
                        && videos.get(position).getFinancial_status().equals("monetary")
                        && videos.get(position).getPurchased().equals("no")) {

                    // Unpaid monetary video: the frame is disabled so tapping the preview can't
                    // start playback, and the purchase button shows a cart on the primary color.
                    VideoViewHolder.getPlayerFrame(holder1).setEnabled(false);
                    holder1.purchaseRipple.setVisibility(View.VISIBLE);
                    holder1.purchaseRipple.getChildAt(0).setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorPrimary));
                    holder1.purchaseIcon.setText(activity.getString(R.string.icon_font_add_shopping_cart));
                    holder1.purchaseIcon.setTextColor(ContextCompat.getColor(App.appContext, R.color.white));
                    String price = videos.get(position).getAmount();
                    // The last character of the amount is dropped before the currency label is
                    // appended. An amount of "12340" becomes "1234" followed by a space and the
                    // toman string.
                    price = price.substring(0, price.length() - 1) + " " + activity.getString(R.string.toman);
                    holder1.priceView.setText(AppUtils.formatForDisplay(price));
                    holder1.priceView.setTextColor(ContextCompat.getColor(App.appContext, R.color.white));
                } else if (!AppUtils.isNullOrEmpty(videos.get(position).getFinancial_status())
                        && !AppUtils.isNullOrEmpty(videos.get(position).getAmount())
                        && videos.get(position).getFinancial_status().equals("monetary")
                        && videos.get(position).getPurchased().equals("waiting")) {

                    // Purchase pending approval: the frame is disabled as above, but the button is
                    // yellow with a clock icon and the waiting text.
                    VideoViewHolder.getPlayerFrame(holder1).setEnabled(false);
                    holder1.purchaseRipple.setVisibility(View.VISIBLE);
                    holder1.purchaseRipple.getChildAt(0).setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.light_yellow));
                    holder1.purchaseIcon.setText(activity.getString(R.string.icon_font_access_time));
                    holder1.purchaseIcon.setTextColor(ContextCompat.getColor(App.appContext, R.color.video_titles));
                    holder1.priceView.setText(activity.getString(R.string.buy_waiting_for_approval));
                    holder1.priceView.setTextColor(ContextCompat.getColor(App.appContext, R.color.video_titles));
                } else {
                    // Free, already bought, or lacking price data: the button is hidden and the
                    // frame re-enabled, undoing any purchase state left on a recycled holder.
                    holder1.purchaseRipple.setVisibility(View.GONE);
                    VideoViewHolder.getPlayerFrame(holder1).setEnabled(true);
                }
                //endregion

                //region Set Screenshot
                if (AppUtils.isNullOrEmpty(videos.get(position).getScreenshot())) {
                    // An empty screenshot sets the placeholder directly. Otherwise the loader
                    // shows the placeholder until the image arrives.
                    holder1.screenshot.setImageDrawable(AppUtils.getDrawable(R.drawable.place_holder));
                } else {
                    ImageLoader.with(activity).load(videos.get(position).getScreenshot()).placeholder(AppUtils.getDrawable(R.drawable.place_holder)).into(holder1.screenshot, null);
                }

                //region Set Listeners
                holder1.advertisementImage.setOnClickListener(v -> AppUtils.openUrl(activity, currentUrl));

                // This handler captures the bind-time position and reads videos.get(position) at
                // tap time. Unpaid and pending rows have this frame disabled.
                VideoViewHolder.getPlayerFrame(holder1).setOnClickListener(view -> {

                    // Reset the sent-percent flags
                    sent10Percent = false;
                    sent30Percent = false;
                    sent50Percent = false;
                    sent60Percent = false;
                    sent80Percent = false;

                    // Without a network, the tap does nothing beyond resetting the milestone
                    // flags.
                    if (AppUtils.isNetworkAvailable(true)) {

                        // Only one inline player exists at a time. The previous row's player is
                        // destroyed first, even when this tap then opens a full-screen activity.
                        if (playingHolder != null) {
                            releasePlayer(playingHolder);
                            playingHolder = null;
                        }

                        // In landscape no inline player is built. PlayerActivity receives the
                        // content URI, and the transition animation is suppressed.
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            Intent intent = new Intent(activity, PlayerActivity.class);
                            intent.setData(Uri.parse(videos.get(position).getContentUri()));
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                        } else {

                            // The preview overlays are hidden so the player inserted into the
                            // frame shows through.
                            holder1.screenshot.setVisibility(View.GONE);
                            holder1.durationView.setVisibility(View.GONE);
                            holder1.playIcon.setVisibility(View.GONE);

                            // Single-item playlist holding the row's prepared content config,
                            // which the purchase flow may have rebuilt.
                            List<AdaptationSetConfig> playlist = new ArrayList<>();
                            playlist.add(videos.get(position).getContent());

                            List<AdBreak> cues = new ArrayList<>();

                            if (videos.get(position).getAdvertisement() != null) {
                                // A fresh advertisement zeroes savedPosition, so the ad-start
                                // check compares against the start of playback until an ad break
                                // records a position.
                                savedPosition = 0;

                                if (videos.get(position).getAdvertisement().getStart() != null) {
                                    // A video ad becomes a VAST break whose tag URL is
                                    // AppConfig.adsXmlUrlFormat filled with the video id and the
                                    // ad id. An image ad is not given to the player; the adapter
                                    // shows it over the player instead.
                                    if (videos.get(position).getAdvertisement().getStart().getData_type().equalsIgnoreCase("video"))
                                        cues.add(new AdBreak("pre", new AdSource(AdFormat.VAST, String.format(AppConfig.adsXmlUrlFormat, videos.get(position).getVideo_id(), videos.get(position).getAdvertisement().getStart().getId()))));
                                    else if (videos.get(position).getAdvertisement().getStart().getData_type().equalsIgnoreCase("image")) {
                                        advertisement = videos.get(position).getAdvertisement();
                                        isStartAd = true;
                                    }
                                }

                                if (videos.get(position).getAdvertisement().getEnd() != null) {
                                    if (videos.get(position).getAdvertisement().getEnd().getData_type().equalsIgnoreCase("video"))
                                        cues.add(new AdBreak("post", new AdSource(AdFormat.VAST, String.format(AppConfig.adsXmlUrlFormat, videos.get(position).getVideo_id(), videos.get(position).getAdvertisement().getEnd().getId()))));
                                    else if (videos.get(position).getAdvertisement().getEnd().getData_type().equalsIgnoreCase("image")) {
                                        // When both start and end ads are images, this overwrites
                                        // isStartAd with false, so the end image ad is the one
                                        // used.
                                        advertisement = videos.get(position).getAdvertisement();
                                        isStartAd = false;
                                    }
                                }
                                if (videos.get(position).getAdvertisement().getOverlay() != null) {
                                    // The overlay ad is scheduled as "pre" but marked NONLINEAR,
                                    // and its URL is built from the overlay id alone.
                                    AdBreak adBreak = new AdBreak("pre", new AdSource(AdFormat.VAST, String.format(AppConfig.overlayXmlUrlFormat, videos.get(position).getAdvertisement().getOverlay().getId())));
                                    adBreak.position = AdPosition.NONLINEAR;
                                    cues.add(adBreak);
                                }
                            }

                            // All collected breaks go into one VAST config, with localized texts
                            // for the remaining time and the skip button.
                            AdConfig adConfig = new AdConfig(AdFormat.VAST, cues);
                            adConfig.setAdMessage(activity.getString(R.string.ad_remainig_time));
                            adConfig.setSkipMessage(activity.getString(R.string.skip_ad_after));
                            adConfig.setSkipText(activity.getString(R.string.skip_ad));


                            // The icon URL becomes the player logo, and the single-item playlist
                            // and the ads are attached before build().
                            PlayerConfig.Builder builder = new PlayerConfig.Builder();
                            builder.logoFile = AppConfig.getIconUrl();
                            builder.playlist = playlist;
                            builder.advertising = adConfig;
                            PlayerConfig config = builder.build();

                            // A new player is built on every tap. It goes in at child index 0 of
                            // the frame, which is where releasePlayer looks for it.
                            player = new JWPlayerView(activity, config);
                            VideoPlaylistAdapter.VideoViewHolder.getPlayerFrame(holder1).addView(player, 0);

                            // Recorded so the next tap, or a recycle of this row, releases this
                            // player.
                            playingHolder = holder1;

                            player.setFullscreenHandler(null);

                            new KeepScreenOnListener(player, activity.getWindow());

                            player.addOnTimeListener(new PlayerListeners.TimeListener() {
                                @Override
                                public void onTime(long position, long duration) {
                                    // Float percent floored. Example: position 12600 of duration
                                    // 120000 gives 10.5, floored to 10, which hits the 10%
                                    // milestone. A duration of 0 yields NaN or infinity, which
                                    // casts to 0 or Integer.MAX_VALUE and matches no milestone.
                                    int percent = (int) java.lang.Math.floor(100.0f * position / duration);

                                    // Track video 10% segments
                                    if (percent == 10 && !sent10Percent) {
                                        sent10Percent = true;
                                        trackPercent(percent);

                                    }
                                    // Track video 30% segments
                                    else if (percent == 30 && !sent30Percent) {
                                        sent30Percent = true;
                                        trackPercent(percent);

                                    }
                                    // Track video 50% segments
                                    else if (percent == 50 && !sent50Percent) {
                                        sent50Percent = true;
                                        trackPercent(percent);

                                    }
                                    // Track video 60% segments
                                    else if (percent == 60 && !sent60Percent) {
                                        sent60Percent = true;
                                        trackPercent(percent);

                                    }
                                    // Track video 80% segments
                                    else if (percent == 80 && !sent80Percent) {
                                        sent80Percent = true;
                                        trackPercent(percent);
                                    }
                                }

                                private void trackPercent(int percent) {
                                    // Reports the bind-time row's video id and the milestone
                                    // percent to updateTotalWebPlayerUrl.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("id", videos.get(position).getVideo_id());
                                    params.put("percent", String.valueOf(percent));

                                    ApiRequester.getInstance().request(AppConfig.updateTotalWebPlayerUrl, params);
                                }
                            });

                            // Registered before the listener below. It raises contentReady when a
                            // playlist item loads.
                            player.addOnPlaylistItemListener((PlayerListeners.PlaylistItemListener) playlist1 -> contentReady = true);


                            player.addOnPlaylistItemListener((PlayerListeners.PlaylistItemListener) playlist12 -> {


                                // Shows the start image ad once the item is loaded. Because
                                // isStartAd is part of this condition, the start ad's image and
                                // URL are the ones taken.
                                if (contentReady && advertisement != null && isStartAd) {

                                    String data;
                                    if (isStartAd) {
                                        data = advertisement.getStart().getData();
                                        currentUrl = advertisement.getStart().getUrl();
                                    } else {
                                        data = advertisement.getEnd().getData();
                                        currentUrl = advertisement.getEnd().getUrl();
                                    }

                                    holder1.advertisementImage.setVisibility(View.VISIBLE);
                                    ImageLoader.with(activity).load(data).into(holder1.advertisementImage, null);

                                    // The timer is keyed by the bound position so releasePlayer
                                    // can match it to this row. Its AdProgressListener drives this
                                    // row's bar and resumes the player when the ad ends.
                                    adTimer = new CountUpTimer(position, new AdProgressListener(VideoPlaylistAdapter.this, holder1));
                                    adTimer.start();
                                }
                                // Lowered after every callback, so a repeated callback doesn't
                                // restart the ad unless contentReady is raised again.
                                contentReady = false;
                            });

                            // Runs the same start-image-ad logic when the playlist item changes,
                            // under the same contentReady gate.
                            player.addOnPlaylistItemChangeListener((PlayerListeners.ItemChangeListener) (i, item) -> {

                                if (contentReady && advertisement != null && isStartAd) {

                                    String data;
                                    if (isStartAd) {
                                        data = advertisement.getStart().getData();
                                        currentUrl = advertisement.getStart().getUrl();
                                    } else {
                                        data = advertisement.getEnd().getData();
                                        currentUrl = advertisement.getEnd().getUrl();
                                    }

                                    holder1.advertisementImage.setVisibility(View.VISIBLE);
                                    ImageLoader.with(activity).load(data).into(holder1.advertisementImage, null);

                                    adTimer = new CountUpTimer(position, new AdProgressListener(VideoPlaylistAdapter.this, holder1));
                                    adTimer.start();
                                }


                                contentReady = false;
                            });

                            player.addOnAdStartListener((AdEvents.AdStartListener) () -> {


                                // A video ad that starts at the position recorded by the last ad
                                // break, while a start image-ad timer exists, is stopped. Playback
                                // resumes when AdProgressListener.onComplete calls play(true).
                                if (advertisement != null && isStartAd && player.getPosition() == savedPosition && adTimer != null) {
                                    player.stop();
                                }

                            });

                            player.addOnAdBreakStartListener((AdEvents.AdBreakListener) () -> {

                                // Recorded so the ad-start listener can tell whether the next ad
                                // starts at this same point.
                                savedPosition = player.getPosition();


                                // Shows the end image ad when an ad break begins. isStartAd is
                                // false here, so the end ad's image and URL are used.
                                if (!isStartAd && advertisement != null) {

                                    String data;
                                    if (isStartAd) {
                                        data = advertisement.getStart().getData();
                                        currentUrl = advertisement.getStart().getUrl();

                                    } else {
                                        data = advertisement.getEnd().getData();
                                        currentUrl = advertisement.getEnd().getUrl();

                                    }

                                    holder1.advertisementImage.setVisibility(View.VISIBLE);
                                    ImageLoader.with(activity).load(data).into(holder1.advertisementImage, null);

                                    adTimer = new CountUpTimer(position, new AdProgressListener(VideoPlaylistAdapter.this, holder1));
                                    adTimer.start();
                                }

                                // Raised so the next playlist-item callback may show an image ad.
                                contentReady = true;

                            });

                            new PlayerViewHandler(player);

                            // Repeats the row's 16:9 size calculation so the player exactly fills
                            // the frame sized during binding.
                            int width = App.screenWidth;
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                width = App.screenHeight / 2;
                            }

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (int) (width * 0.5625f), Gravity.CENTER);
                            player.setFullscreen(false);
                            // The control skin is loaded from the app's bundled assets.
                            player.setSkin("file:///android_asset/CSS/Custom-Controller.css");
                            player.setLayoutParams(params);
                            player.play();


                        }
                    }


                });
                //endregion

                //region Set Demo
                if (AppUtils.isNullOrEmpty(videos.get(position).getDemo())) {
                    // The demo button shows only when the video has a demo URI, which its click
                    // opens in PlayerActivity.
                    holder1.demoRipple.setVisibility(View.GONE);
                } else {
                    holder1.demoRipple.setVisibility(View.VISIBLE);
                }
                //endregion

                //region Set Texts

                holder1.durationView.setText(AppUtils.formatForDisplay(AppUtils.formatDuration(Long.valueOf(videos.get(position).getDuration()))));
                // Labels pass through AppUtils.formatForDisplay before display.
                holder1.titleView.setText(AppUtils.formatForDisplay(videos.get(position).getTitle()));
                holder1.timeRecordedView.setText(AppUtils.formatForDisplay(videos.get(position).getTimerecorded()));
                holder1.likeCountView.setText(AppUtils.formatForDisplay(videos.get(position).getLikes()));
                if (AppUtils.isNullOrEmpty(videos.get(position).getFullname())) {
                    // With no full name, the nickname is shown in parentheses, e.g. "sam" appears
                    // as "(sam)".
                    holder1.fullNameView.setText("(" + AppUtils.formatForDisplay(videos.get(position).getNickname()) + ")");
                } else {
                    holder1.fullNameView.setText(AppUtils.formatForDisplay(videos.get(position).getFullname()));
                }
                //endregion

                //region Set Like

                if (videos.get(position).getIsLike().equals("1")) {
                    // isLike "1" shows dislikeIcon and "0" shows likeIcon. Any other value leaves
                    // both icons as the recycled holder had them.
                    holder1.likeIcon.setVisibility(View.GONE);
                    holder1.dislikeIcon.setVisibility(View.VISIBLE);
                } else if (videos.get(position).getIsLike().equals("0")) {
                    holder1.dislikeIcon.setVisibility(View.GONE);
                    holder1.likeIcon.setVisibility(View.VISIBLE);
                }

                //endregion


                //region Set Favorite

                if (videos.get(position).getIsFavorite().equals("1")) {
                    // isFavorite "1" shows the filled icon and "0" the border icon. Other values
                    // leave both icons untouched.
                    holder1.favoriteBorderIcon.setVisibility(View.GONE);
                    holder1.favoriteIcon.setVisibility(View.VISIBLE);
                } else if (videos.get(position).getIsFavorite().equals("0")) {
                    holder1.favoriteIcon.setVisibility(View.GONE);
                    holder1.favoriteBorderIcon.setVisibility(View.VISIBLE);
                }

                //endregion

                // region Set Avatar

                if (AppUtils.isNullOrEmpty(videos.get(position).getAvatar())) {
                    // An empty avatar URL sets the default avatar directly. Otherwise the loader
                    // uses it as a placeholder.
                    holder1.profileImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));

                } else {
                    ImageLoader.with(activity).load(videos.get(position).getAvatar()).placeholder(R.drawable.avatar).into(holder1.profileImage, null);
                }

                //endregion


                //region Set Listeners

                holder1.channelRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Opens the channel screen with the video's channel id under "ID".
                        Intent intent = new Intent(activity, ChannelDetailActivity.class);
                        intent.putExtra("ID", videos.get(position).getChannel_id());
                        activity.startActivity(intent);
                    }
                });

                holder1.favoriteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model and icons flip before the request is sent. Adding is a POST of
                        // content_id to favoriteUrl; removing is a DELETE on apiBaseUrl +
                        // "/favorite/<video id>.json".
                        if (videos.get(position).getIsFavorite().equals("0")) {
                            videos.get(position).setIsFavorite("1");
                            holder1.favoriteBorderIcon.setVisibility(View.GONE);
                            holder1.favoriteIcon.setVisibility(View.VISIBLE);
                            Map<String, String> params = new HashMap<>();
                            params.put("content_id", videos.get(position).getVideo_id());
                            ApiRequester.getInstance().request(AppConfig.favoriteUrl, ApiRequester.POST, params, new ResponseCallback());

                        } else if (videos.get(position).getIsFavorite().equals("1")) {
                            videos.get(position).setIsFavorite("0");
                            holder1.favoriteIcon.setVisibility(View.GONE);
                            holder1.favoriteBorderIcon.setVisibility(View.VISIBLE);
                            ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/favorite/" + videos.get(position).getVideo_id() + ".json", ApiRequester.DELETE, new ResponseCallback());
                        }
                    }
                });
                holder1.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        if (videos.get(position).getIsLike().equals("0")) {

                            // The count is read back from the label. If that text isn't a
                            // parseable integer, Integer.parseInt throws NumberFormatException,
                            // and this handler runs outside onBindViewHolder's try block, so the
                            // exception is not caught there.
                            int n = Integer.parseInt(holder1.likeCountView.getText().toString());
                            n++;
                            holder1.likeCountView.setText(AppUtils.formatForDisplay(n + ""));
                            videos.get(position).setIsLike("1");
                            holder1.likeIcon.setVisibility(View.GONE);
                            holder1.dislikeIcon.setVisibility(View.VISIBLE);
                            Map<String, String> params = new HashMap<>();
                            params.put("entity_type", "content");
                            params.put("entity_id", videos.get(position).getVideo_id());
                            ApiRequester.getInstance().request(AppConfig.likeUrl, ApiRequester.POST, params, new ResponseCallback());


                        } else if (videos.get(position).getIsLike().equals("1")) {

                            // The decrement stops at zero: "5" becomes 4, and "0" stays 0.
                            int me;
                            if (Integer.parseInt(holder1.likeCountView.getText().toString()) > 0) {
                                int m = Integer.parseInt(holder1.likeCountView.getText().toString());
                                m--;
                                me = m;
                            } else {
                                me = 0;
                            }
                            holder1.likeCountView.setText(AppUtils.formatForDisplay(me + ""));
                            videos.get(position).setIsLike("0");
                            holder1.likeIcon.setVisibility(View.VISIBLE);
                            holder1.dislikeIcon.setVisibility(View.GONE);
                            Map<String, String> params = new HashMap<>();
                            params.put("entity_type", "content");
                            params.put("entity_id", videos.get(position).getVideo_id());
                            // Like and unlike send the same entity_type and entity_id pair to
                            // likeUrl and unlikeUrl respectively.
                            ApiRequester.getInstance().request(AppConfig.unlikeUrl, ApiRequester.POST, params, new ResponseCallback());
                        }
                    }
                });

                holder1.commentRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Calls shareContent with type "content" and the video id.
                        AppUtils.shareContent(activity, "content", videos.get(position).getVideo_id());
                    }
                });

                // Both clickable areas open the same detail screen with the video id under "ID".
                holder1.clickableLayout1.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, VideoDetailActivity.class);
                    intent.putExtra("ID", videos.get(position).getVideo_id());
                    activity.startActivity(intent);
                });
                holder1.clickableLayout2.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, VideoDetailActivity.class);
                    intent.putExtra("ID", videos.get(position).getVideo_id());
                    activity.startActivity(intent);
                });
                //endregion

                //region Set Purchase
                holder1.purchaseRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {

                        // A pending purchase only shows a toast; it never starts a second payment.
                        if (videos.get(position).getPurchased().equals("waiting")) {
                            AppUtils.showToast(R.string.buy_waiting_for_approval);
                        } else {
                            // Payment requires a login. A guest gets the login dialog instead.
                            if (AppUtils.isLoggedIn()) {
                                AppUtils.startPayment(activity, videos.get(position).getPayment_url(), videos.get(position).getVideo_id(), new ResultListener() {
                                    @Override
                                    public void onResult(String result, boolean receiptVerified, String message) {
                                        // Only "verified" and "waiting" change anything. Any other
                                        // result leaves the row as it was.
                                        switch (result) {
                                            case "verified":
                                                // Marked as bought whether or not the receipt
                                                // verified, and the purchase button is hidden after
                                                // either branch.
                                                videos.get(position).setPurchased("yes");
                                                if (receiptVerified) {
                                                    try {
                                                        // The frame is re-enabled only when the receipt is
                                                        // verified.
                                                        VideoViewHolder.getPlayerFrame(holder1).setEnabled(true);
                                                        JSONObject jsonObject = new JSONObject(message);
                                                        if (jsonObject.has("data")) {
                                                            // data.address becomes the new content URI. A
                                                            // missing key makes getJSONObject or getString throw
                                                            // JSONException, caught below, which keeps the old
                                                            // content.
                                                            videos.get(position).setContentUri(jsonObject
                                                                    .getJSONObject("data")
                                                                    .getString("address"));

                                                            Map<String, String> headers = new HashMap<>();
                                                            // The stored TOKEN is sent only when sendEmptyPlayerToken is
                                                            // off and a TOKEN is stored. Otherwise the default
                                                            // value goes in the header.
                                                            if (!AppConfig.sendEmptyPlayerToken && PrefHandlerSec.getInstance().getcontains("TOKEN", "")) {
                                                                headers.put("TOKEN", PrefHandlerSec.getInstance().getString("TOKEN", AppUtils.nullToEmpty("")));
                                                            } else {
                                                                headers.put("TOKEN", AppUtils.nullToEmpty(""));
                                                            }

                                                            // The content config is rebuilt so the next frame
                                                            // tap plays the purchased file with the TOKEN
                                                            // header.
                                                            AdaptationSetConfig.PlaylistItemBuilder itemBuilder = new AdaptationSetConfig.PlaylistItemBuilder();
                                                            itemBuilder.file = videos.get(position).getContentUri();
                                                            itemBuilder.image = videos.get(position).getScreenshot();
                                                            itemBuilder.mediaId = videos.get(position).getVideo_id();
                                                            itemBuilder.headers = headers;
                                                            videos.get(position).setContent(itemBuilder.build());
                                                        }
                                                    } catch (Exception e) {
                                                        // The exception is logged, and the purchase button
                                                        // is still hidden afterwards.
                                                        AppUtils.logException(e);
                                                    }
                                                } else {
                                                    // When the receipt did not verify, the server
                                                    // message is shown and the frame stays as it was.
                                                    AppUtils.showToast(activity, message);
                                                }
                                                holder1.purchaseRipple.setVisibility(View.GONE);
                                                break;
                                            case "waiting":
                                                // Restyles the button to the same pending look that
                                                // binding gives a "waiting" row.
                                                videos.get(position).setPurchased("waiting");

                                                holder1.purchaseRipple.getChildAt(0).setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.light_yellow));
                                                holder1.purchaseIcon.setText(activity.getString(R.string.icon_font_access_time));
                                                holder1.purchaseIcon.setTextColor(ContextCompat.getColor(App.appContext, R.color.video_titles));
                                                holder1.priceView.setText(activity.getString(R.string.buy_waiting_for_approval));
                                                holder1.priceView.setTextColor(ContextCompat.getColor(App.appContext, R.color.video_titles));
                                                break;
                                        }

                                    }
                                });
                            } else {
                                AppUtils.showLoginDialog(activity);
                            }
                        }
                    }
                });
                //endregion

                //region Set Player
                holder1.demoRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Plays the demo URI full screen, independent of the inline player.
                        Intent intent = new Intent(activity, PlayerActivity.class);
                        intent.setData(Uri.parse(videos.get(position).getDemo()));
                        activity.startActivity(intent);
                    }
                });
                //endregion
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A recycled video row loses its player, plus the ad timer if that timer belongs to its
     * position, so the reused holder starts from the preview state.
     */
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {

        BaseViewHolder baseHolder = (BaseViewHolder) holder;

        if (baseHolder.getItemViewType() == 1) {
            releasePlayer((VideoViewHolder) baseHolder);
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return videos != null ? videos.size() : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // Footer items report type 2 and every other item type 1. A position outside the list
        // throws.
        boolean isFooter = videos.get(position).isFooter();
        return isFooter ? 2 : 1;
    }

    /**
     * Returns a row to its preview state and destroys its inline player. It is called before a new
     * player starts and when a row is recycled.
     */
    public final void releasePlayer(VideoViewHolder holder) {
        // The timer is tied to the row position it was created with. It is stopped and dropped
        // only when that position matches holder.getAdapterPosition(), so releasing another row leaves a running ad
        // timer alone.
        if (adTimer != null && adTimer.position ==
                holder.getAdapterPosition()) {
            // stop() runs only on a running timer, but the reference is dropped either way.
            if (adTimer.running) {
                adTimer.stop();
            }

            adTimer = null;
        }

        // Restores the preview overlays that the click handler hid, and hides the ad bar and ad
        // image.
        holder.screenshot.setVisibility(View.VISIBLE);
        holder.durationView.setVisibility(View.VISIBLE);
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.advertisementImage.setVisibility(View.GONE);


        // Only child 0 is checked, matching where the click handler inserts the player. A frame
        // without a player is left unchanged.
        if (VideoViewHolder.getPlayerFrame(holder).getChildAt(0) instanceof JWPlayerView) {
            JWPlayerView player = (JWPlayerView) VideoViewHolder.getPlayerFrame(holder).getChildAt(0);

            // The player is paused, stopped and destroyed before it is detached, then the frame is
            // redrawn.
            player.onPause();
            player.stop();

            player.onDestroy();
            VideoViewHolder.getPlayerFrame(holder).removeView(player);
            VideoViewHolder.getPlayerFrame(holder).invalidate();
            VideoViewHolder.getPlayerFrame(holder).postInvalidate();
        }


    }

    /**
     * Shared base of both row types, so onBindViewHolder and onViewRecycled can cast any holder
     * and branch on getItemViewType().
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    static final class FooterViewHolder extends BaseViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class VideoViewHolder extends BaseViewHolder {

        /**
         * Static accessor for the private playerFrame, used both by the adapter and by
         * HolderHelper.
         */
        public static FrameLayout getPlayerFrame(VideoViewHolder holder) {
            return holder.playerFrame;
        }
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        private final TextView timeRecordedView;
        TextView likeCountView;
        private final TextView fullNameView;
        private final TextView titleView;
        TextView priceView;
        TextViewMaterialIcons purchaseIcon;
        TextView likeIcon;
        TextView dislikeIcon;
        TextView favoriteIcon;
        TextView favoriteBorderIcon;
        TextView durationView;
        ImageView screenshot;
        ImageView advertisementImage;
        ImageView playIcon;
        SeekBar progressBar;
        RippleView purchaseRipple;
        private SelectableRoundedImageView profileImage;
        private RippleView demoRipple, channelRipple, commentRipple;
        private LinearLayout favoriteLayout, likeLayout;
        private FrameLayout playerFrame;
        private LinearLayout clickableLayout1;
        private View clickableLayout2;

        VideoViewHolder(View itemView) {
            super(itemView);

            timeRecordedView = (TextView) itemView.findViewById(R.id.rowplaylist_timerecorded);
            likeCountView = (TextView) itemView.findViewById(R.id.tv_CountLike);
            fullNameView = (TextView) itemView.findViewById(R.id.rowplaylist_fullname);
            titleView = (TextView) itemView.findViewById(R.id.row_play_list_title);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice_playList);
            purchaseIcon = (TextViewMaterialIcons) itemView.findViewById(R.id.ivPurchase_playList);


            // Light and regular typefaces from App are applied once, when the holder is created.
            timeRecordedView.setTypeface(App.typefaceLight);
            likeCountView.setTypeface(App.typefaceLight);
            fullNameView.setTypeface(App.typefaceRegular);
            titleView.setTypeface(App.typefaceRegular);
            priceView.setTypeface(App.typefaceRegular);


            profileImage = (SelectableRoundedImageView) itemView.findViewById(R.id.rowplaylist_profileImage);

            this.likeIcon = (TextView) itemView.findViewById(R.id.rowplaylist_tv_like);
            this.dislikeIcon = (TextView) itemView.findViewById(R.id.rowplaylist_tv_dislike);
            this.favoriteIcon = (TextView) itemView.findViewById(R.id.rowplaylist_tv_favorite);
            this.favoriteBorderIcon = (TextView) itemView.findViewById(R.id.rowplaylist_tv_favorite_border);

            demoRipple = (RippleView) itemView.findViewById(R.id.rowplaylist_ripple_demo);
            purchaseRipple = (RippleView) itemView.findViewById(R.id.rippleLayoutPurchase);

            channelRipple = (RippleView) itemView.findViewById(R.id.rowplaylist_ripple_channeldetail);
            this.favoriteLayout = (LinearLayout) itemView.findViewById(R.id.rowplaylist_favorite);
            this.likeLayout = (LinearLayout) itemView.findViewById(R.id.rowplaylist_like);
            commentRipple = (RippleView) itemView.findViewById(R.id.rowplaylist_ripple_commnet);

            clickableLayout1 = (LinearLayout) itemView.findViewById(R.id.clickable_layout_1);
            clickableLayout2 = itemView.findViewById(R.id.clickable_layout_2);

            durationView = (TextView) itemView.findViewById(R.id.tvVideoDuration_playListVideoFragment);
            durationView.setTypeface(App.typefaceUltraLight);
            playerFrame = (FrameLayout) itemView.findViewById(R.id.playerFrame);

            // The avatar is square at 12% of the screen width, e.g. 1080 × 0.12 = 129.6, truncated
            // to 129 px.
            int profileSize = (int) (App.screenWidth * 0.12);

            profileImage.setLayoutParams(new LinearLayout.LayoutParams(profileSize, profileSize));

            FrameLayout.LayoutParams durationLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The duration sits bottom-right when leftToRight is set, and bottom-left otherwise.
            durationLayoutParams.gravity = Gravity.BOTTOM | (AppConfig.leftToRight ?
                    Gravity.RIGHT : Gravity.LEFT);
            // 5 dp converted to pixels, e.g. 10 px at density 2.0, applied left, right and bottom.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f,
                    itemView.getResources().getDisplayMetrics());
            durationLayoutParams.setMargins(margin, 0, margin, margin);
            durationView.setLayoutParams(durationLayoutParams);

            // The name, date and title labels share AppConfig.labelGravity.
            fullNameView.setGravity(AppConfig.labelGravity);
            timeRecordedView.setGravity(AppConfig.labelGravity);
            titleView.setGravity(AppConfig.labelGravity);

            screenshot = (ImageView) itemView.findViewById(R.id.player_screenshot);
            advertisementImage = (ImageView) itemView.findViewById(R.id.player_advertisement);
            playIcon = (ImageView) itemView.findViewById(R.id.ic_play);
            progressBar = (SeekBar) itemView.findViewById(R.id.player_progress_Advertisement);
            // The bar's scale is 0 to 4000, so the values AdProgressListener animates to are read
            // on that scale, and anything above 4000 shows as full.
            progressBar.setMax(4000);
            progressBar.setPadding(0, 0, 0, 0);

        }
    }
}
