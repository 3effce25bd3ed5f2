/*
 * Checks behaviour shared by the station list screens. Each screen is opened fresh with openLoaded
 * and the extras its intent expects: "genre", "languageCode" with "languageName",
 * "country_station_country_name", or "stateData". Each test drives one feature through the
 * BrowseScreens helpers. It then checks the visible rows, the stored favourites, the playback
 * state in AppApplication and MediaDataHelper, or the empty image. Adapter counts and positions
 * here include an ad row, which stations() leaves out.
 */
package in.live.radiofm.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.utils.MediaDataHelper;
import in.live.radiofm.remote.model.CountryListData;
import in.live.radiofm.remote.model.StatesListModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.CountryStationsActivity;
import in.live.radiofm.ui.activities.FestiveStationsActivity;
import in.live.radiofm.ui.activities.GenreStationsActivity;
import in.live.radiofm.ui.activities.LanguageStationsActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;
import in.live.radiofm.ui.activities.StateStationsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** What every station list offers: filter box, sort dialog, row menu, station tap, refresh, offline and empty states. */
public class ListBehaviourTest extends BrowseScreens {

    /**
     * Builds the intent GenreStationsActivity reads, with the genre name under "genre".
     */
    private static Intent genre(String name) {
        return new Intent().putExtra("genre", name);
    }

    @Test
    public void filterBoxNarrowsTheListAsTheUserTypes() {
        GenreStationsActivity pop = openLoaded(GenreStationsActivity.class, genre("Pop"));
        // The full count is taken before filtering, so the test can check that clearing the box
        // brings every station back.
        int all = stations(list(pop)).size();
        EditText box = pop.findViewById(R.id.country_edit_text);
        // The rows are read right after setText, so the filtering must take effect at once; "Mum"
        // leaves only Mumbai Hits FM.
        box.setText("Mum");
        assertEquals(List.of("Mumbai Hits FM"), stations(list(pop)));
        box.setText("");
        assertEquals(all, stations(list(pop)).size());
    }

    @Test
    public void sortChoiceReordersTheListAndIsKeptForTheNextVisit() {
        GenreStationsActivity jazz = openLoaded(GenreStationsActivity.class, genre("Jazz"));
        sortBy(jazz, "Name (A to Z)");
        List<String> aToZ = List.of("Highlands Jazz Club", "Mumbai Jazz Lounge", "New York Jazz Nights");
        assertEquals(aToZ, stations(list(jazz)));
        // A second Jazz screen, opened without sorting, must show the same order, so the sort
        // choice outlives the first activity.
        assertEquals(aToZ, stations(list(openLoaded(GenreStationsActivity.class, genre("Jazz")))));
    }

    @Test
    public void rowMenuAddsAndRemovesTheFavouriteAndShares() {
        LanguageStationsActivity marathi = openLoaded(LanguageStationsActivity.class,
                new Intent().putExtra("languageCode", "mar").putExtra("languageName", "Marathi"));
        // The same more button is tapped for every step: after the station is stored, its popup
        // offers menu_station_favorite_remove.
        View more = rowWith(list(marathi), R.id.id_genre_name_tv, "Konkan Coast Radio").findViewById(R.id.id_more_option_ib);
        StationModel station = (StationModel) more.getTag();
        more.performClick();
        clickPopupItem(marathi.getString(R.string.menu_station_favorite));
        assertTrue(AppApplication.getInstance().isStationInFavorite(station));
        more.performClick();
        clickPopupItem(marathi.getString(R.string.menu_station_favorite_remove));
        assertFalse(AppApplication.getInstance().isStationInFavorite(station));
        more.performClick();
        clickPopupItem(marathi.getString(R.string.menu_share));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Konkan Coast Radio"));
    }

    @Test
    public void stationTapPlaysThatStationAndOpensThePlayer() {
        FestiveStationsActivity festive = openLoaded(FestiveStationsActivity.class, new Intent());
        waitForMediaController(festive);
        rowWith(list(festive), R.id.id_genre_name_tv, "Christmas in London").performClick();
        StationModel current = AppApplication.getInstance().getCurrentModel();
        assertEquals("Christmas in London", current.getStationName());
        // The tapped station must also be in the playlist handed to MediaDataHelper, not only set
        // as the current model.
        assertTrue(MediaDataHelper.getInstance().getCurrentPlaylist().contains(current));
        assertEquals(NewPlayerActivity.class.getName(), startedClass(nextStarted()));
    }

    @Test
    public void pullToRefreshReloadsTheList() {
        CountryListData india = new CountryListData();
        india.setCountryCode("IN");
        india.setCountryName("India");
        CountryStationsActivity stations = openLoaded(CountryStationsActivity.class,
                new Intent().putExtra("country_station_country_name", india));
        RecyclerView rv = list(stations);
        // Scrolling to the end makes the screen load more: the count reaches 17 stations plus 1 ad
        // row.
        scrollToEnd(rv);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1 + 17);
        // A pull drops the extra pages: the count falls back to 10 stations plus the ad, and
        // "Bollywood Radio and Beyond" is first again.
        pull(stations);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1 + 10);
        assertEquals("Bollywood Radio and Beyond", stations(rv).get(0));
    }

    @Test
    public void withoutNetworkATapSaysSoAndRefreshShowsTheEmptyImage() {
        StatesListModel delhi = new StatesListModel();
        delhi.setStateName("Delhi");
        delhi.setStateCode("IN");
        StateStationsActivity stations = openLoaded(StateStationsActivity.class, new Intent().putExtra("stateData", delhi));
        // Going offline after the load keeps the rows, so the tap still finds its row and shows
        // the no_network toast.
        offline();
        rowWith(list(stations), R.id.id_genre_name_tv, "Dilli Diwali Beats").performClick();
        assertEquals(stations.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // The empty image and the hidden list are checked right after the pull, without waiting.
        pull(stations);
        assertEquals(View.VISIBLE, stations.findViewById(R.id.id_empty_message_iv).getVisibility());
        assertEquals(View.GONE, list(stations).getVisibility());
    }

    @Test
    public void anEmptyReplyShowsTheEmptyImage() {
        GenreStationsActivity none = openLoaded(GenreStationsActivity.class, genre("Reggae"));
        // With no stations, openLoaded's wait ends on the empty image rather than on rows.
        assertEquals(View.VISIBLE, none.findViewById(R.id.id_empty_message_iv).getVisibility());
        assertEquals(View.GONE, list(none).getVisibility());
    }
    @Test
    public void aTapInTheFilteredListMakesThatRowThePlaylistPosition() {
        GenreStationsActivity pop = openLoaded(GenreStationsActivity.class, genre("Pop"));
        waitForMediaController(pop);
        // Adapter position 2 is the second station because position 0 is the ad, so the playlist
        // position is 1.
        row(list(pop), 2).performClick(); // the second station, after the ad
        assertEquals(1, MediaDataHelper.getInstance().getCurrentPosition());
        ((EditText) pop.findViewById(R.id.country_edit_text)).setText("Mum");
        // The filtered list has no ad, so the tapped row is playlist position 0, and the filtered
        // station sits at index 0 of the playlist.
        rowWith(list(pop), R.id.id_genre_name_tv, "Mumbai Hits FM").performClick(); // no ad in the filtered list
        assertEquals(0, MediaDataHelper.getInstance().getCurrentPosition());
        assertEquals("Mumbai Hits FM", ((StationModel) MediaDataHelper.getInstance().getCurrentPlaylist().get(0)).getStationName());
    }
}
