/*
 * Draws one row of weekday letters for a single alarm, one cell per AlarmSelectedDaysModel in the
 * order given. Each cell's selected state and opacity follow that model's isSelected, so the strip
 * shows which days the alarm repeats on.
 */
package in.live.radiofm.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.live.radiofm.R;
import in.live.radiofm.remote.model.AlarmSelectedDaysModel;

import java.util.List;

public class AlarmSelectedDaysAdapter extends RecyclerView.Adapter<AlarmSelectedDaysAdapter.DataViewHolder> {

    /**
     * The list is the one passed in, not a copy, so its size and order decide the cells.
     */
    private List<AlarmSelectedDaysModel> mSelectedDays;
    private final Context mContext;

    public AlarmSelectedDaysAdapter(List<AlarmSelectedDaysModel> selectedDays, Context context) {
        mContext = context;
        this.mSelectedDays = selectedDays;
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_alarm_selected_day_item, parent, false);
        return new DataViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
        // A selected day is marked as the alarm set screen marks it: selected and fully opaque.
        AlarmSelectedDaysModel alarmDayModel = mSelectedDays.get(position);
        holder.mDayName.setText(alarmDayModel.getDayName());
        // setSelected sets the view's selected state, which state-list drawables or colours in the
        // layout can react to.
        holder.mDayName.setSelected(alarmDayModel.isSelected());
        // Unselected days are drawn at 35% opacity.
        holder.mDayName.setAlpha(alarmDayModel.isSelected() ? 1f : 0.35f);
    }

    @Override
    public int getItemCount() {
        return mSelectedDays.size();
    }

    public class DataViewHolder extends RecyclerView.ViewHolder {
        private TextView mDayName;

        public DataViewHolder(View itemView) {
            super(itemView);
            mDayName = itemView.findViewById(R.id.id_day_tv);
        }
    }
}
