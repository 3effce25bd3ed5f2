/*
 * Fetches the recommended list in the background and passes the raw reply string to a CallBack. A
 * non-null callback makes the constructor execute the task at once. The worker thread POSTs a JSON
 * body with language, country and type to domain_1 plus the recommended path. It tries domain_2
 * when that reply is empty or the call throws. Results, failures and cancellation reach the
 * callback on the UI thread after onStart.
 */
package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendedListTask extends AsyncTask<Void, Void, Void> {

    private NetworkAPIHandler mNetworkApiHandler;
    /**
     * Raw reply from whichever attempt first returned non-empty text; it is null if none did.
     */
    private String mResponse;
    /**
     * Becomes true only when the domain_2 retries after an exception also throw, which routes the
     * result to onError.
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
            // Primary request to domain_1; on an empty reply a single domain_2 request follows
            // without raising an error.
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
                // This recovery path tries domain_2 twice at most, repeating only when the first
                // retry returns an empty string.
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

        // Exactly one of onError, onComplete or onCancel is delivered, depending on failure and
        // cancellation.
        if (!isCancelled() && mIsError) {
            mCallBackListener.onError();
        } else if (!isCancelled()) {
            mCallBackListener.onComplete(mResponse);
        } else {
            mCallBackListener.onCancel();
        }
    }

    /**
     * The null check guards onPreExecute, which calls the listener unconditionally; without a
     * callback the task never executes.
     */
    public GetRecommendedListTask(CallBack callBack) {
        mCallBackListener = callBack;
        if (mCallBackListener != null) {
            mNetworkApiHandler = NetworkAPIHandler.getInstance();
            this.execute();
        }
    }

    private String getAPI(boolean isFallback) {
        if (isFallback) {
            return AppApplication.getInstance().getString(R.string.domain_2) + AppApplication.getInstance().getString(R.string.api_recommended);
        }
        return AppApplication.getInstance().getString(R.string.domain_1) + AppApplication.getInstance().getString(R.string.api_recommended);
    }

    private String getPostData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The three fields produce a body such as {"lc":"eng","cc":"IN","type":"A"} when the
            // helpers return eng and IN; "type" is always the literal A.
            jsonObject.put("lc", AppApplication.getDeviceLanguageISO3());
            jsonObject.put("cc", AppApplication.getCountryCode());
            jsonObject.put("type", "A");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void cancelAsync() {
        try {
            // Cancelling is attempted only while RUNNING, so a pending or finished task is
            // untouched and errors are silently ignored.
            if (this.getStatus() == Status.RUNNING) {
                this.cancel(true);
                if(mNetworkApiHandler!=null) {
                    mNetworkApiHandler.cancel();
                }
            }
        } catch (Exception e) {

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
