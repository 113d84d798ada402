/*
 * Gives fragments a shared way to run one HTTP request off the main thread and route its result
 * back to the hosting activity. startApiCall unpacks a positional argument array, shows a modal
 * progress dialog and starts BackgroundAsyncTask. That task either posts JSON or sends a GET
 * through one lazily built static HTTP client. onPostExecute hides the dialog, screens the body
 * and hands it to the caller's IBaseApiResponse through apiResponse or requestTimeout. The dialog
 * and the client are static, so all instances share them, and a new dialog replaces any dialog
 * already showing.
 */
package com.jalrinor.baseapi;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalrinor.R;
import com.jalrinor.JalriNorApplication;
import com.jalrinor.activity.MainActivity;
import com.jalrinor.fragment.AccountFragment;
import com.jalrinor.fragment.LoginFragment;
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
public class BaseFragment extends SherlockFragment {

    private static final String TAG = BaseFragment.class.getName();
    /**
     * Static, so there is one dialog for every instance. showProgressDialog replaces it and
     * hideProgressDialog dismisses it and clears it to null.
     */
    private static ProgressDialog mProgressDialog = null;
    /**
     * The most recent task started by this fragment. onStop cancels it if it is still running.
     */
    private BackgroundAsyncTask mBgTask = null;
    /**
     * Shared client, built on first use in doInBackground and reused by every later request.
     */
    private static DefaultHttpClient mClient = null;
    public static String titleName = "";
    /**
     * Set from params[3] in startApiCall. The task uses it for its alerts after the request, so it
     * must be the host that implements IBaseApiResponse.
     */
    Context context;

    public void onStop() {
        AppLog.e(TAG, "=======onStop========");
        // Neither apiResponse nor requestTimeout is called for a request cancelled here.
        if (mBgTask != null && mBgTask.getStatus() == AsyncTask.Status.RUNNING) {
            mBgTask.cancel(true);
            // A cancelled task never reaches onPostExecute, so its dialog is hidden here.
            BaseFragment.hideProgressDialog();
        }
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
 		// Lets subclasses add items to the action bar.
 		setHasOptionsMenu(true);
    }

    /**
     * params is positional: [0] method type "post" or "get", [1] loading message, [2] request
     * body, [3] a Context that implements IBaseApiResponse, [4] an Integer request code, [5] a
     * path or full URL. For example, ("get", "Loading", null, activity, 7, "/deals") sends a GET
     * to the server URL plus "/deals". An empty loading message shows no dialog.
     */
    public void startApiCall(Object... params) {
        context = (Context) params[3];
        // This cast throws ClassCastException unless the context implements IBaseApiResponse.
        IBaseApiResponse objIBaseApi = (IBaseApiResponse) context;
        int requestCode = (int) params[4];

        if (Utils.isNetworkAvailable()) {
            String methodType = (String) params[0];
            String apiMethodName = (String) params[5];
            String loadingMessage = (String) params[1];

            // When the context is MainActivity, a set Twitter-button flag suppresses the dialog
            // for this one call and is then reset, so the next call shows it again. Other contexts
            // show the dialog on this fragment's activity.
            if (context instanceof MainActivity) {
                AppLog.e(TAG, "===instance of mainactivity==="+LoginFragment.isTwitterButtonClicked);
                if (LoginFragment.isTwitterButtonClicked || AccountFragment.isTwitterButtonClicked) {
                    LoginFragment.isTwitterButtonClicked = false;
                    AccountFragment.isTwitterButtonClicked = false;
                }else{
                    BaseFragment.showProgressDialog(context, loadingMessage);
                }
            } else
                BaseFragment.showProgressDialog(getActivity(), loadingMessage);

            mBgTask = new BackgroundAsyncTask(objIBaseApi, requestCode);
            // The arguments are reordered for doInBackground: [0] path or URL, [1] method type,
            // [2] request body.
            mBgTask.execute(apiMethodName, methodType, params[2]);

        } else {
            // With no network nothing is sent, and the caller is told through requestTimeout, the
            // same callback a failed request gets.
            Utils.showAlertDialog(context, context.getString(R.string.title_msg_network_title), context.getString(R.string.msg_no_internet));
            objIBaseApi.requestTimeout(requestCode);
        }
    }

