/*
 * Replays user actions on the browse screens and asserts the outcome of each. The cases cover
 * storing the current station before the player starts, sort and refresh keeping rows intact,
 * filters matching typed capitals, taps made while data refreshes, and pull-to-refresh with no
 * network. Screens come from the BrowseScreens helpers open and openLoaded, rows are found by
 * their text, and started activities are read through nextStarted. Lists fill on the main looper,
 * so waits poll with idleUntil rather than assuming a fixed delay.
 */
package in.live.radiofm.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import in.live.radiofm.R;
import in.live.radiofm.remote.model.CountryListData;
import in.live.radiofm.remote.model.StatesListModel;
import in.live.radiofm.ui.activities.CountriesActivity;
import in.live.radiofm.ui.activities.CountryStationsActivity;
import in.live.radiofm.ui.activities.FestiveStationsActivity;
import in.live.radiofm.ui.activities.GenreStationsActivity;
import in.live.radiofm.ui.activities.GenresActivity;
import in.live.radiofm.ui.activities.LanguageStationsActivity;
import in.live.radiofm.ui.activities.LanguagesActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;
import in.live.radiofm.ui.activities.RecommendedActivity;
import in.live.radiofm.ui.activities.StateStationsActivity;
import in.live.radiofm.ui.activities.StatesActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The breaks mended on the browse screens, each as the user meets it. */
public class BrowseFixesTest extends BrowseScreens {

    @Test
    public void countryStationTapMakesItCurrentBeforeThePlayerStarts() {
        CountryListData germany = new CountryListData();
        germany.setCountryCode("DE");
        CountryStationsActivity stations = openLoaded(CountryStationsActivity.class,
                new Intent().putExtra("country_station_country_name", germany));
        waitForMediaController(stations);
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> playerAlreadyStarted = new ArrayList<>();
        // Records, at the moment stationId is stored as "53", whether an activity start is already
        // queued; peeking leaves the queue intact for the check after the click.
        SharedPreferences.OnSharedPreferenceChangeListener storedCurrent = (prefs, key) -> {
            if ("stationId".equals(key) && "53".equals(prefs.getString(key, null))) {
                playerAlreadyStarted.add(shadowOf(app).peekNextStartedActivity() != null);
            }
        };
        PreferenceManager.getDefaultSharedPreferences(app).registerOnSharedPreferenceChangeListener(storedCurrent);

        rowWith(list(stations), R.id.id_genre_name_tv, "Hamburg Klassik").performClick();
        // A single false means the id was stored once, and before the player was started.
        assertEquals(List.of(false), playerAlreadyStarted);
        assertEquals(NewPlayerActivity.class.getName(), startedClass(nextStarted()));
    }

    @Test
    public void recommendedShownFromTheCacheKeepsTheStationSort() {
        RecommendedActivity first = openLoaded(RecommendedActivity.class, new Intent());
        sortBy(first, "Name (Z to A)");
        List<String> zToA = stations(list(first));
        // The expected order is a case-insensitive Z-to-A sort of the same names, so the check
        // holds whatever names the list contains.
        List<String> expected = new ArrayList<>(zToA);
        expected.sort(Collections.reverseOrder(String.CASE_INSENSITIVE_ORDER));
        assertEquals(expected, zToA);
        // A second open must show the same Z-to-A order rather than an unsorted one.
        assertEquals(zToA, stations(list(openLoaded(RecommendedActivity.class, new Intent()))));
    }

    @Test
    public void languageStationsRefreshDoesNotRepeatRows() {
        LanguageStationsActivity marathi = openLoaded(LanguageStationsActivity.class, new Intent().putExtra("languageCode", "mar"));
        List<String> before = stations(list(marathi));
        pull(marathi);
        // The refresh counts as done once the latest dialog is hidden; the rows must then equal
        // those shown before, with none repeated.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, stations(list(marathi)));
    }

    @Test
    public void countryGenreAndStateFiltersMatchTypedCapitals() {
        assertFilters(openLoaded(CountriesActivity.class, new Intent()), R.id.country_recycler_view, "Ger");
        assertFilters(openLoaded(GenresActivity.class, new Intent()), R.id.country_recycler_view, "Jaz");
        CountryListData india = new CountryListData();
        india.setCountryCode("IN");
        // The states screen is opened with open and polled until rows appear, instead of going
        // through openLoaded.
        StatesActivity states = open(StatesActivity.class, new Intent().putExtra("country_station_country_name", india));
        idleUntil(() -> ((RecyclerView) states.findViewById(R.id.states_recycler_view)).getAdapter().getItemCount() > 0);
        assertFilters(states, R.id.states_recycler_view, "Tam");
    }

