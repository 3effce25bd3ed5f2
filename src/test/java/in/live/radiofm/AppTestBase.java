package in.live.radiofm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioTrack;
import android.os.Looper;

import androidx.media.MediaBrowserServiceCompat;

import androidx.startup.InitializationProvider;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import in.live.radiofm.media.service.MusicService;
import in.live.radiofm.server.ApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Runs the app as its manifest joins it: the local API server (stubs/server) on the port that
 * domain_1 and domain_2 name, the androidx.startup provider that Android would start, and an audio
 * output that plays in real time ({@link RealTimeAudioTrack}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.RealTimeAudioTrack.class)
public abstract class AppTestBase {
    protected static ApiServer server;
    protected MusicService musicService;

    @Before
    public void startHost() throws IOException {
        if (server == null) {
            try {
                server = ApiServer.start(ApiServer.DEFAULT_PORT);
            } catch (BindException alreadyUp) {
                // started by an earlier sandbox of this JVM
            }
        }
        Robolectric.setupContentProvider(InitializationProvider.class, "in.live.radiofm.androidx-startup");
        // Robolectric binds no service by itself: hand the media browser the running MusicService
        Application app = RuntimeEnvironment.getApplication();
        musicService = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                musicService.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    /**
     * Robolectric records the services the app starts without running them: start each as Android
     * would. MusicService is left out: startHost already runs it, and its own start only makes it
     * foreground.
     */
    private static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
            if (found == null || found.serviceInfo.name.equals(MusicService.class.getName())) continue;
            try {
                Class<? extends Service> service = Class.forName(found.serviceInfo.name).asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper on (its clock moving 50 ms a turn), letting background tasks and the server answer, until done holds. */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Robolectric's AudioTrack counts every written frame as played at once, so ExoPlayer would
     * drain its buffer at once and keep falling back to buffering: PLAYING would end at the
     * player's next step, often in the same turn of idleUntil, and come back only after a 5 s
     * rebuffer, so a wait for it could miss it every time. Here the frames play at the track's
     * sample rate from play() on.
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
