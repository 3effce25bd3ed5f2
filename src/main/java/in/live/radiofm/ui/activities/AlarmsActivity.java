/*
 * Shows the user's stored radio alarms in a list and lets them add, edit, switch on or off and
 * bulk-delete them. Each load reads every alarm through DataSource into mAlarmList, rebuilds the
 * AlarmListAdapter and swaps between the list and empty layouts. While loading, past one-shot
 * alarms are moved forward a day, and alarms with id 0 are rescheduled under a new id. A custom
 * RecyclerTouchListener reports taps and long presses. A tap installs the row's switch and body
 * handlers; a long press enters a delete mode that reshapes the toolbar until back is pressed or
 * the selection is deleted. Scheduling and cancelling go through AlarmHelper; every change is
 * written back to the database and followed by a reload.
 */
package in.live.radiofm.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.live.radiofm.R;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.model.AlarmModel;
import in.live.radiofm.ui.adapters.AlarmListAdapter;
import in.live.radiofm.utils.adshelper.NativeAdLoader;
import in.live.radiofm.utils.alarmhelper.AlarmHelper;
import in.live.radiofm.utils.customdialog.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AlarmsActivity extends MediaBaseActivity implements AlarmListAdapter.ItemClickListener, View.OnClickListener, NativeAdLoader.OnBannerAdListener {

    /**
     * Request codes for AlarmSetActivity and AlarmUpdateActivity; onActivityResult reloads the
     * list when either returns RESULT_OK.
     */
    public static int NEW_ALARM_REQUEST_CODE = 311;
    public static int UPDATE_ALARM_REQUEST_CODE = 312;
    public static int SHOW_REWARD_VIDEO = 313;
    /**
     * Intent extra key under which the tapped AlarmModel is passed to AlarmUpdateActivity.
     */
    public static String KEY_ALARM_DATA = "alarm_data";
    private ImageButton mToolbarBack_ib,mToolbarDelete_ib;
    private LinearLayout mToolbarSelectAll_ll;
    private TextView mToolbarHeading_tv;
    private FloatingActionButton mAddAlarm_fb;
    private ConstraintLayout mAlarmList_cl,mEmptyList_cl;
    private RecyclerView mAlarmList_rv;
    private AlarmListAdapter mAdapter;
    private AlarmHelper mAlarmHelper;
    private boolean mIsActivate,mIsRewarded;
    /**
     * Current snapshot of the stored alarms, shared by the adapter, the touch handlers and the
     * selection helpers; every reload replaces it with a fresh list.
     */
    private List<AlarmModel> mAlarmList;
    /**
     * Created and opened in onCreate before the first setAlarmsData call, whose past-alarm loop
     * writes through it; setAlarmDeActive replaces it with a new instance.
     */
    private DataSource mDataSource;
    private int mAlarmPosition;
    /**
     * Second, lazily created DataSource used for reads in the loaders and the duplicate check;
     * setAlarm and updateAlarm replace it with a new instance before writing.
     */
    private DataSource dataSource;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be chosen before setContentView, because views inflated afterwards take
        // their colours from it.
        if(AppCompatDelegate.getDefaultNightMode()== AppCompatDelegate.MODE_NIGHT_YES){
            setTheme(R.style.darkTheme);
        }else{
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_alarms);
        // The banner arrives asynchronously through onBannerAdLoaded, which puts it into the
        // banner_container layout.
        NativeAdLoader.getInstance().getHomeBannerAd(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mToolbarBack_ib = toolbar.findViewById(R.id.toolbar_back_button);
        mToolbarSelectAll_ll = toolbar.findViewById(R.id.toolbar_select_all_ll);
        CheckBox checkBox = toolbar.findViewById(R.id.toolbar_select_all_rb);

        mToolbarHeading_tv = toolbar.findViewById(R.id.id_toolbar_heading_tv);
        mToolbarDelete_ib = toolbar.findViewById(R.id.toolbar_delete_button);
        mToolbarHeading_tv.setText(getString(R.string.alarm_heading));

        mAddAlarm_fb = findViewById(R.id.id_add_alarms_fab_btn);

        mAlarmList_cl = findViewById(R.id.id_list_data_lyt);
        mEmptyList_cl = findViewById(R.id.id_empty_data_lyt);


        mAlarmList_rv = findViewById(R.id.id_alarm_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mAlarmList_rv.setLayoutManager(layoutManager);

        mAlarmHelper = new AlarmHelper(this);
        // mDataSource must exist before setAlarmsData runs below, because that method updates past
        // alarms through it.
        if (mDataSource == null) {
            mDataSource = new DataSource(this);
            mDataSource.open();
        }


        mAddAlarm_fb.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),AlarmSetActivity.class);
                startActivityForResult(intent,NEW_ALARM_REQUEST_CODE);
            }
        });

        setAlarmsData();

        // Positions come from getChildAdapterPosition; -1 means the row is no longer bound to an
        // adapter position, so such events are ignored.
        mAlarmList_rv.addOnItemTouchListener(new RecyclerTouchListener(this, mAlarmList_rv, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The row's switch and body listeners are installed on the tap that reaches them.
                // Intercept returns false, so the same event then goes on to the row's own views.
                // The captured position is refreshed every time the row is tapped again.
                Switch switch_ = view.findViewById(R.id.id_alarm_activate_swt);
                switch_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            setAlarmActive(position);
                        }else{
                            setAlarmDeActive(position);
                        }
                    }
                });

                LinearLayout parentLyt = view.findViewById(R.id.id_alarm_item_parent);
                parentLyt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In delete mode a tap toggles the row's selection and the toolbar heading
                        // shows the new count. Otherwise the alarm is opened for editing, and a
                        // RESULT_OK reply triggers a reload.
                        if (mAdapter.getAlarmDeleteFunctionActivate()) {
                            if(mAlarmList.get(position).isSelectedToDelete()){
                                mAlarmList.get(position).setSelectedToDelete(false);
                            }else{
                                mAlarmList.get(position).setSelectedToDelete(true);
                            }
                            mAdapter.notifyDataSetChanged();
                            mToolbarHeading_tv.setText(getSelectedAlarmCount());
                        }else{
                            Intent intent = new Intent(getApplicationContext(), AlarmUpdateActivity.class);
                            intent.putExtra(KEY_ALARM_DATA, mAlarmList.get(position));
                            startActivityForResult(intent, UPDATE_ALARM_REQUEST_CODE);
                        }
                    }
                });


            }

            @Override
            public void onLongClick(View view, final int position) {
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // A long press marks the pressed alarm and rebuilds the adapter already in delete
                // mode, so every row redraws with its selection state. activeDeleteMethod then
                // swaps the toolbar to the delete controls.
                if (mAlarmList != null && mAlarmList.size() > 0) {
                    mAlarmList.get(position).setSelectedToDelete(true);
                    mAdapter = new AlarmListAdapter(mAlarmList, getApplicationContext());
                    mAdapter.setAlarmDeleteFunctionActivate(true);
                    mAlarmList_rv.setAdapter(mAdapter);
                    activeDeleteMethod();
                }
            }
        }));


        mToolbarBack_ib.setOnClickListener(this);
        mToolbarDelete_ib.setOnClickListener(this);

        // The toolbar "select all" box marks or clears every alarm; the heading then shows either
        // the count or the default title.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                   setAllAlarmSelected();
                }else{
                    setAllAlarmUnSelected();
                }
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (mAdapter.getAlarmDeleteFunctionActivate()) {
            if(mAlarmList.get(position).isSelectedToDelete()){
                mAlarmList.get(position).setSelectedToDelete(false);
            }else{
                mAlarmList.get(position).setSelectedToDelete(true);
            }
            mAdapter.notifyDataSetChanged();
            mToolbarHeading_tv.setText(getSelectedAlarmCount());
        }else{
            Intent intent = new Intent(getApplicationContext(), AlarmUpdateActivity.class);
            intent.putExtra(KEY_ALARM_DATA, mAlarmList.get(position));
            startActivityForResult(intent, UPDATE_ALARM_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled editor, leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == NEW_ALARM_REQUEST_CODE) {
            setAlarmsData();
        }else if (resultCode == RESULT_OK && requestCode == UPDATE_ALARM_REQUEST_CODE) {
            setAlarmsData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back_button:
                finish();
                break;
            case R.id.toolbar_delete_button:
                deleteSelectedAlarms();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mAdapter != null) {
            if (mAdapter.getAlarmDeleteFunctionActivate()) {
                mAdapter.setAlarmDeleteFunctionActivate(false);
                mAdapter.notifyDataSetChanged();
                mAddAlarm_fb.setVisibility(View.VISIBLE);
                deActiveDeleteMethod();
            }else{
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Full reload. It reads all alarms, rebuilds the adapter and shows either the list or the
     * empty layout. Stored one-shot alarms whose time has passed are moved one day ahead. Alarms
     * with id 0 go through updateAlarm, and delete mode is always switched off at the end.
     */
    private void setAlarmsData() {

        // The same DataSource instance is kept between calls, but it is opened and closed around
        // each read.
        if (dataSource == null) {
            dataSource = new DataSource(getApplicationContext().getApplicationContext());
        }

        dataSource.open();
        mAlarmList = dataSource.getAlarmsList();
        dataSource.close();

        if(mAlarmList!=null && mAlarmList.size()>0) {

            mAdapter = new AlarmListAdapter(mAlarmList, getApplicationContext());
            mAlarmList_rv.setAdapter(mAdapter);

            mEmptyList_cl.setVisibility(View.GONE);
            mAlarmList_cl.setVisibility(View.VISIBLE);

            for (int index = 0; index < mAlarmList.size(); index++) {
                AlarmModel alarmModel = mAlarmList.get(index);
                // A past one-shot alarm is moved forward by exactly one day per load. For example,
                // an alarm for yesterday 07:00 is stored as today 07:00.
                if (!alarmModel.isRepeat()) {
                    boolean isUpdate = isAlarmTimePassed(alarmModel);
                    if (isUpdate) {
                        //update alarm time to next day time
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(alarmModel.getAlarmTime());
                        calendar.add(Calendar.DATE, 1);
                        alarmModel.setAlarmTime(calendar.getTimeInMillis());
                        mDataSource.open();
                        mDataSource.updateAlarm(alarmModel, String.valueOf(alarmModel.getAlarmId()));
                        mDataSource.close();
                    }
                }

                // updateAlarm replaces such an alarm with a copy that has a new id; on success it
                // calls setAlarmsData again, which reloads the list.
                if(alarmModel.getAlarmId()==0){
                    updateAlarm(alarmModel);
                }
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }else{
            mEmptyList_cl.setVisibility(View.VISIBLE);
            mAlarmList_cl.setVisibility(View.GONE);
        }

        if (mIsRewarded) {
            mIsRewarded = false;
        }

        deActiveDeleteMethod();
    }

    private void setAlarmActive(int position) {
        // The switch sets the model active in memory first; setAlarm then refuses to schedule it
        // if an active stored alarm already has the same date and time.
        mIsRewarded = false;
        mIsActivate = false;
        final AlarmModel alarmModel = mAlarmList.get(position);
        alarmModel.setActive(true);
        setAlarm(alarmModel);
    }

    private void setAlarmDeActive(int position) {
        AlarmModel alarmModel = mAlarmList.get(position);
        alarmModel.setActive(false);
        // The stored record is updated only when AlarmHelper reports that the alarm was stopped;
        // otherwise only the in-memory model shows it as inactive.
        boolean isAlarmDeactivate = mAlarmHelper.stopAlarm(alarmModel);
        if (isAlarmDeactivate) {
            mDataSource = new DataSource(getApplicationContext());
            mDataSource.open();
            mDataSource.updateAlarm(alarmModel, String.valueOf(alarmModel.getAlarmId()));
            mDataSource.close();
        }
    }

    /**
     * Lighter reload used after a single alarm is switched on: it rebuilds the list and leaves
     * delete mode. Unlike setAlarmsData, it does not adjust past alarms or reschedule id-0 alarms.
     */
    private void setRefreshedData() {
        if (dataSource == null) {
            dataSource = new DataSource(getApplicationContext().getApplicationContext());
        }

        dataSource.open();
        mAlarmList = dataSource.getAlarmsList();
        dataSource.close();
        if(mAlarmList!=null && mAlarmList.size()>0) {
            mAdapter = new AlarmListAdapter(mAlarmList, getApplicationContext());
            mAlarmList_rv.setAdapter(mAdapter);
            mEmptyList_cl.setVisibility(View.GONE);
            mAlarmList_cl.setVisibility(View.VISIBLE);
        }else{
            mEmptyList_cl.setVisibility(View.VISIBLE);
            mAlarmList_cl.setVisibility(View.GONE);
        }
        deActiveDeleteMethod();
    }

    /**
     * Delete mode: the add button and back arrow are hidden, and the select-all box and delete
     * button are shown. The heading shows the number of selected alarms.
     */
    private void activeDeleteMethod() {
        mAddAlarm_fb.setVisibility(View.GONE);
        mToolbarSelectAll_ll.setVisibility(View.VISIBLE);
        mToolbarBack_ib.setVisibility(View.GONE);
        mToolbarDelete_ib.setVisibility(View.VISIBLE);
        mToolbarHeading_tv.setText(getSelectedAlarmCount());
    }

    /**
     * Leaves delete mode. setAllAlarmUnSelected also resets the heading to the default title,
     * because the count drops to zero.
     */
    private void deActiveDeleteMethod() {
        mAddAlarm_fb.setVisibility(View.VISIBLE);
        mToolbarSelectAll_ll.setVisibility(View.GONE);
        mToolbarBack_ib.setVisibility(View.VISIBLE);
        mToolbarDelete_ib.setVisibility(View.GONE);
        mToolbarHeading_tv.setText(getString(R.string.alarm_heading));
        setAllAlarmUnSelected();
    }

    /**
     * Returns the number of selected alarms as text, for example "3" when three are marked, or the
     * default heading when none are marked.
     */
    private String getSelectedAlarmCount() {
        int count = 0;
        if(mAlarmList.size()>0){
            for(int index= 0;index<mAlarmList.size();index++){
                if(mAlarmList.get(index).isSelectedToDelete()){
                    count++;
                }
            }
        }
        if(count==0){
            return getString(R.string.alarm_heading);
        }else{
            return ""+count;
        }
    }

    private void setAllAlarmSelected(){
        if(mAlarmList.size()>0){
            for(int index= 0;index<mAlarmList.size();index++){
                mAlarmList.get(index).setSelectedToDelete(true);
            }
        }
        // With no adapter there are no rows to redraw, so the heading is left untouched as well.
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
            mToolbarHeading_tv.setText(getSelectedAlarmCount());
        }
    }

    private void setAllAlarmUnSelected(){
        if(mAlarmList.size()>0){
            for(int index= 0;index<mAlarmList.size();index++){
                mAlarmList.get(index).setSelectedToDelete(false);
            }
        }
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
            mToolbarHeading_tv.setText(getSelectedAlarmCount());
        }
    }

    /**
     * Each selected alarm is removed through AlarmHelper, one at a time. The reload afterwards
     * rebuilds the list from the database and leaves delete mode.
     */
    private void deleteSelectedAlarms() {

        AlarmHelper alarmHelper = new AlarmHelper(this);
        if(mAlarmList.size()>0){
            for(int index= 0;index<mAlarmList.size();index++){
                AlarmModel alarmModel = mAlarmList.get(index);
                if(alarmModel.isSelectedToDelete()){
                    alarmHelper.removeAlarm(alarmModel);
                }
            }
        }
        setAlarmsData();
    }

    /**
     * Returns true when the stored alarm time is strictly before the current moment.
     */
    private boolean isAlarmTimePassed(AlarmModel alarmModel) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(System.currentTimeMillis());
        Date currentTime = calendar1.getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmModel.getAlarmTime());
        Date alarmTime = calendar.getTime();
        if (alarmTime.before(currentTime)) {
            return true;
        }
        return false;
    }

    /**
     * Schedules one alarm, in this order: duplicate check, AlarmHelper scheduling, database
     * update, confirmation toast, then setRefreshedData. A duplicate only shows the "same time"
     * error. A scheduling failure shows nothing and writes nothing.
     */
    private void setAlarm(AlarmModel alarmModel) {
        boolean isAlarmAlreadyExist = checkIfAlarmExist(alarmModel);
        if (!isAlarmAlreadyExist) {
            boolean isAlarmSet = mAlarmHelper.setAlarm(alarmModel);
            if (isAlarmSet) {
                dataSource = new DataSource(getApplicationContext());
                dataSource.open();
                dataSource.updateAlarm(alarmModel, String.valueOf(alarmModel.getAlarmId()));
                dataSource.close();
                mIsRewarded = false;
                mIsActivate = false;
                // One-shot alarms report when they will ring: "today" or "tomorrow" with the
                // remaining hours and minutes, or otherwise the formatted date. Repeating alarms
                // get a generic success message.
                if (!alarmModel.isRepeat()) {
                    Date alarmDate = new Date(alarmModel.getAlarmTime());
                    if (isToday(alarmDate)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.alarm_today_txt, getRemainingTime(this, alarmModel.getAlarmTime())), Toast.LENGTH_SHORT).show();
                    } else if (isTomorrow(alarmDate)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.alarm_tomorrow_txt, getRemainingTime(this, alarmModel.getAlarmTime())), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.alarm_specific_txt, getDate(alarmDate)), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.alarm_success_set), Toast.LENGTH_SHORT).show();
                }
                setRefreshedData();
            }
        } else {
            Toast.makeText(this, getString(R.string.alarm_error_on_same_time), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the stored alarms into a local list and compares each one
     * with the given alarm by formatted day text and hour:minute text. Only stored alarms that are
     * active count as a clash.
     */
    private boolean checkIfAlarmExist(AlarmModel alarmModel) {
        if (dataSource == null) {
            dataSource = new DataSource(getApplicationContext().getApplicationContext());
        }

        dataSource.open();
        List<AlarmModel> storedAlarms = dataSource.getAlarmsList();
        dataSource.close();
        if(storedAlarms!=null && storedAlarms.size()>0){
            for (int index = 0; index < storedAlarms.size(); index++) {
                AlarmModel storedAlarm = storedAlarms.get(index);
                String date1 = getDate(storedAlarm.getAlarmTime());
                String date2 = getDate(alarmModel.getAlarmTime());
                String time1 = getTime(storedAlarm.getAlarmTime());
                String time2 = getTime(alarmModel.getAlarmTime());
                if (date1.equalsIgnoreCase(date2) && time1.equalsIgnoreCase(time2) && storedAlarm.isActive()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Builds hour and minute without padding in 24-hour form, for example 09:05 becomes "9:5".
     * Both sides of the comparison use the same format, so they still match.
     */
    private String getTime(long alarmTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmTime);
        return calendar.getTime().getHours() + ":" + calendar.getTime().getMinutes();
    }

    /**
     * Plain day text such as "Mon, 05 Feb"; the Date overload below also adds today or tomorrow
     * prefixes.
     */
    private String getDate(long millis) {
        return DateFormat.format("EEE, dd MMM", new Date(millis)).toString();
    }

    /**
     * Counts the alarms in the current list that are marked active; with a null or empty list it
     * returns 0.
     */
    private int getActiveAlarmsCount() {
        int count = 0;
        if(mAlarmList!=null && mAlarmList.size()>0) {
            for (int index = 0; index < mAlarmList.size(); index++) {
                AlarmModel alarmModel = mAlarmList.get(index);
                if (alarmModel.isActive()) {
                    count++;
                }
            }
        }
        if (count == 0) {
            return 0;
        } else {
            return count;
        }
    }

    /**
     * Inclusive on both ends: for min 0 and max 50, nextInt(51) gives 0 to 50.
     */
    private int getRandomNumber(int min,int max) {
        return (new Random()).nextInt((max - min) + 1) + min;
    }

    /**
     * Repeating alarms are never reported. For one-shot alarms it returns true when the alarm time
     * is at or before the current moment, so updateAlarm skips scheduling times that have already
     * passed.
     */
    private boolean checkIfUsedCurrentDateTime(AlarmModel alarmModel) {
        if (alarmModel.isRepeat()) {
            return false;
        }
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(System.currentTimeMillis());
        Date currentTime = calendar1.getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmModel.getAlarmTime());
        Date alarmTime = calendar.getTime();
        if (alarmTime.compareTo(currentTime) < 0) {
            return true;
        } else if (alarmTime.compareTo(currentTime) == 0) {
            if (alarmTime.getTime() == currentTime.getTime()) {
                return true;
            } else if (alarmTime.getTime() < currentTime.getTime()) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Builds an active copy of the alarm with a new id. The id text is the station id with a
     * random 0–50 number appended, then parsed. For example, station "12" and 7 give "127", so the
     * id is 127. If parsing fails, the method returns null and updateAlarm does nothing further.
     */
    private AlarmModel getAlarmModel(AlarmModel alarmModel) {
        try {
            int alarmId = Integer.parseInt(alarmModel.getAlarmStationId() + getRandomNumber(0, 50));
            AlarmModel model = new AlarmModel();
            model.setAlarmStationId(alarmModel.getAlarmStationId());
            model.setAlarmStationCountry(alarmModel.getAlarmStationCountry());
            model.setAlarmStationGenre(alarmModel.getAlarmStationGenre());
            model.setAlarmStationName(alarmModel.getAlarmStationName());
            model.setAlarmStationImage(alarmModel.getAlarmStationImage());
            model.setAlarmId(alarmId);
            model.setAlarmProgramName(alarmModel.getAlarmProgramName());
            model.setRepeat(alarmModel.isRepeat());
            model.setAlarmTime(alarmModel.getAlarmTime());
            model.setDaysOfWeek(alarmModel.getDaysOfWeek());
            model.setActive(true);
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The old alarm must be removed before the copy is considered. The copy is scheduled and
     * inserted only if it is not a duplicate and its time is still in the future. A successful
     * insert reloads the list.
     */
    private void updateAlarm(AlarmModel alarmModel) {
        boolean isPreviousAlarmStop = mAlarmHelper.removePreviousAlarm(alarmModel);
        if (isPreviousAlarmStop) {
            AlarmModel newAlarmModel = getAlarmModel(alarmModel);
            boolean isAlarmAlreadyExist = false;
            if (newAlarmModel != null) {
                isAlarmAlreadyExist = checkIfAlarmExist(newAlarmModel);
            }
            if (newAlarmModel != null && !isAlarmAlreadyExist) {

                boolean checkPreviousAlarmDateTime = checkIfUsedCurrentDateTime(newAlarmModel);
                if (!checkPreviousAlarmDateTime) {
                    boolean isAlarmSet = mAlarmHelper.setAlarm(newAlarmModel);
                    if (isAlarmSet) {
                        dataSource = new DataSource(getApplicationContext());
                        dataSource.open();
                        dataSource.insertAlarm(newAlarmModel);
                        dataSource.close();
                        setAlarmsData();
                    }
                }
            }
        }
    }

    /**
     * Both the confirm and the cancel button only dismiss the dialog.
     */
    private void askForVideoDialog(String title, String message) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, 1);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.setConfirmText("Watch Video");
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }

        });
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialog.show();

    }

    @Override
    public void onBannerAdLoaded(com.google.android.gms.ads.AdView ad) {
        LinearLayout bannerLayout = findViewById(R.id.banner_container);
        bannerLayout.removeAllViews();
        if (ad != null) {
            if (ad.getParent() != null) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
            bannerLayout.addView(ad);
        }
    }

    /**
     * Callbacks used by RecyclerTouchListener; positions may be -1 when the touched row has no
     * adapter position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * The difference to now is reduced modulo one day, so only hours and minutes within a day are
     * shown. For example, 26h 15m ahead gives 2h 15m, and 0h 40m ahead gives "40 minutes".
     * Anything under a minute gets its own message.
     */
    static String getRemainingTime(Context context, long alarmTime) {
        long SECOND_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
        long MINUTE_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
        long HOUR_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
        long DAY_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
        long now = Calendar.getInstance().getTimeInMillis();
        final long diff = (alarmTime - now) % DAY_MILLIS;


        long hours = diff / HOUR_MILLIS;
        long minutes = (diff % HOUR_MILLIS) / MINUTE_MILLIS;

        if (hours == 0 && minutes == 0) {
            return context.getString(R.string.alarm_in_less_than_one_min);
        } else if (hours == 0) {
            return context.getString(R.string.alarm_in_minutes, minutes);
        } else {
            return context.getString(R.string.alarm_in_hours, hours, minutes);
        }
    }

    /**
     * Formats like "Mon, 05 Feb", prefixed with the today or tomorrow string when the date falls
     * on either day. If formatting throws, whatever text was built so far is returned, which may
     * be empty.
     */
    private String getDate(Date dateArg) {

        SimpleDateFormat formatter;
        String formattedDate = "";

        try {
            formatter = new SimpleDateFormat("EEE, dd MMM");
            formattedDate = formatter.format(dateArg);

            if (isToday(dateArg)) {
                return getString(R.string.alarm_today) + formattedDate;
            } else if (isTomorrow(dateArg)) {
                return getString(R.string.alarm_tomorrow) + formattedDate;
            } else {
                return formattedDate;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return formattedDate;
    }



    private boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    /**
     * A date is tomorrow when moving it back one day puts it on today's calendar date.
     */
    private boolean isTomorrow(Date date) {
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    @Override
    public void onLongClick(View view, int position) {
    }

    /**
     * Turns raw touches on the list into ClickListener calls. Taps are caught while intercepting,
     * and long presses come from the GestureDetector. The list's own handling always continues.
     */
    class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private ClickListener clicklistener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clicklistener) {

            this.clicklistener = clicklistener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are found inside the detector, because they fire while the
                    // finger is still down rather than on a distinct event.
                    View child = recycleView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clicklistener != null) {
                        clicklistener.onLongClick(child, recycleView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // a single tap on a row is reported as a click
            if (child != null && clicklistener != null && gestureDetector.onTouchEvent(e)) {
                clicklistener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Always false, so the row views still get every event, including the switch toggles
            // and body clicks installed on tap.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }


}
