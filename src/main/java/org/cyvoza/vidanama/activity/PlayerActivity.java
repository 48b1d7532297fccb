/*
 * Plays the video named by the launching intent's data URI in a JW Player view, fullscreen in
 * landscape and in a centered 16:9 area in portrait. onCreate builds a one-item playlist that
 * carries a TOKEN header. It turns an optional Advertisement extra into VAST pre/post ad breaks or
 * a single image ad, registers player listeners, then sets up and starts playback, seeking to an
 * optional Position extra. A start image ad is shown when the playlist item loads and an end image
 * ad when an ad break starts; a count-up timer drives a progress bar over it. On completion a
 * start ad resumes playback and an end ad closes the screen. The three ad fields are set only in
 * onCreate and are read by the listeners and ShowAdvertisement.
 */
package org.cyvoza.vidanama.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.longtailvideo.jwplayer.JWPlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.cyvoza.vidanama.webservices.Advertisement;

import unnamed.AdBreak;
import unnamed.AdConfig;
import unnamed.AdEvents;
import unnamed.AdFormat;
import unnamed.AdSource;
import unnamed.AdaptationSetConfig;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.CountUpTimer;
import unnamed.FullscreenHandler;
import unnamed.ImageLoader;
import unnamed.PlayerConfig;
import unnamed.PlayerListeners;
import unnamed.PlayerViewHandler;
import unnamed.ProgressListener;

public class PlayerActivity extends BaseActivity {
    /**
     * Kept so the click lambda can pass this activity to AppUtils.openUrl.
     */
    private Activity        mActivity;
    /**
     * Click target of the image ad; stays null until ShowAdvertisement copies the start or end
     * item's URL into it.
     */
    private String          Advertisement_URL;
    private ImageView       mIvAdvertisement;
    private SeekBar         mprogressIvAdvertisement;
    /**
     * Non-null only when the start or end item has data type "image"; if both are images, the end
     * branch runs last, so it wins and isStart_ImageAdvertisement ends up false.
     */
    private Advertisement   ImageAdvertisement;
    /**
     * True means the image ad plays before the video and playback resumes afterwards; false means
     * it plays at an ad break and then the activity closes.
     */
    private boolean         isStart_ImageAdvertisement;
    /**
     * Set only when the end item is a video, so that an ad break does not close the screen and a
     * skipped ad does.
     */
    private boolean         has_VideoAdvertisement = false;
    private JWPlayerView    mPlayerView;
    private FrameLayout     mPlayerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before any content is set, so both window calls come
        // before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mActivity = this;
        mIvAdvertisement            = findViewById(R.id.activity_video_detail_IV_Advertisement);
        mprogressIvAdvertisement    = findViewById(R.id.progress_IV_Advertisement);
        mPlayerView                 = findViewById(R.id.jwplayer);
        mPlayerContainer            = findViewById(R.id.player_container);

        // Clicking the image ad opens its URL and then finishes the activity.
        mIvAdvertisement.setOnClickListener(v -> {
            AppUtils.openUrl(mActivity, Advertisement_URL);
            onBackPressed();
        });

        mprogressIvAdvertisement.setMax(4000);
        mPlayerView.setSkin("file:///android_asset/CSS/Custom-Controller.css");
        new PlayerViewHandler(mPlayerView);

        // Applies the layout for the orientation at launch, because onConfigurationChanged only
        // reports later changes.
        HandlerConfigurationChange(getResources().getConfiguration());

        List<AdaptationSetConfig>   playlist    = new ArrayList<>();
        Map<String, String>         tokenHeader = new HashMap<>();
        // The header holds the stored token only when sendEmptyPlayerToken is off and the
        // preferences contain TOKEN; otherwise the TOKEN key is still sent, with
        // AppUtils.nullToEmpty("") as its value.
        if (!AppConfig.sendEmptyPlayerToken && PrefHandlerSec.getInstance().getcontains("TOKEN", ""))
            tokenHeader.put("TOKEN", PrefHandlerSec.getInstance().getString("TOKEN", AppUtils.nullToEmpty("")));
        else
            tokenHeader.put("TOKEN", AppUtils.nullToEmpty(""));
        AdaptationSetConfig.PlaylistItemBuilder itemBuilder = new AdaptationSetConfig.PlaylistItemBuilder();
        // The stream address comes from the intent's data URI, not from an extra.
        itemBuilder.file        = getIntent().getDataString();
        itemBuilder.headers     = tokenHeader;
        AdaptationSetConfig item = itemBuilder.build();
        playlist.add(item);

