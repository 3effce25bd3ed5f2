package in.live.radiofm;

import android.media.AudioTrack;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.lang.reflect.Field;

import in.live.radiofm.media.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * AppTestBase plus two stand-ins for what the host lacks: the media-session service of
 * {@link SessionBridge} for MusicService's session, and an audio output whose play position moves
 * in real time.
 */
@Config(shadows = {SessionBridge.LiveMediaController.class, PlaybackTestBase.RealTimeAudioTrack.class})
public abstract class PlaybackTestBase extends AppTestBase {
    protected MediaSessionCompat session;

    @Before
    public void bridgeSession() throws Exception {
        Field f = MusicService.class.getDeclaredField("mSession");
        f.setAccessible(true);
        session = (MediaSessionCompat) f.get(musicService);
        SessionBridge.install(session);
    }

    /** The playback state MusicService's session publishes, -1 before the first. */
    protected int state() {
        PlaybackStateCompat state = session.getController().getPlaybackState();
        return state == null ? -1 : state.getState();
    }

    /** Ends the service as the system would, so this test's stream stops before the next test. */
    @After
    public void endService() {
        musicService.onDestroy();
    }

    /**
     * Robolectric's AudioTrack counts every written frame as played at once, so ExoPlayer would
     * drain its buffer at once and keep falling back to buffering; here the frames play at the
     * track's sample rate from play() on.
     */
    @Implements(AudioTrack.class)
    public static class RealTimeAudioTrack extends ShadowAudioTrack {
        @RealObject AudioTrack track;
        private long playingSince;

        @Implementation
        @Override
        protected void play() {
            super.play();
            if (playingSince == 0) {
                playingSince = System.nanoTime();
            }
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long played = playingSince == 0 ? 0 : (System.nanoTime() - playingSince) * track.getSampleRate() / 1_000_000_000L;
            return (int) Math.min(super.getPlaybackHeadPosition(), played);
        }
    }
}
