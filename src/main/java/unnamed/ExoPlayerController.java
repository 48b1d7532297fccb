/*
 * Drives one PlayerSession at a time for a media URL. preparePlayer infers the stream format from
 * the URL and creates the matching source factory, with any protection settings found in the
 * config. It then starts renderer building and registers this controller as listener, while
 * releasePlayer tears the session down. The video SurfaceView and subtitle layout are added to and
 * removed from the player view through posts to the handler. A CountDownLatch created on each
 * prepare makes surfaceCreated wait until the session field is assigned before it attaches the
 * surface. Video size events resize the surface according to the configured stretching, and
 * caption settings restyle the subtitles.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer.text.SubtitleLayout;
import com.longtailvideo.jwplayer.JWPlayerView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Holds and manages the player session used for playback, together with its video surface
 * and subtitle view.
 */
public final class ExoPlayerController implements PlayerStateProvider.Listener, PlayerSession.PlayerEventListener, MediaRenderer.RendererListener, PlaybackTracker.TrackerListener {

    /**
     * Shared by all controllers and installed as the default cookie handler, so HTTP requests keep
     * cookies only from the server that set them.
     */
    private static final CookieManager cookieManager;

    static {
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Null before the first preparePlayer and after releasePlayer; preparePlayer refuses to run
     * while it is set.
     */
    public PlayerSession player;

    /**
     * Created on the handler thread by addVideoSurface and nulled at once by removeVideoSurface,
     * so it may still be null right after a prepare.
     */
    public com.longtailvideo.jwplayer.c.AspectRatioSurfaceView videoView;

    /**
     * Created lazily by the first preparePlayer and placed at child index 1, above the video
     * surface.
     */
    SubtitleLayout subtitleView;

    public MediaRenderer mediaRenderer;

    public PlaybackTracker tracker;

    public PlayerReadyCallback playerReadyCallback;

    /**
     * When true, preparePlayer does nothing and returns the current session.
     */
    public boolean released = false;

    /**
     * Kept so reload can pass the same request headers to the new session.
     */
    protected Map<String, String> headers;

    Context context;

    JWPlayerView playerView;

    private Handler handler;

    /**
     * Replaced on every prepare and opened in its finally block; surfaceCreated waits on it.
     */
    private CountDownLatch prepareLatch;

    /**
     * URL of the current session, reused by reload; releasePlayer clears it.
     */
    private String mediaUrl;

    private PlayerConfig2 config;

    /**
     * Set once cues from outside the library first arrive, so the text track is selected only once
     * per prepare.
     */
    private boolean subtitlesVisible = false;

    /**
     * flag whether the surface was requested
     */
    public boolean surfaceRequested = false;

    public int trackIndex =-1;

    public ExoPlayerController(Context context, JWPlayerView view, Handler handler, PlayerConfig2 config) {

        this.context = context;
        this.playerView = view;
        this.handler = handler;
        this.config = config;
        tracker = new PlaybackTracker(context, this);
        tracker.register();

        // The identity check avoids setting the same handler again for each controller; a
        // different default handler installed elsewhere is replaced.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    @Override
    public void reload() {
        if (player != null) {
            // backgrounded is restored through setBackgrounded, and playWhenReady is passed back
            // as the start flag.
            boolean backgrounded = player.backgrounded;
            boolean playWhenReady = player.exoPlayer.getPlayWhenReady();
            long position = player.getCurrentPosition();
            // Copied here because releasePlayer sets mediaUrl to null.
            String url = mediaUrl;
            // false keeps the video surface in place so the new session can reuse it.
            releasePlayer(false);
            // mediaFormat -1 makes the format be inferred again from the URL extension, and the
            // saved position becomes the start position.
            PlayerSession player = preparePlayer(url, playWhenReady, -1, headers,position);
            player.setBackgrounded(backgrounded);
        }
    }

    /**
     * Pass an initialization URL to this method.
     */
    public final PlayerSession preparePlayer(String url,
                                                      boolean playWhenReady,
                                                      int mediaFormat,
                                                      Map<String, String> headers,
                                                      long startPosition) {
        // After release, the controller keeps returning the existing session, which may be null,
        // without creating views or sources.
        if (released) {
            return player;
        }

        // Callers must call releasePlayer first; a second prepare on a live session throws.
        if (player != null) {
            throw new IllegalStateException("There is still an active player for this ExoPlayerController!");
        }

        this.mediaUrl = url;
        this.headers = headers;
        // Created before any view is added, so a surfaceCreated triggered by addVideoSurface
        // blocks until the session exists.
        prepareLatch = new CountDownLatch(1);

        // Add our view at the 0-layer
        if (videoView == null && !surfaceRequested) {
            // Skipped when a surface is already requested or present; the view only appears when
            // the handler runs the post.
            addVideoSurface();
        }

        // Add our Subtitles on top
        if (subtitleView == null) {
            // Posted to the same handler after the surface post, so it is added after the surface
            // view and lands at index 1 above it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    params.gravity = Gravity.CENTER;
                    subtitleView = new SubtitleLayout(context);
                    subtitleView.setLayoutParams(params);
                    playerView.addView(subtitleView, 1);
                }
            });
        }

