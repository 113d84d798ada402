/*
 * Gives activities the same request pipeline the fragment base offers. startApiCall shows a
 * progress dialog on this activity and starts BackgroundAsyncTask. That task sends a JSON POST or
 * a GET through one lazily built static HTTP client, and its onPostExecute routes the body to the
 * caller's IBaseApiResponse callbacks. It uses its own list of request codes that carry full URLs
 * and skip status checks. HTML and unparseable bodies get an empty-response alert. The action
 * bar's filter item opens the filter screen.
 */
package com.jalrinor.baseapi;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalrinor.R;
import com.jalrinor.JalriNorApplication;
import com.jalrinor.activity.DealFinderFilterSherlockActivity;
import com.jalrinor.activity.MainActivity;
import com.jalrinor.utils.AppLog;
import com.jalrinor.utils.Constants;
import com.jalrinor.utils.Utils;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseSherlockFragmentActivity extends SherlockFragmentActivity {

	private static final String TAG = BaseSherlockFragmentActivity.class.getName();
	/**
	 * This field is separate from BaseFragment's dialog, so hideProgressDialog here does not close
	 * a dialog that class opened.
	 */
	private static ProgressDialog mProgressDialog = null;
	/**
	 * The last task this activity started. onStop cancels it if it is still running.
	 */
	private BackgroundAsyncTask mBgTask = null;
	private static DefaultHttpClient mClient = null;
	public static String titleName="";
	/**
	 * The caller's Context from params[3]. It is used for the no-network alert and the
	 * MainActivity message check, while most other alerts use this activity.
	 */
	Context context;

	public void onStop() {
		AppLog.e(TAG, "=======onStop========");
		if (mBgTask != null && mBgTask.getStatus() == AsyncTask.Status.RUNNING) {
			mBgTask.cancel(true);
			// A cancelled task never reaches onPostExecute, so its dialog is hidden here.
			hideProgressDialog();
		}
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	/**
	 * Uses the same positional layout as the fragment version: [0] method type, [1] loading
	 * message, [2] request body, [3] an IBaseApiResponse context, [4] request code, [5] path or
	 * URL. The dialog always appears on this activity, never on params[3].
	 */
	public void startApiCall(Object ...params) {
		context=(Context)params[3];
		IBaseApiResponse objIBaseApi = (IBaseApiResponse) context;
		int requestCode = (int) params[4];
		if (Utils.isNetworkAvailable()) {
			String methodType = (String) params[0];
			String apiMethodName = (String) params[5];
			String loadingMessage = (String) params[1];
			showProgressDialog(this, loadingMessage);
			mBgTask = new BackgroundAsyncTask(objIBaseApi, requestCode);
			mBgTask.execute(apiMethodName, methodType, params[2]);

		} else {
			// The strings come from this activity's resources, but the alert is shown on the
			// caller's context.
			Utils.showAlertDialog(context,getString(R.string.title_msg_network_title), getString(R.string.msg_no_internet));
			objIBaseApi.requestTimeout(requestCode);
		}
	}

	/**
	 * Each instance runs one request. It keeps the caller's callback and request code for
	 * onPostExecute.
	 */
	class BackgroundAsyncTask extends AsyncTask<Object, Void, Object[]> {

		private IBaseApiResponse objIBaseApiResponse = null;
		private int requestCode = -1;

		public BackgroundAsyncTask(IBaseApiResponse objIBaseApiResponse, int requestCode) {
			super();
			this.objIBaseApiResponse = objIBaseApiResponse;
			this.requestCode = requestCode;
		}


		@Override
		protected Object[] doInBackground(Object... params) {
			String methodType = (String) params[1];

			// Built once and kept in the static field for reuse by later tasks.
			if (mClient == null)
				mClient = createClient();

			// The method type is matched ignoring case. Any other value returns null, which is
			// handled as a timeout.
			if (methodType.equalsIgnoreCase("post")) {
				try {
					String url;
					// These request codes already carry a full URL
					if (requestCode == Constants.GOOGLE_SHORT_URL_REQUEST_CODE
							|| requestCode == Constants.REQUEST_CODE_FOR_EMAIL
							|| requestCode == Constants.GOOGLE_SHORT_URL_REQUEST_CODE_FOR_DETAILS
							|| requestCode == Constants.REQUEST_CODE_FOR_EMAIL_DETAILS
							|| requestCode == Constants.REQUEST_CODE_FOR_INSTAGRAM_DETAILS
							|| requestCode == Constants.REQUEST_CODE_FOR_FACEBOOK_DETAILS
							|| requestCode == Constants.REQUEST_CODE_FOR_TWITTER_DETAILS)
					{
						url = (String) params[0];
					} else {
						// Every other code treats params[0] as a path under the server base URL.
						url = JalriNorApplication.getServerURL()+params[0];
					}
					AppLog.i(TAG, "URL=>" + url);
					HttpPost request = new HttpPost(url);

					request.setHeader("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
					request.setHeader("X-Parse-REST-API-Key","YOUR_PARSE_REST_API_KEY");
					Gson gson = new Gson();
					// A params[2] that is not a BaseApiPostRequest makes this cast throw. The
					// exception is caught below and the request ends as a timeout.
					String JsonString = gson.toJson((BaseApiPostRequest) params[2]);
					AppLog.i("TAG", "My Server Request JsonString=>"+JsonString);

					StringEntity strEntity = new StringEntity(JsonString, HTTP.UTF_8);
					 strEntity.setContentType("application/json");
					 request.setEntity(strEntity);
					 // The HTTP status is not checked, and only the body is read.
					 HttpResponse response = mClient.execute(request);
					 HttpEntity resultEntity = response.getEntity();

					if (resultEntity != null) {
						InputStream instream = resultEntity.getContent();
						String entity = Utils.convertStreamToString(instream);
						instream.close();
						return new Object[] { entity, requestCode };
					}
				} catch (Exception e) {
					AppLog.e(TAG, "doInBackground() POST Exception=>" + e);
				}
			} else if (methodType.equalsIgnoreCase("get")) {
				AppLog.i(TAG, "GET");
				try {
					String url;
					// A GET always prefixes the server URL, whatever the request code.
					url = JalriNorApplication.getServerURL()+params[0];
					AppLog.i(TAG, "URL=>" + url);
					HttpGet request = new HttpGet(url);
					HttpResponse response = mClient.execute(request);
					HttpEntity resultEntity = response.getEntity();

					if (resultEntity != null) {
						InputStream instream = resultEntity.getContent();
						String entity = Utils.convertStreamToString(instream);
						instream.close();
						return new Object[] { entity, requestCode };
					}
				} catch (Exception e) {
					AppLog.e(TAG, "doInBackground() GET Exception=>" + e);
				}
			}
			// null covers an unknown method type, a response with no entity, or any caught
			// exception.
			return null;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			// Hidden first, so the dialog closes on every path.
			hideProgressDialog();
			if (result != null) {
				String entity = (String) result[0];
				int code = (Integer) result[1];
				if (entity != null && !entity.equals("")) {
					AppLog.i(TAG, "Response inside =>"+ entity);
					
					// This is a case-sensitive match on the doctype text. Such a page gets the
					// empty-response alert and no callback.
					if(entity.contains("DOCTYPE HTML PUBLIC"))
					{
						Utils.showAlertDialog(BaseSherlockFragmentActivity.this,getString(R.string.server_response), getString(R.string.empty_response));
					}else{
						if (code == Constants.GOOGLE_SHORT_URL_REQUEST_CODE || code == Constants.REQUEST_CODE_FOR_EMAIL
							    || code == Constants.GOOGLE_SHORT_URL_REQUEST_CODE_FOR_DETAILS
							    || code == Constants.REQUEST_CODE_FOR_EMAIL_DETAILS
							    || code == Constants.REQUEST_CODE_FOR_INSTAGRAM_DETAILS
							    || code == Constants.REQUEST_CODE_FOR_FACEBOOK_DETAILS
							    || code == Constants.REQUEST_CODE_FOR_TWITTER_DETAILS) {
								// Passed through without checking the status field
								objIBaseApiResponse.apiResponse(entity, code);
							} else {
								Gson gson = new Gson();
								// A body that is not BaseApiResponse JSON is answered like the
								// HTML page above.
								BaseApiResponse objBaseApiResponse;
								try {
									objBaseApiResponse = gson.fromJson(entity, BaseApiResponse.class);
								} catch (JsonSyntaxException e) {
									Utils.showAlertDialog(BaseSherlockFragmentActivity.this, getString(R.string.server_response), getString(R.string.empty_response));
									return;
								}
								// A true status forwards the raw body unchanged.
								if (objBaseApiResponse.isStatus()) {
					
									objIBaseApiResponse.apiResponse(entity, code);
								} else {
									// The first server message is shown on the caller's context
									// when that is MainActivity, and on this activity otherwise.
									if (objBaseApiResponse.getMsg().size() > 0){
										if(context instanceof MainActivity)
										{
											Utils.showAlertDialog(context, context.getString(R.string.server_response),objBaseApiResponse.getMsg().get(0));
				
										}
										else
										{
											Utils.showAlertDialog(BaseSherlockFragmentActivity.this,getString(R.string.server_response),objBaseApiResponse.getMsg().get(0));
										}
									}
									// A failed status still reaches the callback when the body
									// contains "account".
									if( entity.contains("account"))
										objIBaseApiResponse.apiResponse(entity,code);
								}
							}
					}
				} else {
					// A null or empty body gets an alert, and neither callback runs.
					Utils.showAlertDialog(BaseSherlockFragmentActivity.this,
							getString(R.string.server_response),
							getString(R.string.empty_response));
				}
			} else {
				// The dialog was already cleared at the top, so this call changes nothing.
				hideProgressDialog();
				Utils.showAlertDialog(BaseSherlockFragmentActivity.this,
						getString(R.string.connection_timeout),
						getString(R.string.please_try_again));
				// Reports the failure so the caller can recover, just as it does with no network.
				objIBaseApiResponse.requestTimeout(requestCode);
			}
		}
	}

	/**
	 * An empty message shows nothing. Otherwise any dialog that is showing is replaced, so at most
	 * one is visible.
	 */
	public static void showProgressDialog(Context context, String progressText) {
		AppLog.e(TAG,"===showProgressDialog===");
		if (!"".equals(progressText)) {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			mProgressDialog = ProgressDialog.show(context, "", progressText);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog exists, so repeated calls are harmless.
	 */
	public static void hideProgressDialog() {
		if (mProgressDialog != null)
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		mProgressDialog = null;
	}

	/**
	 * Sets up HTTP on port 80 and HTTPS on port 443 with the timeouts from Constants. The client
	 * is also stored in the static field.
	 */
	public static DefaultHttpClient createClient() {
		HttpParams params = new BasicHttpParams();

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		HttpConnectionParams.setConnectionTimeout(params, Constants.CONNECTION_TIMEOUT_MSECS);
		HttpConnectionParams.setSoTimeout(params, Constants.SOCKET_TIMEOUT_MSECS);
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		mClient = new DefaultHttpClient(manager, params);
		return mClient;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The filter item opens the filter activity with a slide-up animation and consumes the
		// event. Any other item goes to the superclass.
		boolean flag;
		switch (item.getItemId()) {
		case R.id.action_filter:
			  Intent openFilterActivity =	new Intent(this, DealFinderFilterSherlockActivity.class);
			  startActivity(openFilterActivity);
			  overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down); 
			  flag=true;break;
			  default:
				  flag=super.onOptionsItemSelected(item);break;
		}	
		  return flag;
	}
}
