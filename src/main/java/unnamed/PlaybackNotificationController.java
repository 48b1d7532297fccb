/*
 * Mirrors player events into a media session and one posted media notification. onPlaylist,
 * onReady, onPlaylistItem and onError record the playlist, current index and error flag.
 * onPlaylistItem also writes title, subtitle and media id into the session metadata, and a
 * background download later adds cover art. Play, pause and buffer events call updateNotification,
 * which derives the allowed actions and playback state, writes them to the session, builds a
 * description from the session metadata and posts notification 0. onAdPlay and release() cancel
 * that notification.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.longtailvideo.jwplayer.JWPlayerView;

import java.util.List;

import org.cyvoza.vidanama.R;

/**
 * Logic for handling Android notifications indicating playback status.
 */
public final class PlaybackNotificationController implements MediaEvents.AdPlayListener, MediaEvents.AdBreakListener, AdEvents.AdPodListener, AdEvents.AdErrorListener, PlayerEvents.BufferListener, PlayerEvents.ErrorListener, PlayerEvents.PauseListener, PlayerEvents.PlayListener, PlayerEvents.PlaylistListener, PlayerEvents.ReadyListener, PlayerEvents.PlaylistItemListener {
    /**
     * Source of the playback position and of the Context used for notifications and intents.
     */
    private JWPlayerView player;
    /**
     * Set only by onPlaylist and stored as given; while null, play-from-idle and both skip actions
     * are withheld.
     */
    private List<PlaylistEntry> playlist;
    public MediaSessionCompat mediaSession;

    /**
     * Art download for the current item, kept so a newer item can cancel it; a cancelled AsyncTask
     * does not run onPostExecute, so an older item's art never lands on the new metadata.
     */
    private BitmapDownloadTask artTask;
    /**
     * Index of the current playlist entry, set by onPlaylistItem and reset to 0 by onReady.
     */
    private int currentIndex;
    /**
     * Set by onError; no shown code clears it.
     */
    private boolean errorOccurred;

    /**
     * Metadata keys read, in this order, when the metadata has no display title, an icon bitmap
     * or an icon URI (the same orders MediaMetadataCompat.getDescription() uses).
     */
    private static final String[] PREFERRED_DESCRIPTION_ORDER = {
            MediaMetadataCompat.METADATA_KEY_TITLE, MediaMetadataCompat.METADATA_KEY_ARTIST,
            MediaMetadataCompat.METADATA_KEY_ALBUM, MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST,
            MediaMetadataCompat.METADATA_KEY_WRITER, MediaMetadataCompat.METADATA_KEY_AUTHOR,
            MediaMetadataCompat.METADATA_KEY_COMPOSER};
    private static final String[] PREFERRED_BITMAP_ORDER = {
            MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, MediaMetadataCompat.METADATA_KEY_ART,
            MediaMetadataCompat.METADATA_KEY_ALBUM_ART};
    private static final String[] PREFERRED_URI_ORDER = {
            MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, MediaMetadataCompat.METADATA_KEY_ART_URI,
            MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI};

    /**
     * Takes the player whose events the caller registers this controller for, and the session the
     * notification shows; release() takes those registrations back.
     */
    public PlaybackNotificationController(MediaSessionCompat mediaSession, JWPlayerView player) {
        this.mediaSession = mediaSession;
        this.player = player;
    }

