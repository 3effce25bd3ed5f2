/*
 * Handles the alarm broadcast that AlarmHelper schedules above P: it saves the intent's alarm id,
 * or 0 when that extra is absent, to preferences, then asks NotificationHelper to create the
 * notification.
 */
package in.live.radiofm.utils.alarmhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.live.radiofm.remote.helper.PreferenceHelper;

public class AlarmNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // NotificationHelper reads the alarm that went off from preferences.
        PreferenceHelper.setAlarmId(intent.getIntExtra(AlarmHelper.KEY_ALARM_ID, 0), context);
        new NotificationHelper(context).createNotification();
    }
}
