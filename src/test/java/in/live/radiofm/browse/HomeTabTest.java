/*
 * Tests the home tab of BottomNavigationActivity against the test API server. Before each test a
 * fresh activity is opened, and the test waits until the featured station list has rows, so every
 * test starts from a loaded home. The tests read the five section lists by view id and tap rows,
 * headings, heart buttons and row menus. They then check the started intent, the favourites, or
 * the current station through AppApplication. Lost network comes from offline() and a failing
 * server from stopping the inherited server. A new home view comes from detaching and re-attaching
 * the HomeFragment.
 */
package in.live.radiofm.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.List;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.model.CountryListData;
import in.live.radiofm.remote.model.StatesListModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.server.ApiServer;
import in.live.radiofm.ui.activities.BottomNavigationActivity;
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
import in.live.radiofm.ui.fragments.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab as BottomNavigationActivity shows it. */
public class HomeTabTest extends BrowseScreens {
    /**
     * Set by openHome before every test.
     */
    private BottomNavigationActivity main;

    @Before
    public void openHome() {
        main = open(BottomNavigationActivity.class, new Intent());
        // Checks that the featured view exists before asking for its adapter, because featured()
        // is null until the home fragment's view is in place.
        idleUntil(() -> main.findViewById(R.id.id_home_language_list_rv) != null && featured().getAdapter().getItemCount() > 0);
    }

    private RecyclerView rv(int id) {
        return main.findViewById(id);
    }

    private RecyclerView featured() {
        return rv(R.id.id_home_language_list_rv);
    }

