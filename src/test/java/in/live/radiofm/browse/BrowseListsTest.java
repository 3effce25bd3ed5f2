/*
 * Opens each browse screen in turn, checks the names it lists, taps a row, and then opens the next
 * screen with the very intent that tap produced, so the hand-over between list and detail screens
 * is tested end to end. Countries, states, genres and languages each lead to their station lists,
 * and the recommended list is checked on its own. Station lists are read through stations(), and
 * row labels through texts() with the view id of the label.
 */
package in.live.radiofm.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import in.live.radiofm.R;
import in.live.radiofm.remote.model.StatesListModel;
import in.live.radiofm.ui.activities.CountriesActivity;
import in.live.radiofm.ui.activities.CountryStationsActivity;
import in.live.radiofm.ui.activities.FestiveStationsActivity;
import in.live.radiofm.ui.activities.GenreStationsActivity;
import in.live.radiofm.ui.activities.GenresActivity;
import in.live.radiofm.ui.activities.LanguageStationsActivity;
import in.live.radiofm.ui.activities.LanguagesActivity;
import in.live.radiofm.ui.activities.RecommendedActivity;
import in.live.radiofm.ui.activities.StateStationsActivity;
import in.live.radiofm.ui.activities.StatesActivity;

import org.junit.Test;

/** Each browse screen opened as the app opens it, showing what the server computes. */
public class BrowseListsTest extends BrowseScreens {

    @Test
    public void countriesOpenCountryStationsWhichLoadTheNextPageAtTheEnd() {
        CountriesActivity countries = openLoaded(CountriesActivity.class, new Intent());
        assertEquals(List.of("India", "United States", "United Kingdom", "Germany"), texts(list(countries), R.id.id_country_name_tv));
        rowWith(list(countries), R.id.id_country_name_tv, "India").performClick();
        // Reusing the started intent carries the tapped country to the next screen exactly as the
        // app passes it.
        Intent intent = nextStarted();
        assertEquals(CountryStationsActivity.class.getName(), startedClass(intent));

        CountryStationsActivity india = openLoaded(CountryStationsActivity.class, intent);
        RecyclerView rv = list(india);
        // Only the first page, 10 stations, is shown before scrolling.
        assertEquals(10, stations(rv).size());
        assertEquals("Bollywood Radio and Beyond", stations(rv).get(0));
        scrollToEnd(rv);
        // Reaching the end loads the rest: 17 stations plus one extra adapter item gives 18.
        idleUntil(() -> rv.getAdapter().getItemCount() == 1 + 17);
        assertEquals("Kolkata Durga Puja Radio", stations(rv).get(16));
        scrollToEnd(rv);
        // Scrolling to the end again must neither add a page nor repeat rows, so 17 remain.
        assertEquals(17, stations(rv).size());
    }

    @Test
    public void statesHeadingListsStatesWhichOpenTheirStations() {
        // Opened with no extra, the states screen still lists the states checked below.
        StatesActivity states = open(StatesActivity.class, new Intent());
        RecyclerView rv = states.findViewById(R.id.states_recycler_view);
        idleUntil(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Maharashtra", "Delhi", "Tamil Nadu", "Karnataka", "West Bengal"), texts(rv, R.id.state_name_tv));
        rowWith(rv, R.id.state_name_tv, "Tamil Nadu").performClick();
        Intent intent = nextStarted();
        assertEquals(StateStationsActivity.class.getName(), startedClass(intent));
        // The state passed on carries the country code IN.
        assertEquals("IN", ((StatesListModel) intent.getSerializableExtra("stateData")).getStateCode());

        StateStationsActivity tamilNadu = openLoaded(StateStationsActivity.class, intent);
        assertEquals(List.of("Chennai Melody FM", "Carnatic Classics"), stations(list(tamilNadu)));
    }

    @Test
    public void genresOpenGenreStationsAndFestive() {
        GenresActivity genres = openLoaded(GenresActivity.class, new Intent());
        // Only the first four genres are pinned, with Festive first.
        assertEquals(List.of("Festive", "Bollywood", "Pop", "Rock"), texts(list(genres), R.id.id_genre_name_tv).subList(0, 4));
        rowWith(list(genres), R.id.id_genre_name_tv, "Festive").performClick();
        // The Festive row opens its own screen, not GenreStationsActivity.
        assertEquals(FestiveStationsActivity.class.getName(), startedClass(nextStarted()));
        rowWith(list(genres), R.id.id_genre_name_tv, "Jazz").performClick();
        Intent intent = nextStarted();
        assertEquals(GenreStationsActivity.class.getName(), startedClass(intent));

        GenreStationsActivity jazz = openLoaded(GenreStationsActivity.class, intent);
        assertEquals(List.of("New York Jazz Nights", "Mumbai Jazz Lounge", "Highlands Jazz Club"), stations(list(jazz)));
        FestiveStationsActivity festive = openLoaded(FestiveStationsActivity.class, new Intent());
        assertEquals(6, stations(list(festive)).size());
        // Festive has 6 stations, but only three are named, so their order is not checked.
        assertTrue(stations(list(festive)).containsAll(List.of("Holiday Christmas Radio", "Ganesh Utsav Radio", "Christmas in London")));
    }

    @Test
    public void languagesOpenLanguageStations() {
        LanguagesActivity languages = openLoaded(LanguagesActivity.class, new Intent());
        assertEquals(List.of("Hindi", "English", "Tamil", "Marathi", "German", "Bengali", "Kannada"),
                texts(list(languages), R.id.id_genre_name_tv));
        rowWith(list(languages), R.id.id_genre_name_tv, "Marathi").performClick();
        Intent intent = nextStarted();
        assertEquals(LanguageStationsActivity.class.getName(), startedClass(intent));

        LanguageStationsActivity marathi = openLoaded(LanguageStationsActivity.class, intent);
        // The Marathi list is checked in exact order, and Ganesh Utsav Radio appears in it as well
        // as among the festive stations.
        assertEquals(List.of("Marathi Mogra", "Ganesh Utsav Radio", "Sahyadri Classical", "Konkan Coast Radio"), stations(list(marathi)));
    }

    @Test
    public void recommendedListsTheDevicesStations() {
        RecommendedActivity recommended = openLoaded(RecommendedActivity.class, new Intent());
        List<String> names = stations(list(recommended));
        // Both the count and the first name are checked; the rest of the order is left open.
        assertEquals(15, names.size());
        assertEquals("New York Jazz Nights", names.get(0));
    }
}
