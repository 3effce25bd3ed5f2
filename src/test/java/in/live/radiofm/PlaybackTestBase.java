package in.live.radiofm;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.lang.reflect.Field;

import in.live.radiofm.media.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

/**
 * AppTestBase plus the media-session service of {@link SessionBridge} for MusicService's session,
 * which the host lacks.
 */
@Config(shadows = SessionBridge.LiveMediaController.class)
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
}
