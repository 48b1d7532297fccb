// Stand-in for the JW Player SDK view, which no registry serves; a renderer is not rebuilt here (see the class comment).
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.c.AspectRatioSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.cyvoza.vidanama.R;

import unnamed.AdBreak;
import unnamed.AdConfig;
import unnamed.AdEvents;
import unnamed.AdPosition;
import unnamed.AdaptationSetConfig;
import unnamed.FullscreenHandler;
import unnamed.PlayerConfig;
import unnamed.PlayerListeners;
import unnamed.PlayerState;

/**
 * Stand-in for the JW Player SDK view (no registry serves that SDK). It renders nothing: it shows
 * a plain black surface, takes the player config and its playlist, keeps the play state and
 * position, and reports the events the app listens to (playlist, play, pause, time, complete,
 * errors, fullscreen and the ad events of the schedule). A tap on the surface toggles play/pause.
 * Ads are not fetched: each linear break is reported as an ad that starts and ends at once.
 */
public class JWPlayerView extends FrameLayout {

    private static final long TICK_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerConfig config;
    private String skinUrl;
    private FullscreenHandler fullscreenHandler;
    private boolean fullscreen;
    private boolean backgroundAudio;
    private PlayerState state = PlayerState.IDLE;
    private long position;
    private long duration;
    private long lastTick;
    private boolean itemLoaded;
    private boolean preRollDone;
    private boolean destroyed;
    /**
     * Counts play/pause/stop commands, so play() sees when a listener changed the state meanwhile.
     */
    private int commands;

