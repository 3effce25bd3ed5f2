package in.live.radiofm.remote.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.remote.helper.NetworkAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.LinkedList;

/**
 * Reads a .pls playlist and returns the stream URLs of its FileN= entries, in file order; it
 * starts in the constructor and reports every outcome on the main thread.
 */
public class GetStreamingUrl extends AsyncTask<Void, Void, Void> {

    private NetworkAPIHandler mNetworkApiHandler;
    private String mPlsUrl;
    private CallBack mCallBackListener;
    private LinkedList<String> mUrlList;
    private boolean mIsError = false;

    /**
     * The context is not needed to fetch the playlist. A null callback leaves the task idle;
     * otherwise it runs immediately.
     */
    public GetStreamingUrl(Context context, String plsUrl, CallBack callBack) {
        this.mPlsUrl = plsUrl;
        this.mCallBackListener = callBack;
        if (mCallBackListener != null) {
            mNetworkApiHandler = NetworkAPIHandler.getInstance();
            this.execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mCallBackListener.onStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String fileData = mNetworkApiHandler.get(mPlsUrl);
            mUrlList = new LinkedList<>();
            BufferedReader bufferedReader = new BufferedReader(new StringReader(fileData));
            String inputLine;
            while ((inputLine = bufferedReader.readLine()) != null) {
                String line = inputLine.trim();
                // Entries look like "File1=http://host:port/stream"; Title and Length lines are
                // skipped.
                if (line.toLowerCase().startsWith("file") && line.contains("=")) {
                    String url = line.substring(line.indexOf('=') + 1).trim();
                    if (!TextUtils.isEmpty(url)) {
                        mUrlList.add(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mIsError = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mIsError) {
            mCallBackListener.onError();
        } else {
            mCallBackListener.onComplete(mUrlList);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mCallBackListener.onCancel();
    }

    /******* Events Interface ********/
    public interface CallBack {
        void onStart();
        void onCancel();
        void onComplete(LinkedList<String> urlList);
        void onError();
    }
}
