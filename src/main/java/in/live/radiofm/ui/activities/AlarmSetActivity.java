package in.live.radiofm.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.model.AlarmModel;
import in.live.radiofm.remote.model.AlarmSelectedDaysModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.adapters.AlarmSelectedDaysAdapter;
import in.live.radiofm.utils.alarmhelper.AlarmHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Sets a new radio alarm for the station that is current in the app. The user picks the time, an
 * optional name and the repeat days (none means a one-time alarm). On save the alarm is scheduled
 * through AlarmHelper, stored through DataSource, and the screen returns RESULT_OK to
 * AlarmsActivity, which reloads its list.
 */
public class AlarmSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Day letters and Calendar day numbers, in the same order as the alarm list rows show them:
     * index i pairs DAY_NAMES[i] with DAY_IDS[i], Sunday (Calendar.SUNDAY = 1) first.
     */
    private static final String[] DAY_NAMES = new String[]{"S", "M", "T", "W", "T", "F", "S"};
    private static final int[] DAY_IDS = new int[]{1, 2, 3, 4, 5, 6, 7};
    /**
     * The selected alpha and the dimmed alpha of a repeat day letter.
     */
    private static final float DAY_SELECTED_ALPHA = 1f;
    private static final float DAY_UNSELECTED_ALPHA = 0.35f;

    protected AlarmHelper mAlarmHelper;
    /**
     * The alarm being edited on this screen: built from the current station here, or the stored
     * alarm in AlarmUpdateActivity.
     */
    protected AlarmModel mAlarmModel;

    private Toolbar mToolbar;
    private TimePicker mTimePicker;
    private EditText mAlarmName_edt;
    private RecyclerView mDays_rv;
    private List<AlarmSelectedDaysModel> mDaysList;
    private boolean[] mSelectedDays = new boolean[DAY_IDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be chosen before setContentView, because views inflated afterwards take
        // their colours from it.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_alarm_set);

        mToolbar = findViewById(R.id.alarm_set_toolbar);
        mToolbar.setTitle(getHeading());
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAlarmHelper = new AlarmHelper(this);
        mAlarmModel = getAlarmModel();

        TextView stationName_tv = findViewById(R.id.alarm_set_station_name_tv);
        mTimePicker = findViewById(R.id.alarm_set_time_picker);
        mAlarmName_edt = findViewById(R.id.alarm_set_name_edt);
        mDays_rv = findViewById(R.id.alarm_set_days_rv);
        Button save_btn = findViewById(R.id.alarm_set_save_btn);
        Button cancel_btn = findViewById(R.id.alarm_set_cancel_btn);

        stationName_tv.setText(mAlarmModel.getAlarmStationName());
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        showAlarm(mAlarmModel);

        mDaysList = new ArrayList<>();
        for (int i = 0; i < DAY_IDS.length; i++) {
            AlarmSelectedDaysModel dayModel = new AlarmSelectedDaysModel();
            dayModel.setDayId(DAY_IDS[i]);
            dayModel.setDayName(DAY_NAMES[i]);
            dayModel.setSelected(mSelectedDays[i]);
            mDaysList.add(dayModel);
        }
        mDays_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The days adapter has no tap handling, so the screen adds it and marks the selection on
        // each day view as it is attached.
        mDays_rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull final View view) {
                showDaySelection(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = mDays_rv.getChildAdapterPosition(v);
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        mSelectedDays[position] = !mSelectedDays[position];
                        mDaysList.get(position).setSelected(mSelectedDays[position]);
                        showDaySelection(v);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        mDays_rv.setAdapter(new AlarmSelectedDaysAdapter(mDaysList, this));

        save_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alarm_set_save_btn:
                saveAlarm();
                break;
            case R.id.alarm_set_cancel_btn:
                finish();
                break;
        }
    }

    /**
     * Title of the screen's toolbar.
     */
    protected int getHeading() {
        return R.string.alarm_set_heading;
    }

    /**
     * A new alarm for the current station. Its id follows AlarmsActivity's scheme: the station id
     * with a random number from 0 to 50 appended, e.g. station "12" and 7 give 127.
     */
    protected AlarmModel getAlarmModel() {
        StationModel station = AppApplication.getInstance().getCurrentModel();
        AlarmModel alarmModel = new AlarmModel();
        alarmModel.setAlarmStationId(station.getStationId());
        alarmModel.setAlarmStationName(station.getStationName());
        alarmModel.setAlarmStationGenre(station.getStationGenre());
        alarmModel.setAlarmStationCountry(station.getStationCountryName());
        alarmModel.setAlarmStationImage(station.getStationImage());
        int randomNumber = new Random().nextInt(51);
        try {
            alarmModel.setAlarmId(Integer.parseInt(station.getStationId() + randomNumber));
        } catch (NumberFormatException e) {
            // A station id that is not a number, or too long for an int, gets the random part only.
            alarmModel.setAlarmId(randomNumber);
        }
        return alarmModel;
    }

    /**
     * Shows the alarm's time, name and repeat days. A new alarm has no time yet, so the picker
     * keeps the current time.
     */
    @SuppressWarnings("deprecation")
    private void showAlarm(AlarmModel alarmModel) {
        if (alarmModel.getAlarmTime() != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarmModel.getAlarmTime());
            mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        mAlarmName_edt.setText(alarmModel.getAlarmProgramName());
        if (alarmModel.isRepeat() && !TextUtils.isEmpty(alarmModel.getDaysOfWeek())) {
            String[] days = alarmModel.getDaysOfWeek().split(",");
            for (String day : days) {
                for (int i = 0; i < DAY_IDS.length; i++) {
                    if (String.valueOf(DAY_IDS[i]).equals(day.trim())) {
                        mSelectedDays[i] = true;
                    }
                }
            }
        }
    }

    private void showDaySelection(View dayView) {
        int position = mDays_rv.getChildAdapterPosition(dayView);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        dayView.setSelected(mSelectedDays[position]);
        dayView.setAlpha(mSelectedDays[position] ? DAY_SELECTED_ALPHA : DAY_UNSELECTED_ALPHA);
    }

    /**
     * Selected days as Calendar day numbers in ascending order, comma-separated (e.g. "2,4,6"),
     * which is the order AlarmHelper expects when it looks for the next day. Empty when no day is
     * selected.
     */
    private String getSelectedDays() {
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < DAY_IDS.length; i++) {
            if (mSelectedDays[i]) {
                if (days.length() > 0) {
                    days.append(",");
                }
                days.append(DAY_IDS[i]);
            }
        }
        return days.toString();
    }

    /**
     * Copies the screen into the alarm. The time is the next moment the picked hour and minute
     * come: today if still ahead, otherwise tomorrow. For a repeating alarm AlarmHelper uses only
     * its hour and minute.
     */
    @SuppressWarnings("deprecation")
    private void readAlarm(AlarmModel alarmModel) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }
        alarmModel.setAlarmTime(calendar.getTimeInMillis());

        String days = getSelectedDays();
        alarmModel.setDaysOfWeek(days);
        alarmModel.setRepeat(days.length() > 0);

        String name = mAlarmName_edt.getText().toString().trim();
        alarmModel.setAlarmProgramName(TextUtils.isEmpty(name) ? getString(R.string.alarm_set_default_name) : name);
        alarmModel.setActive(true);
    }

    /**
     * Same order as AlarmsActivity when it switches an alarm on: same-time check, scheduling, then
     * the database. An active alarm at the same day and time only shows the "same time" error.
     */
    private void saveAlarm() {
        readAlarm(mAlarmModel);
        if (isSameTimeAlarmExist(mAlarmModel)) {
            Toast.makeText(this, getString(R.string.alarm_error_on_same_time), Toast.LENGTH_SHORT).show();
            return;
        }
        // AlarmHelper shows its own error when the alarm cannot be scheduled.
        if (mAlarmHelper.setAlarm(mAlarmModel)) {
            DataSource dataSource = new DataSource(getApplicationContext());
            dataSource.open();
            storeAlarm(dataSource, mAlarmModel);
            dataSource.close();
            AppApplication.getInstance().getFireBaseAnalytics().sendAlarmEvent(mAlarmModel.getAlarmStationId(),
                    getTime(mAlarmModel.getAlarmTime()), getDate(mAlarmModel.getAlarmTime()), mAlarmModel.isRepeat());
            Toast.makeText(getApplicationContext(), getSetText(mAlarmModel), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The toast AlarmsActivity shows when it sets an alarm: a one-time alarm (always today or
     * tomorrow here) tells how long until it rings, a repeating one only that it is set.
     */
    private String getSetText(AlarmModel alarmModel) {
        if (alarmModel.isRepeat()) {
            return getString(R.string.alarm_success_set);
        }
        return getString(DateUtils.isToday(alarmModel.getAlarmTime()) ? R.string.alarm_today_txt
                : R.string.alarm_tomorrow_txt, AlarmsActivity.getRemainingTime(this, alarmModel.getAlarmTime()));
    }

    /**
     * Writes the alarm to the open database: a new row here, an update in AlarmUpdateActivity.
     */
    protected void storeAlarm(DataSource dataSource, AlarmModel alarmModel) {
        dataSource.insertAlarm(alarmModel);
    }

    /**
     * Compares like AlarmsActivity: the same formatted day and hour:minute as an active stored
     * alarm counts as a clash. The alarm itself (same id) is not a clash when it is updated.
     */
    private boolean isSameTimeAlarmExist(AlarmModel alarmModel) {
        DataSource dataSource = new DataSource(getApplicationContext());
        dataSource.open();
        List<AlarmModel> alarmList = dataSource.getAlarmsList();
        dataSource.close();
        String date = getDate(alarmModel.getAlarmTime());
        String time = getTime(alarmModel.getAlarmTime());
        for (AlarmModel storedAlarm : alarmList) {
            if (storedAlarm.getAlarmId() != alarmModel.getAlarmId() && storedAlarm.isActive()
                    && getDate(storedAlarm.getAlarmTime()).equalsIgnoreCase(date)
                    && getTime(storedAlarm.getAlarmTime()).equalsIgnoreCase(time)) {
                return true;
            }
        }
        return false;
    }

    private String getTime(long alarmTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmTime);
        return calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
    }

    private String getDate(long millis) {
        return DateFormat.format("EEE, dd MMM", new Date(millis)).toString();
    }
}
