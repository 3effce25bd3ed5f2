package in.live.radiofm.utils.alarmhelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import in.live.radiofm.R;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.model.AlarmModel;
import in.live.radiofm.ui.activities.BottomNavigationActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Schedules, cancels and reschedules radio alarms with AlarmManager and keeps their active state
 * in the database through DataSource.
 */
public class AlarmHelper {

    private DataSource mDataSource;
    private AlarmManager m_alarmManager;
    private Context m_context;
    /**
     * Fixed request code used only by removePreviousAlarm up to P. The other methods, and
     * removePreviousAlarm above P, use each alarm's own id as the request code.
     */
    private static final int REQ_CODE_ALARM = 101918;
    public static final String KEY_ALARM = "alarm_key_default_rfm";
    public static final String KEY_ALARM_ID = "alarm_key_default_rfm_id";

    // The list which holds the alarm items loaded from the database.
    private List<AlarmModel> mAlarmList;

    /**
     * The context is kept for Toasts, Intents and PendingIntents for the helper's whole life.
     */
    public AlarmHelper(Context context) {
        m_context = context;
        // Instantiate the dataSource
        mDataSource = new DataSource(context);
        // Instantiate the alarm list
        mAlarmList = new ArrayList<>();
        m_alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Set alarm method which schedules the next occurrence of the given alarm.
     *
     * @param mAlarmModel - The AlarmModel object which is to be set.
     */
    public boolean setAlarm(AlarmModel mAlarmModel) {
        // A null model shows an error Toast and returns false, so callers can tell that nothing
        // was scheduled.
        if (mAlarmModel == null) {
            Toast.makeText(m_context, m_context.getString(R.string.alarm_data_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Get the alarm time in next days in form of milliseconds
        long alarmTime = getNextAlarmTime(mAlarmModel);
        // getNextAlarmTime returns 0 when the stored time cannot be read, and 0 is never
        // scheduled.
        if (alarmTime == 0) {
            Toast.makeText(m_context, m_context.getString(R.string.alarm_data_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Create the intent to register into AlarmManager
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Intent mAlarmIntent = new Intent(m_context, AlarmNotificationReceiver.class);
            // The broadcast carries the alarm id, so the receiver knows which alarm went off.
            mAlarmIntent.putExtra(KEY_ALARM_ID, mAlarmModel.getAlarmId());
            // The alarm id as request code gives each alarm its own PendingIntent, so setting one
            // alarm does not replace another.
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(m_context, mAlarmModel.getAlarmId(),
                    mAlarmIntent, PendingIntent.FLAG_IMMUTABLE);
            m_alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, mPendingIntent);
        } else {
            Intent mAlarmIntent = new Intent(m_context, BottomNavigationActivity.class);
            mAlarmIntent.putExtra(KEY_ALARM, mAlarmModel.getAlarmStationId());
            mAlarmIntent.putExtra(KEY_ALARM_ID, mAlarmModel.getAlarmId());
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
            // rescheduled alarm carries the current station.
            PendingIntent mPendingIntent = PendingIntent.getActivity(m_context, mAlarmModel.getAlarmId(),
                    mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setAlarmClock marks this as a user-visible alarm clock, and the same
                // PendingIntent is used as the show intent.
                m_alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime, mPendingIntent), mPendingIntent);
            } else {
                m_alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, mPendingIntent);
            }
        }
        return true;
    }

    /**
     * Stop alarm method which cancels the scheduled alarm.
     *
     * @param mAlarmModel - The AlarmModel object which is to be stopped.
     */
    public boolean stopAlarm(AlarmModel mAlarmModel) {


        if (mAlarmModel == null) {
            Toast.makeText(m_context, m_context.getString(R.string.alarm_data_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Create the intent matching the one registered into AlarmManager
        Intent mAlarmIntent = new Intent(m_context, BottomNavigationActivity.class);

        // PendingIntent matching ignores extras, so what cancels an alarm is the target class plus
        // the request code.
        mAlarmIntent.putExtra("id", mAlarmModel.getAlarmStationId());
        mAlarmIntent.putExtra(KEY_ALARM_ID, mAlarmModel.getAlarmId());
        PendingIntent mPendingIntent;

        // Above P it is the broadcast setAlarm registered. Up to P it is the activity intent with
        // FLAG_UPDATE_CURRENT, as in the pre-P branch of setAlarm, since a differing
        // FLAG_IMMUTABLE would not match it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            mPendingIntent = registeredBroadcast(mAlarmModel.getAlarmId());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            mPendingIntent = PendingIntent.getActivity(m_context, mAlarmModel.getAlarmId(),
                    mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            mPendingIntent = PendingIntent.getActivity(m_context, mAlarmModel.getAlarmId(),
                    mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Use the pending intent to cancel the pending action.
        m_alarmManager.cancel(mPendingIntent);
        return true;
    }

    /**
     * Reset next alarm Method which reset the next alarm. Here we can set the alarm again or stop it,
     * if our alarm does not contain repeat days.
     *
     * @param mAlarmModel - The alarm item object.
     */
    public void resetNextAlarm(AlarmModel mAlarmModel) {
        // A null model is ignored without a Toast.
        if (mAlarmModel == null) {
            return;
        }
        // Check wether the current alarm has repeated days or not.
        if (mAlarmModel.isRepeat()) {
            // Set alarm again
            setAlarm(mAlarmModel);
        } else {
            // Stop the alarm
            if (stopAlarm(mAlarmModel)) {
                // Otherwise stop it and need to update the latest status into database.
                mAlarmModel.setActive(false);
                // Open database and update the data.
                mDataSource.open();
                mDataSource.updateAlarm(mAlarmModel, String.valueOf(mAlarmModel.getAlarmId()));
                mDataSource.close();
            }
        }
    }


    /**
     * Reset alarm after boot which set the all the active alarms from the list.
     */
    public void resetAlarmAfterBoot() {
        // If data source is null then created the fresh one.
        if (mDataSource == null) {
            mDataSource = new DataSource(m_context);
        }
        // Open database to fetch the list.
        mDataSource.open();
        // Get the all alarms from database.
        mAlarmList = mDataSource.getAlarmsList();
        // Close the database after reading the data.
        mDataSource.close();
        // A null or empty list schedules nothing.
        if (mAlarmList != null && mAlarmList.size() > 0) {
            // Iterating through whole list and setting up each alarm.
            for (int i = 0; i < mAlarmList.size(); i++) {
                AlarmModel mAlarmModel = mAlarmList.get(i);
                // Check alarm is active or not. If active then set the alarm again.
                if (mAlarmModel.isActive()) {
                    setAlarm(mAlarmModel);
                }
            }
        }
    }

    /**
     * Remove a particular alarm from the list.
     *
     * @param mAlarm - The alarm object which is to be removed.
     */
    public void removeAlarm(AlarmModel mAlarm) {
        if (mAlarm == null) {
            return;
        }
        // Any failure while cancelling or deleting is swallowed, so the caller gets no result.
        try {
            // Create the intent matching the one registered into AlarmManager
            Intent mAlarmIntent = new Intent(m_context, BottomNavigationActivity.class);
            mAlarmIntent.putExtra("id", mAlarm.getAlarmStationId());
            PendingIntent mPendingIntent;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                mPendingIntent = registeredBroadcast(mAlarm.getAlarmId());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                mPendingIntent = PendingIntent.getActivity(m_context, mAlarm.getAlarmId(),
                        mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                mPendingIntent = PendingIntent.getActivity(m_context, mAlarm.getAlarmId(),
                        mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Use the pending intent to cancel the pending action.
            m_alarmManager.cancel(mPendingIntent);
            // Open database connection and delete the object.
            mDataSource.open();
            mDataSource.deleteAlarm(mAlarm);
            // Close the database
            mDataSource.close();
        } catch (Exception e) {
        }
    }

    /**
     * Get next alarm time in Calendar format which perform all the calculation which help to get
     * the exact alarm time in milliseconds with the help of Calendar utility.
     *
     * @param mRadioAlarmModel - The alarm object for which we had to get time.
     * @return - The milliseconds value of next alarm, or 0 if the alarm time is invalid.
     */
    private long getNextAlarmTime(AlarmModel mRadioAlarmModel) {
        // Get the current time in millis.
        Calendar mCurrentTimeCal = Calendar.getInstance();
        mCurrentTimeCal.setTimeInMillis(System.currentTimeMillis());
        int currentDay = mCurrentTimeCal.get(Calendar.DAY_OF_WEEK);
        // Seconds are cleared so the alarm fires at the start of the minute. Milliseconds are left
        // as they are.
        mCurrentTimeCal.set(Calendar.SECOND, 0);
        int requiredDay = currentDay;
        // Get the alarm time as calendar.
        Calendar mNotificationTime = Calendar.getInstance();
        try {
            // Only the hour and minute of the stored time are used for repeating alarms. Its date
            // is ignored.
            mNotificationTime.setTime(new Date(mRadioAlarmModel.getAlarmTime()));
        } catch (Exception e) {
            return 0;
        }

        // daysOfWeek must be a comma-separated list of day numbers. A non-numeric entry makes
        // parseInt throw NumberFormatException.
        String[] mAlarmReqDay = mRadioAlarmModel.getDaysOfWeek().split(",");
        boolean isRequiredDayCalculated = false;
        if (mRadioAlarmModel.isRepeat() & mAlarmReqDay != null) {
            // If alarm has repeated day then get the next sequential day.
            for (int i = 0; i < mAlarmReqDay.length; i++) {
                // The first entry later than today is taken, so the stored order decides which day
                // wins.
                if (currentDay < Integer.parseInt(mAlarmReqDay[i])) {
                    isRequiredDayCalculated = true;
                    requiredDay = Integer.parseInt(mAlarmReqDay[i]) - currentDay;
                    mCurrentTimeCal.add(Calendar.DAY_OF_WEEK, requiredDay);
                    mCurrentTimeCal.set(Calendar.HOUR_OF_DAY, mNotificationTime.get(Calendar.HOUR_OF_DAY));
                    mCurrentTimeCal.set(Calendar.MINUTE, mNotificationTime.get(Calendar.MINUTE));
                    break;
                } else if (currentDay == Integer.parseInt(mAlarmReqDay[i])) {
                    // If the current day is matching with any of the repeat days then set for same day if the
                    // alarm time is still ahead of the current time.
                    if (mCurrentTimeCal.get(Calendar.HOUR_OF_DAY) < mNotificationTime.get(Calendar.HOUR_OF_DAY)) {
                        isRequiredDayCalculated = true;
                        mCurrentTimeCal.set(Calendar.HOUR_OF_DAY, mNotificationTime.get(Calendar.HOUR_OF_DAY));
                        mCurrentTimeCal.set(Calendar.MINUTE, mNotificationTime.get(Calendar.MINUTE));
                        break;
                    } else if (mCurrentTimeCal.get(Calendar.HOUR_OF_DAY) == mNotificationTime.get(Calendar.HOUR_OF_DAY) &&
                            mCurrentTimeCal.get(Calendar.MINUTE) < mNotificationTime.get(Calendar.MINUTE)) {
                        isRequiredDayCalculated = true;
                        mCurrentTimeCal.set(Calendar.HOUR_OF_DAY, mNotificationTime.get(Calendar.HOUR_OF_DAY));
                        mCurrentTimeCal.set(Calendar.MINUTE, mNotificationTime.get(Calendar.MINUTE));
                        break;
                    } else if (i == mAlarmReqDay.length - 1) {
                        isRequiredDayCalculated = true;
                        requiredDay = 7 - currentDay + Integer.parseInt(mAlarmReqDay[0]);
                        mCurrentTimeCal.add(Calendar.DAY_OF_WEEK, requiredDay);
                        mCurrentTimeCal.set(Calendar.HOUR_OF_DAY, mNotificationTime.get(Calendar.HOUR_OF_DAY));
                        mCurrentTimeCal.set(Calendar.MINUTE, mNotificationTime.get(Calendar.MINUTE));
                        break;
                    }
                }
            }
            // Reached when no listed day is later than today and today's time has already passed
            // or today was not last. The alarm then moves to the first entry of next week.
            if (!isRequiredDayCalculated) {
                // No later day this week, so move to the first repeat day of next week.
                requiredDay = 7 - currentDay + Integer.parseInt(mAlarmReqDay[0]);
                mCurrentTimeCal.add(Calendar.DAY_OF_WEEK, requiredDay);
                mCurrentTimeCal.set(Calendar.HOUR_OF_DAY, mNotificationTime.get(Calendar.HOUR_OF_DAY));
                mCurrentTimeCal.set(Calendar.MINUTE, mNotificationTime.get(Calendar.MINUTE));
            }
            return mCurrentTimeCal.getTimeInMillis();
        } else {
            // If alarm is one time only then return the time in millis.
            Calendar mCal = Calendar.getInstance();
            mCal.setTimeInMillis(mRadioAlarmModel.getAlarmTime());
            return mCal.getTimeInMillis();
        }
    }

    /**
     * Get time as calender object which the converted in calender form of milliseconds.
     * @param mAlarmModel - The alarm object for which we had to calculate.
     * @return - Calendar object of time
     */
    private Calendar getTimeAsCalender(AlarmModel mAlarmModel) {
        // Declare the calendar object.
        Calendar mCal;
        try {
            mCal = Calendar.getInstance();
            mCal.setTimeInMillis(mAlarmModel.getAlarmTime());
            return mCal;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Remove previous alarm which deleted the previous data about alarm and help for next alarm.
     * @param mAlarmModel - The object of AlarmModel which is to be removed.
     */
    public boolean removePreviousAlarm(AlarmModel mAlarmModel) {
        boolean isRemoveSuccess = false;
        if(mAlarmModel == null) {
            return isRemoveSuccess;
        }
        try{
            // Create the intent matching the one registered into AlarmManager
            Intent mAlarmIntent = new Intent(m_context, BottomNavigationActivity.class);
            mAlarmIntent.putExtra("id",mAlarmModel.getAlarmStationId());
            PendingIntent mPendingIntent;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                mPendingIntent = registeredBroadcast(mAlarmModel.getAlarmId());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                mPendingIntent = PendingIntent.getActivity(m_context, REQ_CODE_ALARM,
                        mAlarmIntent, PendingIntent.FLAG_IMMUTABLE);
            }
            else{
                mPendingIntent = PendingIntent.getActivity(m_context, REQ_CODE_ALARM,
                        mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Use the pending intent to cancel the pending action.
            m_alarmManager.cancel(mPendingIntent);
            // Open database connection and delete the object.
            mDataSource.open();
            // The database is closed only when the delete fails. On success it is left open.
            boolean isDeleted = mDataSource.deleteAlarm();
            if(isDeleted) {
                isRemoveSuccess = true;
            }
            else {
                // Close the database
                mDataSource.close();
            }
        }
        catch(Exception e) {}
        return isRemoveSuccess;
    }

    /**
     * The broadcast setAlarm registers above P for this alarm id. Extras do not count when a
     * PendingIntent is matched, so this one cancels it.
     */
    private PendingIntent registeredBroadcast(int alarmId) {
        return PendingIntent.getBroadcast(m_context, alarmId,
                new Intent(m_context, AlarmNotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    }
}
