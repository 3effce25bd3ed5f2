/*
 * Drives the sleep timer screen the way a user does and checks both ends of a timer's life: a
 * timer that runs out stops the music service's playback, and a timer stopped from a reopened
 * screen never fires. The first test starts playback through the service's session callback and
 * watches it with a MediaControllerCompat. Both tests move time on only by idling Robolectric's
 * main looper, so each countdown value asserted follows from the durations idled.
 */
package in.live.radiofm.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import in.live.radiofm.AppTestBase;
import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.service.MusicService;
import in.live.radiofm.media.service.PlaybackManager;
import in.live.radiofm.ui.activities.SleepTimerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The sleep timer screen (SleepTimerActivity), as the player's sleep timer button opens it. */
public class SleepTimerTest extends AppTestBase {

    @Test
    public void start_showsTheTimeLeftAndStop_andStopsThePlaybackAtTheEnd() {
        // Reads the private mPlaybackManager field by reflection and calls its session callback
        // directly, so playback of media id "11" starts with no player screen involved.
        ReflectionHelpers.<PlaybackManager>getField(musicService, "mPlaybackManager")
                .getMediaSessionCallback().onPlayFromMediaId("11", null);
        MediaControllerCompat player = new MediaControllerCompat(RuntimeEnvironment.getApplication(), musicService.getSessionToken());
        // The state can still be null before the session publishes one, hence the null check
        // before reading it.
        idleUntil(() -> player.getPlaybackState() != null && player.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);

        SleepTimerActivity timer = Robolectric.buildActivity(SleepTimerActivity.class).setup().get();
        timer.findViewById(R.id.minutes_15_lyt).performClick();
        assertEquals("15:00", text(timer, R.id.id_sleep_time_text));
        timer.findViewById(R.id.start_btn).performClick();
        assertEquals("Stop", text(timer, R.id.start_btn));
        // Two idled seconds from 15:00 give 14:58, which shows the countdown follows the looper's
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("14:58", text(timer, R.id.id_sleep_time_text));

        // Idling the full 15 minutes carries the clock past the end; the stop may land on a later
        // message, so the state is then polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        idleUntil(() -> player.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED);
        // The application-wide flag must be cleared once the timer has finished.
        assertFalse(AppApplication.getInstance().isCountdownTicking());
    }

    @Test
    public void reopened_showsTheRunningTimer_whoseStopCancelsIt() {
        ActivityController<SleepTimerActivity> first = Robolectric.buildActivity(SleepTimerActivity.class).setup();
        first.get().findViewById(R.id.minutes_30_lyt).performClick();
        first.get().findViewById(R.id.start_btn).performClick();
        // Once the first screen is destroyed, the second can learn of the running timer only from
        // state kept outside that activity.
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        SleepTimerActivity timer = Robolectric.buildActivity(SleepTimerActivity.class).setup().get();
        assertEquals("Stop", text(timer, R.id.start_btn));
        // The chosen 30-minute option is marked with an image; a null drawable means it is
        // unmarked.
        assertNotNull(((ImageView) timer.findViewById(R.id.minutes_30_iv)).getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("28:58", text(timer, R.id.id_sleep_time_text));

        timer.findViewById(R.id.start_btn).performClick();
        assertEquals("Start", text(timer, R.id.start_btn));
        assertEquals("00:00", text(timer, R.id.id_sleep_time_text));
        assertNull(((ImageView) timer.findViewById(R.id.minutes_30_iv)).getDrawable());
        // After idling past the original 30 minutes, no ACTION_DESTROY broadcast among all those
        // sent shows that the cancelled timer did not fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(sent -> MusicService.ACTION_DESTROY.equals(sent.getAction())));
    }

    private static String text(SleepTimerActivity timer, int id) {
        return ((TextView) timer.findViewById(id)).getText().toString();
    }
}
