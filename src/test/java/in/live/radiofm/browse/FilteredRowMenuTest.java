package in.live.radiofm.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.model.CountryListData;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.CountryStationsActivity;
import in.live.radiofm.ui.activities.GenreStationsActivity;

import org.junit.Test;

/** After the filter box narrows a list, the row menu acts on the station the row shows. */
public class FilteredRowMenuTest extends BrowseScreens {

    @Test
    public void rowMenuOnAFilteredListActsOnTheShownStation() {
        // FeaturedStationAdapter screens (Genre, Festive, Language, Recommended).
        GenreStationsActivity pop = openLoaded(GenreStationsActivity.class, new Intent().putExtra("genre", "Pop"));
        favouriteAfterFiltering(pop, "Bollywood");

        // CountryStationAdapter screens (Country, State); share from the filtered row too.
        CountryListData india = new CountryListData();
        india.setCountryCode("IN");
        india.setCountryName("India");
        CountryStationsActivity country = openLoaded(CountryStationsActivity.class,
                new Intent().putExtra("country_station_country_name", india));
        View more = favouriteAfterFiltering(country, "Pune");
        more.performClick();
        clickPopupItem(country.getString(R.string.menu_share));
        Intent chooser = nextStarted();
        String shown = ((StationModel) more.getTag()).getStationName();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(shown));
    }

    /** Types filter into the filter box (leaving two rows), adds the last row to favourites, checks that station is stored. */
    private static View favouriteAfterFiltering(Activity screen, String filter) {
        ((EditText) screen.findViewById(R.id.country_edit_text)).setText(filter);
        RecyclerView rv = list(screen);
        List<String> shown = stations(rv);
        assertEquals(2, shown.size());
        View more = row(rv, 1).findViewById(R.id.id_more_option_ib);
        more.performClick();
        clickPopupItem(screen.getString(R.string.menu_station_favorite));
        StationModel station = (StationModel) more.getTag();
        assertEquals(shown.get(1), station.getStationName());
        assertTrue(station.getStationName() + " not stored", AppApplication.getInstance().isStationInFavorite(station));
        return more;
    }
}
