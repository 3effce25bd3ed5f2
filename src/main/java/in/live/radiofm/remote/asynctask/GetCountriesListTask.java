package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the country list by POST, trying the domain_1 endpoint first and falling back to
 * domain_2; the task starts itself from the constructor.
 */
public class GetCountriesListTask extends AsyncTask<Void, Void, Void>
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
			// An empty or null reply is not an error; it moves on to the domain_2 endpoint, and
			// mResponse stays null if that is empty too.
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

			// Any exception from the first attempt, including one from the domain_2 retry above,
			// lands here and retries domain_2 up to twice more.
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
			// mResponse may be null here when every attempt came back empty.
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
	public GetCountriesListTask(CallBack cb)
	{
		// A null callback means the task is never executed, so no callback method is reached with
		// a null listener.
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
			return AppApplication.getInstance().getString(R.string.domain_2)+AppApplication.getInstance().getString(R.string.api_countries);
		}
		else
		{
			return AppApplication.getInstance().getString(R.string.domain_1)+AppApplication.getInstance().getString(R.string.api_countries);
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
			// A JSONException only leaves out the remaining keys; a partial body is still sent.
			object.put("lc", AppApplication.getDeviceLanguageISO3());
			object.put("cc", AppApplication.getCountryCode());
			object.put("type", "A");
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
			// Only a running task is cancelled; a pending or finished one is left alone.
			if(getStatus() == Status.RUNNING)
			{
				cancel(true);

				if(mNetworkApiHandler != null)
				{
					// Cancelling the shared handler may affect other tasks using the same
					// singleton.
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