    /**
     * Needs session metadata to exist, because getMetadata() is used without a null check, so
     * onPlaylistItem has to run before the first play, pause or buffer event. Actions are derived
     * first, because both the session state and the notification buttons come from the same bit
     * mask.
     */
    private void updateNotification(PlayerState newState) {
        PlaybackStateCompat currentState = this.mediaSession.getController().getPlaybackState();
        // Building from the current state keeps fields this method does not set, such as extras,
        // from the previous state.
        PlaybackStateCompat.Builder stateBuilder = currentState == null ? new PlaybackStateCompat.Builder() : new PlaybackStateCompat.Builder(currentState);
        long actions = 0;

        // PLAYING and BUFFERING offer stop, pause and seek, and PAUSED swaps pause for play; any
        // state not listed starts from 0.
        switch (newState) {
            case PLAYING:
                actions = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            case PAUSED:
                actions = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            case BUFFERING:
                actions = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            case IDLE:
                // Once onError has set errorOccurred, idle offers no Play and reports an error state.
                if (!this.errorOccurred && playlist != null && playlist.size() > 0)
                    actions = PlaybackStateCompat.ACTION_PLAY;
                break;
        }
        // Next is offered while entries remain after the current one: with 5 entries, index 3
        // gives 5 - 3 = 2 so Next is added, index 4 gives 1 so it is not.
        if (playlist != null && playlist.size() - this.currentIndex > 1)
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        // Previous needs an entry before the current one; the size check keeps a one-entry list
        // from offering it.
        if (this.currentIndex > 0 && playlist != null && playlist.size() > 1)
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

        stateBuilder.setActions(actions);

        // States not listed below keep STATE_NONE.
        int state = PlaybackStateCompat.STATE_NONE;
        switch (newState) {
            case PLAYING:
                state = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PAUSED:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case BUFFERING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case IDLE:
                state = this.errorOccurred ? PlaybackStateCompat.STATE_ERROR : PlaybackStateCompat.STATE_STOPPED;
                break;
        }

        // Position and elapsedRealtime are taken together with speed 1.0, so session clients can
        // work out the live position from the update time.
        long position = player.getPosition();
        long updateTime = SystemClock.elapsedRealtime();
        stateBuilder.setState(state, position, 1.0f, updateTime);

        this.mediaSession.setPlaybackState(stateBuilder.build());
        Context context = player.getContext();
        MediaMetadataCompat metadata = this.mediaSession.getController().getMetadata();
        MediaDescriptionCompat description;
        // The fallback below builds the description with the key orders listed in the constants.
        if (metadata.getDescription() != null) {
            description = metadata.getDescription();
        } else {
            String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            CharSequence[] text = new CharSequence[3];
            CharSequence title = metadata.getText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
            if (!TextUtils.isEmpty(title)) {
                // Take title, subtitle and description from the display keys.
                text[0] = title;
                text[1] = metadata.getText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
                text[2] = metadata.getText(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION);
            } else {
                // Otherwise take the first three non-empty text fields.
                int textIndex = 0;
                // Stops after three hits or when the keys run out. Example: with no title, artist
                // "A" and album "B", the slots become "A", "B", null.
                for (int index = 0; textIndex < 3 && index < PREFERRED_DESCRIPTION_ORDER.length; index += 1) {
                    CharSequence next = metadata.getText(PREFERRED_DESCRIPTION_ORDER[index]);
                    if (!TextUtils.isEmpty(next)) {
                        text[textIndex] = next;
                        textIndex += 1;
                    }
                }
            }
            Bitmap icon = null;
            // Takes the first non-null bitmap; if none is found, icon ends null because each pass
            // overwrites it.
            for (String key : PREFERRED_BITMAP_ORDER) {
                icon = metadata.getBitmap(key);
                if (icon != null) break;
            }
            Uri iconUri = null;
            // Empty or missing strings give null and the search moves on, so the first non-empty
            // URI string wins.
            for (String key : PREFERRED_URI_ORDER) {
                String iconUriString = metadata.getString(key);
                iconUri = !TextUtils.isEmpty(iconUriString) ? Uri.parse(iconUriString) : null;
                if (iconUri != null) break;
            }
            String mediaUriString = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
            Uri mediaUri = !TextUtils.isEmpty(mediaUriString) ? Uri.parse(mediaUriString) : null;
            MediaDescriptionCompat.Builder descriptionBuilder = new MediaDescriptionCompat.Builder();
            descriptionBuilder.setMediaId(mediaId);
            descriptionBuilder.setTitle(text[0]);
            descriptionBuilder.setSubtitle(text[1]);
            descriptionBuilder.setDescription(text[2]);
            descriptionBuilder.setIconBitmap(icon);
            descriptionBuilder.setIconUri(iconUri);
            descriptionBuilder.setMediaUri(mediaUri);
            // Carry the Bluetooth folder type over as an extra.
            if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_BT_FOLDER_TYPE)) {
                Bundle bundle = new Bundle();
                bundle.putLong(MediaDescriptionCompat.EXTRA_BT_FOLDER_TYPE, metadata.getLong(MediaMetadataCompat.METADATA_KEY_BT_FOLDER_TYPE));
                descriptionBuilder.setExtras(bundle);
            }
            description = descriptionBuilder.build();
        }

        // Description title, subtitle and description become the content title, content text and
        // sub text. The large icon stays null until a bitmap is stored under one of the icon keys,
        // such as the art the download writes.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Set metadata info into notification.
        builder.setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(description.getDescription())
                .setLargeIcon(description.getIconBitmap());
        // Swiping the notification away sends a stop media-button intent; the MediaStyle token
        // ties the notification to this session.
        builder.setStyle(new MediaStyle().setMediaSession(this.mediaSession.getSessionToken()))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setDeleteIntent(MediaButtonHelper.buildMediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_STOP));
        // Only an Activity context gets a tap action, which reopens that activity's class and,
        // through CLEAR_TOP and SINGLE_TOP, reuses an existing instance on top.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, context.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
        }
        // If skip to previous action is enabled
        if ((actions & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            builder.addAction(R.drawable.ic_previous, "Previous",
                    MediaButtonHelper.buildMediaButtonIntent(player.getContext(), KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        }

        // Play and pause button
        if ((actions & PlaybackStateCompat.ACTION_PAUSE) != 0) {
            builder.addAction(R.drawable.ic_pause, "Pause",
                    MediaButtonHelper.buildMediaButtonIntent(player.getContext(), KeyEvent.KEYCODE_MEDIA_PAUSE));
        }

        // The action switch never sets PAUSE and PLAY together, so the middle slot holds at most
        // one button.
        if ((actions & PlaybackStateCompat.ACTION_PLAY) != 0) {
            builder.addAction(R.drawable.ic_play, "Play",
                    MediaButtonHelper.buildMediaButtonIntent(player.getContext(), KeyEvent.KEYCODE_MEDIA_PLAY));
        }

        if ((actions & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            builder.addAction(R.drawable.ic_next,
                    "Next", MediaButtonHelper.buildMediaButtonIntent(player.getContext(), KeyEvent.KEYCODE_MEDIA_NEXT));
        }

        NotificationManager manager = (NotificationManager) player.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 must match the id cancelled in onAdPlay and release.
        manager.notify(0, builder.build());

    }

    /**
     * initialState is ignored; every play event is shown as PLAYING.
     */
    @Override
    public void onPlay(final PlayerState initialState) {
        this.mediaSession.setActive(true);
        updateNotification(PlayerState.PLAYING);
    }

    @Override
    public void onReady() {
        // Only activates the session and resets the index; nothing is posted until play, pause or
        // buffer.
        this.mediaSession.setActive(true);
        this.currentIndex = 0;
    }

    /**
     * Replaces the whole metadata with title, subtitle and media id, which drops the previous
     * item's art. The notification is not re-posted here; the new text appears on the next play,
     * pause or buffer event.
     */
    @Override
    public void onPlaylistItem(int idx, PlaylistEntry track) {
        this.currentIndex = idx;
        MediaMetadataCompat.Builder metadataBuilder;
        metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, track.title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, track.subtitle);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, track.mediaId);
        this.mediaSession.setMetadata(metadataBuilder.build());

        if (this.artTask != null)
            this.artTask.cancel(true);
        this.artTask = new BitmapDownloadTask() {
            @Override
            protected void onPostExecute(Bitmap result) {
                // Runs on the main thread once the download ends. The current metadata is copied
                // so title, subtitle and id survive and only the art key changes; a null result is
                // still stored. The notification shows the art only on its next update.
                if (PlaybackNotificationController.this.mediaSession != null) {
                    MediaMetadataCompat metadata = PlaybackNotificationController.this.mediaSession.getController().getMetadata();
                    MediaMetadataCompat.Builder metadataBuilder = metadata == null ? new MediaMetadataCompat.Builder() :
                            new MediaMetadataCompat.Builder(metadata);
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, result);
                    PlaybackNotificationController.this.mediaSession.setMetadata(metadataBuilder.build());
                }
            }
        };
        // A null imageUrl makes doInBackground return null at once, so the art key ends up null.
        this.artTask.execute(track.imageUrl);
    }

    /**
     * The reason is ignored; every buffer event shows the buffering actions.
     */
    @Override
    public void onBuffer(PlayerState reason) {
        updateNotification(PlayerState.BUFFERING);
    }

    @Override
    public void onPause(PlayerState status) {
        updateNotification(PlayerState.PAUSED);
    }

    /**
     * Called before items arrive, it sets the list the skip and play-from-idle checks read.
     */
    @Override
    public void onPlaylist(List<PlaylistEntry> list) {
        this.playlist = list;
    }

    /**
     * Only records the flag; the IDLE branch of updateNotification reads it.
     */
    @Override
    public void onError() {
        this.errorOccurred = true;
    }

    /**
     * Ad breaks, ad errors and pod completion leave the notification as it is.
     */
    @Override
    public void onAdBreak() {

    }

    @Override
    public void onAdError(String name, String value) {

    }

    @Override
    public void onAdPodComplete() {

    }

    /**
     * Removes the notification while an ad plays; the next play, pause or buffer event posts it
     * again.
     */
    @Override
    public void onAdPlay() {
        NotificationManager manager = (NotificationManager) player.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(0);
    }

    /**
     * Leaves the media session to the caller: it is neither deactivated nor released here.
     */
    public void release() {
        // The player drops a removed listener from every event it was added for; the casts name
        // each listener role the controller plays. Afterwards notification 0 is cancelled.
        player.removeListener((PlayerEvents.PlayListener) this);
        player.removeListener((PlayerEvents.PauseListener) this);
        player.removeListener((PlayerEvents.BufferListener) this);
        player.removeListener((PlayerEvents.ErrorListener) this);
        player.removeListener((PlayerEvents.PlaylistItemListener) this);
        player.removeListener((PlayerEvents.ReadyListener) this);
        player.removeListener((PlayerEvents.PlaylistListener) this);

        player.removeListener((AdEvents.AdPodListener) this);
        player.removeListener((MediaEvents.AdBreakListener) this);
        player.removeListener((AdEvents.AdErrorListener) this);
        player.removeListener((MediaEvents.AdPlayListener) this);

        NotificationManager manager = (NotificationManager) player.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(0);
    }
}
