package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of stations for a language, with the usual domain_1 then domain_2 fallback.
 */
public class GetLanguageStationsListTask extends AsyncTask<Void, Void, Void>
{
	/* Call back listener to callee */
	private CallBack mCallBackListener;

	/* Network Handler object */
	private NetworkAPIHandler mNetworkApiHandler;

	/* Response to return */
	private String mResponse;

	/* Set when every request failed */
	private boolean mIsError;

	/* Language to set */
	private String mLanguage;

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
			// An empty reply is retried once on domain_2, and mResponse stays null if that too is
			// empty.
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

			// On exception, domain_2 gets up to two more attempts before onError is sent.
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
			// The response may be null after all the attempts.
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
	 * @param language
	 *            Language
	 * @param pageNumber
	 *            Page Number
	 */
	public GetLanguageStationsListTask(CallBack cb, String language, int pageNumber)
	{
		mCallBackListener = cb;
		mLanguage = language;
		// Language and page are stored before execute because getPostData reads them on the
		// background thread.
		mPageNumber = pageNumber;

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
			return AppApplication.getInstance().getString(R.string.domain_2)+AppApplication.getInstance().getString(R.string.api_language_stations);
		}
		else
		{
			return AppApplication.getInstance().getString(R.string.domain_1)+AppApplication.getInstance().getString(R.string.api_language_stations);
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
			// Unlike the other tasks, "lc" here is the caller's language rather than the device's,
			// and no "cc" is sent.
			object.put("lc", mLanguage);
			// The key is spelled "curentpage", matching the country station task.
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
			// Cancel takes effect only while running; the shared handler is stopped too.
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
