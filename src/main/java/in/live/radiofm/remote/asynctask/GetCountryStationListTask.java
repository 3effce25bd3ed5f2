package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of stations for a given country, first from domain_1 and then from domain_2,
 * and reports the result through CallBack.
 */
public class GetCountryStationListTask extends AsyncTask<Void, Void, Void>
{
	/* Call back listener to callee */
	private CallBack mCallBackListener;

	/* Network Handler object */
	private NetworkAPIHandler mNetworkApiHandler;

	/* Response to return */
	private String mResponse;

	/* Set when every request failed */
	private boolean mIsError;

	/* Country Code */
	private String mCountryCode;

	/* Page Number */
	private int mPageNumber;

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
			// An empty or null reply falls through to a single domain_2 attempt; if that is also
			// empty, mResponse stays null.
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

			// After an exception the domain_2 endpoint is tried up to two more times, so one call
			// may reach up to three or four requests in all.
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
			// The response may be null when no attempt returned text.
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
	 * @param countryCode
	 *            Country Code
	 * @param page_number
	 *            Page Number
	 * @param cb
	 *            Callback Object
	 */
	public GetCountryStationListTask(String countryCode, int page_number, CallBack cb)
	{
		mCountryCode = countryCode;
		mPageNumber = page_number;
		// Without a callback the task is never started, and the fields above are only held.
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
			return AppApplication.getInstance().getString(R.string.domain_2)+AppApplication.getInstance().getString(R.string.api_country_stations);
		}
		else
		{
			return AppApplication.getInstance().getString(R.string.domain_1)+AppApplication.getInstance().getString(R.string.api_country_stations);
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
			object.put("lc", AppApplication.getDeviceLanguageISO3());
			// The country sent as "c_code" is the requested one, while "cc" is the device's own
			// code.
			object.put("c_code", mCountryCode);
			object.put("type", "A");
			// The key is spelled "curentpage" as the server reads it; the page number is sent as
			// given, with no range check.
			object.put("curentpage", mPageNumber);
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
			// Only a running task is cancelled; the handler cancel goes to the shared singleton
			// instance.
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

	/**
	 * Is Task Finished
	 * 
	 * @return True if the task has finished
	 */
	public boolean isFinished()
	{
		// Lets callers tell whether the task has finished before they start another page.
		return getStatus() == Status.FINISHED;
	}

}
