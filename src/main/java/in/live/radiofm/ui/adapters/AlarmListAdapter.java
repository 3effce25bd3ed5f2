/*
 * Binds a list of AlarmModel records to alarm rows in a RecyclerView. Each row shows the program
 * name, an HH:mm time and the station name, then one of two things: the calendar date, or for
 * repeating alarms a horizontal strip of seven weekday letters built by getWeekDaysData and drawn
 * by AlarmSelectedDaysAdapter. The isAlarmDeleteFunctionActivate flag decides whether each row
 * shows an on/off switch or a delete-selection radio button, and a change to it only appears once
 * the rows are rebound. Taps on a row's parent layout go to the ItemClickListener with that row's
 * adapter position. The list given to the constructor is kept by reference and changed in place by
 * both updateData methods.
 */
package in.live.radiofm.ui.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.live.radiofm.R;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.model.AlarmModel;
import in.live.radiofm.remote.model.AlarmSelectedDaysModel;
import in.live.radiofm.utils.alarmhelper.AlarmHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.AlarmsViewHolder> {

    private List<AlarmModel> mAlarmList;
    private final Context mContext;
    private DataSource mDataSource;
    private ItemClickListener mClickListener;
    /**
     * Assigned a brand-new list on every repeating-row bind, so each row's day adapter keeps its
     * own list and later binds do not change rows already drawn.
     */
    private List<AlarmSelectedDaysModel> mSelectedDays;
    /**
     * Holds only the day adapter created for the most recently bound repeating row.
     */
    private AlarmSelectedDaysAdapter mAdapter;
    private boolean isAlarmDeleteFunctionActivate;
    /**
     * Parallel to mDayId by index: a days-of-week entry of "2" matches mDayId[1] and so lights the
     * "M" letter at index 1.
     */
    private String[] mDayNameList = new String[]{"S", "M", "T", "W", "T", "F", "S"};
    private Integer[] mDayId = new Integer[]{1, 2, 3, 4, 5, 6, 7};
    private AlarmHelper mAlarmHelper;

    /**
     * Keeps the caller's list rather than a copy and opens a DataSource straight away, because
     * mDataSource is always null at this point.
     */
    public AlarmListAdapter(List<AlarmModel> alarmList, Context context) {
        this.mAlarmList = alarmList;
        mContext = context;
        mAlarmHelper = new AlarmHelper(context);
        if (mDataSource == null) {
            mDataSource = new DataSource(context);
            mDataSource.open();
        }
    }

    @NonNull
    @Override
    public AlarmsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_alarm_list_item, parent, false);
        return new AlarmsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmsViewHolder holder, final int position) {
        // Guards against binding at RecyclerView.NO_POSITION (-1), which would otherwise make
        // mAlarmList.get throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        AlarmModel alarmModel = mAlarmList.get(position);
        holder.mAlarmName_tv.setText(alarmModel.getAlarmProgramName());
        holder.mAlarmTime_tv.setText(getTime(alarmModel.getAlarmTime()));
        holder.mAlarmStationName.setText(alarmModel.getAlarmStationName());
        if (alarmModel.isRepeat()) {
            getWeekDaysData(alarmModel);
            // Each repeating row gets a fresh day adapter over the list that getWeekDaysData has
            // just built.
            mAdapter = new AlarmSelectedDaysAdapter(mSelectedDays, mContext);
            holder.mAlarmSelectedDays.setAdapter(mAdapter);
            holder.mAlarmSelectedDays.setVisibility(View.VISIBLE);
            holder.mAlarmDate_tv.setVisibility(View.GONE);
        } else {
            holder.mAlarmDate_tv.setText(getDate(alarmModel.getAlarmTime()));
            holder.mAlarmSelectedDays.setVisibility(View.GONE);
            holder.mAlarmDate_tv.setVisibility(View.VISIBLE);
        }

        // Both branches set the state explicitly because holders are recycled; if one branch were
        // left out, a row could keep the switch or radio state of the alarm it showed before.
        if (alarmModel.isActive()) {
            holder.mAlarmActivate_swt.setChecked(true);
        } else {
            holder.mAlarmActivate_swt.setChecked(false);
        }
        if (alarmModel.isSelectedToDelete()) {
            holder.mAlarmSelection_rb.setChecked(true);
        }else {
            holder.mAlarmSelection_rb.setChecked(false);
        }

        // In delete mode the radio button takes the switch's place, and outside it the switch
        // returns, so only one of the two controls is visible in any row.
        if(isAlarmDeleteFunctionActivate){
            holder.mAlarmSelection_rb.setVisibility(View.VISIBLE);
            holder.mAlarmActivate_swt.setVisibility(View.GONE);
        }else{
            holder.mAlarmSelection_rb.setVisibility(View.GONE);
            holder.mAlarmActivate_swt.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mAlarmList.size();
    }

    public class AlarmsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout mAlarmParent_ll;
        private Switch mAlarmActivate_swt;
        private TextView mAlarmName_tv;
        private TextView mAlarmStationName;
        private TextView mAlarmTime_tv;
        private TextView mAlarmDate_tv;
        private RecyclerView mAlarmSelectedDays;
        private RadioButton mAlarmSelection_rb;

        public AlarmsViewHolder(View itemView) {
            super(itemView);
            mAlarmParent_ll = itemView.findViewById(R.id.id_alarm_item_parent);
            mAlarmActivate_swt = itemView.findViewById(R.id.id_alarm_activate_swt);
            mAlarmName_tv = itemView.findViewById(R.id.id_alarm_name_tv);
            mAlarmStationName = itemView.findViewById(R.id.id_alarm_station_name_tv);
            mAlarmTime_tv = itemView.findViewById(R.id.id_alarm_time_tv);
            mAlarmDate_tv = itemView.findViewById(R.id.id_alarm_date_tv);
            mAlarmSelectedDays = itemView.findViewById(R.id.id_alarm_weekday_bar);

            // Done once per holder rather than per bind, so the weekday strip keeps its horizontal
            // layout manager across recycles.
            mAlarmSelectedDays.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

            mAlarmSelection_rb = itemView.findViewById(R.id.id_item_selection_rb);


            // Only the parent layout gets a click listener here; the switch and the radio button
            // get none from this class.
            mAlarmParent_ll.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_alarm_item_parent && mClickListener != null) {
                // The listener receives getAdapterPosition() unchanged, which is NO_POSITION (-1)
                // while the row has no bound position.
                mClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Pads hour and minute to two digits in the device's default time zone, on a 24-hour clock:
     * 7:05 becomes "07:05" and 19:30 stays "19:30".
     */
    private String getTime(long timeInMillis) {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(timeInMillis);

        String hour = alarmTime.getTime().getHours() < 10 ? "0" + alarmTime.getTime().getHours() : "" + alarmTime.getTime().getHours();
        String minute = alarmTime.getTime().getMinutes() < 10 ? "0" + alarmTime.getTime().getMinutes() : "" + alarmTime.getTime().getMinutes();

        return hour + ":" + minute;
    }

    /**
     * Formats the alarm time as abbreviated weekday, two-digit day of month and abbreviated month,
     * in the default locale.
     */
    private String getDate(long timeInMillis) {
        return DateFormat.format("EEE, dd MMM", new Date(timeInMillis)).toString();
    }


    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }


    /**
     * Replaces one element of the shared list, then rebinds every row. The position must be within
     * 0..size-1 or List.set throws IndexOutOfBoundsException.
     */
    public void updateData(int position, AlarmModel alarmModel) {
        this.mAlarmList.set(position, alarmModel);
        notifyDataSetChanged();

    }


    public interface ItemClickListener {
        void onItemClick(View v, int position);

        void onLongClick(View v, int position);
    }

    /**
     * Refills the shared list in place. If the argument is that same list object, clear() empties
     * it before addAll, and the adapter ends up with no rows.
     */
    public void updateData(List<AlarmModel> alarmList) {
        mAlarmList.clear();
        mAlarmList.addAll(alarmList);
        notifyDataSetChanged();

    }

    /**
     * Builds seven unselected day entries, then marks those named by the comma-separated ids in
     * getDaysOfWeek. For "2,4", the M and W entries are selected. An id outside 1..7 matches no
     * entry and is ignored, and a non-numeric part, including one with spaces such as " 4", makes
     * Integer.parseInt throw NumberFormatException.
     */
    private List<AlarmSelectedDaysModel> getWeekDaysData(AlarmModel alarmModel) {
        mSelectedDays = new ArrayList<>();
        for (int i = 0; i < mDayNameList.length; i++) {
            AlarmSelectedDaysModel dayModel = new AlarmSelectedDaysModel();
            dayModel.setDayId(mDayId[i]);
            dayModel.setDayName(mDayNameList[i]);
            dayModel.setSelected(false);
            mSelectedDays.add(dayModel);
        }

        // The length check matters because "".split(",") returns one empty string, which
        // Integer.parseInt would reject.
        if (alarmModel.isRepeat() && alarmModel.getDaysOfWeek().length() != 0) {
            String[] daysList = alarmModel.getDaysOfWeek().split(",");
            if (daysList.length > 0) {
                for (int i = 0; i < daysList.length; i++) {
                    int selectedDayInt = Integer.parseInt(daysList[i]);

                    // The first entry whose id equals the parsed value is marked selected; a
                    // repeated id simply marks the same entry again.
                    if (mSelectedDays.get(0).getDayId() == selectedDayInt) {
                        mSelectedDays.get(0).setSelected(true);
                    } else if (mSelectedDays.get(1).getDayId() == selectedDayInt) {
                        mSelectedDays.get(1).setSelected(true);
                    } else if (mSelectedDays.get(2).getDayId() == selectedDayInt) {
                        mSelectedDays.get(2).setSelected(true);
                    } else if (mSelectedDays.get(3).getDayId() == selectedDayInt) {
                        mSelectedDays.get(3).setSelected(true);
                    } else if (mSelectedDays.get(4).getDayId() == selectedDayInt) {
                        mSelectedDays.get(4).setSelected(true);
                    } else if (mSelectedDays.get(5).getDayId() == selectedDayInt) {
                        mSelectedDays.get(5).setSelected(true);
                    } else if (mSelectedDays.get(6).getDayId() == selectedDayInt) {
                        mSelectedDays.get(6).setSelected(true);
                    }
                }

            }
        }
        return mSelectedDays;
    }

    private void getSelectedDays(AlarmModel alarmModel) {
        if (alarmModel.isRepeat() && alarmModel.getDaysOfWeek().length() != 0) {
            String[] daysList = alarmModel.getDaysOfWeek().split(",");
            if (daysList.length > 0) {
                for (int i = 0; i < daysList.length; i++) {
                    int selectedDayInt = Integer.parseInt(daysList[i]);

                    if (mSelectedDays.get(0).getDayId() == selectedDayInt) {
                        mSelectedDays.get(0).setSelected(true);
                    } else if (mSelectedDays.get(1).getDayId() == selectedDayInt) {
                        mSelectedDays.get(1).setSelected(true);
                    } else if (mSelectedDays.get(2).getDayId() == selectedDayInt) {
                        mSelectedDays.get(2).setSelected(true);
                    } else if (mSelectedDays.get(3).getDayId() == selectedDayInt) {
                        mSelectedDays.get(3).setSelected(true);
                    } else if (mSelectedDays.get(4).getDayId() == selectedDayInt) {
                        mSelectedDays.get(4).setSelected(true);
                    } else if (mSelectedDays.get(5).getDayId() == selectedDayInt) {
                        mSelectedDays.get(5).setSelected(true);
                    } else if (mSelectedDays.get(6).getDayId() == selectedDayInt) {
                        mSelectedDays.get(6).setSelected(true);
                    }
                }

            }
        }
    }

    /**
     * Only stores the flag; the caller must trigger a rebind, for example with
     * notifyDataSetChanged, before rows switch controls.
     */
    public void setAlarmDeleteFunctionActivate(boolean alarmDeleteFunctionActivate) {
        this.isAlarmDeleteFunctionActivate = alarmDeleteFunctionActivate;
    }
    public boolean getAlarmDeleteFunctionActivate(){
        return this.isAlarmDeleteFunctionActivate;
    }
}
