/*
 * Connects media activities to MusicService through a MediaBrowserCompat, then builds a
 * MediaControllerCompat whose state and metadata are passed to a single OnMediaUpdate listener.
 * onCreate and onStart create or reconnect the browser. Once connected, the controller is attached
 * to the activity, a voice-search launch may be played, and the listener gets the current state.
 * The controller callback keeps the listener and the app-wide last player state current, and
 * onDestroy unregisters it and disconnects. The helper checks read the playback state of the
 * controller attached to the activity and update the app-wide playing flag as they go.
 */
package in.live.radiofm.ui.activities;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.interfaces.OnMediaUpdate;
import in.live.radiofm.media.service.MusicService;
import in.live.radiofm.utils.alarmhelper.AlarmHelper;

/**
 * Activities that want to interact with the Media player should base their activity on
 * this class. The MediaSession allows any client to connect and interact with the
 * MediaBrowserService and play music.
 */
public abstract class MediaBaseActivity extends BaseActivity {

    /**
     * Extra key that marks a launch from a shortcut; only its presence is checked, never its
     * value.
     */
    public static final String PLAYED_FROM_SHORTCUT = "id";

    private MediaBrowserCompat mMediaBrowserCompat;
    private MediaControllerCompat mediaController;
    private OnMediaUpdate playerUpdate;
    /**
     * Set true on the first connection; nothing in this class sets it back to false.
     */
    private boolean isConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (mMediaBrowserCompat == null) {
                mMediaBrowserCompat = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), connectionCallback, null);
                mMediaBrowserCompat.connect();
            } else {
                mMediaBrowserCompat.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // onStart connects again only when the browser is not already connected.
            if (mMediaBrowserCompat == null) {
                mMediaBrowserCompat = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), connectionCallback, null);
                mMediaBrowserCompat.connect();
            } else if (!mMediaBrowserCompat.isConnected())
                mMediaBrowserCompat.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Connection Callback for media browser compat
    private MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    try {
                        isConnected = true;
                        // The controller is reused across reconnects rather than rebuilt.
                        if (mediaController == null) {
                            mediaController = new MediaControllerCompat(MediaBaseActivity.this, mMediaBrowserCompat.getSessionToken());
                        }
                        mediaController.registerCallback(callback);
                        // Attaching it to the activity is what the static getMediaController calls
                        // in the helpers below read.
                        MediaControllerCompat.setMediaController(MediaBaseActivity.this, mediaController);

                        // Play a voice search request that started this activity, if nothing is playing yet
                        if ((mediaController.getPlaybackState() == null ? PlaybackStateCompat.STATE_NONE : mediaController.getPlaybackState().getState()) == PlaybackStateCompat.STATE_NONE &&
                                !isPlayingFromOtherSources() && !isFinishing() &&
                                getIntent() != null && !TextUtils.isEmpty(getIntent().getAction()) &&
                                getIntent().getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {

                            // SearchManager.QUERY holds the spoken search text; an empty query
                            // plays nothing.
                            String query = getIntent().getExtras().getString(SearchManager.QUERY);

                            if (!TextUtils.isEmpty(query))
                                mediaController.getTransportControls()
                                        .playFromSearch(query, getIntent().getExtras());
                        }

                        // When a listener is set and playback is not stopped, the listener is
                        // updated at once; in every other case the app-wide flag is cleared.
                        if (playerUpdate != null) {
                            if (!isStopped()) {
                                // Marks the app as playing for any state other than stopped, such
                                // as paused or none, because isStopped checks only STATE_STOPPED.
                                AppApplication.getInstance().setPlaying(true);
                                AppApplication.getInstance().setLastPlayerState(mediaController.getPlaybackState());
                                playerUpdate.onPlaybackStateUpdate(mediaController.getPlaybackState());
                                playerUpdate.onMetadataUpdate(mediaController.getMetadata());
                            } else
                                AppApplication.getInstance().setPlaying(false);
                        } else
                            AppApplication.getInstance().setPlaying(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    // Callback that ensures that we are showing the controls
    private MediaControllerCompat.Callback callback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onSessionDestroyed() {
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    // Callback for change in Metadata
                    if (playerUpdate != null && metadata != null)
                        playerUpdate.onMetadataUpdate(metadata);
                }

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    // Callback for change in Playback state
                    if (playerUpdate != null && state != null)
                        playerUpdate.onPlaybackStateUpdate(state);
                    // Stored even when the state is null, unlike the listener call above.
                    AppApplication.getInstance().setLastPlayerState(state);
                }
            };


    /***
     * Checks if the player was opened from an alarm, a shortcut or a view intent.
     *
     * @return {@code True} if opened from one of those sources and false otherwise.
     */
    public boolean isPlayingFromOtherSources() {
        // Alarm and shortcut launches are found by their extra keys, and a view launch by the
        // intent action. onConnected uses a true result to skip the voice-search play.
        if (getIntent() != null) {
            try {
                return (getIntent().hasExtra(AlarmHelper.KEY_ALARM) || getIntent().hasExtra(PLAYED_FROM_SHORTCUT) ||
                        Intent.ACTION_VIEW.equals(getIntent().getAction()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /***
     * Checks if the given intent comes from an alarm or a shortcut, or the activity from a view intent.
     *
     * @return {@code True} if opened from one of those sources and false otherwise.
     */
    public boolean isPlayingFromOtherSources(Intent intent) {
        if (getIntent() != null) {
            try {
                // The extras come from the intent passed in, but the view action is read from the
                // activity's own intent.
                return (intent.hasExtra(AlarmHelper.KEY_ALARM) || intent.hasExtra(PLAYED_FROM_SHORTCUT) ||
                        Intent.ACTION_VIEW.equals(getIntent().getAction()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is looked up through the activity, so nothing is unregistered if the
        // connection never completed.
        if (MediaControllerCompat.getMediaController(this) != null)
            MediaControllerCompat.getMediaController(this).unregisterCallback(callback);
        if (mMediaBrowserCompat != null && mMediaBrowserCompat.isConnected())
            mMediaBrowserCompat.disconnect();
    }


    /**
     * Buffering and connecting count as playing: a stream still loading returns true and sets the
     * app-wide flag. Paused or stopped returns false and leaves the flag alone, while a missing
     * state clears it.
     */
    public boolean isPlaying() {
        try {
            if (MediaControllerCompat.getMediaController(this) != null)
                if (MediaControllerCompat.getMediaController(this).getPlaybackState() != null) {
                    int pbState = MediaControllerCompat.getMediaController(this).getPlaybackState().getState();
                    if (pbState == PlaybackStateCompat.STATE_PLAYING ||
                            pbState == PlaybackStateCompat.STATE_BUFFERING ||
                            pbState == PlaybackStateCompat.STATE_CONNECTING) {
                        AppApplication.getInstance().setPlaying(true);
                        return true;
                    }
                } else
                    AppApplication.getInstance().setPlaying(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only STATE_STOPPED counts as stopped. A missing controller or state returns false, so none
     * and paused count as not stopped.
     */
    public boolean isStopped() {
        try {
            if (MediaControllerCompat.getMediaController(this) != null) {
                PlaybackStateCompat pbState = MediaControllerCompat.getMediaController(this).getPlaybackState();
                if (pbState != null) {
                    if (pbState.getState() == PlaybackStateCompat.STATE_STOPPED) {
                        AppApplication.getInstance().setPlaying(false);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isPaused() {
        try {
            // A missing controller or state throws here; the exception is caught and the method
            // returns false.
            if (MediaControllerCompat.getMediaController(this).getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports whether onConnected has run at least once, not whether the connection is live now.
     */
    public boolean isMediaControllerConnected() {
        return isConnected;
    }

    /**
     * Stores the listener and, if the controller already exists, sends it the current state and
     * metadata at once. Before the connection completes, onConnected does this instead.
     */
    public void setPlayerUpdateListener(OnMediaUpdate listener) {
        this.playerUpdate = listener;
        if (listener != null && mediaController != null) {
            if (isStopped()) {
                // Set Last Playback Update As NONE
                AppApplication.getInstance().setLastPlayerState(new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_NONE, 0L, 1.0F, SystemClock.elapsedRealtime()).build());
            } else {
                // Set Last Playback Update
                // update media playback state from media controller
                AppApplication.getInstance().setLastPlayerState(mediaController.getPlaybackState());
                playerUpdate.onPlaybackStateUpdate(mediaController.getPlaybackState());
                // update meta data from media controller
                playerUpdate.onMetadataUpdate(mediaController.getMetadata());
            }
        }
    }
}