        // If createMediaSource throws, player stays null and the exception propagates, but the
        // finally block still releases any waiting surfaceCreated.
        try {
            PlayerSession.SourceFactory source;
            // -1 asks for format detection; any other value is passed through and must be 0 to 3,
            // or createMediaSource throws.
            if (mediaFormat == -1) {
                //determine mediaFormat via extension
                String lastPathSegment = Uri.parse(url).getLastPathSegment();
                int inferredFormat;
                if (lastPathSegment == null) {
                    // A URL with no path segment is treated as progressive (3).
                    inferredFormat = 3;
                } else if (lastPathSegment.toLowerCase(Locale.US).endsWith(".mpd")) {
                    // Extensions are compared in lower case, so a segment such as Movie.MPD also
                    // selects DASH (1).
                    inferredFormat = 1;
                } else if (lastPathSegment.toLowerCase(Locale.US).endsWith(".ism")) {
                    inferredFormat = 0;
                } else if (lastPathSegment.toLowerCase(Locale.US).endsWith(".m3u8")) {
                    inferredFormat = 2;
                } else {
                    // Any other extension falls back to progressive (3).
                    inferredFormat = 3;
                }
                source = createMediaSource(url, inferredFormat, headers);
            } else {
                source = createMediaSource(url, mediaFormat, headers);
            }

            player = new PlayerSession(source);
        } finally {
            // From here on, a waiting surfaceCreated may attach its surface to the new session, if
            // one was created.
            prepareLatch.countDown();
        }
        // Debug builds attach one timer as both the state listener and the progress listener of
        // the session.
        if (DebugConfig.enabled) {
            PlaybackTimer timer = new PlaybackTimer();
            timer.startTime = SystemClock.elapsedRealtime();
            player.addListener((PlayerStateProvider.Listener) timer);
            player.setProgressListener((PlayerSession.ProgressListener) timer);
            player.playbackTimer = timer;
        }

        player.setPlayWhenReady(playWhenReady);
        player.addListener((PlayerStateProvider.Listener) this);
        player.setEventListener(this);
        // Negative positions, such as -1, leave the session at its default start.
        if (startPosition >= 0) {
            player.seekTo(startPosition);
        }

        // A surface that is already valid is set now; otherwise surfaceCreated attaches it once it
        // exists.
        if (videoView != null) {
            Surface s = videoView.getHolder().getSurface();
            if (s.isValid()) {
                player.setSurface(s);
            }
        }
        // prepare the renderers
        if (player.rendererBuildingState == 3) {
            // A session in building state 3 is stopped before its source is prepared again.
            player.exoPlayer.stop();
        }
        // The source, video format and renderer are cleared and the state is set to 2 and reported
        // before prepare, so the reported state reflects a fresh build; the renderers come back
        // later through the session.
        player.sourceFactory.release();
        player.videoFormat = null;
        player.videoRenderer = null;
        player.rendererBuildingState = 2;
        player.maybeReportPlayerState();
        player.sourceFactory.prepare(player);
        // Clears any displayed cues and resets the flag, so onCues selects the text track again
        // for this session.
        showCues(Collections.<Cue>emptyList());
        subtitlesVisible = false;
        if (this.playerReadyCallback != null) {
            playerReadyCallback.onPlayerReady(player);
        }

