/*
 * Exercises favourites through the UI and the database together. Hearts and row menus on the home
 * list and on the player store stations, the Favorites tab reads them back, and DataSource is
 * opened directly to check what was stored. row waits until a RecyclerView has bound a holder for
 * a position, because the adapters fill in on later looper turns. choose finds the popup menu's
 * ListView by walking the content of the latest PopupWindow.
 */
package in.live.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.BottomNavigationActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Favourites: stored from the home heart and row menu, listed on the Favorites tab, played, deleted, shared. */
public class FavoritesTest extends AppTestBase {

    /**
     * Opens and closes a fresh DataSource on each call, so the ids reflect the store at that
     * moment. The test below reads index 0 as the most recently added favourite.
     */
    private static List<String> storedFavouriteIds() {
        DataSource db = new DataSource(AppApplication.getInstance());
        db.open();
        List<String> ids = new ArrayList<>();
        for (StationModel m : db.getFavoriteList()) ids.add(m.getStationId());
        db.close();
        return ids;
    }

    /**
     * The holder is looked up again after the wait rather than kept. A position that never binds
     * ends in idleUntil's timeout.
     */
    private static View row(RecyclerView list, int position) {
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeHeartAndRowMenuStoreFavouritesAndTheTabListsPlaysDeletesAndShares() {
        BottomNavigationActivity main = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
        RecyclerView featured = main.findViewById(R.id.id_home_language_list_rv);
        // More than one item is needed because row 1 is used below.
        idleUntil(() -> featured.getAdapter() != null && featured.getAdapter().getItemCount() > 1);

        // the heart of the first featured row
        row(featured, 0).findViewById(R.id.favorite_ib).performClick();
        String first = ((TextView) row(featured, 0).findViewById(R.id.station_name_tv)).getText().toString();
        assertEquals(first + " added to favorites", ShadowToast.getTextOfLatestToast());

        // the row menu of the second featured row, twice
        String second = ((TextView) row(featured, 1).findViewById(R.id.station_name_tv)).getText().toString();
        // The second pass meets the duplicate check: the toast becomes the "already" text, and the
        // store still holds two ids, not three.
        for (int i = 0; i < 2; i++) {
            row(featured, 1).findViewById(R.id.more_option_ib).performClick();
            choose(R.id.id_station_menu_add_favorite);
        }
        assertEquals(second + " is already in your favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(2, storedFavouriteIds().size());

        // the Favorites tab: newest first, after the ad row
        main.findViewById(R.id.bottom_navigation_favorites).performClick();
        // Three items are the ad row at position 0 plus the two favourites, so position 1 holds
        // the newest (second) station and position 2 the first.
        idleUntil(() -> main.findViewById(R.id.favorite_rv) != null && ((RecyclerView) main.findViewById(R.id.favorite_rv)).getAdapter().getItemCount() == 3);
        RecyclerView favourites = main.findViewById(R.id.favorite_rv);
        assertEquals(second, ((TextView) row(favourites, 1).findViewById(R.id.id_genre_name_tv)).getText().toString());
        assertEquals(first, ((TextView) row(favourites, 2).findViewById(R.id.id_genre_name_tv)).getText().toString());

        // a tap makes the station current, sends play (the host does not carry it to the session) and opens the player
        idleUntil(main::isMediaControllerConnected);
        // Index 0 of the stored list is the second station added, which matches row 1 of the tab.
        String secondId = storedFavouriteIds().get(0);
        row(favourites, 1).performClick();
        assertEquals(secondId, AppApplication.getInstance().getCurrentModel().getStationId());
        assertEquals(NewPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the row menu shares, then deletes, and the list redraws
        row(favourites, 2).findViewById(R.id.id_more_option_ib).performClick();
        choose(R.id.id_favorite_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, and its text must name the
        // station.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(first));
        row(favourites, 2).findViewById(R.id.id_more_option_ib).performClick();
        choose(R.id.id_favorite_delete);
        assertEquals(first + " removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(secondId), storedFavouriteIds());
        // The adapter count drops to two (the ad row plus one favourite) only after the list
        // reloads, hence the wait.
        idleUntil(() -> favourites.getAdapter().getItemCount() == 2);
    }

    /** Also guards the restored current station: after a restart it is rebuilt from what setCurrentModel saved. */
    @Test
    public void thePlayersHeartStoresTheRestoredStationWithItsGenreAndRedrawsOnTheChange() {
        // Setting and then clearing the current model leaves only what setCurrentModel saved, so
        // the player must rebuild the station from that.
        AppApplication.getInstance().setCurrentModel(RecentsTest.station("41", "London Rock Radio"));
        AppApplication.getInstance().setCurrentModel(null); // as after a restart: only the saved station is left
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class).setup().get();
        ImageButton heart = player.findViewById(R.id.full_player_favorite_button);
        heart.performClick();
        assertEquals("London Rock Radio added to favorites", ShadowToast.getTextOfLatestToast());
        DataSource db = new DataSource(player);
        db.open();
        StationModel stored = db.getSingleFavoriteStation("41");
        db.close();
        // Checks the genre stored with favourite 41, not just that a row for that id exists.
        assertEquals("Jazz", stored.getStationGenre());
        // The drawable's source resource shows that the heart redrew as filled after the add. The
        // second click must both delete the favourite and switch the heart back to the outline.
        assertEquals(R.drawable.ic_heart_filled_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(List.of(), storedFavouriteIds());
        assertEquals(R.drawable.ic_heart_outline_24_blue_outline, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    /** Taps the item of the row menu that is showing (androidx PopupMenu: a list in a PopupWindow). */
    static void choose(int itemId) {
        // The popup appears on a later main-looper turn, so the code waits until one exists before
        // reading it.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // The matching position is passed as both the position and the row id, with no
                // view.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached when no row of the popup's adapter has the requested item id.
        throw new AssertionError("no such menu item");
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree holds none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Favourites shown when the screen is made again on the Favorites tab (as after a language change). */
    @Test
    public void favouritesTabMadeAgainListsTheStoredFavourites() {
        // The favourite is stored through the application before the screen exists, so the tab
        // must read it from the store.
        AppApplication.getInstance().addToFavorite(RecentsTest.station("41", "London Rock Radio"));
        org.robolectric.android.controller.ActivityController<BottomNavigationActivity> screen =
                Robolectric.buildActivity(BottomNavigationActivity.class).setup();
        screen.get().findViewById(R.id.bottom_navigation_favorites).performClick();
        // Two items are the ad row plus the one stored favourite.
        idleUntil(() -> screen.get().findViewById(R.id.favorite_rv) != null
                && ((RecyclerView) screen.get().findViewById(R.id.favorite_rv)).getAdapter().getItemCount() == 2);

        // recreate destroys and rebuilds the activity. The rebuilt screen must list the stored
        // favourite again without another tab click.
        screen.recreate();
        idleUntil(() -> screen.get().findViewById(R.id.favorite_rv) != null);
        RecyclerView favourites = screen.get().findViewById(R.id.favorite_rv);
        assertEquals(2, favourites.getAdapter().getItemCount());
        assertEquals("London Rock Radio", ((TextView) row(favourites, 1).findViewById(R.id.id_genre_name_tv)).getText().toString());
    }
}
