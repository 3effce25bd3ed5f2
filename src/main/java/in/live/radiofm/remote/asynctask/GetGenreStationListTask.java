package in.live.radiofm.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the stations for one genre key, with the domain_1 then domain_2 fallback shared by the
 * sibling tasks.
 */
public class GetGenreStationListTask extends AsyncTask<Void, Void, Void>
{
	/* Call back listener to callee */
	private CallBack mCallBackListener;

	/* Network Handler object */
	private NetworkAPIHandler mNetworkApiHandler;

	/* Response to return */
	private String mResponse;

	/* Set when every request failed */
	private boolean mIsError;

	/* Genre Key */
	private String mGenre;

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
			// An empty reply leads to one domain_2 try; if that is empty too, mResponse stays
			// null.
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

			// After an exception, domain_2 is tried up to twice; a third failure reports onError.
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
			// May pass null when every attempt returned empty.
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
	public GetGenreStationListTask(CallBack cb, String genre_key)
	{
		mCallBackListener = cb;
		// The genre key is stored before execute, since the background thread reads it when
		// building the body.
		mGenre = genre_key;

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
			return AppApplication.getInstance().getString(R.string.domain_2)+AppApplication.getInstance().getString(R.string.api_genre_stations);
		}
		else
		{
			return AppApplication.getInstance().getString(R.string.domain_1)+AppApplication.getInstance().getString(R.string.api_genre_stations);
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
			// The genre key is sent as "search" as given; a null key leaves the field out.
			object.put("search", mGenre);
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
			// Cancels only while running, then stops the shared network handler.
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