    private final List<PlayerListeners.PlaylistItemListener> playlistItemListeners = new ArrayList<>();
    private final List<PlayerListeners.ItemChangeListener> itemChangeListeners = new ArrayList<>();
    private final List<PlayerListeners.TimeListener> timeListeners = new ArrayList<>();
    private final List<PlayerListeners.PlayListener> playListeners = new ArrayList<>();
    private final List<PlayerListeners.PauseListener> pauseListeners = new ArrayList<>();
    private final List<PlayerListeners.CompleteListener> completeListeners = new ArrayList<>();
    private final List<PlayerListeners.ErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvents.AdBreakListener> adBreakListeners = new ArrayList<>();
    private final List<AdEvents.AdStartListener> adStartListeners = new ArrayList<>();
    private final List<AdEvents.AdSkipListener> adSkipListeners = new ArrayList<>();
    private final List<AdEvents.AdPauseListener> adPauseListeners = new ArrayList<>();
    private final List<AdEvents.AdPodListener> adPodListeners = new ArrayList<>();
    private final List<AdEvents.AdErrorListener> adErrorListeners = new ArrayList<>();

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (state != PlayerState.PLAYING) {
                return;
            }
            takeTick();
            if (duration > 0 && position >= duration) {
                fireTime();
                complete();
                return;
            }
            fireTime();
            handler.postDelayed(this, TICK_MS);
        }
    };

    public JWPlayerView(Context context, PlayerConfig config) {
        super(context);
        init();
        setup(config);
    }

    /**
     * Layout constructor: the player settings come from the jw_* attributes.
     */
    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JWPlayerView);
        try {
            setup(new PlayerConfig.Builder(typedArray).build());
        } finally {
            typedArray.recycle();
        }
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        AspectRatioSurfaceView surface = new AspectRatioSurfaceView(getContext());
        surface.setVideoWidthHeightRatio(16f / 9f);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == PlayerState.PLAYING) {
                    pause();
                } else {
                    play();
                }
            }
        });
    }

    /**
     * Loads a config: playback stops, and the next play starts at its first playlist item.
     */
    public void setup(PlayerConfig playerConfig) {
        stopPlayback();
        config = playerConfig;
        if (config != null && config.skinUrl == null) {
            config.skinUrl = skinUrl;
        }
        position = 0;
        duration = 0;
        itemLoaded = false;
        preRollDone = false;
        AdaptationSetConfig item = currentItem();
        String url = item != null ? item.file : config != null ? config.file : null;
        if (url != null) {
            probeDuration(url, item != null ? item.headers : null);
        }
    }

    /**
     * URL of the skin style sheet; used by the next setup whose config names no skin.
     */
    public void setSkin(String url) {
        skinUrl = url;
    }

    public void setFullscreenHandler(FullscreenHandler handler) {
        fullscreenHandler = handler;
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    /**
     * A change is passed on to the fullscreen handler.
     */
    public void setFullscreen(boolean state) {
        if (fullscreen == state) {
            return;
        }
        fullscreen = state;
        if (fullscreenHandler != null) {
            if (state) {
                fullscreenHandler.onFullscreenRequested();
            } else {
                fullscreenHandler.onFullscreenExitRequested();
            }
            fullscreenHandler.onFullscreenChanged(state);
        }
    }

    /**
     * With background audio on, onPause() keeps playing.
     */
    public void setBackgroundAudio(boolean backgroundAudio) {
        this.backgroundAudio = backgroundAudio;
    }

    /**
     * Position in milliseconds.
     */
    public long getPosition() {
        return position;
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * true plays, false pauses.
     */
    public void play(boolean state) {
        if (state) {
            play();
        } else {
            pause();
        }
    }

    /**
     * Loads the current item (reporting the playlist), runs the pre-roll breaks, then plays.
     */
    public void play() {
        if (destroyed || state == PlayerState.PLAYING || config == null) {
            return;
        }
        int command = ++commands;
        if (!itemLoaded) {
            itemLoaded = true;
            List<AdaptationSetConfig> playlist = config.playlist != null
                    ? config.playlist : Collections.<AdaptationSetConfig>emptyList();
            for (PlayerListeners.PlaylistItemListener listener : copy(playlistItemListeners)) {
                listener.onPlaylistItem(playlist);
            }
            AdaptationSetConfig item = currentItem();
            for (PlayerListeners.ItemChangeListener listener : copy(itemChangeListeners)) {
                listener.onPlaylistItemChange(0, item);
            }
            if (currentItem() == null && config.file == null) {
                fireError("Nothing to play");
                return;
            }
            if (command != commands) {
                return;
            }
        }
        if (!preRollDone) {
            preRollDone = true;
            runAdBreaks("pre");
            if (command != commands) {
                return;
            }
        }
        state = PlayerState.PLAYING;
        lastTick = SystemClock.elapsedRealtime();
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, TICK_MS);
        for (PlayerListeners.PlayListener listener : copy(playListeners)) {
            listener.onPlay();
        }
    }

    /**
     * Only a playing player pauses; otherwise nothing happens.
     */
    public void pause() {
        commands++;
        if (state != PlayerState.PLAYING) {
            return;
        }
        takeTick();
        state = PlayerState.PAUSED;
        handler.removeCallbacks(ticker);
        for (PlayerListeners.PauseListener listener : copy(pauseListeners)) {
            listener.onPause();
        }
    }

    /**
     * Stops playback and goes back to the start of the item.
     */
    public void stop() {
        stopPlayback();
        if (fullscreenHandler != null) {
            fullscreenHandler.onStop();
        }
    }

    /**
     * Moves to a position in milliseconds; the play state does not change.
     */
    public void seek(long position) {
        this.position = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
        lastTick = SystemClock.elapsedRealtime();
    }

    public void onResume() {
        if (fullscreenHandler != null) {
            fullscreenHandler.onResume();
        }
    }

    public void onPause() {
        if (!backgroundAudio) {
            pause();
        }
        if (fullscreenHandler != null) {
            fullscreenHandler.onPause();
        }
    }

    /**
     * Stops playback and drops every listener; the view cannot play afterwards.
     */
    public void onDestroy() {
        stopPlayback();
        destroyed = true;
        if (fullscreenHandler != null) {
            fullscreenHandler.onDestroy();
        }
        for (List<?> list : allListeners()) {
            list.clear();
        }
    }

    public void addOnPlaylistItemListener(PlayerListeners.PlaylistItemListener listener) {
        playlistItemListeners.add(listener);
    }

    public void addOnPlaylistItemChangeListener(PlayerListeners.ItemChangeListener listener) {
        itemChangeListeners.add(listener);
    }

    public void addOnTimeListener(PlayerListeners.TimeListener listener) {
        timeListeners.add(listener);
    }

    public void addOnPlayListener(PlayerListeners.PlayListener listener) {
        playListeners.add(listener);
    }

    public void addOnPauseListener(PlayerListeners.PauseListener listener) {
        pauseListeners.add(listener);
    }

    public void addOnCompleteListener(PlayerListeners.CompleteListener listener) {
        completeListeners.add(listener);
    }

    public void addOnErrorListener(PlayerListeners.ErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addOnAdBreakStartListener(AdEvents.AdBreakListener listener) {
        adBreakListeners.add(listener);
    }

    public void addOnAdStartListener(AdEvents.AdStartListener listener) {
        adStartListeners.add(listener);
    }

    public void addOnAdSkippedListener(AdEvents.AdSkipListener listener) {
        adSkipListeners.add(listener);
    }

    public void addOnAdPauseListener(AdEvents.AdPauseListener listener) {
        adPauseListeners.add(listener);
    }

    public void addOnAdPodCompleteListener(AdEvents.AdPodListener listener) {
        adPodListeners.add(listener);
    }

    public void addOnAdErrorListener(AdEvents.AdErrorListener listener) {
        adErrorListeners.add(listener);
    }

    /**
     * Removes the listener from every event it was added for.
     */
    public void removeListener(Object listener) {
        for (List<?> list : allListeners()) {
            list.remove(listener);
        }
    }

    private List<List<?>> allListeners() {
        List<List<?>> lists = new ArrayList<>();
        Collections.addAll(lists, playlistItemListeners, itemChangeListeners, timeListeners,
                playListeners, pauseListeners, completeListeners, errorListeners, adBreakListeners,
                adStartListeners, adSkipListeners, adPauseListeners, adPodListeners, adErrorListeners);
        return lists;
    }

    private AdaptationSetConfig currentItem() {
        if (config == null || config.playlist == null || config.playlist.isEmpty()) {
            return null;
        }
        return config.playlist.get(0);
    }

    /**
     * The pre-roll is not reset: a break plays once per loaded item (setup and completion reset
     * it).
     */
    private void stopPlayback() {
        commands++;
        handler.removeCallbacks(ticker);
        state = PlayerState.IDLE;
        position = 0;
    }

    private void takeTick() {
        long now = SystemClock.elapsedRealtime();
        position += now - lastTick;
        lastTick = now;
        if (duration > 0 && position > duration) {
            position = duration;
        }
    }

    private void fireTime() {
        for (PlayerListeners.TimeListener listener : copy(timeListeners)) {
            listener.onTime(position, duration);
        }
    }

    private void fireError(String message) {
        for (PlayerListeners.ErrorListener listener : copy(errorListeners)) {
            listener.onError(message);
        }
    }

    /**
     * End of the content: the post-roll break starts, its ads run, then complete is reported.
     */
    private void complete() {
        handler.removeCallbacks(ticker);
        state = PlayerState.IDLE;
        for (AdEvents.AdBreakListener listener : copy(adBreakListeners)) {
            listener.onAdBreakStart();
        }
        runAdBreaks("post");
        for (PlayerListeners.CompleteListener listener : copy(completeListeners)) {
            listener.onComplete();
        }
        position = 0;
        preRollDone = false;
    }

    /**
     * Reports the linear breaks of the schedule at this offset (global schedule and the item's
     * own) as ads that start and end at once; overlay breaks have nothing to show here.
     */
    private void runAdBreaks(String offset) {
        List<AdBreak> breaks = new ArrayList<>();
        if (config.advertising instanceof AdConfig && ((AdConfig) config.advertising).schedule != null) {
            breaks.addAll(((AdConfig) config.advertising).schedule);
        }
        AdaptationSetConfig item = currentItem();
        if (item != null && item.adSchedule != null) {
            breaks.addAll(item.adSchedule);
        }
        boolean any = false;
        for (AdBreak adBreak : breaks) {
            if (adBreak.position != AdPosition.LINEAR || !offset.equals(adBreak.offset)) {
                continue;
            }
            any = true;
            for (AdEvents.AdStartListener listener : copy(adStartListeners)) {
                listener.onAdStart();
            }
        }
        if (any) {
            for (AdEvents.AdPodListener listener : copy(adPodListeners)) {
                listener.onAdPodComplete();
            }
        }
    }

    /**
     * Reads the media duration in the background; it stays 0 when the source cannot tell. An HLS
     * stream's duration comes from its playlist.
     */
    private void probeDuration(final String url, final java.util.Map<String, String> headers) {
        final PlayerConfig probed = config;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long value = 0;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (url.contains(".m3u8")) {
                        value = playlistDuration(url, headers);
                    } else {
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            retriever.setDataSource(url, headers != null ? headers : new HashMap<String, String>());
                        } else {
                            retriever.setDataSource(url.startsWith("file://") ? url.substring(7) : url);
                        }
                        String text = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        value = text != null ? Long.parseLong(text) : 0;
                    }
                } catch (RuntimeException e) {
                    value = 0;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                final long result = value;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (config == probed) {
                            duration = result;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The duration in milliseconds of an HLS playlist, fetched with the item's headers: a master
     * playlist's first variant is read in its place, and a media playlist's #EXTINF values are
     * added up. 0 when it cannot be read.
     */
    private static long playlistDuration(String url, java.util.Map<String, String> headers) {
        double seconds = 0;
        try {
            URLConnection connection = new URL(url).openConnection();
            if (headers != null) {
                for (java.util.Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String[] lines;
            try (InputStream in = connection.getInputStream()) {
                lines = new Scanner(in, "UTF-8").useDelimiter("\\A").next().split("\n");
            }
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("#EXT-X-STREAM-INF") && i + 1 < lines.length) {
                    return playlistDuration(new URL(new URL(url), lines[i + 1].trim()).toString(), headers);
                }
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return (long) (seconds * 1000);
    }

    private static <T> List<T> copy(List<T> list) {
        return new ArrayList<>(list);
    }
}
