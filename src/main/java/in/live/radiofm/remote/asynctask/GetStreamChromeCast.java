/*
 * Checks whether a station's stream can be handed to a cast receiver by fetching it and reading
 * the response headers, then reports the outcome through Callback. The constructor starts the task
 * itself, but only when both the station and the listener are non-null. In the background, a link
 * containing ".pls" or ".m3u" is first downloaded as a playlist and replaced by a URL found inside
 * it. The final link is then requested, and the station's mime type and ShoutCast flag are set
 * from the headers. The main thread's result handler chooses onSuccess or onCancel from the
 * playlist flags and the stored mime type.
 */
package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.model.StationModel;

import java.io.BufferedReader;
import java.io.StringReader;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * AsyncTask class to check the stream mime type audio/mpeg is supported by chromecast or not
 */

public class GetStreamChromeCast extends AsyncTask<Void, Void, Void> {
    private StationModel mStationModel;
    private Callback mListener;
    /**
     * Set when the link looks like a playlist; when the playlist yields no URL, this makes the
     * result handler cancel without any header request.
     */
    private boolean mIsStreamFile = false;
    /**
     * Set only when at least one playlist line produced a URL, which then replaced the station's
     * stream link.
     */
    private boolean mIsStreamReadFile = false;

    public GetStreamChromeCast(StationModel stationModel, Callback listener) {
        this.mStationModel = stationModel;
        this.mListener = listener;
        if (mStationModel != null && mListener != null) {
            execute();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // An empty link skips all network work, so the result depends only on whatever mime type
        // the model already holds.
        if (!TextUtils.isEmpty(mStationModel.getStationStreamLink())) {
            if (mStationModel.getStationStreamLink().contains(".pls") ||
                    mStationModel.getStationStreamLink().contains(".m3u")) {
                mIsStreamFile = true;
                try {
                    readStreamFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mIsStreamFile) {
                if (mIsStreamReadFile) {
                    try {
                        getHeader();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        // Clearing the mime type here makes the result handler report onCancel
                        // rather than onSuccess.
                        mStationModel.setMimeType("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    getHeader();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    mStationModel.setMimeType("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        try {
            // A playlist that gave no usable URL is cancelled even if the model already carried a
            // mime type.
            if (mIsStreamFile && !mIsStreamReadFile) {
                mListener.onCancel();
            } else {
                if (TextUtils.isEmpty(mStationModel.getMimeType())) {
                    mListener.onCancel();
                } else {
                    mListener.onSuccess(mStationModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readStreamFile() throws Exception {
        String fileData = NetworkAPIHandler.getInstance().get(mStationModel.getStationStreamLink());

        BufferedReader bufferedReader = new BufferedReader(new StringReader(fileData));
        String inputLine;

        while ((inputLine = bufferedReader.readLine()) != null) {
            String outputLine;
            outputLine = parseLine(inputLine);
            if (!TextUtils.isEmpty(outputLine)) {
                mStationModel.setStationStreamLink(outputLine);
                mIsStreamReadFile = true;
            }
        }
    }

    private String parseLine(String inputLine) {
        String outputLink = null;
        if (inputLine == null)
            return null;

        if (inputLine.trim().contains("http")) {
            outputLink = inputLine.trim().substring(inputLine.trim().indexOf("http"));
        } else {
            outputLink = "";
        }
        return outputLink;
    }

    private void getHeader() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request request = new Request.Builder().url(mStationModel.getStationStreamLink()).build();

        Response response = client.newCall(request).execute();

        // A non-success status leaves the model's mime type unchanged.
        if (!response.isSuccessful()) {
            response.close();
            return;
        }

        Headers responseHeaders = response.headers();
        response.close();

        String contentType = responseHeaders.get("Content-Type");
        if (!TextUtils.isEmpty(contentType)) {
            if (contentType.trim().equals("audio/mpeg") || contentType.trim().equals("audio/aacp")) {
                mStationModel.setMimeType(contentType);
            } else {
                mStationModel.setMimeType("");
            }
        } else {
            mStationModel.setMimeType("audio/*");
        }

        // Any non-empty icy-notice2 header marks the station as a ShoutCast stream, regardless of
        // the mime result.
        String icyNotice = responseHeaders.get("icy-notice2");
        if (!TextUtils.isEmpty(icyNotice)) {
            mStationModel.setShoutCastLink(true);
        }
    }

    public interface Callback {
        void onSuccess(StationModel stationModel);

        void onCancel();
    }
}
