/*
 * Connects a media session to a PlaybackListener: session transport callbacks (play, pause, stop,
 * play from media id or from search) become play and stop requests on the playback, and the
 * playback reports status, metadata and errors back through the Callback methods. Each status
 * report becomes a PlaybackStateCompat that is published on the session, sets whether the session
 * is active and is forwarded to the service callback as a notification request. The selected
 * station lives in the application-wide current model: play requests read it, and media-id or
 * search lookups replace it before playing. Metadata is published with album art reused from the
 * session's current metadata when the media id matches, or otherwise loaded from the station image
 * URL. setPlaybackCallback must be called before any play, stop or status event, since those paths
 * call the service callback directly.
 */
package in.live.radiofm.media.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.media.interfaces.PlaybackListener;
import in.live.radiofm.remote.asynctask.GetSearchedListTask;
import in.live.radiofm.remote.asynctask.GetStationStream;
import in.live.radiofm.remote.helper.ImageHelper;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.interfaces.ImageCallback;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.utils.datalogs.FirebaseAnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackManager implements PlaybackListener.Callback {

    /**
     * Error codes passed both to setErrorMessage on the published state and to the service
     * callback; PLAYBACK_ERROR_NONE marks a report that carries no error.
     */
    public static final int PLAYBACK_ERROR_NONE = -1;
    public static final int PLAYBACK_ERROR_INTERNET_NOT_WORKING = 1231;
    public static final int PLAYBACK_ERROR_STATION_NOT_WORKING = 1232;

    private PlaybackListener mPlayback;
    private PlaybackServiceCallback mServiceCallback;
    private MediaSessionCallback mMediaSessionCallback;
    private MediaSessionCompat mSession;
    private MusicService musicService;

    /**
     * Last station whose PLAYING report was counted; comparing against it makes repeated PLAYING
     * reports for the same station id count only once.
     */
    private StationModel mPreviousModel;


    /**
     * Registers this manager as the playback's callback, so status, metadata and errors flow back
     * here; in car UI mode the most recent station is put on the session before any play request
     * arrives.
     */
    @SuppressWarnings("deprecation")
    public PlaybackManager(MusicService service, MediaSessionCompat session,
                           PlaybackListener playback) {
        musicService = service;
        mSession = session;
        // Clearing the metadata first means loadDefaultStation finds none on this session and
        // fills it in.
        mSession.setMetadata(null);
        mMediaSessionCallback = new MediaSessionCallback();

        mPlayback = playback;
        mPlayback.setCallback(this);

        if (AppApplication.isCarUiMode(service.getApplicationContext())) {
            loadDefaultStation();
        }
    }

    public void setPlaybackCallback(PlaybackServiceCallback callback) {
        this.mServiceCallback = callback;
    }

    /**
     * Publishes STATE_NONE with position 0 and speed 1; the action mask is recomputed, so PAUSE is
     * included only if the playback still reports playing.
     */
    public void resetState() {
        onStateUpdate(new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions())
                .setState(PlaybackStateCompat.STATE_NONE,
                        0L,
                        1, SystemClock.elapsedRealtime())
                .build());
    }

    /**
     * Runs only when the session has no metadata; it reads the most recent station from the
     * database, makes it the current model and shows its text metadata without starting playback.
     * Any exception is printed and swallowed.
     */
    private void loadDefaultStation() {
        try {
            MediaControllerCompat aController = mSession.getController();
            MediaMetadataCompat aMetadata = aController.getMetadata();
            if (aMetadata == null) {
                DataSource mDataSource = new DataSource(musicService.getApplicationContext());
                mDataSource.open();
                StationModel model = mDataSource.getMostRecentStation();
                mDataSource.close();
                if (model != null) {
                    resetState();
                    AppApplication.getInstance().setCurrentModel(model);
                    MediaMetadataCompat metaData = getMediaMetadataFromModel(model);
                    if (metaData != null) {
                        mSession.setMetadata(metaData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds text-only metadata with no bitmap; the stream link goes under the custom "__STREAM__"
     * key. Returns null if the model throws, which loadDefaultStation checks for.
     */
    private MediaMetadataCompat getMediaMetadataFromModel(StationModel currentStationModel) {
        try {
            return new MediaMetadataCompat.Builder()
                    .putString("__STREAM__", currentStationModel.getStationStreamLink())
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentStationModel.getStationId())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, currentStationModel.getStationName())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentStationModel.getStationName())
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, currentStationModel.getStationGenre())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, currentStationModel.getStationGenre())
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private PlaybackListener getPlayback() {

        return mPlayback;
    }

    public MediaSessionCompat.Callback getMediaSessionCallback() {

        return mMediaSessionCallback;
    }

    /**
     * Nothing happens, and onPlaybackStop is not called, unless something is actually playing or
     * the request kills playback (shouldKill), which also closes a stopped station.
     */
    public void handleStopRequest(boolean showNotification, boolean shouldKill) {
        // The playback is stopped first and the service is told only afterwards.
        if (mPlayback != null && (mPlayback.isPlaying() || shouldKill)) {
            mPlayback.stop(showNotification, shouldKill);
            mServiceCallback.onPlaybackStop();
        }
    }

    /**
     * Plays the current model only when it has a non-empty stream link; otherwise nothing happens
     * and no error state is published. The service hears onPlaybackStart before play is called.
     */
    public void handlePlayRequest() {
        StationModel currentModel = AppApplication.getInstance().getCurrentModel();
        if (currentModel != null && !TextUtils.isEmpty(currentModel.getStationStreamLink()) && mPlayback != null) {
            mServiceCallback.onPlaybackStart();
            mPlayback.play(currentModel);
        }
    }

    /**
     * Unlike handleStopRequest, this always kills, with no notification, and does not tell the
     * service callback.
     */
    public void stop() {
        // Also after a stop, so the kill releases what the playback still holds.
        if (mPlayback != null) {
            mPlayback.stop(false, true);
        }
    }


    /**
     * Normalises the reported state, records side effects per state, then publishes it through
     * onStateUpdate with position 0 and the given error code.
     */
    @Override
    public void onPlaybackStatusChanged(int state, boolean showNotification, boolean shouldKill, int errorCode) {

        // A stop or an error that should be notified is reported as stopped
        if ((state == PlaybackStateCompat.STATE_STOPPED && shouldKill || state == PlaybackStateCompat.STATE_ERROR && shouldKill)) {
            state = PlaybackStateCompat.STATE_STOPPED;
        } else if (state == PlaybackStateCompat.STATE_STOPPED) {
            try {
                MediaControllerCompat aController = mSession.getController();
                MediaMetadataCompat aMetadata = aController.getMetadata();
                // A plain stop keeps the text fields but puts a null bitmap under the album art
                // key, so the key still exists with no image in it.
                if (aMetadata != null && aMetadata.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)) {
                    MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder(aMetadata);
                    metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
                    if (mSession != null) {
                        mSession.setMetadata(metaData.build());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (state == PlaybackStateCompat.STATE_PLAYING) {
            try {
                StationModel currentModel = AppApplication.getInstance().getCurrentModel();
                if (currentModel != null) {
                    // Station ids are compared ignoring case. Example: playing A, then B, then A
                    // counts three plays; pausing A and resuming it counts one, because the
                    // resumed PLAYING matches mPreviousModel.
                    if (mPreviousModel == null || !mPreviousModel.getStationId().equalsIgnoreCase(currentModel.getStationId())) {
                        mPreviousModel = currentModel;
                        AppApplication.getInstance().setSuccessPlayCount();
                        AppApplication.getInstance().addToRecent();
                        FirebaseAnalyticsHelper.getInstance().sendPlaySuccessEvent(currentModel.getStationId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (state == PlaybackStateCompat.STATE_ERROR) {
            StationModel currentModel = AppApplication.getInstance().getCurrentModel();
            if (currentModel != null) {
                FirebaseAnalyticsHelper.getInstance().sendPlayFailureEvent(currentModel.getStationId());
            }
        }

        // The error code is set even for normal states, where it is PLAYBACK_ERROR_NONE.
        onStateUpdate(new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions())
                .setState(state, 0L,
                        1, SystemClock.elapsedRealtime())
                .setErrorMessage(errorCode, null)
                .build(), showNotification, shouldKill, errorCode);
    }

    /**
     * Completion changes no state or metadata here.
     */
    @Override
    public void onCompletion() {

    }

    /**
     * Ignores null. Reuses existing art only when the session's metadata has the same media id and
     * an album art key; otherwise the image is loaded by addImageToMetadata.
     */
    @Override
    public void onMetadataUpdate(MediaMetadataCompat metaData) {
        if (metaData == null) {
            return;
        }
        boolean isAlbumArtExist = false;
        MediaMetadataCompat mCurrentMetaData = null;
        try {
            MediaControllerCompat aController = mSession.getController();
            mCurrentMetaData = aController.getMetadata();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // TextUtils.equals treats two null media ids as equal.
        if (mCurrentMetaData != null && TextUtils.equals(mCurrentMetaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID), metaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                && mCurrentMetaData.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)) {
            Bitmap bitmap = null;
            try {
                bitmap = mCurrentMetaData.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a plain stop the art key holds a null bitmap, so this check fails and the
            // image is loaded again.
            if (bitmap != null) {
                try {
                    MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metaData);
                    MediaMetadataCompat mediaMetaData = builder
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, mCurrentMetaData
                                    .getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, mCurrentMetaData
                                    .getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON))
                            .build();
                    // The service callback gets the metadata before the session does, in this path
                    // and in addImageToMetadata.
                    showNotification(mediaMetaData);
                    mSession.setMetadata(mediaMetaData);
                    isAlbumArtExist = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!isAlbumArtExist) {
            addImageToMetadata(metaData);
        }
    }

    @Override
    public void onError(String error) {
        // The error text is not used; the code depends on network state: connected gives
        // PLAYBACK_ERROR_STATION_NOT_WORKING, offline gives PLAYBACK_ERROR_INTERNET_NOT_WORKING.
        // With shouldKill false the state stays ERROR and a failure event is sent.
        onPlaybackStatusChanged(PlaybackStateCompat.STATE_ERROR, true, false, NetworkAPIHandler.isNetworkAvailable(musicService)
                ? PLAYBACK_ERROR_STATION_NOT_WORKING : PLAYBACK_ERROR_INTERNET_NOT_WORKING);
    }

    /**
     * Turns media-session transport controls into requests on this manager.
     */
    class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            super.onPlay();
            // Plays whatever station is already current; no lookup is made.
            handlePlayRequest();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPause() {
            super.onPause();
            // Pause is handled as a stop with showNotification true, so checkPlayerState leaves
            // the media session active.
            handleStopRequest(true, false);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onStop() {
            super.onStop();
            // A stop request on a LocalPlayback that is idle, not attempting to play and still
            // showing its notification is reported as PAUSED with shouldKill set, without another
            // stop; the service then removes the notification and stops itself.
            if (getPlayback() != null && getPlayback() instanceof LocalPlayback && !getPlayback().isPlaying() &&
                    !getPlayback().isPlayAttempting() && getPlayback().isNotificationAlive()) {
                onPlaybackStatusChanged(PlaybackStateCompat.STATE_PAUSED, false, true, PLAYBACK_ERROR_NONE);
            } else {
                // Any other stop kills the playback with no notification.
                handleStopRequest(false, true);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            if (NetworkAPIHandler.isNetworkAvailable(musicService)) {
                new GetStationStream(mediaId, new GetStationStream.OnStationStreamListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onStreamResponse(StationModel model, String stationId) {
                        AppApplication.getInstance().setCurrentModel(model);
                        handlePlayRequest();
                    }

                });
            } else {
                onPlaybackStatusChanged(PlaybackStateCompat.STATE_ERROR, false, false, PLAYBACK_ERROR_INTERNET_NOT_WORKING);
            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            // An empty query resumes the station in the session's metadata, but only when the
            // playback is neither playing nor attempting to play; a non-empty query plays the
            // first search result.
            if (TextUtils.isEmpty(query)) {
                try {
                    if (mPlayback != null && !mPlayback.isPlaying() && !mPlayback.isPlayAttempting() && mSession != null) {
                        MediaControllerCompat aController = mSession.getController();
                        MediaMetadataCompat aMetadata = aController.getMetadata();
                        if (aMetadata != null) {
                            String mediaId = aMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                            onPlayFromMediaId(mediaId, null);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                new GetSearchedListTask(query, new GetSearchedListTask.CallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onComplete(String result) {
                        // Requires "success" equal to 1 and a non-empty "data" array. Every entry
                        // is parsed but only the first becomes current. A missing field in any
                        // entry throws JSONException and abandons the whole result.
                        if (result != null && result.length() != 0) {
                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                int success = jsonObj.getInt("success");

                                if (success == 1) {
                                    if (jsonObj.has("data")) {
                                        JSONArray mainArray = jsonObj.getJSONArray("data");

                                        int length = mainArray.length();
                                        if (length > 0) {

                                            List<StationModel> mList = new ArrayList<>();
                                            for (int i = 0; i < mainArray.length(); i++) {
                                                JSONObject mJson = mainArray.getJSONObject(i);
                                                StationModel model = new StationModel();
                                                model.setStationId(mJson.getString("st_id"));
                                                model.setStationName(mJson.getString("name"));
                                                model.setStationImage(mJson.getString("image"));
                                                model.setStationGenre(mJson.getString("genre"));
                                                model.setStationRegion(mJson.getString("region"));
                                                model.setStationStreamLink(mJson.getString("st_link"));
                                                model.setStationCountryName(mJson.getString("country_name"));
                                                mList.add(model);
                                            }
                                            AppApplication.getInstance().setCurrentModel(mList.get(0));
                                            handlePlayRequest();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Publishes only to the session; failures are printed and ignored.
     */
    private void onStateUpdate(PlaybackStateCompat state) {

        try {
            if (mSession != null) {
                mSession.setPlaybackState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order: publish the state, set session activity, reset to NONE after STOPPED, then notify the
     * service. A STOPPED state is therefore replaced on the session at once, while the service
     * callback still receives the STOPPED state object.
     */
    private void onStateUpdate(PlaybackStateCompat state, boolean showNotification, boolean shouldKill, int errorCode) {
        onStateUpdate(state);
        // Session activity follows the state: a stop or pause with showNotification keeps the
        // session active so the next station can start without losing media focus.
        checkPlayerState(state.getState(), showNotification);
        if (state.getState() == PlaybackStateCompat.STATE_STOPPED) {
            resetState();
        }
        mServiceCallback.onNotificationRequired(state, showNotification, shouldKill, errorCode);
    }


    /**
     * Forwards metadata to the service callback only; the session is updated separately by each
     * caller.
     */
    private void showNotification(MediaMetadataCompat metaData) {
        mServiceCallback.onMetadataUpdate(metaData);
    }

    /**
     * Implemented by the service; calls here come from play and stop requests, state publication
     * and metadata publication.
     */
    public interface PlaybackServiceCallback {
        void onPlaybackStateUpdated(PlaybackStateCompat newState, boolean showNotification, int errorCode);

        void onNotificationRequired(PlaybackStateCompat newState, boolean showNotification, boolean shouldKill, int errorCode);

        void onPlaybackStart();

        void onPlaybackStop();

        void onMetadataUpdate(MediaMetadataCompat metaData);
    }

    /**
     * Examples: STOPPED or PAUSED without notification makes the session inactive; with
     * notification it leaves activity unchanged; PLAYING makes it active; ERROR and NONE leave it
     * as is.
     */
    private void checkPlayerState(int state, boolean showNotification) {
        if (state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_PAUSED) {
            if (!showNotification) {
                if (mSession != null) {
                    mSession.setActive(false);
                }
            }
        } else if (state == PlaybackStateCompat.STATE_PLAYING) {
            if (mSession != null) {
                mSession.setActive(true);
            }

        }
    }

    /**
     * Art comes from the current model's image, not from metaOld. A loaded bitmap becomes both
     * album art and display icon; a failed load publishes metaOld unchanged, so the text still
     * reaches the session and service.
     */
    private void addImageToMetadata(MediaMetadataCompat metaOld) {
        if (mSession == null || metaOld == null) {
            return;
        }
        String stationImageUrl = AppApplication.getInstance().getCurrentModel().getStationImage();
        if (!TextUtils.isEmpty(stationImageUrl)) {
            ImageHelper.getInstance().displayImage(stationImageUrl, new ImageCallback() {
                @Override
                public void onBitmapLoaded(Bitmap ico) {
                    if (ico != null) {
                        try {
                            MediaMetadataCompat newMetaData = new MediaMetadataCompat.Builder(metaOld)
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, ico)
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, ico)
                                    .build();

                            // The null check runs again because the bitmap arrives in a callback.
                            if (mSession != null) {
                                showNotification(newMetaData);
                                mSession.setMetadata(newMetaData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    try {
                        if (mSession != null) {
                            showNotification(metaOld);
                            mSession.setMetadata(metaOld);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // A station without an image (a user's own stream) is published without art too.
            showNotification(metaOld);
            mSession.setMetadata(metaOld);
        }
    }


    /**
     * PLAY, PLAY_FROM_MEDIA_ID and PLAY_FROM_SEARCH are always offered; PAUSE is added only while
     * the playback reports playing. No STOP action is included in the mask.
     */
    private long getAvailableActions() {
        long actions =
                PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        if (mPlayback != null && mPlayback.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        }

        return actions;
    }

}
