package in.live.radiofm.remote.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One shared HTTP client for every remote task. Calls are blocking, so they must run off the main
 * thread (the tasks call them from doInBackground).
 */
public class NetworkAPIHandler {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static NetworkAPIHandler ourInstance;

    private final OkHttpClient mClient;

    public static synchronized NetworkAPIHandler getInstance() {
        if (ourInstance == null) {
            ourInstance = new NetworkAPIHandler();
        }
        return ourInstance;
    }

    private NetworkAPIHandler() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Posts the JSON text as the raw request body and returns the response body. A status other
     * than 2xx throws, so the caller moves on to its fallback domain.
     */
    public String post(String url, String jsonBody) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(jsonBody, JSON))
                .build();
        return execute(request);
    }

    /**
     * Plain GET returning the response body, used to read playlist files (.pls, .m3u).
     */
    public String get(String url) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        return execute(request);
    }

    /**
     * The handler is shared, so this cancels every request in flight, not only the caller's; a
     * cancelled blocking call returns at once with an IOException.
     */
    public void cancel() {
        mClient.dispatcher().cancelAll();
    }

    private String execute(Request request) throws IOException {
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            ResponseBody body = response.body();
            return body != null ? body.string() : "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