        List<AdBreak>   adBreaks    = new ArrayList<>();
        String          videoId;
        // Without a VIDEO_ID extra the ad XML URLs are formatted with "-1" as the video id.
        if (getIntent().hasExtra("VIDEO_ID"))
            videoId = getIntent().getStringExtra("VIDEO_ID");
        else
            videoId = "-1";
        if (getIntent().hasExtra("Advertisement")) {
            Advertisement Advertisement_Object = (Advertisement) getIntent().getSerializableExtra("Advertisement");
            if (Advertisement_Object               != null) {
                if (Advertisement_Object.getStart() != null) {
                    // A start video becomes a "pre" break whose VAST URL is adsXmlUrlFormat filled
                    // with the video id and the start item's id.
                    if (Advertisement_Object.getStart().getData_type().equalsIgnoreCase("video"))
                        adBreaks.add(new AdBreak("pre"  , new AdSource(AdFormat.VAST, String.format(AppConfig.adsXmlUrlFormat, videoId, Advertisement_Object.getStart().getId()))));
                    else if (Advertisement_Object.getStart().getData_type().equalsIgnoreCase("image"))
                    {   ImageAdvertisement = Advertisement_Object;
                        isStart_ImageAdvertisement = true;}
                }
                if (Advertisement_Object.getEnd() != null) {
                    // An end video becomes a "post" break built the same way from the end item's
                    // id.
                    if (Advertisement_Object.getEnd().getData_type().equalsIgnoreCase("video")) {
                        has_VideoAdvertisement = true;
                        adBreaks.add(new AdBreak("post" , new AdSource(AdFormat.VAST , String.format(AppConfig.adsXmlUrlFormat , videoId   , Advertisement_Object.getEnd().getId()))));
                }   else if (Advertisement_Object.getEnd().getData_type().equalsIgnoreCase("image"))
                    {   ImageAdvertisement = Advertisement_Object;
                        isStart_ImageAdvertisement = false;}
                }
            }
        }

        // With no Advertisement extra, or only image ads, the break list is empty.
        AdConfig adConfig = new AdConfig(AdFormat.VAST, adBreaks);
        adConfig.setAdMessage(getString(R.string.ad_remainig_time));
        adConfig.setSkipMessage(getString(R.string.skip_ad_after));
        adConfig.setSkipText(getString(R.string.skip_ad));

        PlayerConfig.Builder playerConfigBuilder = new PlayerConfig.Builder();
        playerConfigBuilder.logoFile            = AppConfig.getIconUrl();
        playerConfigBuilder.playlist            = playlist;
        playerConfigBuilder.advertising         = adConfig;
        PlayerConfig playerConfig = playerConfigBuilder.build();

        mPlayerView.addOnPlaylistItemListener(new PlayerListeners.PlaylistItemListener() {
                                    @Override
                                    public void onPlaylistItem(List<AdaptationSetConfig> item) {
                                        // A start image ad is shown over the player as soon as the
                                        // playlist item is loaded.
                                        if (ImageAdvertisement != null && isStart_ImageAdvertisement)
                                            ShowAdvertisement();
                                    }
                                });
        mPlayerView.addOnAdStartListener(new AdEvents.AdStartListener() {
                                    @Override
                                    public void onAdStart() {
                                        // While a start image ad is configured, any ad that starts
                                        // at position 0 stops the player.
                                        if (isStart_ImageAdvertisement && mPlayerView.getPosition()== 0){
                                            mPlayerView.stop();
                                        }
                                    }
                                });
        mPlayerView.addOnAdBreakStartListener(new AdEvents.AdBreakListener() {
                                    @Override
                                    public void onAdBreakStart() {
                                        // Content is paused before deciding, so it does not run
                                        // under the image or before the activity closes. An end
                                        // image ad is shown; with neither it nor an end video ad,
                                        // the activity finishes.
                                        mPlayerView.pause();
                                        // At the post-roll break, a pending end image ad is shown;
                                        // otherwise the activity closes unless an end video ad was
                                        // configured.
                                        if (!isStart_ImageAdvertisement && ImageAdvertisement != null)
                                            ShowAdvertisement();
                                        else if (!has_VideoAdvertisement)
                                            onBackPressed();
                                    }
                                });
        mPlayerView.addOnAdSkippedListener(new AdEvents.AdSkipListener() {
                                    @Override
                                    public void onAdSkipped() {
                                        // Skipping an ad closes the player only when an end video
                                        // ad was configured.
                                        if (has_VideoAdvertisement)
                                            onBackPressed();
                                    }
                                });
        // Every callback is empty; the window flags and layout for fullscreen are switched in
        // HandlerConfigurationChange instead.
        mPlayerView.setFullscreenHandler(
                new FullscreenHandler() {
                    @Override public void onFullscreenChanged(boolean fullscreen)            {}
                    @Override public void onFullscreenRequested()                            {}
                    @Override public void onFullscreenExitRequested()                        {}
                    @Override public void onDestroy()                                        {}
                    @Override public void onStop()                                           {}
                    @Override public void onResume()                                         {}
                    @Override public void onPause()                                          {}
                });
        //Setup
        mPlayerView.setup(playerConfig);
        mPlayerView.play(true);

