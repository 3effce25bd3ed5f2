/*
 * Serializable record for one country entry, holding its code, flag image reference, display name,
 * station count and a state-level value, all kept as Strings. The getters and setters map the
 * unprefixed property names onto the m-prefixed fields and store values unchecked.
 */
package in.live.radiofm.remote.model;

import java.io.Serializable;

public class CountryListData implements Serializable {

    private String mCountryCode;
    private String mCountryFlagImage;
    private String mCountryName;
    /**
     * Held as text rather than a number, so a caller has to parse it before doing arithmetic;
     * nothing here parses it or checks its range.
     */
    private String mCountryStationCount;
    private String mStateLevel;

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public String getCountryFlagImage() {
        return mCountryFlagImage;
    }

    public void setCountryFlagImage(String countryFlagImage) {
        this.mCountryFlagImage = countryFlagImage;
    }

    public String getCountryStationCount() {
        return mCountryStationCount;
    }

    public void setCountryStationCount(String countryStationCount) {
        this.mCountryStationCount = countryStationCount;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String countryName) {
        this.mCountryName = countryName;
    }

    public String getStateLevel() {
        return mStateLevel;
    }

    public void setStateLevel(String stateLevel) {
        this.mStateLevel = stateLevel;
    }
}
