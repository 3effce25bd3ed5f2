package in.live.radiofm.remote.model;

import java.io.Serializable;

/**
 * Serializable state entry, passed to StateStationsActivity as the "stateData" extra. The state
 * code is the country code the state belongs to (the server's "cc_code").
 */
public class StatesListModel implements Serializable {

    private String mStateId;
    private String mStateName;
    private String mStateCode;
    private String mStateImage;

    public void setStateId(String stateId) {
        this.mStateId = stateId;
    }

    public String getStateName() {
        return mStateName;
    }

    public void setStateName(String stateName) {
        this.mStateName = stateName;
    }

    public String getStateCode() {
        return mStateCode;
    }

    public void setStateCode(String stateCode) {
        this.mStateCode = stateCode;
    }

    public void setStateImage(String stateImage) {
        this.mStateImage = stateImage;
    }
}
