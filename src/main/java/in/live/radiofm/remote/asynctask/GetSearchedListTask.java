/*
 * Runs a station search on a background thread for a given query string and returns the raw reply
 * to a CallBack. Creating an instance with a non-null callback executes it immediately. Each
 * attempt POSTs country, language, device token, the query and a device type as JSON, first to
 * domain_1 plus the search path, then to domain_2 when the reply is empty or the call throws.
 * Exactly one completion callback follows onStart on the UI thread.
 */
package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchedListTask extends AsyncTask<Void, Void, Void> {

    private NetworkAPIHandler mNetworkApiHandler;
    /**
     * mSearchedString is sent as the "search" field; a null query drops that key, because
     * JSONObject.put with a null value removes the mapping.
     */
    private String mResponse, mSearchedString;
    /**
     * Raised only when the retries in the catch block throw, so a first-attempt exception followed
     * by a successful retry still completes normally.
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
            // Tries domain_1 first and, if it answers with an empty body, domain_2 once; an
            // exception instead leads to the catch block's retries.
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
                // Both retries target domain_2; the second one runs only if the first produced an
                // empty string.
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

        // A cancelled task gets onCancel and a failed one onError; otherwise onComplete is called
        // even when every reply was empty.
        if (!isCancelled() && mIsError) {
            mCallBackListener.onError();
        } else if (!isCancelled()) {
            mCallBackListener.onComplete(mResponse);
        } else {
            mCallBackListener.onCancel();
        }
    }

    /**
     * The query is stored before execute() runs, which matters because getPostData reads it on the
     * worker thread.
     */
    public GetSearchedListTask(String searchedString, CallBack callBack) {
        mCallBackListener = callBack;
        mSearchedString = searchedString;
        if (mCallBackListener != null) {
            mNetworkApiHandler = NetworkAPIHandler.getInstance();
            this.execute();
        }
    }

    private String getAPI(boolean isFallback) {
        if (isFallback) {
            return AppApplication.getInstance().getString(R.string.domain_2) + AppApplication.getInstance().getString(R.string.api_search);
        }
        return AppApplication.getInstance().getString(R.string.domain_1) + AppApplication.getInstance().getString(R.string.api_search);
    }

    private String getPostData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cc", AppApplication.getCountryCode());
            jsonObject.put("lc", AppApplication.getDeviceLanguageISO3());
            // The device token comes from the application instance and is read fresh for every
            // attempt, since getPostData runs per request.
            jsonObject.put("device_token", AppApplication.getInstance().getDeviceToken());
            jsonObject.put("search", mSearchedString);
            // Example body for the query "jazz":
            // {"cc":"IN","lc":"eng","device_token":"...","search":"jazz","device_type":"A"}, with
            // cc and lc coming from the app helpers.
            jsonObject.put("device_type", "A");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void cancelAsync() {
        try {
            // Cancellation applies only to a RUNNING task; it requests interruption of the worker
            // thread and cancels the handler's request, ignoring any exception.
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
