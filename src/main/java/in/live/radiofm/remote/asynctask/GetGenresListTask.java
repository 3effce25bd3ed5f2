package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the genre list for the device country, trying domain_1 first and falling back to
 * domain_2.
 */
public class GetGenresListTask extends AsyncTask<Void, Void, Void>
{
	/* Call back listener to callee */
	private CallBack mCallBackListener;

	/* Network Handler object */
	private NetworkAPIHandler mNetworkApiHandler;

	/* Response to return */
	private String mResponse;

	/* Set when every request failed */
	private boolean mIsError;

	/* Some Callback to callee */
	public interface CallBack
	{
		public void onStart();

		public void onComplete(String response);

		public void onCancel();

		public void onError();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		mCallBackListener.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			// A null or empty reply is treated as a miss and retried once on domain_2; mResponse
			// stays null if both are empty.
			String response = mNetworkApiHandler.post(getAPI(false), getPostData());

			if(!TextUtils.isEmpty(response))
			{
				mResponse = response;
			}
			else
			{
				// Now Retry using Second Domain
				response = mNetworkApiHandler.post(getAPI(true), getPostData());

				if(!TextUtils.isEmpty(response))
				{
					mResponse = response;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();

			// An exception from either earlier request leads to up to two more domain_2 attempts.
			try
			{
				// Retry using Second Domain
				String response = mNetworkApiHandler.post(getAPI(true), getPostData());

				if(!TextUtils.isEmpty(response))
				{
					mResponse = response;
				}
				else
				{
					// Try Again using Second Domain
					response = mNetworkApiHandler.post(getAPI(true), getPostData());

					if(!TextUtils.isEmpty(response))
					{
						mResponse = response;
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				mIsError = true;
			}
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		if(!isCancelled() && mIsError)
		{
			mCallBackListener.onError();
		}
		else if(!isCancelled())
		{
			// The response passed here can be null.
			mCallBackListener.onComplete(mResponse);
		}
		else
		{
			mCallBackListener.onCancel();
		}

	}

	/**
	 * Class Constructor
	 * 
	 * @param cb
	 *            Callback Object
	 */
	public GetGenresListTask(CallBack cb)
	{
		// A null callback skips execution entirely, so the callbacks never see a null listener.
		mCallBackListener = cb;

		// Check For Callback
		if(cb != null)
		{
			mNetworkApiHandler = NetworkAPIHandler.getInstance();

			this.execute();
		}
	}

	/**
	 * To Get Formatted API
	 * 
	 * @param is_fallback
	 *            Is Fallback API Required
	 * @return Formatted API
	 */
	private String getAPI(boolean is_fallback)
	{
		if(is_fallback)
		{
			return AppApplication.getInstance().getString(R.string.domain_2)+AppApplication.getInstance().getString(R.string.api_genres_list);
		}
		else
		{
			return AppApplication.getInstance().getString(R.string.domain_1)+AppApplication.getInstance().getString(R.string.api_genres_list);
		}
	}

	/**
	 * To Get POST DATA for API
	 * 
	 * @return Post Data
	 */
	private String getPostData()
	{
		JSONObject object = new JSONObject();

		try
		{
			object.put("cc", AppApplication.getCountryCode());
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return object.toString();
	}

	/**
	 * Cancel Async Task
	 */
	public void cancelAsync()
	{
		try
		{
			// Cancels only a running task; the shared handler's cancel may touch other requests.
			if(getStatus() == Status.RUNNING)
			{
				cancel(true);

				if(mNetworkApiHandler != null)
				{
					mNetworkApiHandler.cancel();
				}
			}
		}
		catch(Exception e)
		{
			// Do Nothing
		}

	}

}
