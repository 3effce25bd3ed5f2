/*
 * Feeds PLAYING reports into MusicService's PlaybackManager and checks both the Recent tab of
 * NewPlayerActivity and the rows DataSource stores. reportPlaying mimics a station start by making
 * the station current and then reporting the state, so the manager records whichever station is
 * current at that moment. storedRecents reads the database directly, and the assertions expect its
 * rows in the tab's most-recent-first order. A second test counts the broadcast receivers
 * registered for the tab's RECENT_ADDED action across a view recreation and the activity's
 * teardown.
 */
package in.live.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.media.service.MusicService;
import in.live.radiofm.media.service.PlaybackManager;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.NewPlayerActivity;
import in.live.radiofm.ui.fragments.RecentListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Recents: the first PLAYING of a station adds or bumps it; the player's Recent tab lists them by last play. */
public class RecentsTest extends AppTestBase {

    static StationModel station(String id, String name) {
        // All stations built here share genre and country; only id and name vary, and the stream
        // link points at the test server under /stream/ plus the id.
        StationModel m = new StationModel();
        m.setStationId(id);
        m.setStationName(name);
        m.setStationGenre("Jazz");
        m.setStationCountryName("United States");
        m.setStationStreamLink(server.baseUrl() + "/stream/" + id);
        return m;
    }

    /** What the app does when a station starts: it becomes current, then the player reports PLAYING to the PlaybackManager. */
    void reportPlaying(StationModel model) throws Exception {
        // The model is set first because the manager handles PLAYING for whatever station is
        // current when it is called.
        AppApplication.getInstance().setCurrentModel(model);
        // The manager is private to the service, so it is reached by reflection and called
        // directly, without a real stream playing.
        Field manager = MusicService.class.getDeclaredField("mPlaybackManager");
        manager.setAccessible(true);
        ((PlaybackManager) manager.get(musicService)).onPlaybackStatusChanged(PlaybackStateCompat.STATE_PLAYING, true, false, -1);
    }

    static List<StationModel> storedRecents() {
        // Opens and closes its own connection around one read, so each call sees the rows as
        // stored at that moment.
        DataSource db = new DataSource(AppApplication.getInstance());
        db.open();
        List<StationModel> all = db.getAllRecent();
        db.close();
        return all;
    }

    private static String nameAt(RecyclerView list, int position) {
        // RecyclerView binds rows only after layout, so the holder at the position is awaited
        // before its name is read.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.station_name_tv)).getText().toString();
    }

    @Test
    public void firstPlayingAddsOrBumpsAndThePlayersRecentTabListsByLastPlay() throws Exception {
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class).setup().get();
        TabLayout tabs = player.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).view.performClick();
        // The Recent fragment and its view appear only after the tab switch is processed, hence
        // the wait.
        idleUntil(() -> recentFragment(player) != null && recentFragment(player).getView() != null);
        View page = recentFragment(player).getView();
        RecyclerView list = page.findViewById(R.id.recent_rv);
        // With no recents yet, the empty-state text recent_tv is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.recent_tv).getVisibility());

        reportPlaying(station("31", "New York Jazz Nights"));
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("New York Jazz Nights", nameAt(list, 0));

        reportPlaying(station("33", "LA Pop Hits"));
        reportPlaying(station("33", "LA Pop Hits")); // a repeated PLAYING of the same station counts once
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // LA Pop Hits, played last, is at the top.
        assertEquals("LA Pop Hits", nameAt(list, 0));
        // Snapshot before the bump: index 0 holds station 33, index 1 station 31.
        List<StationModel> before = storedRecents();

        // Without this wait the bump could carry the same millisecond as the last play, and the
        // order checks below could tie.
        idleUntil(() -> Calendar.getInstance().getTimeInMillis() > before.get(0).getLastPlayedTime()); // the clock addToRecent reads
        reportPlaying(station("31", "New York Jazz Nights"));
        idleUntil(() -> "New York Jazz Nights".equals(nameAt(list, 0)));
        assertEquals("LA Pop Hits", nameAt(list, 1));
        List<StationModel> after = storedRecents();
        assertEquals(2, after.size());
        assertEquals("31", after.get(0).getStationId());
        // Station 31 moved from index 1 to 0 and its play count rose by one, for example from 1 to
        // 2.
        assertEquals(Integer.parseInt(before.get(1).getTimesPlayed()) + 1, Integer.parseInt(after.get(0).getTimesPlayed()));
        // Station 33 kept its count: only the replayed station changes.
        assertEquals(before.get(0).getTimesPlayed(), after.get(1).getTimesPlayed());
        assertTrue(after.get(0).getLastPlayedTime() > before.get(0).getLastPlayedTime());
    }

    private static RecentListFragment recentFragment(NewPlayerActivity player) {
        // Returns the first RecentListFragment the activity's manager holds, or null before the
        // tab has created one.
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecentListFragment) return (RecentListFragment) f;
        }
        return null;
    }

    /** The Recent tab's receiver: one while its view lives, also after the view is made again, and none once the player closes. */
    @Test
    public void recentTabHoldsOneReceiverPerViewAndReleasesItWhenThePlayerCloses() {
        org.robolectric.android.controller.ActivityController<NewPlayerActivity> screen = Robolectric.buildActivity(NewPlayerActivity.class).setup();
        NewPlayerActivity player = screen.get();
        ((TabLayout) player.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        idleUntil(() -> recentFragment(player) != null && recentFragment(player).getView() != null);
        // One receiver for RECENT_ADDED while the page's view is alive.
        assertEquals(1, recentReceivers());

        RecentListFragment recent = recentFragment(player);
        // Detach and attach destroy and recreate the fragment's view without removing the
        // fragment; still one receiver means the old view's registration was dropped.
        player.getSupportFragmentManager().beginTransaction().detach(recent).commitNow();
        player.getSupportFragmentManager().beginTransaction().attach(recent).commitNow();
        assertEquals(1, recentReceivers());

        player.finish();
        // Runs the rest of the lifecycle, so the fragment's teardown has to release the receiver.
        screen.pause().stop().destroy();
        assertEquals(0, recentReceivers());
    }

    private static int recentReceivers() {
        // Counts the receivers Robolectric holds for an intent with the RECENT_ADDED action.
        return org.robolectric.Shadows.shadowOf(AppApplication.getInstance())
                .getReceiversForIntent(new android.content.Intent(RecentListFragment.RecentListener.RECENT_ADDED)).size();
    }
}