    /**
     * Each instance runs one request. It keeps the caller's callback and request code so that
     * onPostExecute can route the result back.
     */
    class BackgroundAsyncTask extends AsyncTask<Object, Void, Object[]> {

        private IBaseApiResponse objIBaseApiResponse = null;
        private int requestCode = -1;

        public BackgroundAsyncTask(IBaseApiResponse objIBaseApiResponse,
                                   int requestCode) {
            super();

            this.objIBaseApiResponse = objIBaseApiResponse;
            this.requestCode = requestCode;
        }

        @Override
        protected Object[] doInBackground(Object... params) {
            String methodType = (String) params[1];

            // Built once and stored in the static field, so later tasks reuse the same connection
            // manager.
            if (mClient == null)
                mClient = createClient();

            // The method type is matched ignoring case. Any value other than post or get sends
            // nothing and returns null, which onPostExecute handles as a timeout.
            if (methodType.equalsIgnoreCase("post")) {
                try {
                    String url;
                    // These request codes already carry a full URL
                    if (requestCode == Constants.GOOGLE_SHORT_URL_REQUEST_CODE
                            || requestCode == Constants.REQUEST_CODE_FOR_EMAIL
                            || requestCode == Constants.UPDATE_PROFILE_URL_REQUEST_CODE
                            || requestCode == Constants.REQUEST_CODE_FOR_FACEBOOK
                            || requestCode == Constants.REQUEST_CODE_FOR_TWITTER
                            || requestCode == Constants.REQUEST_CODE_FOR_INSTAGRAM) {

                        url = (String) params[0];

                    } else {
                        // All other codes treat params[0] as a path and append it to the server
                        // base URL.
                        url = JalriNorApplication.getServerURL() + params[0];
                    }

                    AppLog.i(TAG, "URL=>" + url);
                    HttpPost request = new HttpPost(url);
                    request.setHeader("X-Parse-Application-Id",
                            "YOUR_PARSE_APPLICATION_ID");
                    request.setHeader("X-Parse-REST-API-Key",
                            "YOUR_PARSE_REST_API_KEY");
                    Gson gson = new Gson();
                    // The body is the request object serialised to JSON by Gson, not the form
                    // entity BaseApiPostRequest can build. If params[2] is not a
                    // BaseApiPostRequest, the cast throws, the exception is caught below, and the
                    // request ends as a timeout.
                    String JsonString = gson
                            .toJson((BaseApiPostRequest) params[2]);
                    AppLog.i("TAG", "My Server Request JsonString=>"
                            + JsonString);

                    StringEntity strEntity = new StringEntity(JsonString,
                            HTTP.UTF_8);
                    strEntity.setContentType("application/json");
                    request.setEntity(strEntity);
                    // The HTTP status is not checked, so an error page's body goes on like any
                    // other text.
                    HttpResponse response = mClient.execute(request);
                    HttpEntity resultEntity = response.getEntity();

                    if (resultEntity != null) {
                        InputStream instream = resultEntity.getContent();
                        String entity = Utils.convertStreamToString(instream);
                        instream.close();

                        // The request code travels with the body so that onPostExecute can choose
                        // how to validate it.
                        return new Object[]{entity, requestCode};
                    }
                } catch (Exception e) {

                    AppLog.e(TAG, "doInBackground() POST Exception=>" + e);
                }
            } else if (methodType.equalsIgnoreCase("get")) {
                AppLog.i(TAG, "GET");
                try {
                    String url;
                    // A GET always prefixes the server URL, whatever the request code, so any
                    // query string must already be in params[0].
                    url = JalriNorApplication.getServerURL() + params[0];

                    AppLog.i(TAG, "URL=>" + url);
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = mClient.execute(request);
                    HttpEntity resultEntity = response.getEntity();

                    if (resultEntity != null) {
                        InputStream instream = resultEntity.getContent();
                        String entity = Utils.convertStreamToString(instream);
                        instream.close();
                        return new Object[]{entity, requestCode};
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, "doInBackground() GET Exception=>" + e);
                }
            }
            // null means there is no usable response: the method was neither post nor get, the
            // response had no entity, or an exception was caught.
            return null;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            // Hidden before any branch, so the dialog closes whatever the outcome.
            BaseFragment.hideProgressDialog();
            if (result != null) {
                String entity = (String) result[0];
                int code = (Integer) result[1];
                // A null or empty body shows an empty-response alert and calls neither callback.
                if (entity != null && !entity.equals("")) {
                    AppLog.i(TAG, "Response inside =>" + entity);

                    /**
                     * An HTML page instead of JSON means the server is not responding properly.
                     */
                    if (entity.contains("DOCTYPE html PUBLIC")) {
                    	if(Constants.twitterDialog!=null)
                    	{
                    		if(Constants.twitterDialog.isShowing())
                    		{
                    			Constants.twitterDialog.dismiss();
                    		}
                    	}
                    	
                        Utils.showAlertDialog(context, "Sneaker Deals","Server Not Responding.");
                    } else {
                        if (code == Constants.GOOGLE_SHORT_URL_REQUEST_CODE || code == Constants.REQUEST_CODE_FOR_EMAIL
                                || code == Constants.UPDATE_PROFILE_URL_REQUEST_CODE
                                || code == Constants.REQUEST_CODE_FOR_FACEBOOK || code == Constants.REQUEST_CODE_FOR_TWITTER
                                || code == Constants.REQUEST_CODE_FOR_INSTAGRAM) {
                            // Passed through without checking the status field
                            objIBaseApiResponse.apiResponse(entity, code);
                        } else {
                            Gson gson = new Gson();
                            // For all other codes the body must parse as BaseApiResponse; a body
                            // that is not, such as an error page, means the server is not
                            // responding properly.
                            BaseApiResponse objBaseApiResponse;
                            try {
                                objBaseApiResponse = gson.fromJson(entity, BaseApiResponse.class);
                            } catch (JsonSyntaxException e) {
                                Utils.showAlertDialog(context, "Sneaker Deals", "Server Not Responding.");
                                return;
                            }
                            // A true status forwards the raw JSON string unchanged.
                            if (objBaseApiResponse.isStatus()) {

                                objIBaseApiResponse.apiResponse(entity, code);
                            } else {
                                // On a false status the first server message, if there is one, is
                                // shown. The callback is skipped unless the body contains
                                // "account", which forwards it even though the status failed.
                                if (objBaseApiResponse.getMsg().size() > 0) {
                                    if (context instanceof MainActivity) {
                                        Utils.showAlertDialog(context,
                                                context.getString(R.string.server_response), objBaseApiResponse
                                                        .getMsg().get(0));
                                    } else {

                                        Utils.showAlertDialog(context,
                                                context.getString(R.string.server_response), objBaseApiResponse
                                                        .getMsg().get(0));
                                    }
                                }
                                if (entity.contains("account"))
                                    objIBaseApiResponse.apiResponse(entity, code);
                            }
                        }
                    }
                } else {
                    Utils.showAlertDialog(context, context.getString(R.string.server_response), context.getString(R.string.empty_response));
                }
            } else {
                // The dialog has already been hidden above; this second call does nothing more.
                // The caller's context is used, as the fragment may be gone by now.
                BaseFragment.hideProgressDialog();
                Utils.showAlertDialog(context, context.getString(R.string.connection_timeout), context.getString(R.string.please_try_again));
                // Lets the caller react to a failed or unreadable request, just as it does when
                // there is no network.
                objIBaseApiResponse.requestTimeout(requestCode);
            }
        }
    }

    /**
     * An empty message shows nothing and leaves any current dialog in place. A null message still
     * counts as not empty. Otherwise any dialog that is showing is dismissed and replaced, so only
     * one is visible at a time.
     */
    public static void showProgressDialog(Context context, String progressText) {
        AppLog.e(TAG, "===showProgressDialog===");
        if (!"".equals(progressText)) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
            mProgressDialog = ProgressDialog.show(context, "", progressText);
            // Not cancellable, so it stays until hideProgressDialog runs.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists, so it can be called more than once for the same request.
     */
    public static void hideProgressDialog() {
        if (mProgressDialog != null)
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    /**
     * Registers plain HTTP on port 80 and HTTPS on port 443, and applies the connection and read
     * timeouts from Constants. The thread-safe connection manager lets the one client serve
     * several tasks. The new client is also stored in the static field.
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


}
