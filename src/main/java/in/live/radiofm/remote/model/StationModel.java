/*
 * Serializable description of one radio station. It holds the station's id, name, image, genre,
 * region, stream link, country, paid and subscription markers, MIME type and a ShoutCast flag,
 * plus play-history fields. The accessors read and write the fields directly with no checks. For
 * play history, the count is a String and the last-played value is a long that defaults to -1
 * instead of Java's zero.
 */
package in.live.radiofm.remote.model;

import java.io.Serializable;

public class StationModel implements Serializable {

    private String mStationId;
    private String mStationName;
    private String mStationImage;
    private String mStationGenre;
    private String mStationRegion;
    private String mStationStreamLink;
    private String mStationCountryName;
    /**
     * Paid marker is a String, not a boolean, and no set of allowed values is enforced here.
     */
    private String mPaidStation;
    private String mSubscriptionType;
    private String mimeType;
    /**
     * Set only through its setter; nothing in this class works it out from the stream link or MIME
     * type.
     */
    private boolean isShoutCastLink;
    // additional
    private String rowId;
    /**
     * Play count kept as text, and it stays null until set.
     */
    private String timesPlayed;
    /**
     * Starts at -1 rather than 0, so a model that was never given a play time can be told apart
     * from one set to zero.
     */
    private long lastPlayedTime = -1;


    /**
     * Leaves every String null. AddStationStreamActivity fills only the id, name, stream link,
     * genre and country, so image, region and the other fields stay null for user-added stations.
     */
    public StationModel() {
    }

    public String getStationId() {
        return mStationId;
    }

    public void setStationId(String stationId) {
        this.mStationId = stationId;
    }

    public String getStationName() {
        return mStationName;
    }

    public void setStationName(String stationName) {
        this.mStationName = stationName;
    }

    public String getStationImage() {
        return mStationImage;
    }

    public void setStationImage(String stationImage) {
        this.mStationImage = stationImage;
    }

    public String getStationGenre() {
        return mStationGenre;
    }

    public void setStationGenre(String stationGenre) {
        this.mStationGenre = stationGenre;
    }

    public String getStationRegion() {
        return mStationRegion;
    }

    public void setStationRegion(String stationRegion) {
        this.mStationRegion = stationRegion;
    }

    public String getStationStreamLink() {
        return mStationStreamLink;
    }

    public void setStationStreamLink(String stationStreamLink) {
        this.mStationStreamLink = stationStreamLink;
    }

    public String getStationCountryName() {
        return mStationCountryName;
    }

    public void setStationCountryName(String stationCountryName) {
        this.mStationCountryName = stationCountryName;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public void setLastPlayedTime(long lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }

    public void setTimesPlayed(String timesPlayed) {
        this.timesPlayed = timesPlayed;
    }

    public long getLastPlayedTime() {
        return lastPlayedTime;
    }

    public String getTimesPlayed() {
        return timesPlayed;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isShoutCastLink() {
        return isShoutCastLink;
    }

    public void setShoutCastLink(boolean shoutCastLink) {
        isShoutCastLink = shoutCastLink;
    }

    public String getPaidStation() {
        return mPaidStation;
    }

    public void setPaidStation(String mPaidStation) {
        this.mPaidStation = mPaidStation;
    }

    public String getSubscriptionType() {
        return mSubscriptionType;
    }

    public void setSubscriptionType(String mSubscriptionType) {
        this.mSubscriptionType = mSubscriptionType;
    }

}
