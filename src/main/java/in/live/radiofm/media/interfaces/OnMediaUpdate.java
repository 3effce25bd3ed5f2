/*
 * Callback pair through which a listener receives compat playback state and metadata updates from
 * a media session.
 */
package in.live.radiofm.media.interfaces;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public interface OnMediaUpdate {
    void onPlaybackStateUpdate(PlaybackStateCompat state);

    void onMetadataUpdate(MediaMetadataCompat metadata);
}
