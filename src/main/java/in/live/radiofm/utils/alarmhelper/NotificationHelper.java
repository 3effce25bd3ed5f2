package in.live.radiofm.utils.alarmhelper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import in.live.radiofm.R;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.AlarmModel;
import in.live.radiofm.ui.activities.BottomNavigationActivity;

/**
 * Posts the notification of a radio alarm that went off: the alarm whose id AlarmNotificationReceiver
 * stored in preferences. Tapping the notification opens BottomNavigationActivity with the alarm
 * extras, which plays the alarm's station.
 */
public class NotificationHelper {

    private Context mContext;

    public NotificationHelper(Context context) {
        mContext = context;
    }

    /**
     * Shows the notification for the stored alarm and schedules its next repeat (a one-time alarm
     * is switched off instead).
     */
    public void createNotification() {
        int alarmId = PreferenceHelper.getAlarmId(mContext);

        DataSource dataSource = new DataSource(mContext);
        dataSource.open();
        AlarmModel alarmModel = dataSource.getAlarm(String.valueOf(alarmId));
        dataSource.close();
        String stationId = alarmModel.getAlarmStationId();

        Intent intent = new Intent(mContext, BottomNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(AlarmHelper.KEY_ALARM, stationId);
        intent.putExtra(AlarmHelper.KEY_ALARM_ID, alarmId);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(mContext, alarmId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(mContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The alarm's name is the title; without one the station name takes its place.
        String title = alarmModel.getAlarmProgramName();
        if (TextUtils.isEmpty(title)) {
            title = alarmModel.getAlarmStationName();
        }

        String channelId = mContext.getString(R.string.notification_channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.ic_app_notification_icon)
                .setContentTitle(title)
                .setContentText(mContext.getString(R.string.alarm_notification_text, alarmModel.getAlarmStationName()))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same channel as the app's message notifications; creating it again is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    mContext.getString(R.string.notification_channel_description),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(alarmId, builder.build());

        new AlarmHelper(mContext).resetNextAlarm(alarmModel);
    }
}
