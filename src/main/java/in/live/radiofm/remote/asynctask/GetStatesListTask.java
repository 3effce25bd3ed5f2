/*
 * Fetches a page of the states list for a country on a background thread and returns the raw reply
 * to a CallBack. The constructor keeps the country code and page number and self-executes when
 * given a callback. Each attempt POSTs them as JSON to domain_1 plus the states path, and domain_2
 * serves as fallback when a reply is empty or the call throws. onStart comes first, then one of
 * onError, onComplete or onCancel on the UI thread.
 */
package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatesListTask extends AsyncTask<Void, Void, Void> {

    private NetworkAPIHandler mNetworkApiHandler;
    /**
     * mPageNumber is a String here, so page "3" is sent as "curentpage":"3" in quotes, unlike the
     * numeric page in the state-station request.
     */
    private String mResponse, mPageNumber, mCountryCode;
    /**
     * Set only when the retries after an exception throw as well.
     */
    private boolean mIsError;
    private CallBack mCallBackListener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mCallBackListener.onStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Primary POST to domain_1; an empty reply triggers one domain_2 POST without marking
            // an error.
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
                // After an exception both retries use domain_2, and the second runs only if the
                // first returned empty text.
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

        // The error check comes first, so a failed task reports onError rather than onComplete
        // with a null response.
        if (!isCancelled() && mIsError) {
            mCallBackListener.onError();
        } else if (!isCancelled()) {
            mCallBackListener.onComplete(mResponse);
        } else {
            mCallBackListener.onCancel();
        }
    }

    /**
     * A null callback leaves the task unexecuted, which keeps onPreExecute from calling a null
     * listener.
     */
    public GetStatesListTask(String countryCode, String pageNumber, CallBack callBack) {
        this.mCountryCode = countryCode;
        this.mPageNumber = pageNumber;
        this.mCallBackListener = callBack;
        if (mCallBackListener != null) {
            mNetworkApiHandler = NetworkAPIHandler.getInstance();
            this.execute();
        }
    }

    private String getAPI(boolean isFallback) {
        if (isFallback) {
            return AppApplication.getInstance().getString(R.string.domain_2) + AppApplication.getInstance().getString(R.string.api_states);
        }
        return AppApplication.getInstance().getString(R.string.domain_1) + AppApplication.getInstance().getString(R.string.api_states);
    }

    private String getPostData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cc", mCountryCode);
            // Example: countryCode "IN" and pageNumber "1" produce {"cc":"IN","curentpage":"1"}.
            jsonObject.put("curentpage", mPageNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void cancelAsync() {
        try {
            // Only a RUNNING task is cancelled, along with the handler's request; unlike the other
            // tasks, a failure here is logged rather than silently dropped.
            if (this.getStatus() == Status.RUNNING) {
                this.cancel(true);
                if(mNetworkApiHandler!=null) {
                    mNetworkApiHandler.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /******* Events Interface ********/
    public interface CallBack {
        void onStart();
        void onComplete(String response);
        void onError();
        void onCancel();
    }
}
