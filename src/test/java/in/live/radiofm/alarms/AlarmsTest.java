/*
 * Drives the alarm list screen with its set and edit screens through their own views. The add
 * button starts the set screen for a result; the test builds that screen, sets the time picker,
 * name and days, saves, and hands the result back to the list. Each test then checks the list
 * rows, toasts, the rows stored through DataSource and the AlarmManager shadow from
 * OneDevice.share. Taps and long presses go through the activity's dispatchTouchEvent at a view's
 * middle, so the list's own touch handling runs. Expected texts come from the wall clock, which is
 * why setup first waits until the current minute has more than five seconds left.
 */
package in.live.radiofm.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import in.live.radiofm.AppTestBase;
import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.model.AlarmModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.AlarmSetActivity;
import in.live.radiofm.ui.activities.AlarmUpdateActivity;
import in.live.radiofm.ui.activities.AlarmsActivity;
import in.live.radiofm.utils.alarmhelper.AlarmNotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The alarm list (AlarmsActivity) with its set and edit screens, as the player's alarm button opens it. */
public class AlarmsTest extends AppTestBase {
    private Context app;
    private ShadowAlarmManager alarmManager;

    @Before
    public void oneAlarmManager() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // Every scheduling assertion reads this shadow; the @After method releases it through
        // OneDevice.unshare.
        alarmManager = shadowOf(OneDevice.share(AlarmManager.class));
        // The picker and the expected texts read the wall clock: start clear of a minute's end.
        while (System.currentTimeMillis() % 60000 > 55000) Thread.sleep(100);
        OneDevice.realTime();
    }

    @After
    public void ownAlarmManagers() {
        OneDevice.unshare();
    }

    @Test
    public void addOneTimeAlarm_isListedWithItsNextTimeAndScheduled() {
        AlarmsActivity alarms = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        // An empty list shows the empty layout.
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.id_empty_data_lyt).getVisibility());

        addAlarm(alarms, 2, "Wake up");

        // See assertToastTwoHoursAhead for why the minutes may read 58 or 59.
        assertToastTwoHoursAhead();
        View row = row(alarms, 0);
        // Row texts are formatted from now plus two hours, the same clock that setTime set the
        // picker from.
        assertEquals(hoursAhead(2, "HH:mm"), text(row, R.id.id_alarm_time_tv));
        assertEquals("Wake up", text(row, R.id.id_alarm_name_tv));
        // No current() call is made here, so the row names the station the app already holds as
        // current.
        assertEquals("Bollywood Radio and Beyond", text(row, R.id.id_alarm_station_name_tv));
        assertEquals(hoursAhead(2, "EEE, dd MMM"), text(row, R.id.id_alarm_date_tv));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.getNextScheduledAlarm();
        // The trigger equals the stored time, and its PendingIntent targets
        // AlarmNotificationReceiver.
        assertEquals(stored().get(0).getAlarmTime(), scheduled.getTriggerAtMs());
        assertEquals(AlarmNotificationReceiver.class.getName(),
                shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void addRepeatingAlarm_isSetForItsNextDay() {
        AlarmsActivity alarms = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so % 7 + 1 gives tomorrow and wraps:
        // Tuesday 3 gives 4, and Saturday 7 gives 1.
        int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;

        // An empty name makes the row show the default, Radio alarm.
        addAlarm(alarms, 2, "", tomorrow);

        assertEquals("Alarm set", ShadowToast.getTextOfLatestToast());
        AlarmModel alarm = stored().get(0);
        assertTrue(alarm.isRepeat());
        // The chosen day is stored as its Calendar number, for example 4 for Wednesday.
        assertEquals(String.valueOf(tomorrow), alarm.getDaysOfWeek());
        assertEquals("Radio alarm", text(row(alarms, 0), R.id.id_alarm_name_tv));
        assertEquals(View.VISIBLE, row(alarms, 0).findViewById(R.id.id_alarm_weekday_bar).getVisibility());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarmManager.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(tomorrow, next.get(Calendar.DAY_OF_WEEK));
        // The next trigger falls on tomorrow's weekday at the picked time.
        assertEquals(hoursAhead(2, "HH:mm"), DateFormat.format("HH:mm", next).toString());
    }

    @Test
    public void repeatingAlarmRow_marksItsDaysInTheWeekdayBar() {
        AlarmsActivity alarms = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        // Monday (2) and Wednesday (3 plus 1, that is 4) are clicked at adapter positions 1 and 3.
        addAlarm(alarms, 2, "", Calendar.MONDAY, Calendar.WEDNESDAY);

        RecyclerView bar = row(alarms, 0).findViewById(R.id.id_alarm_weekday_bar);
        List<Boolean> marked = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            marked.add(bar.findViewHolderForAdapterPosition(i).itemView.isSelected());
        }
        // Positions 0 to 6 run from Sunday, so only positions 1 and 3 are marked.
        assertEquals(List.of(false, true, false, true, false, false, false), marked);
    }

    @Test
    public void secondAlarmAtTheSameTime_isRefused() {
        AlarmsActivity alarms = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        addAlarm(alarms, 2, "First");
        // A different station gives the second alarm its own id, by the id rule noted in the
        // delete test, so the refusal rests on the equal time.
        current("11");

        AlarmSetActivity second = openSetScreen(alarms);
        // Sets the same minute two hours ahead as the first alarm.
        setTime(second, 2);
        second.findViewById(R.id.alarm_set_save_btn).performClick();

        assertEquals("An alarm is already set for this time", ShadowToast.getTextOfLatestToast());
        // The set screen stays open, and nothing more is stored or scheduled.
        assertFalse(second.isFinishing());
        assertEquals(1, stored().size());
        assertEquals(1, alarmManager.getScheduledAlarms().size());
    }

    @Test
    public void editAlarm_changesItsTimeAndSchedule() {
        AlarmsActivity alarms = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        addAlarm(alarms, 2, "Wake up");

        // A tap on a row's name opens the edit screen for a result.
        tap(alarms, row(alarms, 0).findViewById(R.id.id_alarm_name_tv));
        Intent edit = shadowOf(alarms).getNextStartedActivityForResult().intent;
        assertEquals(AlarmUpdateActivity.class.getName(), edit.getComponent().getClassName());
        AlarmUpdateActivity update = Robolectric.buildActivity(AlarmUpdateActivity.class, edit).setup().get();
        assertEquals("Wake up", ((TextView) update.findViewById(R.id.alarm_set_name_edt)).getText().toString());
        setTime(update, 3);
        update.findViewById(R.id.alarm_set_save_btn).performClick();
        // Each screen is built separately, so the edit screen's result code is passed to the list
        // by hand, with no data.
        shadowOf(alarms).receiveResult(edit, shadowOf(update).getResultCode(), null);
        idle();

        assertEquals(hoursAhead(3, "HH:mm"), text(row(alarms, 0), R.id.id_alarm_time_tv));
        assertEquals(1, stored().size());
        // Editing replaces the scheduled entry rather than adding one: there is still one entry,
        // at the new stored time.
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        assertEquals(stored().get(0).getAlarmTime(), alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void switchOffAndOn_cancelsAndSetsTheAlarmAgain() {
        AlarmsActivity alarms = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        addAlarm(alarms, 2, "Wake up");

        // Switching off clears the stored flag and cancels the scheduled alarm.
        tap(alarms, row(alarms, 0).findViewById(R.id.id_alarm_activate_swt));
        assertFalse(stored().get(0).isActive());
        assertNull(alarmManager.getNextScheduledAlarm());

        tap(alarms, row(alarms, 0).findViewById(R.id.id_alarm_activate_swt));
        assertTrue(stored().get(0).isActive());
        // Back on, the toast and the trigger are the same as for a fresh alarm two hours ahead.
        assertToastTwoHoursAhead();
        assertEquals(stored().get(0).getAlarmTime(), alarmManager.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void longPress_entersDeleteMode_andDeletesTheSelected() {
        AlarmsActivity alarms = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        // alarm ids are the station id followed by a random 0-50: other stations keep them apart
        addAlarm(alarms, 2, "Zero");
        current("11");
        addAlarm(alarms, 3, "One");
        current("21");
        addAlarm(alarms, 4, "Two");

        // A long press on the first row enters delete mode with that row selected, so the heading
        // shows 1.
        longPress(alarms, row(alarms, 0));
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.toolbar_delete_button).getVisibility());
        assertEquals("1", ((TextView) alarms.findViewById(R.id.id_toolbar_heading_tv)).getText().toString());
        // In delete mode, a tap selects another row instead of opening it, so the count becomes 2.
        tap(alarms, row(alarms, 1).findViewById(R.id.id_alarm_name_tv));
        assertEquals("2", ((TextView) alarms.findViewById(R.id.id_toolbar_heading_tv)).getText().toString());
        alarms.findViewById(R.id.toolbar_delete_button).performClick();
        idle();

        // Zero and One are deleted along with their schedules; Two is left.
        assertEquals(1, stored().size());
        assertEquals("Two", stored().get(0).getAlarmProgramName());
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        assertEquals(View.GONE, alarms.findViewById(R.id.toolbar_delete_button).getVisibility());

        longPress(alarms, row(alarms, 0));
        // Select all followed by delete empties both the store and AlarmManager, and the empty
        // layout returns.
        alarms.findViewById(R.id.toolbar_select_all_rb).performClick();
        alarms.findViewById(R.id.toolbar_delete_button).performClick();
        idle();
        assertTrue(stored().isEmpty());
        assertNull(alarmManager.getNextScheduledAlarm());
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.id_empty_data_lyt).getVisibility());
    }

    @Test
    public void alarmOfAnEarlierVersion_isReplacedByACopy_withItsCountry_andOnlyTheCopySet() {
        // id 0: an alarm an earlier version stored, set again at boot under request code 0
        AlarmModel earlier = new AlarmModel();
        earlier.setAlarmStationId("11");
        earlier.setAlarmStationName("Mumbai Hits FM");
        earlier.setAlarmStationCountry("India");
        earlier.setAlarmProgramName("Morning");
        // No id is set on this row; the comment above gives its stored id as 0.
        earlier.setAlarmTime(System.currentTimeMillis() + 2 * 3600000L);
        earlier.setDaysOfWeek("");
        earlier.setActive(true);
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        dataSource.insertAlarm(earlier);
        dataSource.close();
        // The boot broadcast schedules this row before the list screen opens.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        // Opening the list replaces the row: afterwards there is a single stored row with a
        // nonzero id that keeps the country and station.
        Robolectric.buildActivity(AlarmsActivity.class).setup();

        AlarmModel copy = stored().get(0);
        assertEquals(1, stored().size());
        assertTrue(copy.getAlarmId() != 0);
        assertEquals("India", copy.getAlarmStationCountry());
        assertEquals("11", copy.getAlarmStationId());
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        // The only scheduled entry's request code is the copy's id, so the boot entry under
        // request code 0 is gone.
        assertEquals(copy.getAlarmId(), shadowOf(alarmManager.peekNextScheduledAlarm().operation).getRequestCode());
    }

    /** Through the list's add button and the set screen, back to the list with the set screen's result. */
    private void addAlarm(AlarmsActivity alarms, int hoursAhead, String name, int... days) {
        // Days are Calendar numbers 1 to 7, clicked at adapter positions 0 to 6; none are passed
        // for a one-time alarm.
        AlarmSetActivity set = openSetScreen(alarms);
        setTime(set, hoursAhead);
        ((TextView) set.findViewById(R.id.alarm_set_name_edt)).setText(name);
        RecyclerView daysList = set.findViewById(R.id.alarm_set_days_rv);
        for (int day : days) {
            daysList.findViewHolderForAdapterPosition(day - 1).itemView.performClick();
        }
        set.findViewById(R.id.alarm_set_save_btn).performClick();
        // Save must finish the set screen; the list's queued start-for-result intent and the set
        // screen's result code are then given back to the list, and the looper is idled.
        assertTrue(set.isFinishing());
        shadowOf(alarms).receiveResult(shadowOf(alarms).getNextStartedActivityForResult().intent,
                shadowOf(set).getResultCode(), null);
        idle();
    }

    /** The station playing, for which the set screen makes its alarm. */
    private static void current(String stationId) {
        StationModel station = new StationModel();
        station.setStationId(stationId);
        station.setStationName("Station " + stationId);
        AppApplication.getInstance().setCurrentModel(station);
    }

    private AlarmSetActivity openSetScreen(AlarmsActivity alarms) {
        alarms.findViewById(R.id.id_add_alarms_fab_btn).performClick();
        // peek leaves the intent queued, so addAlarm can take it later with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(alarms).peekNextStartedActivityForResult().intent;
        assertEquals(AlarmSetActivity.class.getName(), intent.getComponent().getClassName());
        AlarmSetActivity set = Robolectric.buildActivity(AlarmSetActivity.class, intent).setup().get();
        // Lets the set screen's posted setup run before the test touches its views.
        idle();
        return set;
    }

    /** The picker set to the current minute, the given hours ahead. */
    @SuppressWarnings("deprecation")
    private static void setTime(Activity screen, int hoursAhead) {
        // Only the hour and minute are set, so the alarm falls at the start of the current minute;
        // for example, at 13:07:40 with two hours ahead, the picker shows 15:07.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hoursAhead);
        TimePicker picker = screen.findViewById(R.id.alarm_set_time_picker);
        picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(time.get(Calendar.MINUTE));
    }

    /** The toast of a one-time alarm set for the current minute two hours ahead. */
    private static void assertToastTwoHoursAhead() {
        // When two hours ahead is a different date, the toast says tomorrow; for example, at 23:30
        // the alarm is at 01:30 the next day.
        String when = hoursAhead(2, "yyyyMMdd").equals(hoursAhead(0, "yyyyMMdd")) ? "" : "tomorrow, ";
        String toast = ShadowToast.getTextOfLatestToast();
        // The alarm lies up to 55 seconds short of two hours ahead, because setup started before
        // second 55, so the text allows 58 or 59 minutes.
        assertTrue(toast, toast.matches("Alarm set for " + when + "1 hours and 5[89] minutes from now"));
    }

    private static String hoursAhead(int hours, String format) {
        // The long literal keeps hours * 3600000 from overflowing int.
        return DateFormat.format(format, System.currentTimeMillis() + hours * 3600000L).toString();
    }

    private List<AlarmModel> stored() {
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        List<AlarmModel> list = dataSource.getAlarmsList();
        dataSource.close();
        return list;
    }

    private static View row(AlarmsActivity alarms, int position) {
        // Idles first so that a change just made is bound to the list; a position with no laid-out
        // holder throws.
        idle();
        RecyclerView list = alarms.findViewById(R.id.id_alarm_list_rv);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger down and up on the view's middle, through the window as a user's tap arrives. */
    private static void tap(Activity activity, View view) {
        float[] xy = middle(view);
        // Down and up arrive 50 ms apart at the same point, well short of a long press.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
        idle();
    }

    private static void longPress(Activity activity, View view) {
        float[] xy = middle(view);
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Runs one second of looper time with the finger down, longer than Android's long-press
        // timeout, so the long-press callback posted on the down event fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event is stamped at the advanced uptime, so the gesture's duration matches the
        // hold.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xy[0], xy[1], 0));
        idle();
    }

    private static float[] middle(View view) {
        int[] xy = new int[2];
        // Uses window coordinates, since events dispatched to the activity are in window space.
        view.getLocationInWindow(xy);
        return new float[]{xy[0] + view.getWidth() / 2f, xy[1] + view.getHeight() / 2f};
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
