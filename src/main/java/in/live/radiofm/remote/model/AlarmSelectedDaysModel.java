package in.live.radiofm.remote.model;

/**
 * One day of the week in an alarm's repeat row: its id (1 Sunday to 7 Saturday), the letter shown
 * and whether the alarm repeats on it.
 */
public class AlarmSelectedDaysModel {

    private int mDayId;
    private String mDayName;
    private boolean mSelected;

    public int getDayId() {
        return mDayId;
    }

    public void setDayId(int dayId) {
        this.mDayId = dayId;
    }

    public String getDayName() {
        return mDayName;
    }

    public void setDayName(String dayName) {
        this.mDayName = dayName;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }
}
