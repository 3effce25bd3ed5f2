/*
 * Drives NewPlayerActivity, and in one case the older PlayerActivity, under Robolectric with
 * MusicService's session bridged by PlaybackTestBase. Most tests reach the player through
 * playFromList, which taps a genre list's first station and waits until the session reports
 * PLAYING. Checks then read the session state, the resource each icon was loaded from, the bottom
 * sheet's pages and the intents ShadowApplication records. getNextStartedActivity consumes one
 * queued intent per call, so the order of taps and reads matters, and a queue left full by earlier
 * steps has to be drained first. Asynchronous changes are awaited with idleUntil rather than
 * asserted at once.
 */
package in.live.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.service.MusicService;
import in.live.radiofm.ui.activities.AlarmsActivity;
import in.live.radiofm.ui.activities.GenreStationsActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;
import in.live.radiofm.ui.activities.PlayerActivity;
import in.live.radiofm.ui.activities.SleepTimerActivity;
import in.live.radiofm.ui.adapters.PlaylistStationsAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** NewPlayerActivity: what it shows, its controls, its bottom-sheet tabs and the home-screen shortcut. */
public class PlayerScreenTest extends PlaybackTestBase {
    /**
     * Records every activity the app starts; each getNextStartedActivity call removes and returns
     * the oldest, or null once none are left.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** Taps the first station of a genre list and opens the player screen the list starts. */
    private NewPlayerActivity playFromList(String genre) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenreStationsActivity.class).putExtra("genre", genre);
        // setup runs the list through create, start and resume, so it begins loading its rows and
        // connecting its media controller.
        GenreStationsActivity list = Robolectric.buildActivity(GenreStationsActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.country_recycler_view);
        // Waits both for a station row past the ad and for the list's media controller, so the tap
        // below has a row to click and a connected controller.
        idleUntil(() -> rows.getChildCount() > 1 && list.isMediaControllerConnected());
        rows.getChildAt(1).performClick(); // row 0 is the ad
        // The tap only queues an intent; the player screen is built here from that same intent, so
        // it gets whatever extras the list put in it.
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class, app.getNextStartedActivity()).setup().get();
        // The station has been handed to the service, but the session reports PLAYING only later,
        // so the helper returns once playback has started.
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        return player;
    }

    /** The bottom sheet's first tab: the playlist the station was picked from. */
    private static RecyclerView playlistTab(NewPlayerActivity player) {
        ViewPager2 pager = player.findViewById(R.id.view_pager);
        // ViewPager2 holds its pages in an internal RecyclerView, its child 0; page 0's view is
        // looked up by adapter position and its recent_rv list returned. findViewByPosition
        // returns null for a page not laid out, so this is called only after the player's setup.
        return ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(0).findViewById(R.id.recent_rv);
    }

    /** The playing mark of a list's first row. */
    private static int playingMark(RecyclerView list) {
        // Child 0 is the row laid out at the top, which the tests expect to be the station now
        // playing.
        return list.getChildAt(0).findViewById(R.id.current_playing_iv).getVisibility();
    }

    private static int icon(ImageView view) {
        // Compares icons by the drawable resource id Robolectric recorded when the image was
        // loaded.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void thePlayerButtonStopsAndPlaysAgain() {
        NewPlayerActivity player = playFromList("Rock");
        ImageView button = player.findViewById(R.id.play_action_fab);
        // The stop icon means the player shows the stream as playing.
        idleUntil(() -> icon(button) == R.drawable.ic_stop_white_48dp);

        RecyclerView playlist = playlistTab(player);
        // The playlist page fills its rows after the pager lays it out, so its playing mark is
        // awaited, not asserted.
        idleUntil(() -> playlist.getChildCount() > 0 && playingMark(playlist) == View.VISIBLE);

        button.performClick();
        // One tap pauses; the icon, the mark and the session state all have to follow before the
        // second tap, so that tap acts on the paused player.
        idleUntil(() -> icon(button) == R.drawable.ic_play_white_36dp && playingMark(playlist) == View.GONE);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        // After stopping, the metadata line shows Stopped in place of stream metadata.
        assertEquals("Stopped", text(player.getWindow().getDecorView(), R.id.station_metadata_tv));

        button.performClick();
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && icon(button) == R.drawable.ic_stop_white_48dp
                && playingMark(playlist) == View.VISIBLE);
    }

    @Test
    public void thePlayerShowsTheStationAndItsControlsWork() {
        NewPlayerActivity player = playFromList("Jazz");
        // Name and genre are already set when setup returns, so they are asserted without waiting.
        assertEquals("New York Jazz Nights", text(player.getWindow().getDecorView(), R.id.station_name_tv));
        assertEquals("Jazz", text(player.getWindow().getDecorView(), R.id.station_genre_tv));
        ImageView image = player.findViewById(R.id.station_icon_iv);
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable); // the station's image, from the server

        ImageView favourite = player.findViewById(R.id.full_player_favorite_button);
        favourite.performClick();
        // Each tap toggles the stored favourite state and the heart icon together.
        assertTrue(AppApplication.getInstance().isStationInFavorite(AppApplication.getInstance().getCurrentModel()));
        assertEquals(R.drawable.ic_heart_filled_24dp, icon(favourite));
        favourite.performClick();
        assertTrue(!AppApplication.getInstance().isStationInFavorite(AppApplication.getInstance().getCurrentModel()));
        assertEquals(R.drawable.ic_heart_outline_24_blue_outline, icon(favourite));

        // Drains earlier starts, such as the genre list's start of the player, so the next read
        // returns the share tap's intent.
        while (app.getNextStartedActivity() != null) {
            // drop what was started before
        }
        player.findViewById(R.id.full_player_share_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, app.getNextStartedActivity().getAction());

        AudioManager audio = player.getSystemService(AudioManager.class);
        SeekBar volume = player.findViewById(R.id.full_player_volume_seekbar);
        // Moving the seek bar sets STREAM_MUSIC to the same level, 4 here.
        volume.setProgress(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Muting sets the stream to 0; unmuting only has to restore some nonzero level, so the
        // check below is > 0 rather than 4.
        player.findViewById(R.id.full_player_volume_button).performClick(); // mute
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        player.findViewById(R.id.full_player_volume_button).performClick(); // unmute
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        player.findViewById(R.id.full_player_equalizer_button).performClick();
        // No equalizer is found on this host, so the button reports that in a toast.
        assertEquals("No equalizer found on this device", ShadowToast.getTextOfLatestToast());

        // The alarm and sleep-timer buttons each start one activity, read back in the order
        // tapped.
        player.findViewById(R.id.alarm_button).performClick();
        assertEquals(AlarmsActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        player.findViewById(R.id.sleep_timer_button).performClick();
        assertEquals(SleepTimerActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTabsListThePlaylistAndRecentsAndATapPlays() {
        NewPlayerActivity player = playFromList("Rock");
        // The station started by the list's tap; the test plays it again later from Recents.
        String first = AppApplication.getInstance().getCurrentModel().getStationName();
        ViewPager2 pager = player.findViewById(R.id.view_pager);
        RecyclerView playlist = playlistTab(player);
        idleUntil(() -> playlist.getChildCount() > 1);
        // The playlist tab repeats the genre list without its ad row, so its row 0 is the station
        // tapped at list row 1.
        assertEquals(first, text(playlist.getChildAt(0), R.id.station_name_tv)); // the list's ad row is left out
        assertEquals(View.VISIBLE, playingMark(playlist));

        String second = text(playlist.getChildAt(1), R.id.station_name_tv);
        // Tapping another playlist row switches stations: it becomes current and the session
        // returns to PLAYING.
        playlist.getChildAt(1).performClick();
        idleUntil(() -> second.equals(AppApplication.getInstance().getCurrentModel().getStationName())
                && state() == PlaybackStateCompat.STATE_PLAYING);

        // Page 1 is the Recent tab; its view is looked up only after the pager has laid it out,
        // hence the wait.
        pager.setCurrentItem(1);
        idleUntil(() -> ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(1) != null);
        RecyclerView recents = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(1).findViewById(R.id.recent_rv);
        // Two stations were played, so Recents holds two rows, last played first: the second
        // station at 0, the first at 1.
        idleUntil(() -> recents.getChildCount() == 2);
        assertEquals(second, text(recents.getChildAt(0), R.id.station_name_tv));
        // Tapping the older entry plays the first station again.
        recents.getChildAt(1).performClick();
        idleUntil(() -> first.equals(AppApplication.getInstance().getCurrentModel().getStationName())
                && state() == PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void anAdPlacedInThePlaylistIsInsertedAsARowThatAsksForItsBanner() {
        RecyclerView playlist = playlistTab(playFromList("Rock"));
        // Needs rows past position 1 so that position 1 holds a station for the insert to push
        // down.
        idleUntil(() -> playlist.getChildCount() > 2);
        RecyclerView.LayoutManager rows = playlist.getLayoutManager();
        String second = text(rows.findViewByPosition(1), R.id.station_name_tv);
        PlaylistStationsAdapter adapter = (PlaylistStationsAdapter) playlist.getAdapter();

        // Inserting an ad at position 1 moves the station that was there to position 2; the new
        // row is told apart by its native_ad_container.
        adapter.addAdView(1);
        idleUntil(() -> rows.findViewByPosition(1) != null && rows.findViewByPosition(1).findViewById(R.id.native_ad_container) != null);
        assertEquals(second, text(rows.findViewByPosition(2), R.id.station_name_tv));
        // A non-null mNativeBannerAd shows that binding the ad row asked for a banner.
        assertNotNull(ReflectionHelpers.getField(adapter, "mNativeBannerAd"));
    }

    @Test
    public void aShortcutLaunchPlaysItsStationThroughStationInfoAndThePlayerPinsIt() {
        // A shortcut launch carries only a station id; the player has to resolve it to a station
        // before playback starts.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity.class).putExtra("id", "16");
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class, launch).setup().get();
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Retro Bollywood Gold", AppApplication.getInstance().getCurrentModel().getStationName());

        // Tapping the shortcut view pins a shortcut whose intent reopens this screen with the same
        // id, matching the launch above.
        player.findViewById(R.id.shortcut_station_view).performClick();
        ShortcutInfo shortcut = player.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Retro Bollywood Gold", shortcut.getShortLabel().toString());
        assertEquals("16", shortcut.getIntent().getStringExtra("id"));
        assertEquals(NewPlayerActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
    }

    @Test
    public void aStationRestoredAfterTheServiceEndsKeepsItsGenre() {
        playFromList("Jazz");
        musicService.onDestroy(); // clears the current station, as when the system ends the service
        // Built with no intent extras, after onDestroy cleared the current station, the player
        // restores the last one with its genre.
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class).setup().get();
        assertEquals("New York Jazz Nights", text(player.getWindow().getDecorView(), R.id.station_name_tv));
        assertEquals("Jazz", text(player.getWindow().getDecorView(), R.id.station_genre_tv));
    }

    @Test
    public void aShortcutStationArrivingBeforeTheControllerConnectsIsShown() {
        // Makes binding to MusicService fail, so the player's media controller never connects, as
        // the last assertion confirms.
        app.declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class));
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity.class).putExtra("id", "16");
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class, launch).setup().get();
        // The name is awaited, not asserted at once, since it appears only after the id has been
        // resolved.
        idleUntil(() -> "Retro Bollywood Gold".equals(text(player.getWindow().getDecorView(), R.id.station_name_tv)));
        assertFalse(player.isMediaControllerConnected());
    }

    @Test
    public void thePlayerUnmutedToHalfTheMaximumShowsTheMediumVolumeIcon() {
        // Both player screens share the volume button id and icons, so one helper checks each.
        assertUnmuteToHalfShowsMediumIcon(NewPlayerActivity.class);
    }

    @Test
    public void theOlderPlayerUnmutedToHalfTheMaximumShowsTheMediumVolumeIcon() {
        assertUnmuteToHalfShowsMediumIcon(PlayerActivity.class);
    }

    /** Opens screen muted and taps its volume button: with no level recorded it restores half the maximum. */
    private static void assertUnmuteToHalfShowsMediumIcon(Class<? extends Activity> screen) {
        ActivityController<? extends Activity> player = Robolectric.buildActivity(screen);
        AudioManager audio = player.get().getSystemService(AudioManager.class);
        // The volume is zeroed before setup, so the screen starts muted with no earlier level
        // recorded.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        ImageView button = player.setup().get().findViewById(R.id.full_player_volume_button);
        assertEquals(R.drawable.ic_volume_off_grey600_24dp, icon(button));
        button.performClick();
        // Integer division: with a maximum of 15 the restored level would be 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The icon follows the new level, showing the medium icon for half the maximum.
        assertEquals(R.drawable.ic_volume_medium_grey600_24dp, icon(button));
    }
}
