/*
 * Plays stations through the whole app and checks the results where a user or another app would
 * see them. Those places are the session's playback state, the posted notification and its
 * actions, the player screen's text, the recents table and the server's station logs. Most tests
 * begin with tapFirstStation, which also records every session state change into states, so that
 * order can be checked. The other tests set a current station and drive transport controls
 * directly. heldStream opens a one-shot local socket that holds a stream back until a latch is
 * released.
 */
package in.live.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.media.service.PlaybackManager;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.AddStationStreamActivity;
import in.live.radiofm.ui.activities.GenreStationsActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Playing a station: a list tap through MediaBaseActivity's controller to MusicService, LocalPlayback and ExoPlayer. */
public class PlaybackTest extends PlaybackTestBase {
    /**
     * Shadow of the application, used to read activities that are started from notification
     * actions rather than from one activity.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Filled by the callback that tapFirstStation registers. One test clears it so that it only
     * sees later states.
     */
    private final List<Integer> states = new ArrayList<>();

    /** Opens the genre list, taps its first station row and returns the list screen. */
    private GenreStationsActivity tapFirstStation(String genre) {
        // Registered before the tap, so the first CONNECTING is not missed.
        session.getController().registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenreStationsActivity.class).putExtra("genre", genre);
        GenreStationsActivity list = Robolectric.buildActivity(GenreStationsActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.country_recycler_view);
        // Needs a station row beyond the ad row and a connected controller; the tap sends play
        // through that controller.
        idleUntil(() -> rows.getChildCount() > 1 && list.isMediaControllerConnected());
        rows.getChildAt(1).performClick(); // row 0 is the ad
        return list;
    }

    private static String currentStation() {
        return AppApplication.getInstance().getCurrentModel().getStationName();
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // 10110 is the id checked against the foreground notification id in the test below.
        return shadowOf(manager).getNotification(10110);
    }

    /** The posted notification's first action title, or "" while there is none. */
    private static String firstAction() {
        Notification notification = notification();
        // Returns "" rather than null, so waits can call equals on it before the first
        // notification is posted.
        return notification == null || notification.actions == null ? "" : notification.actions[0].title.toString();
    }

    @Test
    public void aStationTapConnectsThenPlaysThePlsStream() {
        GenreStationsActivity list = tapFirstStation("Retro");
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Retro Bollywood Gold", currentStation());
        // Compares the first positions at which each state was recorded in states.
        assertTrue(states.indexOf(PlaybackStateCompat.STATE_CONNECTING) < states.indexOf(PlaybackStateCompat.STATE_PLAYING));
        assertEquals(NewPlayerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotificationShowsTheStationAndItsActionsWork() throws Exception {
        tapFirstStation("Rock");
        // Waiting for the "Stop" label as well means the notification has been redrawn for the
        // playing state, not only that the session changed.
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && firstAction().equals("Stop"));
        String name = currentStation();
        assertEquals(name, notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(10110, shadowOf(musicService).getLastForegroundNotificationId());
        Notification.Action[] actions = notification().actions;
        // Actions are used by index below: 0 toggles stop and play, 1 closes, and 2 shares.
        assertEquals("Share", actions[2].title.toString());

        actions[0].actionIntent.send(); // stop
        idleUntil(() -> state() != PlaybackStateCompat.STATE_PLAYING && firstAction().equals("Play"));
        notification().actions[0].actionIntent.send(); // play again
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);

        // Empties the started-activity queue, so the next activity read is the share chooser.
        while (app.getNextStartedActivity() != null) {
            // drop the player screen the list opened
        }
        notification().actions[2].actionIntent.send(); // share
        idleUntil(() -> app.peekNextStartedActivity() != null);
        // The started activity is a chooser, and the share intent travels in its EXTRA_INTENT.
        Intent shared = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(name));

        notification().actions[1].actionIntent.send(); // close
        // Close removes the notification entirely, whereas stop keeps it with a Play action.
        idleUntil(() -> notification() == null);
        assertTrue(state() != PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void aPlayIsLoggedToTheServer() {
        tapFirstStation("Jazz");
        String id = AppApplication.getInstance().getCurrentModel().getStationId();
        // The wait ends once any log the server recorded carries the playing station's id.
        idleUntil(() -> server.stationLogs().stream().map(log -> log.get("station_id")).anyMatch(id::equals));
    }

    @Test
    public void theFirstPlayingAddsTheStationToRecents() {
        tapFirstStation("Jazz");
        String id = AppApplication.getInstance().getCurrentModel().getStationId();
        DataSource db = new DataSource(RuntimeEnvironment.getApplication());
        db.open();
        // The recents table is still empty before the wait, so the station is added on playing,
        // not on the tap.
        assertEquals(0, db.getRecentListSize());
        db.close();
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        db.open();
        assertEquals(id, db.getAllRecent().get(0).getStationId());
        db.close();
    }

    @Test
    public void theIcyStreamTitleReachesTheSessionTheNotificationAndThePlayer() {
        GenreStationsActivity list = tapFirstStation("Rock");
        // The player is built from the intent the list started, as it would be opened on a device.
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        String title = currentStation() + " - Tone "; // the stand-in's StreamTitle
        idleUntil(() -> {
            MediaMetadataCompat metadata = session.getController().getMetadata();
            String subtitle = metadata == null ? "" : metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
            // All three must agree at once: the session subtitle, the notification text and the
            // player's metadata line. The subtitle must also start with the station name and
            // stream title.
            return subtitle.startsWith(title) && notification() != null
                    && subtitle.equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT)))
                    && subtitle.equals(((TextView) player.findViewById(R.id.station_metadata_tv)).getText().toString());
        });
    }

    @Test
    public void aFailingStreamEndsStoppedWithTheCodeThePlayerShows() throws Exception {
        // Saving an added station plays it, so a stream address the server does not serve leads
        // playback into an error.
        AddStationStreamActivity add = Robolectric.buildActivity(AddStationStreamActivity.class).setup().get();
        ((TextView) add.findViewById(R.id.station_title_tv)).setText("My station");
        ((TextView) add.findViewById(R.id.station_stream_tv)).setText("http://127.0.0.1:8765/stream/none");
        ((TextView) add.findViewById(R.id.station_genre_tv)).setText("Pop");
        ((TextView) add.findViewById(R.id.station_country_tv)).setText("Nowhere");
        // Save sends play through the controller, so the controller must be connected first.
        idleUntil(add::isMediaControllerConnected);
        add.findViewById(R.id.save_btn_cl).performClick();
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        idleUntil(() -> state() == PlaybackStateCompat.STATE_ERROR);
        assertEquals(PlaybackManager.PLAYBACK_ERROR_STATION_NOT_WORKING, session.getController().getPlaybackState().getErrorCode());
        idleUntil(() -> "Station not available".equals(((TextView) player.findViewById(R.id.station_metadata_tv)).getText().toString()));
        // The error notification is posted on a later turn, so its actions must exist before index
        // 0 is read.
        idleUntil(() -> notification() != null && notification().actions != null);
        notification().actions[0].actionIntent.send(); // close, the one action of the error form
        idleUntil(() -> notification() == null);
    }

    /** Transport controls of a controller made after the bridge is in place, as another app's would be. */
    private MediaControllerCompat.TransportControls controls() {
        // Built from the session token rather than from an activity, so commands take the same
        // path as another app's would.
        return new MediaControllerCompat(RuntimeEnvironment.getApplication(), session.getSessionToken()).getTransportControls();
    }

    /** The value of a private field, for the held resources no screen shows. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so each name must be declared
        // there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void aStoppedStationIsNotPlayingSoAPlainPlayCommandStartsItAgainAndCloseEndsIt() throws Exception {
        tapFirstStation("Rock");
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && firstAction().equals("Stop"));
        notification().actions[0].actionIntent.send(); // stop
        idleUntil(() -> state() != PlaybackStateCompat.STATE_PLAYING && firstAction().equals("Play"));
        // An empty query is sent while the station is stopped, and the wait below requires that
        // station to start playing again.
        controls().playFromSearch("", null); // a bare "play"
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && firstAction().equals("Stop"));
        notification().actions[0].actionIntent.send(); // stop
        idleUntil(() -> firstAction().equals("Play"));
        notification().actions[1].actionIntent.send(); // close the stopped station
        idleUntil(() -> notification() == null);
    }

    @Test
    public void playbackStoppedByAnotherAppResumesWhenFocusReturns() {
        tapFirstStation("Rock");
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The listener is taken from the app's last focus request, so calling it acts as the
        // system's focus changes would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss must pause rather than stop, so the later AUDIOFOCUS_GAIN can resume
        // playing.
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void aStopReleasesTheWifiLockAndEndsTheMetadataPolling() throws Exception {
        tapFirstStation("Rock");
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && firstAction().equals("Stop"));
        // Follows musicService to its playback manager, then to that manager's playback, to reach
        // the Wi-Fi lock.
        WifiManager.WifiLock lock = (WifiManager.WifiLock) field(field(field(musicService, "mPlaybackManager"), "mPlayback"), "mWifiLock");
        assertTrue(lock.isHeld());
        notification().actions[0].actionIntent.send(); // stop
        // Waits for both the Play action and the service leaving the foreground, so the lock is
        // checked after the stop has finished.
        idleUntil(() -> firstAction().equals("Play") && shadowOf(musicService).isForegroundStopped());
        assertFalse(lock.isHeld());
        // the polling ran every 10 s and put the service back in the foreground with each update
        long later = System.currentTimeMillis() + 10500;
        // Waits 10.5 s, just past one 10 s polling period, or until the service is back in the
        // foreground, whichever comes first. The assertion then requires that it stayed out.
        idleUntil(() -> System.currentTimeMillis() > later || !shadowOf(musicService).isForegroundStopped());
        assertTrue(shadowOf(musicService).isForegroundStopped());
    }

    @Test
    public void whenTheNetworkComesBackThePlayingStationStartsAgain() {
        tapFirstStation("Rock");
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the loss broadcast before the network is restored, so the two broadcasts
        // arrive as a loss and then a return.
        shadowOf(Looper.getMainLooper()).idle(); // the network is gone
        shadowOf(cm).setActiveNetworkInfo(network);
        // Cleared so the wait below only sees states from the reconnect.
        states.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> states.contains(PlaybackStateCompat.STATE_CONNECTING) && state() == PlaybackStateCompat.STATE_PLAYING);
    }

    /** A stream address whose server answers only once let go, and then sends the player on to target. */
    private static String heldStream(String target, CountDownLatch letGo) throws IOException {
        // Port 0 picks a free port, and a backlog of 1 is enough for the one connection the player
        // makes.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread answer = new Thread(() -> {
            // try-with-resources closes both the listening socket and the client after the single
            // answer, so the address serves one request.
            try (ServerSocket held = socket; Socket client = held.accept()) {
                letGo.await();
                // The 302 redirect sends the player on to target once letGo is counted down.
                client.getOutputStream().write(("HTTP/1.1 302 Found\r\nLocation: " + target
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            } catch (IOException | InterruptedException e) {
                // the player has gone away
            }
        });
        // A daemon thread, so a thread still blocked in accept or await does not keep the JVM
        // running.
        answer.setDaemon(true);
        answer.start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/held";
    }

    @Test
    public void aStopWhileTheStreamIsStillBufferingKeepsItStopped() throws Exception {
        CountDownLatch letGo = new CountDownLatch(1);
        StationModel station = RecentsTest.station("31", "New York Jazz Nights");
        station.setStationStreamLink(heldStream(server.baseUrl() + "/stream/31", letGo));
        AppApplication.getInstance().setCurrentModel(station);
        // Plays the current model set just above, whose stream link is the held address.
        controls().play();
        idleUntil(() -> state() == PlaybackStateCompat.STATE_CONNECTING);
        controls().pause();
        // Idling handles the pause while the held socket has not yet answered.
        shadowOf(Looper.getMainLooper()).idle(); // the pause reaches the service while the stream still buffers
        letGo.countDown();
        // Either settled state ends the wait, but only PAUSED passes, so a stream that finishes
        // buffering after the pause must not start playing.
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED || state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    }
}