    private static void assertFilters(Activity screen, int listId, String typed) {
        RecyclerView rv = screen.findViewById(listId);
        // The states screen has its own filter box, while the countries and genres screens share
        // the country_edit_text id.
        EditText box = screen.findViewById(listId == R.id.states_recycler_view ? R.id.states_edit_text : R.id.country_edit_text);
        box.setText(typed);
        // Each typed prefix with a capital first letter must narrow the list to a single row, for
        // example "Ger" on the countries list.
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aTapWhileAListRefreshesIsIgnored() {
        tapDuringRefresh(list(openLoaded(GenresActivity.class, new Intent())));
        tapDuringRefresh(list(openLoaded(LanguagesActivity.class, new Intent())));
        CountryListData india = new CountryListData();
        india.setCountryCode("IN");
        RecyclerView states = open(StatesActivity.class, new Intent().putExtra("country_station_country_name", india))
                .findViewById(R.id.states_recycler_view);
        idleUntil(() -> states.getAdapter().getItemCount() > 0);
        tapDuringRefresh(states);
        // Checked once, after all three taps: none of them started a screen.
        assertNull(nextStarted());
    }

    /** Taps the first row after the list was told its data changed, before it lays out again. */
    private static void tapDuringRefresh(RecyclerView rv) {
        // The row view is taken before notifyDataSetChanged, so the click lands on a row held over
        // from before the change while the list has not laid out again.
        View row = row(rv, 0);
        rv.getAdapter().notifyDataSetChanged();
        row.performClick();
    }

    @Test
    public void defaultSortAfterScrollingKeepsTheLaterPages() {
        CountryListData india = new CountryListData();
        india.setCountryCode("IN");
        assertDefaultSortKeepsLaterPages(openLoaded(CountryStationsActivity.class,
                new Intent().putExtra("country_station_country_name", india)), 17);
        StatesListModel maharashtra = new StatesListModel();
        maharashtra.setStateName("Maharashtra");
        maharashtra.setStateCode("IN");
        assertDefaultSortKeepsLaterPages(openLoaded(StateStationsActivity.class,
                new Intent().putExtra("stateData", maharashtra)), 11);
    }

    private static void assertDefaultSortKeepsLaterPages(AppCompatActivity screen, int all) {
        RecyclerView rv = list(screen);
        scrollToEnd(rv);
        // The adapter holds one item more than the stations, for example 18 items for India's 17.
        idleUntil(() -> rv.getAdapter().getItemCount() == 1 + all);
        List<String> loaded = stations(rv);
        sortBy(screen, "Default");
        // Choosing Default after paging must keep every loaded row rather than drop back to the
        // first page.
        assertEquals(loaded, stations(rv));
    }

    @Test
    public void offlinePullStopsTheSpinnerOnEveryList() {
        StatesListModel delhi = new StatesListModel();
        delhi.setStateName("Delhi");
        delhi.setStateCode("IN");
        CountryListData germany = new CountryListData();
        germany.setCountryCode("DE");
        List<Activity> screens = List.of(
                openLoaded(GenreStationsActivity.class, new Intent().putExtra("genre", "Jazz")),
                openLoaded(FestiveStationsActivity.class, new Intent()),
                openLoaded(LanguageStationsActivity.class, new Intent().putExtra("languageCode", "mar")),
                openLoaded(GenresActivity.class, new Intent()),
                openLoaded(LanguagesActivity.class, new Intent()),
                openLoaded(StateStationsActivity.class, new Intent().putExtra("stateData", delhi)),
                openLoaded(CountryStationsActivity.class, new Intent().putExtra("country_station_country_name", germany)));
        CountryListData india = new CountryListData();
        india.setCountryCode("IN");
        StatesActivity states = open(StatesActivity.class, new Intent().putExtra("country_station_country_name", india));
        idleUntil(() -> ((RecyclerView) states.findViewById(R.id.states_recycler_view)).getAdapter().getItemCount() > 0);
        // The network goes off only after all eight screens have loaded, so each list starts out
        // filled.
        offline();
        for (Activity screen : screens) {
            // The seven screens share the id_-prefixed ids; the states screen uses its own ids and
            // is checked below.
            assertOfflinePullStopsTheSpinner(screen.findViewById(R.id.id_swipe_refresh), screen.findViewById(R.id.id_empty_message_iv));
        }
        assertOfflinePullStopsTheSpinner(states.findViewById(R.id.swipe_refresh), states.findViewById(R.id.empty_message_iv));
    }

    /** Pulls the loaded list down as a user does, spinner showing, with no network: the empty image shows and the spinner stops. */
    private static void assertOfflinePullStopsTheSpinner(SwipeRefreshLayout spinner, View emptyImage) {
        // Turning the spinner on first means the later false can only come from the screen's own
        // handling of the pull.
        spinner.setRefreshing(true);
        pull(spinner);
        // 100 ms of idling lets the offline refresh run to its end on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, emptyImage.getVisibility());
        assertFalse(spinner.isRefreshing());
    }
}
