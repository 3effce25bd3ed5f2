/*
 * Drives the search tab of the bottom-navigation screen. The @Before step opens the activity,
 * selects the search item and keeps the search box and results list in fields that every test
 * works on. The search helper fills the box, fires the keyboard's search action and waits for the
 * latest dialog to close, which the tests treat as the end of a request. The chips helper reads
 * the trending chip labels in child order. The last test builds its own activity so it can destroy
 * it while a search is still pending.
 */
package in.live.radiofm.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.ui.activities.BottomNavigationActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The search tab: trending chips, searches and their results. */
public class SearchTabTest extends BrowseScreens {
    private BottomNavigationActivity main;
    private EditText box;
    private RecyclerView results;

    @Before
    public void openSearchTab() {
        main = open(BottomNavigationActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.bottom_navigation_search);
        // Selecting the search item builds the tab's views after the activity is up, so the box is
        // looked up only once idleUntil finds it; looking it up sooner would leave box null.
        idleUntil(() -> main.findViewById(R.id.toolbar_search_edt) != null);
        box = main.findViewById(R.id.toolbar_search_edt);
        results = main.findViewById(R.id.search_rv);
    }

    /** Types text and presses the keyboard's search key, then waits for the answer. */
    private void search(String text) {
        box.setText(text);
        // Firing IME_ACTION_SEARCH on the field runs the same editor-action path as the keyboard's
        // search key, so setText alone would not start a search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait relies on the search having shown a dialog, since getLatestDialog is read as
        // soon as the condition is checked.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private List<String> chips() {
        ChipGroup group = main.findViewById(R.id.search_tags_cg);
        List<String> out = new ArrayList<>();
        // Children are read in order, so an index into the returned list is also the child index
        // in the group; each child is cast to TextView, so the group must hold only text views.
        for (int i = 0; i < group.getChildCount(); i++) {
            out.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return out;
    }

    @Test
    public void searchesListResultsOrSayNoneAndBecomeTrendingChips() {
        search("Jazz");
        // The list must match exactly, order included, so a change in result order fails the test.
        assertEquals(List.of("Mumbai Jazz Lounge", "New York Jazz Nights", "Highlands Jazz Club"), stations(results));

        search("Polka");
        // A search with no results hides the list and puts the empty-data text into the heading
        // instead.
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(main.getString(R.string.search_empty_data_desc),
                ((TextView) main.findViewById(R.id.id_search_heading)).getText().toString());

        // Clearing the box brings back the trending section, where past searches such as Jazz
        // appear as chips, so the test waits for that label before reading the group.
        main.findViewById(R.id.clear_icon_iv).performClick();
        idleUntil(() -> chips().contains("Jazz"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.trending_searches_cl).getVisibility());
        ChipGroup group = main.findViewById(R.id.search_tags_cg);
        // chips() is read again here because the group may have been rebuilt since the wait; the
        // index it gives is the child to click.
        group.getChildAt(chips().indexOf("Jazz")).performClick();
        idleUntil(() -> results.getVisibility() == View.VISIBLE);
        // Clicking a chip puts its label into the box and runs that search, so results come back
        // without typing.
        assertEquals("Jazz", box.getText().toString());
        assertTrue(stations(results).contains("Highlands Jazz Club"));
    }

    @Test
    public void resultTapPlaysItAndOpensThePlayer() {
        // Called before the tap that starts playback.
        waitForMediaController(main);
        search("Rock");
        rowWith(results, R.id.id_genre_name_tv, "London Rock Radio").performClick();
        // The tapped row becomes the app's current model, and the next started activity must be
        // the player.
        assertEquals("London Rock Radio", AppApplication.getInstance().getCurrentModel().getStationName());
        assertEquals(NewPlayerActivity.class.getName(), startedClass(nextStarted()));
    }

    /** A search that finds nothing, answered after the user has left the screen, is dropped without a crash. */
    @Test
    public void searchAnsweredAfterLeavingTheScreenIsDropped() {
        // Its own controller rather than main, so this activity alone can be taken through pause,
        // stop and destroy.
        org.robolectric.android.controller.ActivityController<BottomNavigationActivity> left =
                org.robolectric.Robolectric.buildActivity(BottomNavigationActivity.class).setup();
        ((BottomNavigationView) left.get().findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.bottom_navigation_search);
        idleUntil(() -> left.get().findViewById(R.id.toolbar_search_edt) != null);
        EditText field = left.get().findViewById(R.id.toolbar_search_edt);
        field.setText("Polka");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The activity is destroyed before the search answer arrives; the wait below lets that
        // late answer be handled, and the test passes only if nothing throws.
        left.pause().stop().destroy();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