        return player;
    }



    /**
     * mediaUrl is cleared even when there is no session. The source is released before the player,
     * so a DASH source's pending manifest callbacks are ignored; then the state is set to 1 and
     * the surface reference is dropped.
     */
    public final void releasePlayer(boolean removeSurface) {
        mediaUrl = null;
        if (player != null) {
            player.sourceFactory.release();
            player.rendererBuildingState = 1;
            player.surface = null;
            player.exoPlayer.release();
            player = null;
        }
        // The view is removed only when asked; reload keeps it.
        if (removeSurface) {
            removeVideoSurface();
        }
    }

    /**
     * Posts the view creation to the handler, so videoView stays null until the post runs. Index 0
     * keeps the surface below the subtitles, and the callback is registered only at that point.
     */
    public final void addVideoSurface() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                );
                params.gravity = Gravity.CENTER;
                videoView = new com.longtailvideo.jwplayer.c.AspectRatioSurfaceView(context);
                videoView.setLayoutParams(params);
                playerView.addView(videoView, 0);
                videoView.getHolder().addCallback(surfaceCallback);
            }
        });
    }

    /**
     * Attaches the created surface to the session.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // This runs on the thread that created the surface and blocks until prepare has
            // assigned the player. A surface set by preparePlayer is not replaced.
            try {
                // Before the first preparePlayer there is no latch, and the surface is not
                // attached here; preparePlayer attaches a valid one itself.
                if (prepareLatch != null) {
                    prepareLatch.await();

                    if (player != null && player.surface == null) {
                        player.setSurface(holder.getSurface());
                    }
                }
            } catch (InterruptedException e) {
                // An interrupted wait skips attaching the surface.
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    public final void removeVideoSurface() {
        // The field is cleared at once so later calls see no surface, while the captured view is
        // removed on the handler thread.
        final SurfaceView view = videoView;
        videoView = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    playerView.removeView(view);
                }
            }
        });
    }


    private void showCues(final List<Cue> cues) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cues posted before the subtitle layout exists are dropped. mediaRenderer must
                // already be set whenever the layout exists, because it is used here.
                if (subtitleView != null) {
                    mediaRenderer.setRendererListener(ExoPlayerController.this);
                    subtitleView.setCues(cues);
                }
            }
        });
    }

    @Override
    public void onCues(List<Cue> cues, boolean exoplayerCues) {
        // Library cues and empty lists are shown directly. The first non-empty list from elsewhere
        // instead selects track 2, the text renderer's slot, and later such lists are ignored
        // until the next prepare.
        if (exoplayerCues || cues.isEmpty()) {
            showCues(cues);
        } else if (!subtitlesVisible) {
            subtitlesVisible = true;
            player.setSelectedTrack(2, -1);
        }
    }

    @Override
    public void setSubtitleMargins(int left, int top, int right, int bottom) {
        if (subtitleView != null) {
            // right and bottom are turned into padding measured from the far edges: width 1000,
            // left 100 and right 800 give a right padding of 100.
            int rightPadding = subtitleView.getWidth() - right - left;
            int bottomPadding = subtitleView.getHeight() - bottom - top;
            subtitleView.setPadding(left, top, rightPadding, bottomPadding);
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Each mode posts its view change to the handler; any stretching value other than the
        // three below leaves the surface unchanged.
        switch (config.playerConfig.getStretching()) {
            case "uniform": {
                // Width over height: 1920 by 1080 gives about 1.78, and a zero or negative height
                // gives 1.
                final float ratio = (height > 0) ? (float) width / height : 1f;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            videoView.setVideoWidthHeightRatio(ratio);
                        }
                    }
                });
                break;
            }
            // scale and maintain aspect ratio to take up whole screen height or width
            case "fill": {
                final float ratio = (height > 0) ? (float) width / height : 1f;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            videoView.setFillVideoMode(ratio);
                        }
                    }
                });
                break;
            }
            // don't stretch at all
            case "none":
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            com.longtailvideo.jwplayer.c.AspectRatioSurfaceView view = videoView;
                            // The raw video width and height become fixed dimensions, followed by
                            // a relayout.
                            view.fixedWidth = width;
                            view.fixedHeight = height;
                            view.requestLayout();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Get the caption style values for the given player config, and apply them
     * to the rendered subtitles
     */
    public void applyCaptionStyle(PlayerConfig config) {
        // Without a subtitle layout, nothing is styled.
        if (subtitleView != null) {
            CaptionStyle defaultStyle = CaptionStyle.DEFAULT;
            // foreground color
            int defaultColor = defaultStyle.foregroundColor & 0xFFFFFF;
            int defaultAlpha = 100;
            if (config.fontOpacity != null) {
                defaultAlpha = config.fontOpacity;
            }
            // Opacities are percentages scaled to a byte: 100 gives 255, and 50 gives 50*255/100 =
            // 127.
            int foregroundAlpha = defaultAlpha * 255 / 100;

            int foregroundColor = ColorParser.parseColor((config.color != null) ? config.color : "#ffffff", defaultColor);

            // background color
            defaultColor = defaultStyle.backgroundColor & 0xFFFFFF;
            defaultAlpha = 100;
            if (config.backgroundOpacity != null) {
                defaultAlpha = config.backgroundOpacity;
            }
            int backgroundAlpha = defaultAlpha * 255 / 100;

            int backgroundColor = ColorParser.parseColor((config.backgroundColor != null) ? config.backgroundColor : "#000000", defaultColor);

            // window color
            defaultColor = defaultStyle.windowColor & 0xFFFFFF;
            // The window is fully transparent unless windowOpacity is set.
            defaultAlpha = 0;
            if (config.windowOpacity != null) {
                defaultAlpha = config.windowOpacity;
            }
            int windowAlpha = defaultAlpha * 255 / 100;

            int windowColor = ColorParser.parseColor((config.windowColor != null) ? config.windowColor : "#000000", defaultColor);

            // character edge style
            String edge = "none";
            if (config.edgeStyle != null) {
                edge = config.edgeStyle;
            }
            int edgeType = defaultStyle.edgeType;
            // "uniform" maps to 1, "none" maps to 0 and "dropshadow" maps to 2. Any other value
            // keeps the default edge type.
            switch (edge) {
                case "uniform":
                    edgeType = 1;
                    break;
                case "dropshadow":
                    edgeType = 2;
                    break;
                case "none":
                    edgeType = 0;
                    break;
            }

            // edge color
            int edgeColor = defaultStyle.edgeColor & 0xFFFFFF;
            // The unsigned shift reads the default edge color's top byte as 0 to 255, without sign
            // extension.
            int edgeAlpha = (defaultStyle.edgeColor >>> 24);

            Typeface typeface = defaultStyle.typeface;

            // Generating the caption style
            CaptionStyle captionStyle = new CaptionStyle(
                    foregroundColor | (foregroundAlpha << 24),
                    backgroundColor | (backgroundAlpha << 24),
                    windowColor | (windowAlpha << 24),
                    edgeType,
                    edgeColor | (edgeAlpha << 24),
                    typeface
            );
            // Each color carries its alpha in the top byte; for example, white at 50% becomes
            // 0x7FFFFFFF.
            subtitleView.setStyle(captionStyle);

            // font size
            int defaultSize = 15;
            // Font size defaults to 15 and is treated as dip, converted to pixels with the view's
            // display metrics, or the system's when the view has no context.
            if (config.fontSize != null) {
                defaultSize = config.fontSize;
            }
            Context viewContext = subtitleView.getContext();
            subtitleView.a(
                    2,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultSize,
                            (viewContext == null ? Resources.getSystem() : viewContext.getResources()).getDisplayMetrics())
            );
        }
    }

    /**
     * Picks the source factory for the given media type, together with the protection
     * parameters configured for the url, if any.
     */
    private PlayerSession.SourceFactory createMediaSource(String url, int mediaFormat, Map<String, String> headers) {
        // fill stretching maps to render mode 2, and every other setting to 1.
        int renderMode = 1;
        if ("fill".equals(config.playerConfig.getStretching())) {
            renderMode = 2;
        }

        // Find the protection parameters, if available.
        ProtectionOptions protectionOptions = null;
        // The first adaptation set whose src, or any of whose descriptor urls, equals the URL
        // ignoring case supplies the protection; the labeled break leaves both loops on a
        // descriptor match.
        List<AdaptationSetConfig> sets = this.config.playerConfig.adaptationSets;
        if (sets != null) {
            search:
            for (AdaptationSetConfig set : sets) {
                if (set.src != null && set.src.equalsIgnoreCase(url)) {
                    // Test the "src"-attribute.
                    protectionOptions = new ProtectionOptions(set.protection);
                    break;
                }
                List<Descriptor> descriptors = set.descriptors != null ? set.descriptors : new ArrayList<Descriptor>();
                if (descriptors != null) {
                    // Test all the contained descriptors url's.
                    for (Descriptor descriptor : descriptors) {
                        if (descriptor.url.equalsIgnoreCase(url)) {
                            protectionOptions = new ProtectionOptions(set.protection);
                            break search;
                        }
                    }
                }
            }
        }

        String userAgent = UserAgentProvider.getUserAgent(context);
        URI uri = null;

        try {
            uri = UriUtil.toUri(url);
        } catch (URISyntaxException e) {
            // A URL that cannot be converted surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException("Illegal URI: " + url);
        }

        PlayerSession.SourceFactory source;
        // Only HLS and progressive sources receive the headers; only DASH and Smooth Streaming
        // receive protectionOptions, which stay null when no set matched.
        switch (mediaFormat) {
            case 2: // HLS
                source = new HlsSource(context, userAgent, uri.toString(), renderMode, headers);
                break;
            case 1: // DASH
                source = new DashSource(context, userAgent, uri.toString(), protectionOptions, renderMode);
                break;
            case 0: // Smooth Streaming
                source = new SmoothStreamingSource(context, userAgent, uri.toString(), protectionOptions, renderMode);
                break;
            case 3: // other
                // Progressive sources take an Android Uri parsed back from the converted URI
                // string.
                source = new ProgressiveSource(context, userAgent, Uri.parse(uri.toString()), renderMode, headers);
                break;
            default:
                // Any format outside 0 to 3 is rejected.
                throw new IllegalStateException("Unsupported type: " + mediaFormat);
        }

        return source;
    }


    /**
     * Called at the end of every preparePlayer that creates a session, after renderer building
     * has started.
     */
    public interface PlayerReadyCallback {
        void onPlayerReady(PlayerSession player);
    }


}
