/*
 * Logs a station event to the backend by posting the country, language, anonymous id and station
 * id, retrying once on a secondary domain. Unlike the other tasks, the constructor does not
 * execute; the caller must start it. There is no callback, so every response and failure is
 * discarded.
 */
package in.live.radiofm.remote.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.helper.PreferenceHelper;

import org.json.JSONObject;

public class PostStationLogTask extends AsyncTask<Void, Void, Void> {

    private final String mStationId;
    private final Context mContext;
    private final NetworkAPIHandler handler;

    public PostStationLogTask(Context context, String stationId) {
        this.mContext = context;
        this.mStationId = stationId;
        // The handler is fetched once here and reused for both attempts.
        handler = NetworkAPIHandler.getInstance();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try{
            String response = handler.post(getAPI(false), getPostData());

            // An empty primary reply is treated like an error so that the secondary domain is
            // tried.
            if(TextUtils.isEmpty(response)){
                throw new Exception("Retry_1");
            }
        }catch (Exception e){
            try{
                // The secondary reply is not checked, and any exception is swallowed, so the
                // caller never learns whether the log was stored.
                handler.post(getAPI(true), getPostData());
            }catch (Exception ignore){

            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    private String getAPI(boolean isSecondaryUrl){
        if(isSecondaryUrl){
            return AppApplication.getInstance().getString(R.string.domain_2)+AppApplication.getInstance().getString(R.string.api_station_logs);
        }else{
            return AppApplication.getInstance().getString(R.string.domain_1)+AppApplication.getInstance().getString(R.string.api_station_logs);
        }
    }

    /**
     * The body is built again for each attempt, reading the anonymous id from preferences through
     * the stored context.
     */
    private String getPostData() throws Exception{
        JSONObject postObject = new JSONObject();

        postObject.put("cc", AppApplication.getCountryCode());
        postObject.put("lc", AppApplication.getDeviceLanguageISO3());
        postObject.put("a_id", PreferenceHelper.getAnonymousId(mContext));
        postObject.put("station_id", mStationId);

        return postObject.toString();
    }
}
