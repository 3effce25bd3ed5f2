/*
 * Contract between a playback engine and its owner. The owner issues commands (play a
 * StationModel, stop, pause) and queries state. The engine reports status, metadata, completion
 * and errors back through the nested Callback.
 */
package in.live.radiofm.media.interfaces;

import android.support.v4.media.MediaMetadataCompat;

import in.live.radiofm.remote.model.StationModel;

public interface PlaybackListener {
    void start();

    void stop(boolean showNotification, boolean shouldKill);

    void pause(boolean stopNotificationOnPause);

    void play(StationModel stationToBePlayedModel);

    boolean isPlaying();

    boolean isPlayAttempting();

    boolean isNotificationAlive();

    void setCurrentMediaId(String mediaId);

    String getCurrentMediaId();

    int getState();

    void setState(int state);

    boolean isConnected();

    void setCallback(Callback callback);

    interface Callback {
        /**
         * LocalPlayback passes PlaybackStateCompat state values here and PLAYBACK_ERROR_NONE (-1)
         * as errorCode when nothing failed.
         */
        void onPlaybackStatusChanged(int state, boolean showNotification, boolean shouldKill, int errorCode);

        void onMetadataUpdate(MediaMetadataCompat metadata);

        void onCompletion();

        void onError(String error);
    }
}
