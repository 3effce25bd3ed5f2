package in.live.radiofm.ui.activities;

import in.live.radiofm.R;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.model.AlarmModel;

/**
 * Edits a stored alarm that AlarmsActivity passes under AlarmsActivity.KEY_ALARM_DATA. The screen
 * is the set-alarm screen filled with that alarm; saving keeps the alarm's id and station,
 * schedules it again (which replaces its earlier schedule) and updates its row.
 */
public class AlarmUpdateActivity extends AlarmSetActivity {

    @Override
    protected int getHeading() {
        return R.string.alarm_update_heading;
    }

    @Override
    protected AlarmModel getAlarmModel() {
        return (AlarmModel) getIntent().getSerializableExtra(AlarmsActivity.KEY_ALARM_DATA);
    }

    @Override
    protected void storeAlarm(DataSource dataSource, AlarmModel alarmModel) {
        dataSource.updateAlarm(alarmModel, String.valueOf(alarmModel.getAlarmId()));
    }
}
