/*
 * Serializable holder for one alarm: the station it will play, when it fires and whether it
 * repeats, its id and active state, and two flags used while alarms are being picked for deletion.
 * Every getter and setter reads or writes its field directly with no checks, so nulls and any
 * values are stored exactly as given. Implementing Serializable lets a whole instance be written
 * through Java serialization, such as a Serializable extra.
 */
package in.live.radiofm.remote.model;

import java.io.Serializable;

public class AlarmModel implements Serializable {

    // station details
    private String alarmStationId;
    private String alarmStationName;
    private String alarmStationGenre;
    private String alarmStationCountry;
    private String alarmProgramName;
    // station playing details
    private long alarmTime;
    /**
     * Stored independently of daysOfWeek; nothing in this class ties the two together or checks
     * that they agree.
     */
    private boolean repeat;
    // station image details
    private String alarmStationImage;
    // station alarm details
    private int alarmId;
    private boolean isActive;
    // alarm check details
    private String daysOfWeek;

    /**
     * Selection state for the list screen is kept on the model itself, and it is serialized along
     * with the alarm data because the field is not marked transient.
     */
    private boolean isSelectedToDelete;
    /**
     * Also written by Java serialization, so a copy of an alarm carries whatever delete-mode state
     * it had when it was written.
     */
    private boolean isAlarmDeleteActivate;

    /**
     * Explicit no-argument constructor: all strings start null, numbers zero and flags false until
     * the setters run.
     */
    public AlarmModel() {

    }

    public String getAlarmStationId() {
        return alarmStationId;
    }

    public void setAlarmStationId(String alarmStationId) {
        this.alarmStationId = alarmStationId;
    }

    public String getAlarmStationName() {
        return alarmStationName;
    }

    public void setAlarmStationName(String alarmStationName) {
        this.alarmStationName = alarmStationName;
    }

    public String getAlarmStationGenre() {
        return alarmStationGenre;
    }

    public void setAlarmStationGenre(String alarmStationGenre) {
        this.alarmStationGenre = alarmStationGenre;
    }

    public String getAlarmStationCountry() {
        return alarmStationCountry;
    }

    public void setAlarmStationCountry(String alarmStationCountry) {
        this.alarmStationCountry = alarmStationCountry;
    }

    public String getAlarmProgramName() {
        return alarmProgramName;
    }

    public void setAlarmProgramName(String alarmProgramName) {
        this.alarmProgramName = alarmProgramName;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public String getAlarmStationImage() {
        return alarmStationImage;
    }

    public void setAlarmStationImage(String alarmStationImage) {
        this.alarmStationImage = alarmStationImage;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isSelectedToDelete() {
        return isSelectedToDelete;
    }

    public void setSelectedToDelete(boolean selectedToDelete) {
        isSelectedToDelete = selectedToDelete;
    }

    public boolean isAlarmDeleteActivate() {
        return isAlarmDeleteActivate;
    }

    public void setAlarmDeleteActivate(boolean alarmDeleteActivate) {
        isAlarmDeleteActivate = alarmDeleteActivate;
    }
}
