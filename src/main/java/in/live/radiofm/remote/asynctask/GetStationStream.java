/*
 * Looks up one station's details by id on a background thread and turns a successful reply into a
 * StationModel for an OnStationStreamListener. The constructors store the id, and a non-null
 * listener makes them execute the task at once. The worker makes up to four POSTs, alternating
 * between domain_1 and domain_2, and stops at the first reply that parses into a model.
 * onPostExecute hands that model to the listener. When no model was built, it calls onCancel
 * instead, so failure and cancellation look the same to the listener.
 */
package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.model.StationModel;

import org.json.JSONObject;

public class GetStationStream extends AsyncTask<Void, Void, Void> {
    /**
     * Values accepted as the type argument of the three-argument constructor; the two-argument
     * constructor keeps TYPE_PLAY_CONTENT.
     */
    public static final int TYPE_PLAY_CONTENT = 2211;
    public static final int TYPE_PLAY_UPDATED_CONTENT = 2212;
    public static final int TYPE_PLAY_STATION_COMMENT = 2213;

    private OnStationStreamListener listener;
    private NetworkAPIHandler handler;
    private String stationId;
    /**
     * Set by parseJson only when a reply reports success 1 and carries every expected field; its
     * being non-null is what ends the retry chain.
     */
    private StationModel responseStationModel;
    private int typeApi = TYPE_PLAY_CONTENT;

    public GetStationStream(String stationId, int type, OnStationStreamListener listener) {
        this.stationId = stationId;
        this.listener = listener;
        this.typeApi = type;

        if (listener != null) {
            handler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    /**
     * Same as the constructor above but leaves typeApi at its TYPE_PLAY_CONTENT default.
     */
    public GetStationStream(String stationId, OnStationStreamListener listener) {
        this.stationId = stationId;
        this.listener = listener;

        if (listener != null) {
            handler = NetworkAPIHandler.getInstance();
            execute();
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Attempt 1 of 4 goes to domain_1. A missing model, whether from an empty,
            // unsuccessful or unparseable reply, is turned into an exception so control falls to
            // the next attempt.
            String response = handler.post(getAPI(false), postJson());
            if (!TextUtils.isEmpty(response)) {
                parseJson(response);
            }
            if (responseStationModel == null) {
                throw new Exception("Retry 1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Attempt 2 goes to domain_2. It and the later attempts are skipped once the task
                // is cancelled, which also stops the chain because nothing is thrown.
                if (!isCancelled()) {
                    String response = handler.post(getAPI(true), postJson());
                    if (!TextUtils.isEmpty(response)) {
                        parseJson(response);
                    }
                    if (responseStationModel == null) {
                        throw new Exception("Retry 2");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    if (!isCancelled()) {
                        // Attempt 3 returns to domain_1; the order across attempts is domain_1,
                        // domain_2, domain_1, domain_2.
                        String response = handler.post(getAPI(false), postJson());
                        if (!TextUtils.isEmpty(response)) {
                            parseJson(response);
                        }
                        if (responseStationModel == null) {
                            throw new Exception("Retry 3");
                        }
                    }
                } catch (Exception exe) {
                    exe.printStackTrace();

                    try {
                        if (!isCancelled()) {
                            // Attempt 4 goes to domain_2 and is the last; if it also fails,
                            // responseStationModel stays null and onPostExecute reports onCancel.
                            String response = handler.post(getAPI(true), postJson());
                            if (!TextUtils.isEmpty(response)) {
                                parseJson(response);
                            }
                            if (responseStationModel == null) {
                                throw new Exception("Retry 3");
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            listener.onCancel();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // Both a null model and a cancelled task fall to onCancel. Only a parsed model reaches
            // onStreamResponse, together with the id that was requested.
            if (responseStationModel != null && !isCancelled()) {
                listener.onStreamResponse(responseStationModel, stationId);
            } else {
                listener.onCancel();
            }

        } catch (Exception e) {

        }
    }



    /**
     * No-argument overload beside AsyncTask's cancel(boolean). It acts only while RUNNING,
     * interrupts the worker, and cancels the handler's request, ignoring any exception.
     */
    public void cancel() {
        try {
            if (this.getStatus() == Status.RUNNING) {
                this.cancel(true);
                handler.cancel();
            }
        } catch (Exception e) {

        }
    }


    private String getAPI(boolean isFallback) {
        if (isFallback) {
            return AppApplication.getInstance().getString(R.string.domain_2) + AppApplication.getInstance().getString(R.string.api_station_info);
        }
        return AppApplication.getInstance().getString(R.string.domain_1) + AppApplication.getInstance().getString(R.string.api_station_info);
    }

    /**
     * The body is just {"station_id":"<id>"}; if building it throws, null is returned and passed
     * to post as the body.
     */
    private String postJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("station_id", stationId);

            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void parseJson(String responseJson) {
        try {
            // The text is parsed twice, once to read "success" and once to read "data"; any value
            // other than 1 leaves the model untouched.
            if (new JSONObject(responseJson).getInt("success") == 1) {
                JSONObject jsonObject = new JSONObject(responseJson).getJSONObject("data");
                // The model is assigned before its fields are filled, so a missing field throws
                // midway, and the catch block must reset the model to null to keep a half-filled
                // one from counting as success.
                responseStationModel = new StationModel();
                responseStationModel.setStationId(jsonObject.getString("id"));
                responseStationModel.setStationName(jsonObject.getString("name"));
                responseStationModel.setStationGenre(jsonObject.getString("genre"));
                responseStationModel.setStationRegion(jsonObject.getString("region"));
                responseStationModel.setStationCountryName(jsonObject.getString("country_name"));
                responseStationModel.setStationStreamLink(jsonObject.getString("st_link"));
                responseStationModel.setStationImage(jsonObject.getString("image"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseStationModel = null;
        }
    }

    public interface OnStationStreamListener {
        void onStart();
        void onCancel();
        void onStreamResponse(StationModel responseStationModel, String stationID);
    }
}
