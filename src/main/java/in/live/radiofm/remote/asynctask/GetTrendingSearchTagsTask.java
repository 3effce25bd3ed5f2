/*
 * Fetches trending search tags for the device's country and token, trying a primary domain and
 * then a secondary one. The constructor starts the task only when a listener is given. onStart
 * fires before the network work, and exactly one of onError, onComplete or onCancel follows.
 * cancelAsync stops a running task and its shared network handler.
 */
package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTrendingSearchTagsTask extends AsyncTask<Void, Void, Void> {
    private CallBack mCallBackListener;
    private NetworkAPIHandler mNetworkApiHandler;
    private String mResponse;
    /**
     * True only when the fallback attempt after a thrown first request also throws; empty
     * responses do not set it.
     */
    private boolean mIsError;
    private String mDeviceToken;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Needs a listener, which is guaranteed because the constructor executes only when one is
        // present.
        mCallBackListener.onStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String response = mNetworkApiHandler.post(getAPI(false), getPostData());
            if (!TextUtils.isEmpty(response)) {
                mResponse = response;
            } else {
                // An empty primary response is retried once on the secondary domain; if that is
                // also empty, mResponse stays null and onComplete receives null.
                response = mNetworkApiHandler.post(getAPI(true), getPostData());
                if (!TextUtils.isEmpty(response)) {
                    mResponse = response;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // After a thrown primary request the secondary URL is tried, and tried again if it
                // returns empty.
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
        if (!isCancelled() && mIsError) {
            mCallBackListener.onError();
        } else if (!isCancelled()) {
            mCallBackListener.onComplete(mResponse);
        } else {
            mCallBackListener.onCancel();
        }
    }

    public GetTrendingSearchTagsTask(String deviceToken, CallBack listener) {
        mCallBackListener = listener;
        mDeviceToken = deviceToken;
        if (mCallBackListener != null) {
            mNetworkApiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }


    /**
     * Builds the full endpoint by joining a domain string resource with the trending-searches path
     * resource.
     */
    private String getAPI(boolean isSecondaryUrl) {
        if (isSecondaryUrl) {
            return AppApplication.getInstance().getString(R.string.domain_2) + AppApplication.getInstance().getString(R.string.api_trending_searches);
        } else {
            return AppApplication.getInstance().getString(R.string.domain_1) + AppApplication.getInstance().getString(R.string.api_trending_searches);
        }
    }


    private String getPostData() {
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("cc", AppApplication.getCountryCode());
            // org.json drops the key when the value is null, so a null token sends only "cc".
            postObject.put("device_token", mDeviceToken);
        } catch (JSONException e) {
            // A failure here is only logged, so the body may be sent with fewer fields.
            e.printStackTrace();
        }
        return postObject.toString();
    }

    public interface CallBack {
        void onStart();

        void onError();

        void onComplete(String response);

        void onCancel();
    }

    public void cancelAsync() {
        try {
            // Acts only while the task is running; a pending or finished task is left as it is.
            if (getStatus() == Status.RUNNING) {
                cancel(true);
                if (mNetworkApiHandler != null) {
                    mNetworkApiHandler.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