    @Test
    public void sectionsShowTheHomeListAndEachHeadingOpensItsFullListUnderItsTitle() {
        // Both the order and the content of the country and state sections are checked.
        assertEquals(List.of("India", "United States", "United Kingdom", "Germany"),
                texts(rv(R.id.id_home_country_list_rv), R.id.id_country_name_tv));
        assertEquals(List.of("Maharashtra", "Delhi", "Tamil Nadu", "Karnataka", "West Bengal"),
                texts(rv(R.id.home_states_list_rv), R.id.state_name_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_states_layout_cl).getVisibility());
        // Only the first three genres are fixed; the rest of the list is not checked.
        assertEquals(List.of("Festive", "Bollywood", "Pop"), texts(rv(R.id.id_home_genre_list_rv), R.id.id_genre_name_tv).subList(0, 3));
        assertEquals("Hindi", texts(rv(R.id.id_home_recommended_list_rv), R.id.language_name_tv).get(0));
        // Featured stations are checked for presence only, not for their order.
        assertTrue(texts(featured(), R.id.station_name_tv).containsAll(List.of("New York Jazz Nights", "LA Pop Hits")));

        // headings and screens are paired by index. The language heading pairs with
        // RecommendedActivity and the recommended heading with LanguagesActivity.
        int[] headings = {R.id.id_country_tab_sub_heading_tv, R.id.id_genre_tab_sub_heading_tv,
                R.id.id_language_tab_sub_heading_tv, R.id.id_recommended_tab_sub_heading_tv, R.id.states_tab_sub_heading_tv};
        Class<?>[] screens = {CountriesActivity.class, GenresActivity.class, RecommendedActivity.class,
                LanguagesActivity.class, StatesActivity.class};
        // For each heading, the tap must start its paired screen. That screen, opened from the
        // same intent, must show the heading's text as its action bar title.
        for (int i = 0; i < headings.length; i++) {
            main.findViewById(headings[i]).performClick();
            Intent intent = nextStarted();
            assertEquals(screens[i].getName(), startedClass(intent));
            // asSubclass narrows the Class<?> so open accepts it; the cast to AppCompatActivity
            // gives access to getSupportActionBar.
            AppCompatActivity screen = (AppCompatActivity) open(screens[i].asSubclass(Activity.class), intent);
            assertEquals(((TextView) main.findViewById(headings[i])).getText().toString(),
                    screen.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void tapsOnCountriesGenresLanguagesAndStatesOpenTheirScreens() {
        // India starts StatesActivity and Germany starts CountryStationsActivity. Each intent
        // carries the CountryListData under HomeFragment.ACT_COUNTRY_MODEL, with codes "IN" and
        // "DE".
        rowWith(rv(R.id.id_home_country_list_rv), R.id.id_country_name_tv, "India").performClick();
        Intent intent = nextStarted();
        assertEquals(StatesActivity.class.getName(), startedClass(intent));
        assertEquals("IN", ((CountryListData) intent.getSerializableExtra(HomeFragment.ACT_COUNTRY_MODEL)).getCountryCode());
        rowWith(rv(R.id.id_home_country_list_rv), R.id.id_country_name_tv, "Germany").performClick();
        intent = nextStarted();
        assertEquals(CountryStationsActivity.class.getName(), startedClass(intent));
        assertEquals("DE", ((CountryListData) intent.getSerializableExtra(HomeFragment.ACT_COUNTRY_MODEL)).getCountryCode());

        // Row 0 of the genre list is Festive, as the earlier test reads it, and it starts
        // FestiveStationsActivity. The Pop row starts GenreStationsActivity with "Pop" under
        // "genre".
        row(rv(R.id.id_home_genre_list_rv), 0).performClick();
        assertEquals(FestiveStationsActivity.class.getName(), startedClass(nextStarted()));
        rowWith(rv(R.id.id_home_genre_list_rv), R.id.id_genre_name_tv, "Pop").performClick();
        intent = nextStarted();
        assertEquals(GenreStationsActivity.class.getName(), startedClass(intent));
        assertEquals("Pop", intent.getStringExtra("genre"));

        // A language row passes its code, "tam" for Tamil, under "languageCode".
        rowWith(rv(R.id.id_home_recommended_list_rv), R.id.language_name_tv, "Tamil").performClick();
        intent = nextStarted();
        assertEquals(LanguageStationsActivity.class.getName(), startedClass(intent));
        assertEquals("tam", intent.getStringExtra("languageCode"));

        // A state row passes its whole StatesListModel under "stateData".
        rowWith(rv(R.id.home_states_list_rv), R.id.state_name_tv, "Delhi").performClick();
        intent = nextStarted();
        assertEquals(StateStationsActivity.class.getName(), startedClass(intent));
        assertEquals("Delhi", ((StatesListModel) intent.getSerializableExtra("stateData")).getStateName());
    }

    @Test
    public void featuredStationTapPlaysItAndOpensThePlayer() {
        // Waits for the media controller before tapping, then checks the current station and the
        // player start.
        waitForMediaController(main);
        rowWith(featured(), R.id.station_name_tv, "LA Pop Hits").performClick();
        assertEquals("LA Pop Hits", AppApplication.getInstance().getCurrentModel().getStationName());
        assertEquals(NewPlayerActivity.class.getName(), startedClass(nextStarted()));
    }

    @Test
    public void heartAndRowMenuKeepFavouritesAndShare() {
        View row = rowWith(featured(), R.id.station_name_tv, "LA Pop Hits");
        // The StationModel sits in the more button's tag. Before each tap the row is found again
        // by its name instead of reusing row.
        StationModel station = (StationModel) row.findViewById(R.id.more_option_ib).getTag();
        // The heart toggles: the first tap stores the favourite and the second removes it.
        row.findViewById(R.id.favorite_ib).performClick();
        assertTrue(AppApplication.getInstance().isStationInFavorite(station));
        rowWith(featured(), R.id.station_name_tv, "LA Pop Hits").findViewById(R.id.favorite_ib).performClick();
        assertFalse(AppApplication.getInstance().isStationInFavorite(station));

        // The row menu's favourite entry adds the station back. Its share entry starts an
        // ACTION_CHOOSER whose wrapped intent's EXTRA_TEXT names the station.
        rowWith(featured(), R.id.station_name_tv, "LA Pop Hits").findViewById(R.id.more_option_ib).performClick();
        clickPopupItem(main.getString(R.string.menu_station_favorite));
        assertTrue(AppApplication.getInstance().isStationInFavorite(station));
        rowWith(featured(), R.id.station_name_tv, "LA Pop Hits").findViewById(R.id.more_option_ib).performClick();
        clickPopupItem(main.getString(R.string.menu_share));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("LA Pop Hits"));
    }

    @Test
    public void pullToRefreshReloadsAndWithoutNetworkSaysSo() {
        // Keeps the dialog from the first load; assertNotSame then proves that the pull showed a
        // new dialog.
        Dialog firstLoad = ShadowDialog.getLatestDialog();
        pull(main);
        assertNotSame(firstLoad, ShadowDialog.getLatestDialog());
        // Reads the result only after that new dialog has closed.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_nested_scroll_view).getVisibility());
        assertTrue(featured().getAdapter().getItemCount() > 0);

        // Offline, a country tap shows the no_network toast. The pull that follows at once sets
        // error_internet_text and hides the scroll view holding the sections.
        offline();
        rowWith(rv(R.id.id_home_country_list_rv), R.id.id_country_name_tv, "India").performClick();
        assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        pull(main);
        assertEquals(main.getString(R.string.error_internet_text), ((TextView) main.findViewById(R.id.empty_data_tv)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.home_nested_scroll_view).getVisibility());
    }

    @Test
    public void homeListFiltersMatchTypedCapitals() {
        // Each capitalised prefix matches one entry in its section, for example "Ger" for Germany
        // and "Tam" for Tamil Nadu, so each filtered adapter must end with 1 item.
        assertFilters(rv(R.id.id_home_country_list_rv), "Ger");
        assertFilters(rv(R.id.id_home_genre_list_rv), "Jaz");
        assertFilters(rv(R.id.id_home_recommended_list_rv), "Tam");
        assertFilters(rv(R.id.home_states_list_rv), "Tam");
    }

    private static void assertFilters(RecyclerView rv, String typed) {
        ((Filterable) rv.getAdapter()).getFilter().filter(typed);
        // Filter.filter does its work off the calling thread and publishes later, hence the wait
        // on the count.
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aTapWhileAHomeListRefreshesIsIgnored() {
        // Rows in the genre, recommended and states lists are tapped on the row itself, and the
        // featured row on its heart. No tap may start an activity.
        tapDuringRefresh(rv(R.id.id_home_genre_list_rv), View.NO_ID);
        tapDuringRefresh(rv(R.id.id_home_recommended_list_rv), View.NO_ID);
        tapDuringRefresh(rv(R.id.home_states_list_rv), View.NO_ID);
        tapDuringRefresh(featured(), R.id.favorite_ib);
        // nextStarted is null only if none of the four taps started a screen.
        assertNull(nextStarted());
    }

    /** Taps the first row (or its view viewId) after the list was told its data changed, before it lays out again. */
    private static void tapDuringRefresh(RecyclerView list, int viewId) {
        // row lays the list out, and notifyDataSetChanged then marks its holders stale. The tap
        // comes before any new layout, so the tapped holder has no valid adapter position.
        View row = row(list, 0);
        list.getAdapter().notifyDataSetChanged();
        (viewId == View.NO_ID ? row : row.findViewById(viewId)).performClick();
    }

    @Test
    public void withTheServerDownPullToRefreshSaysTheListCouldNotLoad() throws IOException {
        // Stops the shared server so the pull's request fails. The finally block starts a new one
        // on the default port, so later tests can still reach it.
        server.stop();
        try {
            pull(main);
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            // A failed request shows error_empty_text, a different message from the offline one,
            // and hides the sections.
            assertEquals(main.getString(R.string.error_empty_text), ((TextView) main.findViewById(R.id.empty_data_tv)).getText().toString());
            assertEquals(View.VISIBLE, main.findViewById(R.id.empty_data_tv).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.home_nested_scroll_view).getVisibility());
        } finally {
            server = ApiServer.start(ApiServer.DEFAULT_PORT);
        }
    }

    /** The home view made again on the same fragment (as when it comes back from the back stack) keeps what was loaded. */
    @Test
    public void recreatedHomeViewKeepsTheLoadedSections() {
        // Finds the HomeFragment among the activity's fragments; if there were several, the last
        // one found would be used.
        androidx.fragment.app.FragmentManager fragments = main.getSupportFragmentManager();
        HomeFragment home = null;
        for (androidx.fragment.app.Fragment f : fragments.getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        // Detach destroys the fragment's view and attach makes a new one, while the same fragment
        // instance stays. commitNow applies each transaction at once.
        fragments.beginTransaction().detach(home).commitNow();
        fragments.beginTransaction().attach(home).commitNow();
        // Lets work posted by the new view run before it is read.
        idle();

        // Reads through home.getView(), so the rows checked belong to the new view.
        View view = home.getView();
        assertEquals(List.of("India", "United States", "United Kingdom", "Germany"),
                texts(view.findViewById(R.id.id_home_country_list_rv), R.id.id_country_name_tv));
        assertEquals(View.VISIBLE, view.findViewById(R.id.home_states_layout_cl).getVisibility());
        assertEquals("Maharashtra", texts(view.findViewById(R.id.home_states_list_rv), R.id.state_name_tv).get(0));
        assertEquals("Festive", texts(view.findViewById(R.id.id_home_genre_list_rv), R.id.id_genre_name_tv).get(0));
        assertEquals("Hindi", texts(view.findViewById(R.id.id_home_recommended_list_rv), R.id.language_name_tv).get(0));
        assertTrue(texts(view.findViewById(R.id.id_home_language_list_rv), R.id.station_name_tv).contains("LA Pop Hits"));
    }
}
