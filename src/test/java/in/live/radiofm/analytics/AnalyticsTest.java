/*
 * Checks that analytics events end up in the log under the "FirebaseAnalytics" tag, both when the
 * helper is called directly and when a favourite is added or an alarm is saved from its screen.
 * events() collects that tag's messages in log order, and assertEvent matches each one against an
 * expected event name and its parameters.
 */
package in.live.radiofm.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TimePicker;

import in.live.radiofm.AppTestBase;
import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.AlarmSetActivity;
import in.live.radiofm.utils.datalogs.FirebaseAnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Events sent through FirebaseAnalyticsHelper reach the stand-in's log with their parameters. */
public class AnalyticsTest extends AppTestBase {

    @Test
    public void eventsReachTheLogWithTheirParameters() {
        FirebaseAnalyticsHelper analytics = FirebaseAnalyticsHelper.getInstance();
        analytics.sendPlaySuccessEvent("3");
        analytics.sendPlayFailureEvent("11");
        analytics.sendFavoriteAddedEvent("Mumbai Hits FM");
        analytics.sendShareStationEvent("3");
        analytics.sendSleepTimerEvent("30");
        analytics.sendSearchEvent("jazz");
        analytics.sendSortEvent("Country");
        analytics.sendThemeEvent("dark");
        analytics.sendAlarmEvent("3", "7:30", "Mon, 02 Jun", true);
        analytics.sendRatingEvent("5");
        List<String> events = events();
        // One entry per call, in call order; the index-based checks below rely on that order.
        assertEquals(10, events.size());
        // Play events carry the event name again as item_name, besides item_id.
        assertEvent(events.get(0), "PlaySuccess", "item_id=3", "item_name=PlaySuccess");
        assertEvent(events.get(1), "PlayError", "item_id=11", "item_name=PlayError");
        assertEvent(events.get(2), "Favorites", "item_id=Mumbai Hits FM");
        assertEvent(events.get(3), "Share", "item_id=3");
        assertEvent(events.get(4), "Timer", "item_id=30");
        assertEvent(events.get(5), "Search", "item_id=jazz");
        // The sort event uses its own keys, sortingType and countryCode, and the code is read from
        // AppApplication at run time rather than fixed in the test.
        assertEvent(events.get(6), "SORT", "sortingType=Country", "countryCode=" + AppApplication.getCountryCode());
        assertEvent(events.get(7), "theme", "item_id=dark");
        assertEvent(events.get(8), "Alarm", "StationId=3", "AlarmTime=7:30", "AlarmDate=Mon, 02 Jun", "AlarmRepeat=true");
        assertEvent(events.get(9), "UserRating", "item_id=5");
    }

    @Test
    public void addingAFavouriteSendsTheFavoritesEvent() {
        StationModel station = new StationModel();
        station.setStationId("11");
        station.setStationName("Mumbai Hits FM");
        AppApplication.getInstance().addToFavorite(station);
        // Index 0 assumes that adding the favourite is the first event logged in this test.
        assertEvent(events().get(0), "Favorites", "item_id=Mumbai Hits FM");
    }

    /**
     * setCurrentHour and setCurrentMinute are deprecated TimePicker calls, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    @Test
    public void savingAnAlarmSendsTheAlarmEvent() {
        StationModel station = new StationModel();
        station.setStationId("3");
        station.setStationName("Bollywood Radio and Beyond");
        // The alarm screen takes its station from the current model, so station 3 must be set
        // before the screen is built.
        AppApplication.getInstance().setCurrentModel(station);
        AlarmSetActivity screen = Robolectric.buildActivity(AlarmSetActivity.class, new Intent()).setup().get();
        TimePicker picker = screen.findViewById(R.id.alarm_set_time_picker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        screen.findViewById(R.id.alarm_set_save_btn).performClick();
        // Work posted by the save click runs only when the main looper is idled, so the log is
        // read after that.
        shadowOf(Looper.getMainLooper()).idle();
        // No repeat was chosen, so AlarmRepeat is false; AlarmDate is not checked here.
        assertEvent(events().get(0), "Alarm", "StationId=3", "AlarmTime=7:30", "AlarmRepeat=false");
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) events.add(item.msg);
        return events;
    }

    /**
     * Checks the exact message prefix for the name, then finds each parameter as a substring
     * anywhere in the message, so parameter order does not matter; the message itself serves as
     * the failure text.
     */
    private static void assertEvent(String logged, String name, String... params) {
        assertTrue(logged, logged.startsWith("Logging event: name=" + name + ", params={"));
        for (String param : params) assertTrue(logged, logged.contains(param));
    }
}
