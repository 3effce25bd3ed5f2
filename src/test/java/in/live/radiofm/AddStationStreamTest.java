/*
 * Drives the screen through its save button: each click with one more field still empty must show
 * that field's error toast, and the last click with all four filled must store exactly one user
 * station, make it the app's current station, start the player and finish the screen.
 */
package in.live.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.util.List;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.AddStationStreamActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The added stream screen, started directly: it checks its four fields, saves the stream, plays it and opens the player. */
public class AddStationStreamTest extends AppTestBase {

    @Test
    public void checksEachFieldThenSavesPlaysAndOpensThePlayer() {
        AddStationStreamActivity screen = Robolectric.buildActivity(AddStationStreamActivity.class).setup().get();
        // Saving hands the stream to playback, so the test waits for the media controller to
        // connect first.
        idleUntil(screen::isMediaControllerConnected);
        int[] fields = {R.id.station_title_tv, R.id.station_stream_tv, R.id.station_genre_tv, R.id.station_country_tv};
        // The stream link points at the test's local server.
        String[] values = {"My Stream", server.baseUrl() + "/stream/41", "Rock", "United Kingdom"};
        int[] errors = {R.string.stream_title_input_error, R.string.stream_link_input_error,
                R.string.stream_genre_input_error, R.string.stream_region_input_error};
        // Pass i clicks save while fields i onwards are empty, expects the error for field i, then
        // fills it; this checks the title, link, genre and country errors in that order.
        for (int i = 0; i < fields.length; i++) {
            screen.findViewById(R.id.save_btn_cl).performClick();
            assertEquals(screen.getString(errors[i]), ShadowToast.getTextOfLatestToast());
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(R.id.save_btn_cl).performClick();

        DataSource db = new DataSource(screen);
        db.open();
        List<StationModel> saved = db.getUserStationsList();
        db.close();
        assertEquals(1, saved.size());
        assertEquals("My Stream", saved.get(0).getStationName());
        assertEquals(values[1], saved.get(0).getStationStreamLink());
        assertEquals("Rock", saved.get(0).getStationGenre());
        assertEquals("United Kingdom", saved.get(0).getStationCountryName());
        // The saved station's id matching the app's current model shows the new stream became the
        // playing station.
        assertEquals(saved.get(0).getStationId(), AppApplication.getInstance().getCurrentModel().getStationId());
        assertEquals(NewPlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
