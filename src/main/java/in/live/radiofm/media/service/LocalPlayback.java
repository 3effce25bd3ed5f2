/*
 * Streams radio stations with ExoPlayer and reports progress to a PlaybackListener.Callback. play
 * requests audio focus, creates the player on demand, loads the station link (resolving .pls
 * playlists through GetStreamingUrl first), takes a wifi lock and reports CONNECTING. Reporting
 * CONNECTING registers the noisy-audio and connectivity receivers. ExoPlayer state changes then
 * drive the reported state, a 10-second metadata poll and cleanup at stream end, while stream
 * metadata becomes the subtitle pushed through updatePlayerMetadata. Focus changes duck, stop or
 * restart playback through configMediaPlayerState, and stop releases the wifi lock and, on a kill,
 * the player.
 */
package in.live.radiofm.media.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.interfaces.PlaybackListener;
import in.live.radiofm.remote.asynctask.GetStreamingUrl;
import in.live.radiofm.remote.asynctask.PostStationLogTask;
import in.live.radiofm.remote.model.StationModel;

import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LocalPlayback implements
        PlaybackListener, AudioManager.OnAudioFocusChangeListener, Player.Listener, MetadataOutput {
    /**
     * Player volume while focus is lost but ducking is allowed; VOLUME_NORMAL applies in every
     * other focused case.
     */
    public static final float VOLUME_DUCK = 0.2f;
    public static final float VOLUME_NORMAL = 1.0f;
    /**
     * Passed as errorCode on every status report this class makes.
     */
    public static final int PLAYBACK_ERROR_NONE = -1;

    /**
     * Values of mAudioFocus, written by onAudioFocusChange and read by configMediaPlayerState; it
     * starts unfocused until the first focus change arrives.
     */
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;

    /**
     * Held from the moment a stream is set until releaseResources runs, on every stop and at
     * stream end.
     */
    private final WifiManager.WifiLock mWifiLock;
    private Callback mCallback;
    private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    private AudioManager mAudioManager;
    private ExoPlayer mediaPlayer;

    // Whether to return to playing state, once the audio focus is regained
    private boolean mPlayOnFocusGain;
    private Context mContext;
    /**
     * Last flags from play or stop, forwarded with every status report in updatePlayerState.
     */
    private boolean showNotification;
    private boolean shouldKill;

    /**
     * Set by each play call, even to null; currentStationModel copies it only once the player
     * reaches BUFFERING. Metadata and the focus-regain restart therefore use the station that
     * actually started loading.
     */
    private StationModel stationToBePlayedModel;
    private StationModel currentStationModel;
    /**
     * True only after AUDIOFOCUS_LOSS_TRANSIENT; when set, stream end keeps focus instead of
     * abandoning it, and gain or buffering clears it.
     */
    private boolean isAfterTransientLoss = false;
    /**
     * Last state sent through updatePlayerState, read by the focus handler and
     * ConnectivityReceiver; getState instead derives its value from the player.
     */
    private int mState = PlaybackStateCompat.STATE_NONE;
    private NoisyBroadcastListener mAudioNoisyReceiver;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Set once the player is released, so getState reports STOPPED rather than NONE while
     * mediaPlayer is null.
     */
    private boolean mExoPlayerNullIsStopped = false;
    /**
     * Empty string means no stream title, so the subtitle falls back to the station genre.
     */
    private String mSongTitle = "";
    /**
     * Non-null only while the metadata poll runs.
     */
    private ScheduledExecutorService scheduler;

    public LocalPlayback(Context context) {
        this.mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");

        showNotification = false;
        shouldKill = false;
        try {
            // Before Lollipop the id stays 0; since 0 differs from AudioManager.ERROR (-1), 0 is
            // still stored.
            int audioSessionId = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioSessionId = mAudioManager.generateAudioSessionId();
            }
            if (audioSessionId != AudioManager.ERROR) {
                AppApplication.getInstance().setAudioSessionId(audioSessionId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setState(int state) {
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mAudioFocus = AUDIO_FOCUSED;
            mPlayOnFocusGain = true;
            isAfterTransientLoss = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            isAfterTransientLoss = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
            mAudioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;
            // If we are playing, we need to reset media player by calling configMediaPlayerState with
            // mAudioFocus properly set.
            if (mState == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                mPlayOnFocusGain = true;
            }
        } else {
            // Other codes leave mAudioFocus unchanged, so the call below only reapplies the
            // current volume.
            isAfterTransientLoss = false;
        }
        configMediaPlayerState();
    }

    @Override
    public int getState() {
        if (mediaPlayer == null) {
            if (mExoPlayerNullIsStopped) {
                return PlaybackStateCompat.STATE_STOPPED;
            } else {
                return PlaybackStateCompat.STATE_NONE;
            }
        }
        switch (mediaPlayer.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case Player.STATE_READY:
                return mediaPlayer.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_IDLE:
                return PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_ENDED:
                return PlaybackStateCompat.STATE_PAUSED;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    @Override
    public boolean isPlaying() {
        // Only a player set to play counts: a stopped one, or one stopped by focus loss, does not.
        return mediaPlayer != null && mediaPlayer.getPlayWhenReady();
    }

    @Override
    public boolean isPlayAttempting() {
        // Only BUFFERING counts as an attempt; a READY but paused player is neither attempting nor
        // playing.
        return mediaPlayer != null && mediaPlayer.getPlaybackState() == Player.STATE_BUFFERING;
    }

    @Override
    public void stop(boolean showNotification, boolean shouldKill) {
        this.showNotification = showNotification;
        this.shouldKill = shouldKill;
        // A kill always reports STOPPED; a stop while buffering stops the player too.
        if (shouldKill) {
            if (isPlaying() || isPlayAttempting()) {
                stopMediaPlayer();
            }
            updatePlayerState(PlaybackStateCompat.STATE_STOPPED, PLAYBACK_ERROR_NONE);
        } else {
            if (isPlaying() || isPlayAttempting()) {
                stopMediaPlayer();
            }
        }
        // The wifi lock is released on every stop, the player on a kill; play takes them again.
        releaseResources(shouldKill);

        // The connectivity receiver stays registered while a notification remains shown.
        if (!this.showNotification) {
            unregisterConnectivityListener();
        }
        giveUpAudioFocus();
    }

    @Override
    public void play(StationModel station) {
        /*
         * At this point whatever station is loaded and ready the same would initiate playing
         * irrespective of whether it was end, stop or pause
         * */
        showNotification = true;
        shouldKill = false;
        if (isPlaying() || isPlayAttempting()) {
            stopMediaPlayer();
        }
        stationToBePlayedModel = station;
        if (stationToBePlayedModel != null) {
            playFromMediaPlayer();
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void pause(boolean showNotificationOnPause) {
    }

    @Override
    public boolean isNotificationAlive() {
        // True after play or stop(true, ...), false after stop(false, ...) and initially.
        return showNotification;
    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    @Override
    public String getCurrentMediaId() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * With no player nothing happens, so focus changes before the first play or after a release
     * have no effect.
     */
    private void configMediaPlayerState() {

        if (mediaPlayer == null) {
            return;
        }
        if (mAudioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            // If we don't have audio focus and can't duck, we stop mediaPlayer.
            if (isPlaying() || isPlayAttempting()) {
                stopMediaPlayer();
            }
        } else {
            if (mAudioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                mediaPlayer.setVolume(VOLUME_DUCK);
            } else {
                mediaPlayer.setVolume(VOLUME_NORMAL);
            }

            // Check if playback was needed but was paused because of losing the audio focus
            if (!isPlaying() && !isPlayAttempting() && mPlayOnFocusGain) {
                // Focus is abandoned here because play requests it again through
                // playFromMediaPlayer.
                giveUpAudioFocus();
                play(currentStationModel);
            }
            // Cleared on every focused or ducking pass so a single gain restarts playback at most
            // once.
            mPlayOnFocusGain = false;
        }
    }

    private void giveUpAudioFocus() {
        // Focus is kept while the stream is still buffering.
        if (isPlayAttempting()) {
            return;
        }
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Only a fixed message reaches the callback; the PlaybackException details are not
        // forwarded.
        if (mCallback != null) {
            mCallback.onError("ExoPlayer error");
        }
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        switch (state) {
            case Player.STATE_IDLE:
                // A stopped or failed player polls no metadata; the next READY starts it again.
                stopMetadataScheduler();
                // The IDLE that follows a player error is not reported, so it does not overwrite
                // the error state that onPlayerError has reported.
                if (mCallback != null && mediaPlayer.getPlayerError() == null) {
                    mCallback.onPlaybackStatusChanged(getState(), true, false, PLAYBACK_ERROR_NONE);
                }
                break;
            case Player.STATE_BUFFERING:
                isAfterTransientLoss = false;
                // Taking the station here ties metadata to the stream that actually began loading,
                // not to a later play request.
                currentStationModel = stationToBePlayedModel;
                updatePlayerState(PlaybackStateCompat.STATE_BUFFERING, PLAYBACK_ERROR_NONE);
                updatePlayerMetadata();
                break;
            case Player.STATE_READY:
                updatePlayerState(PlaybackStateCompat.STATE_PLAYING, PLAYBACK_ERROR_NONE);
                // Only the first READY after a stop schedules the 10-second task.
                startMetadataScheduler();
                break;
            case Player.STATE_ENDED:
                // Stream end fully tears down the player and wifi lock and reports STOPPED before
                // notifying completion.
                stopMetadataScheduler();
                releaseResources(true);
                updatePlayerState(PlaybackStateCompat.STATE_STOPPED, PLAYBACK_ERROR_NONE);
                // Give up Audio focus
                if (!isAfterTransientLoss) {
                    giveUpAudioFocus();
                }
                if (mCallback != null) {
                    mCallback.onCompletion();
                }
                break;
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        if (mediaMetadata.title != null) {
            mSongTitle = mediaMetadata.title.toString();
            if (mediaMetadata.genre != null && mediaMetadata.genre.length() != 0) {
                mSongTitle += " - " + mediaMetadata.genre;
            }
            if (mediaMetadata.station != null && mediaMetadata.station.length() != 0) {
                mSongTitle += " - " + mediaMetadata.station;
            }
        } else {
            mSongTitle = "";
        }
        updatePlayerMetadata();
    }

    /**
     * The first run is immediate and repeats every 10 seconds on a single background thread, so
     * onMetadataUpdate can then be called off the main thread.
     */
    private void startMetadataScheduler() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    getMetadata();
                }
            }, 0, 10, TimeUnit.SECONDS);
        }
    }

    private void stopMetadataScheduler() {
        try {
            // shutdownNow interrupts a running poll. Nulling the field lets the next READY create
            // a new executor.
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler.shutdownNow();
                scheduler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the scheduler thread; it re-sends the current station metadata so the session
     * keeps it up to date.
     */
    private void getMetadata() {
        updatePlayerMetadata();

        if (mediaPlayer != null) {
            updatePlayerMetadata();
        }
    }

    /**
     * The parameter shadows the field, hence the explicit this.mState. The callback hears the new
     * state before the field and receivers change.
     */
    private void updatePlayerState(int mState, int errorCode) {
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState, showNotification, shouldKill, errorCode);
        }
        this.mState = mState;
        // The noisy receiver is registered only while connecting and removed on STOPPED or ERROR;
        // the connectivity receiver is registered while connecting too.
        if (mState == PlaybackStateCompat.STATE_CONNECTING) {
            registerNoisyListener();
            registerConnectivityListener();
        } else if (mState == PlaybackStateCompat.STATE_ERROR || mState == PlaybackStateCompat.STATE_STOPPED) {
            unregisterNoisyListener();
        }
    }

    /**
     * Nothing is sent until the first BUFFERING sets currentStationModel.
     */
    private void updatePlayerMetadata() {
        //This is being done to add metadata from local Playback to our MediaSession in Service class
        if (mCallback != null && currentStationModel != null) {

            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentStationModel.getStationId())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, currentStationModel.getStationName())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentStationModel.getStationName());

            if (!TextUtils.isEmpty(mSongTitle)) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mSongTitle);
            } else {
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, currentStationModel.getStationGenre());
            }

            mCallback.onMetadataUpdate(builder.build());
        }

    }

    /**
     * If focus is denied nothing happens: no player, no state report and no station log. The
     * player is built once and reused across plays until a kill or stream end releases it.
     */
    private void playFromMediaPlayer() {
        //Request audio focus before everything
        int audioFocusResult = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mPlayOnFocusGain = true;
            if (mediaPlayer == null) {
                mediaPlayer = new SimpleExoPlayer.Builder(mContext).build();
                mediaPlayer.addListener(this);
            }

            // Links containing .pls are resolved first and the first URL returned is played; with
            // an empty or failed result, or once a kill has released the player, nothing plays.
            if (stationToBePlayedModel.getStationStreamLink().contains(".pls")) {
                new GetStreamingUrl(mContext, stationToBePlayedModel.getStationStreamLink(), new GetStreamingUrl.CallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete(LinkedList<String> urlList) {
                        // The null check covers the player being released while the playlist was
                        // resolving.
                        if (urlList != null && urlList.size() != 0 && mediaPlayer != null) {
                            setStream(urlList.get(0));
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else if (stationToBePlayedModel.getStationStreamLink().contains("aac")) {
                mediaPlayer.setMediaItem(MediaItem.fromUri(stationToBePlayedModel.getStationStreamLink()));
                mediaPlayer.prepare();
                mediaPlayer.setPlayWhenReady(true);
                if (!mWifiLock.isHeld()) {
                    mWifiLock.acquire();
                }
                updatePlayerState(PlaybackStateCompat.STATE_CONNECTING, PLAYBACK_ERROR_NONE);
            } else if (stationToBePlayedModel.getStationStreamLink().contains("m3u8")) {
                setStream(stationToBePlayedModel.getStationStreamLink());
            } else if (stationToBePlayedModel.getStationStreamLink().contains("rtmp")) {
                setStream(stationToBePlayedModel.getStationStreamLink());
            } else {
                setStream(stationToBePlayedModel.getStationStreamLink());
            }


            // The station log is posted on every granted play, before a .pls link has even
            // resolved.
            new PostStationLogTask(mContext, stationToBePlayedModel.getStationId()).execute();
        }
    }

    /**
     * Assumes mediaPlayer is non-null. CONNECTING is reported at once, with BUFFERING and READY
     * following through the player listener.
     */
    private void setStream(String streamLink) {
        mediaPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(streamLink)));
        mediaPlayer.prepare();
        mediaPlayer.setPlayWhenReady(true);
        if (!mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
        updatePlayerState(PlaybackStateCompat.STATE_CONNECTING, PLAYBACK_ERROR_NONE);
    }

    /**
     * Keeps the player instance for reuse; clearing playWhenReady makes isPlaying false
     * immediately.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setPlayWhenReady(false);
            mediaPlayer.stop();
        }
    }

    private void unregisterConnectivityListener() {
        try {
            // The isRegistered flag guards this, since unregistering a receiver that is not
            // registered throws IllegalArgumentException.
            if (connectivityReceiver != null && connectivityReceiver.isRegistered()) {
                mContext.unregisterReceiver(connectivityReceiver);
                connectivityReceiver.setRegistered(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void registerConnectivityListener() {
        try {
            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityReceiver();
            }

            if (mContext != null && !connectivityReceiver.isRegistered()) {
                mContext.registerReceiver(
                        connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                connectivityReceiver.setRegistered(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void registerNoisyListener() {
        try {
            if (mAudioNoisyReceiver == null) {
                mAudioNoisyReceiver = new NoisyBroadcastListener();
            }

            // The flag prevents a double registration when CONNECTING is reported again on the
            // next play.
            if (mContext != null && !mAudioNoisyReceiver.isRegistered()) {
                mContext.registerReceiver(
                        mAudioNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                mAudioNoisyReceiver.setRegistered(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterNoisyListener() {
        try {
            // While buffering the receiver stays registered, so unplugging headphones during
            // connection still stops playback.
            if (isPlayAttempting()) {
                return;
            }
            if (mContext != null && mAudioNoisyReceiver != null && mAudioNoisyReceiver.isRegistered()) {
                mContext.unregisterReceiver(mAudioNoisyReceiver);
                mAudioNoisyReceiver.setRegistered(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without releasePlayer only the wifi lock is dropped and the player is kept for the next
     * play.
     */
    private void releaseResources(boolean releasePlayer) {
        // Releases player (if requested and available).
        if (releasePlayer && mediaPlayer != null) {
            // mPlayOnFocusGain is cleared too, so a later focus gain does not restart playback.
            mediaPlayer.release();
            mediaPlayer.removeListener(this);
            mediaPlayer = null;
            mExoPlayerNullIsStopped = true;
            mPlayOnFocusGain = false;
        }
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /**
     * On a new mobile or wifi connection while playing or buffering, it replays the requested
     * station so the stream restarts over the new network. Other network types are ignored.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        private boolean isRegistered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // No restart while a stream is still being set up, which would otherwise start it over
            // again.
            if (mState == PlaybackStateCompat.STATE_CONNECTING) {
                return;
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (isPlaying() || isPlayAttempting()) {
                            play(stationToBePlayedModel);
                        }
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (isPlaying() || isPlayAttempting()) {
                            play(stationToBePlayedModel);
                        }
                    }
                }
            }
        }

        public void setRegistered(boolean registered) {
            isRegistered = registered;
        }

        public boolean isRegistered() {
            return isRegistered;
        }
    }

    /**
     * Reacts to audio becoming noisy, such as headphones being unplugged, by stopping the player
     * and giving up focus; the player is kept for reuse.
     */
    private class NoisyBroadcastListener extends BroadcastReceiver {
        private boolean isRegistered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (isPlaying() || isPlayAttempting()) {
                    stopMediaPlayer();
                }
                giveUpAudioFocus();
            }
        }

        public void setRegistered(boolean registered) {
            isRegistered = registered;
        }

        public boolean isRegistered() {
            return isRegistered;
        }
    }
}
