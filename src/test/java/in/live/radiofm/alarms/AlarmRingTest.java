/*
 * Stores alarms through DataSource and schedules them with AlarmHelper, then fires the next
 * scheduled PendingIntent from the AlarmManager shadow and idles the main looper, as the system
 * would at the trigger time. Checks the notification posted under the alarm's id, that a one-time
 * alarm is switched off and unscheduled while a later one stays set, and that a repeating alarm is
 * set for its next day. Also checks that tapping the notification opens home, then the player, and
 * playback starts. A boot broadcast checks that only active stored alarms are scheduled again.
 * Each test uses the AlarmManager from OneDevice.share and restores the default time zone
 * afterwards.
 */
package in.live.radiofm.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.Calendar;
import java.util.TimeZone;

import in.live.radiofm.AppTestBase;
import in.live.radiofm.SessionBridge;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.model.AlarmModel;
import in.live.radiofm.ui.activities.BottomNavigationActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;
import in.live.radiofm.utils.alarmhelper.AlarmHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** An alarm going off (AlarmNotificationReceiver, NotificationHelper) and the alarms set again after a reboot. */
public class AlarmRingTest extends AppTestBase {
    private Context app;
    private ShadowAlarmManager alarmManager;
    private ShadowNotificationManager notifications;

    /**
     * The default zone at construction, restored after each test because the repeating-alarm test
     * changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void oneAlarmManager() {
        app = RuntimeEnvironment.getApplication();
        // The AlarmManager from OneDevice.share, whose shadow every scheduling assertion reads;
        // the @After method pairs it with OneDevice.unshare.
        alarmManager = shadowOf(OneDevice.share(AlarmManager.class));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void ownAlarmManagers() {
        OneDevice.unshare();
        TimeZone.setDefault(zone);
    }

    @Test
    public void ringing_postsTheNotification_whichPlaysTheStation() throws Exception {
        // Hands the service's private mSession, read by reflection, to SessionBridge before the
        // alarm rings; of these tests, only this one plays the station.
        SessionBridge.install(ReflectionHelpers.<MediaSessionCompat>getField(musicService, "mSession"));
        // Id 1101, station 11, one-time and two hours ahead; the id is also the notification id
        // read below.
        AlarmModel alarm = setAlarm(store(1101, "11", false, "", 2));

        ring();

        Notification notification = notifications.getNotification(1101);
        assertEquals("Wake up", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to play Station 11", notification.extras.getString(Notification.EXTRA_TEXT));
        // Reads the row back from the database, because the ringing updates the stored alarm, not
        // this object.
        assertFalse("a one-time alarm is off once it rang", stored(alarm).isActive());
        // Nothing is left scheduled: ring() took the only entry, and a one-time alarm is not set
        // again.
        assertNull(alarmManager.peekNextScheduledAlarm());

        // Sends the notification's content intent as a tap would; it starts home, which then leads
        // to the player.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BottomNavigationActivity.class.getName(), opened.getComponent().getClassName());
        BottomNavigationActivity main = Robolectric.buildActivity(BottomNavigationActivity.class, opened).setup().get();
        // Both must hold, because the started activity alone does not show which station home
        // picked.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                && "11".equals(AppApplication.getInstance().getCurrentModel().getStationId()));
        assertEquals(NewPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A controller on the service's session token observes playback; idling continues until
        // its state reports STATE_PLAYING.
        MediaControllerCompat player = new MediaControllerCompat(app, musicService.getSessionToken());
        idleUntil(() -> player.getPlaybackState() != null && player.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        musicService.onDestroy();
    }

    @Test
    public void ofTwoAlarms_theOneThatRings_isNotified_andTheOtherStaysSet() throws Exception {
        // Two one-time alarms, two and three hours ahead; ring() fires the earlier one, 1105.
        AlarmModel first = setAlarm(store(1105, "11", false, "", 2));
        AlarmModel later = setAlarm(store(1206, "12", false, "", 3));

        ring();

        assertEquals("Tap to play Station 11", notifications.getNotification(1105).extras.getString(Notification.EXTRA_TEXT));
        assertNull(notifications.getNotification(1206));
        assertFalse(stored(first).isActive());
        assertTrue(stored(later).isActive());
        // The later alarm's entry remains next, at its own stored time.
        assertEquals(later.getAlarmTime(), alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void repeatingAlarm_isSetAgainForItsNextDay() throws Exception {
        // a zone where today is not Sunday, so the alarm's days can be Sunday and today
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // If it is Sunday in UTC, this switches to a zone where it is not Sunday: from 10:00 UTC,
        // GMT+14 is already Monday (10:00 plus 14 hours); before 10:00 UTC, GMT-12 is still
        // Saturday.
        Calendar utc = Calendar.getInstance();
        if (utc.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            TimeZone.setDefault(TimeZone.getTimeZone(utc.get(Calendar.HOUR_OF_DAY) >= 10 ? "Etc/GMT-14" : "Etc/GMT+12"));
        }
        // Read after any zone change, so today is never Sunday and the two days differ.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // rings now: its next day is the coming Sunday, not today in a week
        AlarmModel alarm = setAlarm(store(1102, "11", true, Calendar.SUNDAY + "," + today, 0));

        // Fires the alarm scheduled for now, the today entry of its two days.
        ring();

        // A repeating alarm stays active after it rings.
        assertTrue(stored(alarm).isActive());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(Calendar.SUNDAY, next.get(Calendar.DAY_OF_WEEK));
        // The bound of 6.5 days (561,600,000 ms) rules out today a week later, about 7 days out,
        // so the next trigger is the coming Sunday.
        assertTrue(next.getTimeInMillis() - System.currentTimeMillis() < 6.5 * 24 * 3600 * 1000);
    }

    @Test
    public void afterReboot_theActiveAlarmsAreSetAgain() {
        // Two active rows are stored without being scheduled; 1104 is then switched off in the
        // database only.
        AlarmModel on = store(1103, "11", false, "", 2);
        AlarmModel off = store(1104, "11", false, "", 3);
        off.setActive(false);
        update(off);

        // The idle lets the boot receiver finish before AlarmManager is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the active row is scheduled: one entry, at 1103's time and with 1103 as its request
        // code.
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.getNextScheduledAlarm();
        assertEquals(on.getAlarmTime(), scheduled.getTriggerAtMs());
        assertEquals(1103, shadowOf(scheduled.operation).getRequestCode());
    }

    /** AlarmManager hands the due alarm's PendingIntent on, as the set screen scheduled it. */
    private void ring() throws PendingIntent.CanceledException {
        // Robolectric's getNextScheduledAlarm removes the entry it returns, unlike the
        // peekNextScheduledAlarm calls in the assertions, so a fired alarm is gone unless it is
        // set again.
        alarmManager.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlarmModel setAlarm(AlarmModel alarm) {
        // Schedules through the app's AlarmHelper and requires it to report success.
        assertTrue(new AlarmHelper(app).setAlarm(alarm));
        return alarm;
    }

    /** An active alarm row as the set screen stores it, for the given hours from now. */
    private AlarmModel store(int id, String stationId, boolean repeat, String days, int hoursAhead) {
        AlarmModel alarm = new AlarmModel();
        alarm.setAlarmId(id);
        alarm.setAlarmStationId(stationId);
        alarm.setAlarmStationName("Station " + stationId);
        alarm.setAlarmProgramName("Wake up");
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hoursAhead);
        // Zeroes seconds and milliseconds so the stored time falls on a whole minute; for example,
        // 09:41:37.250 plus two hours is stored as 11:41:00.000, the value the trigger times are
        // compared with.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        alarm.setAlarmTime(time.getTimeInMillis());
        alarm.setRepeat(repeat);
        alarm.setDaysOfWeek(days);
        alarm.setActive(true);
        // Each helper opens its own DataSource and closes it after a single call.
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        dataSource.insertAlarm(alarm);
        dataSource.close();
        return alarm;
    }

    private void update(AlarmModel alarm) {
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        // Updates the row keyed by the alarm id as a string.
        dataSource.updateAlarm(alarm, String.valueOf(alarm.getAlarmId()));
        dataSource.close();
    }

    private AlarmModel stored(AlarmModel alarm) {
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        AlarmModel row = dataSource.getAlarm(String.valueOf(alarm.getAlarmId()));
        dataSource.close();
        return row;
    }
}
