package in.live.radiofm.utils.alarmhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the reboot broadcast and sets every active alarm again, since AlarmManager forgets them.
 */
public class AlarmRebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new AlarmHelper(context).resetAlarmAfterBoot();
    }
}
