/*
 * Connects to MusicService as an external browser would, through a context whose package name is
 * the Android Auto package. It then checks the browse tree and the play requests sent through the
 * session token the browser returns. Each test calls connectAsAuto first, because it sets the auto
 * context that the controllers below use. titles subscribes to one parent and waits until its
 * children load. playingStation waits for PLAYING and then reads the app's current station.
 */
package in.live.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.media.service.MusicService;
import in.live.radiofm.media.service.PlaybackManager;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.server.ApiServer;
import in.live.radiofm.ui.activities.BottomNavigationActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The media browser as Android Auto joins it: MusicService.onGetRoot/onLoadChildren and the session's play requests. */
public class MediaBrowserTest extends PlaybackTestBase {
    private static final String AUTO = "com.google.android.projection.gearhead";
    private Context auto;

    /** Connects a browser from the Android Auto package (given this uid, as the host has no other app). */
    private MediaBrowserCompat connectAsAuto() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering the Auto package under this process's uid lets the package name the context
        // claims match the calling uid.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName(), AUTO);
        // Only getPackageName is overridden; every other call goes through to the application
        // context.
        auto = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return AUTO;
            }
        };
        MediaBrowserCompat browser = new MediaBrowserCompat(auto, new ComponentName(app, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // The connection completes on later looper turns, so the browser is polled through
        // idleUntil.
        idleUntil(browser::isConnected);
        return browser;
    }

    private static List<String> titles(MediaBrowserCompat browser, String parentId) {
        List<String> titles = new ArrayList<>();
        // A one-element array is used because the anonymous callback cannot assign a captured
        // local.
        boolean[] loaded = {false};
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> children) {
                for (MediaBrowserCompat.MediaItem item : children) {
                    // Browsable items get a trailing slash, so one list shows both the names and
                    // which entries are folders, as in "Favorites/".
                    titles.add(item.getDescription().getTitle() + (item.isBrowsable() ? "/" : ""));
                }
                loaded[0] = true;
            }
        });
        idleUntil(() -> loaded[0]);
        return titles;
    }

    private String playingStation() {
        // The current model is read only after PLAYING, so it is the station the play request
        // picked.
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        return AppApplication.getInstance().getCurrentModel().getStationName();
    }

    @Test
    public void theRootListsFavouritesRecentsAndFeatured() {
        StationModel station = new StationModel();
        station.setStationId("41");
        station.setStationName("London Rock Radio");
        station.setStationStreamLink("http://127.0.0.1:8765/stream/41");
        // Writes straight through DataSource, so the browser's favourite and recent lists each see
        // one known station.
        DataSource db = new DataSource(RuntimeEnvironment.getApplication());
        db.open();
        db.addToFavorite(station);
        db.addToRecent(station);
        db.close();

        MediaBrowserCompat browser = connectAsAuto();
        assertEquals("__ROOT__", browser.getRoot());
        assertEquals(List.of("Favorites/", "Recent/", "Featured/"), titles(browser, "__ROOT__"));
        assertEquals(List.of("London Rock Radio"), titles(browser, "__ROOT__/key_data_for_favorites"));
        assertEquals(List.of("London Rock Radio"), titles(browser, "__ROOT__/key_data_for_recent"));
        assertEquals("New York Jazz Nights", titles(browser, "__ROOT__/key_data_for_featured").get(0)); // the recommended list's first
    }

    @Test
    public void playFromMediaIdPlaysTheStationFromStationInfo() {
        MediaBrowserCompat browser = connectAsAuto();
        // Only the media id is sent. The name checked afterwards comes from the station the
        // service looks up for that id.
        new MediaControllerCompat(auto, browser.getSessionToken()).getTransportControls().playFromMediaId("31", null);
        assertEquals("New York Jazz Nights", playingStation());
    }

    @Test
    public void playFromSearchPlaysTheFirstSearchResult() {
        MediaBrowserCompat browser = connectAsAuto();
        new MediaControllerCompat(auto, browser.getSessionToken()).getTransportControls().playFromSearch("jazz", null);
        assertEquals("Mumbai Jazz Lounge", playingStation()); // the search's first of four
    }

    @Test
    public void aVoiceSearchIntentOpensHomeAndPlaysTheFirstSearchResult() {
        Application app = RuntimeEnvironment.getApplication();
        Intent voice = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(SearchManager.QUERY, "jazz")
                .setPackage(app.getPackageName());
        // Resolving the intent shows that the manifest routes the voice-search action to
        // BottomNavigationActivity before the activity is built with that intent.
        ActivityInfo handler = app.getPackageManager().resolveActivity(voice, 0).activityInfo;
        assertEquals(BottomNavigationActivity.class.getName(), handler.name);
        Robolectric.buildActivity(BottomNavigationActivity.class, voice).setup();
        assertEquals("Mumbai Jazz Lounge", playingStation());
    }

    @Test
    public void playFromMediaIdWithoutANetworkShowsTheInternetCodeOnThePlayer() {
        MediaBrowserCompat browser = connectAsAuto();
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class).setup().get();
        idleUntil(player::isMediaControllerConnected);
        // Clearing the active network after the player connects makes the next play fail the
        // connectivity check. The player then shows this as text and the session as an error code.
        shadowOf(player.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new MediaControllerCompat(auto, browser.getSessionToken()).getTransportControls().playFromMediaId("31", null);
        idleUntil(() -> "No internet connection".equals(((TextView) player.findViewById(R.id.station_metadata_tv)).getText().toString()));
        assertEquals(PlaybackManager.PLAYBACK_ERROR_INTERNET_NOT_WORKING, session.getController().getPlaybackState().getErrorCode());
    }

    @Test
    public void playFromSearchWithTheServerDownLeavesThePlayerStopped() throws IOException {
        MediaBrowserCompat browser = connectAsAuto();
        // Stopping the shared server affects later tests, so finally starts it again even when the
        // assertion fails.
        server.stop();
        try {
            new MediaControllerCompat(auto, browser.getSessionToken()).getTransportControls().playFromSearch("jazz", null);
            // With nothing playing there is no state change to wait for, so the test idles a fixed
            // 3 s and then checks that PLAYING was not reached.
            long end = System.currentTimeMillis() + 3000;
            idleUntil(() -> System.currentTimeMillis() > end);
            assertNotEquals(PlaybackStateCompat.STATE_PLAYING, state());
        } finally {
            server = ApiServer.start(ApiServer.DEFAULT_PORT);
        }
    }
}
