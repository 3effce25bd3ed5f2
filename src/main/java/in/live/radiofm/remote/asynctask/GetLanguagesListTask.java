/*
 * Downloads the languages list in the background and hands the raw reply text to a CallBack on the
 * UI thread. The constructor starts the task itself, so a caller only builds an instance with a
 * non-null callback; with a null callback nothing is sent. The request is a POST of a small JSON
 * body to domain_1 plus the languages path, and it falls back to domain_2 when the first reply is
 * empty or throws. onStart runs before the request, and cancelAsync can stop a running task.
 */
package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLanguagesListTask extends AsyncTask<Void, Void, Void> {

    private NetworkAPIHandler mNetworkApiHandler;
    /**
     * Holds the raw reply; it stays null when no attempt returns a non-empty string, and
     * onComplete then receives null.
     */
    private String mResponse;
    /**
     * Set only when the fallback attempts throw as well; an exception on the first attempt alone
     * does not count as an error.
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
            // The first attempt goes to domain_1. An empty reply moves on to one domain_2 attempt,
            // while a thrown exception jumps to the catch block below.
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
                // After an exception there are up to two attempts, both to domain_2; the second
                // runs only if the first returned an empty string.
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

        // A failed task reports onError and a cancelled one onCancel instead of onComplete, so
        // callers get exactly one of the three.
        if (!isCancelled() && mIsError) {
            mCallBackListener.onError();
        } else if (!isCancelled()) {
            mCallBackListener.onComplete(mResponse);
        } else {
            mCallBackListener.onCancel();
        }
    }



    /**
     * execute() is called here, so the task starts on construction, and the caller must not call
     * execute again because an AsyncTask runs at most once.
     */
    public GetLanguagesListTask(CallBack callBack) {
        mCallBackListener = callBack;
        if (mCallBackListener != null) {
            mNetworkApiHandler = NetworkAPIHandler.getInstance();
            this.execute();
        }
    }

    private String getAPI(boolean isFallback) {
        if (isFallback) {
            return AppApplication.getInstance().getString(R.string.domain_2) + AppApplication.getInstance().getString(R.string.api_languages_list);
        }
        return AppApplication.getInstance().getString(R.string.domain_1) + AppApplication.getInstance().getString(R.string.api_languages_list);
    }

    private String getPostData() {
        // The body is rebuilt for every attempt, so each POST reads the current country code, e.g.
        // {"cc":"IN"} when getCountryCode returns IN.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cc", AppApplication.getCountryCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void cancelAsync() {
        try {
            // Only a RUNNING task is cancelled; cancel(true) may interrupt the worker thread, and
            // the handler is asked to cancel its own request too. Any exception here is swallowed.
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
