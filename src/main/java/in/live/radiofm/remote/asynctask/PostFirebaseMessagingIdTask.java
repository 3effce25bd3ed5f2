/*
 * Sends the device's messaging token, with country, language and a device type, to the backend,
 * falling back to a secondary domain. The constructor executes the task only when a listener is
 * given, and the listener then gets onStart followed by onError, onComplete or onCancel.
 */
package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.helper.PreferenceHelper;

import org.json.JSONObject;

public class PostFirebaseMessagingIdTask extends AsyncTask<Void, Void, Void> {
    private CallBack mListener;
    private NetworkAPIHandler handler;
    private String response;
    private boolean mIsError;

    public PostFirebaseMessagingIdTask(CallBack listener) {
        this.mListener = listener;

        if(mListener!=null){
            handler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mListener!=null){
            mListener.onStart();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try{
            response = handler.post(getAPI(false), getPostData());

            // Throwing turns an empty primary reply into the same fallback path as a network
            // failure.
            if(TextUtils.isEmpty(response)){
                throw new Exception("Retry_1");
            }
        }catch (Exception e){
            try{
                // The secondary reply is kept as is, even when empty, and no error is flagged
                // unless this call throws.
                response = handler.post(getAPI(true), getPostData());
            }catch (Exception ex){
                response = null;
                mIsError = true;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(!isCancelled()){
            // mIsError is set only when the secondary attempt throws, so an empty secondary reply
            // still reaches onComplete.
            if(mListener!=null && mIsError){
                mListener.onError();
            }else if(mListener!=null){
                mListener.onComplete(response);
            }
        }else{
            mListener.onCancel();
        }
    }

    private String getAPI(boolean isSecondaryUrl){
        if(isSecondaryUrl){
            return AppApplication.getInstance().getString(R.string.domain_2)+AppApplication.getInstance().getString(R.string.api_user_device_id);
        }else{
            return AppApplication.getInstance().getString(R.string.domain_1)+AppApplication.getInstance().getString(R.string.api_user_device_id);
        }
    }

    /**
     * Location and timezone are always sent as empty strings, and "A" is the fixed device_type
     * value; any JSON failure propagates into the try block that triggered the request.
     */
    private String getPostData() throws Exception{
        JSONObject postObject = new JSONObject();

        postObject.put("device_token", PreferenceHelper.getUserFCMId(AppApplication.getInstance()));
        postObject.put("latitude", "");
        postObject.put("longitude", "");
        postObject.put("timezone", "");
        postObject.put("cc", AppApplication.getCountryCode());
        postObject.put("lc", AppApplication.getDeviceLanguageISO3());
        postObject.put("device_type", "A");

        return postObject.toString();
    }

    public interface CallBack{
        void onStart();
        void onError();
        void onComplete(String response);
        void onCancel();
    }
}
