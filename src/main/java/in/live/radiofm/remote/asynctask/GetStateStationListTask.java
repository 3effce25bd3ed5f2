/*
 * Loads one page of stations for a given state on a background thread and delivers the raw reply
 * to a CallBack. The constructor stores the state code, state name and page number, then executes
 * the task only when the callback is non-null. The worker POSTs them as JSON to domain_1 plus the
 * state-stations path, falling back to domain_2 on an empty reply or an exception. isFinished lets
 * a caller check whether a page request is still outstanding before starting another.
 */
package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStateStationListTask extends AsyncTask<Void, Void, Void> {

    private NetworkAPIHandler mNetworkApiHandler;
    /**
     * The state code fills the "cc" field of the body and mStateName fills "state"; mResponse
     * keeps the raw reply, or null when every attempt returned empty text.
     */
    private String mResponse, mStateName, mStateCode;
    /**
     * True only after the domain_2 retries in the catch block throw too.
     */
    private boolean mIsError;
    /**
     * Sent as a JSON number, e.g. pageNumber 3 gives "curentpage":3 without quotes.
     */
    private int mPageNumber;
    private CallBack mCallBackListener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mCallBackListener.onStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // domain_1 is tried first, with one domain_2 attempt if it returns an empty body;
            // exceptions go to the retries below instead.
            String response = mNetworkApiHandler.post(getAPI(false), getPostData());
            if (!TextUtils.isEmpty(response)) {
                mResponse = response;
            } else {
                response = mNetworkApiHandler.post(getAPI(true), getPostData());
                if (!TextUtils.isEmpty(response)) {
                    mResponse = response;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Exception recovery: up to two POSTs to domain_2, the second only after an empty
                // first reply.
                String response = mNetworkApiHandler.post(getAPI(true), getPostData());
                if (!TextUtils.isEmpty(response)) {
                    mResponse = response;
                } else {
                    response = mNetworkApiHandler.post(getAPI(true), getPostData());
                    if (!TextUtils.isEmpty(response)) {
                        mResponse = response;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mIsError = true;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Delivers exactly one of onError, onComplete or onCancel.
        if (!isCancelled() && mIsError) {
            mCallBackListener.onError();
        } else if (!isCancelled()) {
            mCallBackListener.onComplete(mResponse);
        } else {
            mCallBackListener.onCancel();
        }
    }

    /**
     * All fields are assigned before execute() so the background thread sees them when it builds
     * the body.
     */
    public GetStateStationListTask(String stateCode, String stateName, int pageNumber, CallBack callBack) {
        this.mStateCode = stateCode;
        this.mStateName = stateName;
        this.mPageNumber = pageNumber;
        this.mCallBackListener = callBack;
        if (mCallBackListener != null) {
            mNetworkApiHandler = NetworkAPIHandler.getInstance();
            this.execute();
        }
    }

    private String getAPI(boolean isFallback) {
        if (isFallback) {
            return AppApplication.getInstance().getString(R.string.domain_2) + AppApplication.getInstance().getString(R.string.api_states_station);
        }
        return AppApplication.getInstance().getString(R.string.domain_1) + AppApplication.getInstance().getString(R.string.api_states_station);
    }

    private String getPostData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cc", mStateCode);
            jsonObject.put("state", mStateName);
            // Full example for stateCode "KA", stateName "Karnataka", page 2:
            // {"cc":"KA","state":"Karnataka","curentpage":2}.
            jsonObject.put("curentpage", mPageNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void cancelAsync() {
        try {
            // Only a RUNNING task is cancelled, along with the handler's request; exceptions are
            // ignored.
            if (this.getStatus() == Status.RUNNING) {
                this.cancel(true);
                if(mNetworkApiHandler!=null) {
                    mNetworkApiHandler.cancel();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * True only once the task has fully finished, that is after onPostExecute or onCancelled has
     * run; a pending or running task returns false.
     */
    public boolean isFinished() {
        return this.getStatus() == Status.FINISHED;
    }


    /******* Events Interface ********/
    public interface CallBack {
        void onStart();
        void onComplete(String response);
        void onError();
        void onCancel();
    }
}
