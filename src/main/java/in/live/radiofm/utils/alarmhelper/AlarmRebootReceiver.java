package in.live.radiofm.utils.alarmhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the reboot broadcast. onReceive is empty, so nothing is rescheduled here.
 */
public class AlarmRebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