        // The resume position is applied after setup and play, in the player's own time units.
        if (getIntent().hasExtra("Position")) {
            long position = getIntent().getLongExtra("Position", 0);
            mPlayerView.seek(position);
        }
    }

    @Override
    protected void onResume() {
        // Player lifecycle calls are forwarded so it can pause and release with the activity.
        mPlayerView.onResume();
        super.onResume();
    }
    @Override
    protected void onPause() {
        mPlayerView.onPause();
        // Any image ad overlay and its progress bar are hidden whenever the activity pauses.
        mprogressIvAdvertisement.setVisibility(View.GONE);
        mIvAdvertisement.setVisibility(View.GONE);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        mPlayerView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while fullscreen only leaves fullscreen and skips the super handler; otherwise back
        // is handled normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPlayerView.getFullscreen()) {
            mPlayerView.setFullscreen(false);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        HandlerConfigurationChange(newConfig);
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onBackPressed() {
        // Finishes with no exit animation; the ad click, ad completion, ad break and skip handlers
        // all close the screen through this method.
        finish();
        overridePendingTransition(0, 0);
    }

    private void HandlerConfigurationChange(Configuration configuration) {
        // The player is fullscreen only in landscape; an orientation that is neither landscape nor
        // portrait clears fullscreen and leaves the flags and layout unchanged.
        mPlayerView.setFullscreen(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            addLandScapeView();
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            addPortraitView();
        }
    }
    private void addLandScapeView() {
        RelativeLayout.LayoutParams mediaPlayerParams   = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams    layoutParams        = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mPlayerView.setFullscreen(true);
        mPlayerView.setLayoutParams(layoutParams);
        // The image ad gets the same parameters as the player so it covers exactly the player
        // area.
        mIvAdvertisement.setLayoutParams(layoutParams);
        mPlayerContainer.setLayoutParams(mediaPlayerParams);
    }
    private void addPortraitView() {
        // 16:9 player area across the screen width
        int height = (((int) (App.screenWidth * 0.5625f)));
        RelativeLayout.LayoutParams mediaPlayerParams   = new RelativeLayout.LayoutParams(App.screenWidth, height);
        // Centers the player area vertically in the parent in portrait.
        mediaPlayerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        FrameLayout.LayoutParams layoutParams   = new FrameLayout.LayoutParams(App.screenWidth, height, Gravity.CENTER);
        mPlayerView.setFullscreen(false);
        mPlayerView.setLayoutParams         (layoutParams);
        mIvAdvertisement.setLayoutParams    (layoutParams);
        mPlayerContainer.setLayoutParams    (mediaPlayerParams);
    }

    /**
     * Callers check first that ImageAdvertisement is non-null. The start or end item is chosen by
     * isStart_ImageAdvertisement, its image is loaded into the overlay, and a CountUpTimer
     * animates the bar until it completes.
     */
    private void ShowAdvertisement() {
        String URL_Image;
        if (isStart_ImageAdvertisement) {
            URL_Image           = ImageAdvertisement.getStart().getData();
            Advertisement_URL   = ImageAdvertisement.getStart().getUrl();
        } else {
            URL_Image           = ImageAdvertisement.getEnd().getData();
            Advertisement_URL   = ImageAdvertisement.getEnd().getUrl();
        }
        mIvAdvertisement.setVisibility(View.VISIBLE);
        ImageLoader.with(getApplicationContext())
                .load(URL_Image)
                .into(mIvAdvertisement, null);
        CountUpTimer Timer_Advertisement = new CountUpTimer(new ProgressListener() {
            @Override
            public void onProgress(int percent) {
                setProgressAnimate(mprogressIvAdvertisement, percent);
            }
            @Override
            public void onReady() {
                mprogressIvAdvertisement.setVisibility(View.VISIBLE);
                mprogressIvAdvertisement.setProgress(0);
            }
            @Override
            public void onComplete() {
                // After a start ad the overlay is hidden and playback resumes; after an end ad the
                // activity closes.
                if (isStart_ImageAdvertisement){
                    mprogressIvAdvertisement.setVisibility(View.GONE);
                    mIvAdvertisement.setVisibility(View.GONE);
                    mPlayerView.play(true);
                }
                else onBackPressed();
            }
        });
        Timer_Advertisement.start();
    }
    private void setProgressAnimate(ProgressBar pb, int progressTo) {
        // Animates the bar's "progress" property from its current value to the new one over 1000
        // ms, decelerating, so each timer tick moves smoothly rather than jumping.
        ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", pb.getProgress(), progressTo);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }
}
