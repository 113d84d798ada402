/*
 * Shows a paged grid of popular deals from the server's top-deals endpoint, with an ad banner,
 * pull-to-refresh and a filter menu. fillDetails reads filter values from the
 * "deal_popular_refine_home" preferences, posts them as JSON on a background thread, parses the
 * returned listings and appends them on the UI thread to the static list Constants.popArray.
 * PopGridAdapter draws straight from that list and asks fillDetails for the next page when the
 * second-to-last cell is bound. onRefresh resets paging so the next load replaces the list, and
 * onResume reloads from page one when the public static isSearch flag is true.
 */
package com.jalrinor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.jalrinor.R;
import com.jalrinor.JalriNorApplication;
import com.jalrinor.activity.DealPopularFilterSherlockActivity;
import com.jalrinor.activity.PopularSherlockActvity;
import com.jalrinor.baseapi.BaseFragment;
import com.jalrinor.http.model.PopularRequest;
import com.jalrinor.pojo.DealCheckPojo;
import com.jalrinor.pojo.ItemPopularPojo;
import com.jalrinor.utils.AppLog;
import com.jalrinor.utils.Constants;
import com.jalrinor.utils.ImageCacheManager;
import com.jalrinor.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PopularDealFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = DealLikedFragment.class.getName();
    /**
     * Set in onCreateView and read by fillDetails and isInternetAvailable, so neither may run
     * before the view has been created.
     */
    private static Context fragmentContext;
    private int stub_id;
    /**
     * Next page to request. It is reset to 1 on view creation, on a search reload and on refresh,
     * and goes up only after a page that held items. For example, after pages 1 and 2 both
     * returned listings it is 3.
     */
    public static int currentEventPage = 1;
    public static boolean isSearch = false;
    static Menu menuitem;
    /**
     * Raised by onRefresh and consumed by the next onPreExecute, which clears the list before the
     * reloaded first page arrives.
     */
    private static boolean isRefreshDone = false;
    ProgressBar dialog;
    GridView picGridView;
    AdView adView;
    RelativeLayout adRL;
    PopGridAdapter picGridAdapter;
    View rootView;
    SwipeRefreshLayout swipeLayout;
    boolean isFromPullToRefresh = false;
    /**
     * Turned false when the server returns an empty listings array. While it is false,
     * onPostExecute neither appends nor clears isLoading, so getView starts no more loads until
     * onRefresh or onCreateView sets it back to true.
     */
    boolean isMorePageAvailable = true;
    /**
     * Set in onPreExecute and cleared in onPostExecute; getView checks it so that scrolling cannot
     * start a second concurrent page load.
     */
    boolean isLoading = false;
    boolean isInternet = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.popular, container, false);
        fragmentContext = getActivity();
        isMorePageAvailable = true;
        // Constants.popArray is static and outlives this view, so items left from an earlier view
        // are dropped before the first page loads.
        if (Constants.popArray != null && Constants.popArray.size() > 0) {
            Constants.popArray.clear();
        }
        swipeLayout = (android.support.v4.widget.SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        adView = (AdView) rootView.findViewById(R.id.adView);
        // Loads the banner with a default request that has no targeting.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adRL = (RelativeLayout) rootView.findViewById(R.id.adRL);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull to Refersh
        picGridView = (GridView) rootView.findViewById(R.id.pull_refresh_grid);
        picGridAdapter = new PopGridAdapter(getActivity(), R.layout.item_grid);
        // A freshly created view always starts paging from the first page.
        currentEventPage = 1;
        dialog = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        picGridView.setAdapter(picGridAdapter);
        stub_id = R.drawable.img_loader;
        // fillDetails depends on fragmentContext being assigned above, because isInternetAvailable
        // reads it.
        fillDetails(fragmentContext);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.e(TAG, "=======onPause=======");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter preferences may have changed while this fragment was paused, so the menu icon
        // is recomputed on every resume.
        changeFilterSelected();
        // The flag is consumed here: paging restarts at page 1 with an empty list, then a fresh
        // load begins.
        if (isSearch) {
            currentEventPage = 1;
            isSearch = false;
            if (Constants.popArray.size() > 0) {
                Constants.popArray.clear();
            }
            fillDetails(fragmentContext);
        }

    }

    private void fillDetails(final Context fragmentContext) {
        // Collects one page of items on the background thread. They reach the shared list only in
        // onPostExecute, on the UI thread.
        final ArrayList<ItemPopularPojo> popArrayTemps = new ArrayList<ItemPopularPojo>();
        AsyncTask<Void, Void, JSONObject> waitForCompletion = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
                dialog.setVisibility(View.VISIBLE);
                AppLog.e(TAG, "======isRefreshDone===" + isRefreshDone);
                // A pending refresh empties the shared list here, before the request goes out, so
                // the first page after a refresh replaces the old items rather than adding to
                // them.
                if (isRefreshDone) {
                    isRefreshDone = false;
                    if (Constants.popArray.size() > 0) {
                        Constants.popArray.clear();
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(Void... params) {

                JSONObject finalResult = null;
                String categoryTop;
                try {
                    // Reads the access token from the "twitter_key" preferences; it stays null if
                    // none is stored.
                    String accessToken = JalriNorApplication.getSharedPreference("twitter_key",
                            0).getString("access_token", null);

                    categoryTop = JalriNorApplication.getSharedPreference(
                            "deal_popular_refine_home", 0).getString(
                            "deal_check_category_id", "");
                    String brandName = JalriNorApplication.getSharedPreference(
                            "deal_popular_refine_home", 0).getString("deal_popular_event_type_home",
                            "");
                    // Normalises the condition so that only its first letter is upper case, e.g.
                    // "NEW" becomes "New". An empty value is sent unchanged.
                    if (brandName != null && !brandName.equals("")) {
                        StringBuilder capitalized = new StringBuilder(brandName.toLowerCase());
                        capitalized.setCharAt(0,
                                Character.toUpperCase(capitalized.charAt(0)));
                        brandName = capitalized.toString();
                    }
                    String sneakerSize = JalriNorApplication.getSharedPreference(
                            "deal_popular_refine_home", 0).getString("shoes_id",
                            "");
                    ArrayList<Integer> list = new ArrayList<Integer>();
                    // The category is expected as bracketed text such as "[3, 7]". "All" becomes
                    // the single value -1, and an empty string leaves the list empty. Trace: "[3,
                    // 7]" loses its brackets to give "3, 7", splits into "3" and " 7", and with
                    // spaces removed parses to [3, 7]. A part that is not a number throws, which
                    // the last catch handles, so no request is sent.
                    if (categoryTop.equalsIgnoreCase("All")) {
                        list.add(-1);
                    } else if (categoryTop.length() > 0) {
                        categoryTop = categoryTop.trim().substring(1, categoryTop.trim().length() - 1);
                        String[] categoryList = categoryTop.split(",");
                        for (int i = 0; i < categoryList.length; i++) {
                            list.add(Integer.valueOf(categoryList[i].replace(" ", "")));
                        }
                    }
                    ArrayList<Integer> sizeArraylist = new ArrayList<Integer>();
                    // Sizes from "shoes_id" are parsed in the same bracketed form, with "All"
                    // mapped to -1.
                    if (sneakerSize.equalsIgnoreCase("All")) {
                        sizeArraylist.add(-1);
                    } else if (sneakerSize.length() > 0) {
                        sneakerSize = sneakerSize.trim().substring(1, sneakerSize.trim().length() - 1);
                        String[] sizeList = sneakerSize.split(",");
                        for (int i = 0; i < sizeList.length; i++) {
                            sizeArraylist.add(Integer.valueOf(sizeList[i].replace(" ", "")));
                        }

                    }
                    PopularRequest dealCheckRequest = new PopularRequest();
                    dealCheckRequest.setAccesstoken(accessToken);
                    dealCheckRequest.setCategory(list);
                    dealCheckRequest.setCondition(brandName);
                    // Name and sort are always sent empty, and the page number comes from
                    // currentEventPage.
                    dealCheckRequest.setName("");
                    dealCheckRequest.setPage(currentEventPage);
                    dealCheckRequest.setSize(sizeArraylist);
                    dealCheckRequest.setSort("");

                    HttpClient client = new DefaultHttpClient();
                    String url = JalriNorApplication.getServerURL() + "/api/v1/deal/top";
                    Log.i("url", url);
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setHeader("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
                    httpPost.setHeader("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY");
                    Gson gson = new Gson();
                    // Gson turns the request object's fields into the JSON body, which is sent as
                    // UTF-8 with an application/json content type.
                    String json = gson.toJson(dealCheckRequest);
                    StringEntity entity = new StringEntity(json, "UTF-8");

                    entity.setContentType("application/json");

                    httpPost.setEntity(entity);
                    HttpResponse response = client.execute(httpPost);
                    HttpEntity httpEntity = response.getEntity();

                    // With no response body, finalResult stays null and popArrayTemps stays empty,
                    // so onPostExecute only refreshes the grid.
                    if (httpEntity != null) {
                        InputStream instream = httpEntity.getContent();
                        String responseString = Utils.convertStreamToString(instream);
                        instream.close();
                        final JSONTokener jsontokener = new JSONTokener(responseString);
                        finalResult = new JSONObject(jsontokener);
                        Log.i("Response", "" + finalResult.toString());


                        // org.json's getString also accepts a JSON boolean and returns its text,
                        // so both true and "true" pass this check.
                        if (finalResult.getString("success").equals("true")) {
                            JSONArray arrayData = finalResult
                                    .getJSONArray("listings");
                            // An empty listings array is taken as the end of the data and stops
                            // further paging.
                            int n = arrayData.length();
                            if (n > 0) {
                                for (int i = 0; i < n; ++i) {
                                    final JSONObject temp = arrayData.getJSONObject(i);
                                    ItemPopularPojo itemPopularObj = new ItemPopularPojo();
                                    itemPopularObj.setNid(temp.getInt("id"));
                                    itemPopularObj.setCondition(temp.getString("condition"));
                                    itemPopularObj.setDesc(temp.getString("description"));
                                    itemPopularObj.setImage(temp.getString("image_url"));
                                    itemPopularObj.setLike_status(temp.getString("like_status"));
                                    itemPopularObj.setLikes(temp.getString("likes"));
                                    itemPopularObj.setLogo(temp.getString("logo"));
                                    itemPopularObj.setName(temp.getString("title"));
                                    itemPopularObj.setPrice(temp.getInt("price"));
                                    itemPopularObj.setProduct_url(temp.getString("product_url"));
                                    // The like count text sets the selection state: "0" gives
                                    // false, "-1" or "1" gives true, and any other value leaves
                                    // setSelected uncalled.
                                    if (temp.getString("likes").equalsIgnoreCase("0")) {
                                        itemPopularObj.setSelected(false);
                                    } else if (temp.getString("likes").equalsIgnoreCase("-1")) {
                                        itemPopularObj.setSelected(true);
                                    } else if (temp.getString("likes").equalsIgnoreCase("1")) {
                                        itemPopularObj.setSelected(true);
                                    }
                                    itemPopularObj.setSeller_name(temp.getString("seller_name"));
                                    itemPopularObj.setSize(temp.getString("sizes"));
                                    popArrayTemps.add(itemPopularObj);
                                }
                                // The page number advances only after a non-empty, fully parsed
                                // page, so a failed request asks for the same page again next
                                // time.
                                currentEventPage++;
                            } else {
                                isMorePageAvailable = false;
                            }

                        }

                    }
                } catch (ClientProtocolException e) {
                    Log.i("Exception", "ClientProtocolException : "
                            + e.getMessage());
                } catch (IOException e) {
                    Log.i("Exception", "IOException : " + e.getMessage());
                } catch (Exception e) {
                    // Any other failure, such as a JSONException from a missing listing field,
                    // ends up here. Items parsed before the failure remain in popArrayTemps and
                    // are still appended, while currentEventPage stays unchanged.
                    e.printStackTrace();
                    Log.i("Exception",
                            "Http Response : " + e.getMessage());
                }
                return finalResult;
            }

            @Override
            protected void onPostExecute(JSONObject finalResult) {
                dialog.setVisibility(View.GONE);
                try {

                    // This runs on the UI thread and is the only place the shared list gains items
                    // from a load.
                    if (isMorePageAvailable) {
                        if (popArrayTemps.size() > 0) {
                            if (isFromPullToRefresh) {
                                Constants.popArray.clear();
                            }
                            Constants.popArray.addAll(popArrayTemps);
                        }
                        // The grid is notified even when no items were added, so that it redraws
                        // after onPreExecute cleared the list for a refresh.
                        picGridAdapter.notifyDataSetChanged();
                        isLoading = false;
                    }
                } catch (Exception e) {
                }

            }

        };

        // Without a network no task runs, so isLoading and the page number keep their values and a
        // later scroll or refresh can retry.
        if (isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getActivity(),
                    "Connection not available please check your Internet access.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds no data of its own: the count, items and cells all come from the static
     * Constants.popArray, so any change to that list needs notifyDataSetChanged to reach the grid.
     */
    public class PopGridAdapter extends BaseAdapter {

        int layoutResourceId;
        Context context;

        public PopGridAdapter(Context context, int layoutResourceId) {
            this.layoutResourceId = layoutResourceId;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RecordHolder holder = null;
            AppLog.e(TAG, "=====PopGridAdapter position ====>>>" + position);
            int firstVisiblePosition;
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = null;
                row.setTag(holder);
            } else {

                holder = (RecordHolder) row.getTag();
            }

            // Guards against binding a cell while the shared list is empty, for example just after
            // a refresh cleared it.
            if (Constants.popArray != null && Constants.popArray.size() > 0) {
                final ItemPopularPojo item = Constants.popArray.get(position);
                try {

                    firstVisiblePosition = picGridView.getFirstVisiblePosition();
                    AppLog.e(TAG, "====posirion of view====" + firstVisiblePosition);
                    // Pull-to-refresh is enabled only when the grid is scrolled to its top, so a
                    // downward swipe in the middle of the list scrolls instead of refreshing.
                    if (firstVisiblePosition == 0) {
                        swipeLayout.setEnabled(true);
                        swipeLayout.setRefreshing(false);
                    } else {
                        swipeLayout.setEnabled(false);
                        AppLog.e(TAG, "===setRefreshing false===");
                    }

                    // Prefetches the next page when the second-to-last item is bound. With 20
                    // items, binding position 18 triggers the load. With a single item the target
                    // is -1, so no prefetch occurs.
                    if (position == Constants.popArray.size() - 2) {
                        if (!isLoading) {
                            isFromPullToRefresh = false;
                            fillDetails(fragmentContext);
                        }
                    }
                    holder = new RecordHolder();
                    holder.imageItem = (NetworkImageView) row.findViewById(R.id.item_image);
                    holder.progress = (ProgressBar) row.findViewById(R.id.progress);
                    try {
                        // The Volley NetworkImageView fetches the image through the shared
                        // ImageLoader. An OutOfMemoryError while decoding is caught so that the
                        // cell still binds without its image.
                        holder.imageItem.setImageUrl(item.image, ImageCacheManager.getInstance().getImageLoader());
                    } catch (OutOfMemoryError o) {
                        o.printStackTrace();
                    }
                    holder.imageItem.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The tapped position is passed through a static field of
                            // PopularSherlockActvity, in addition to the intent extra.
                            PopularSherlockActvity.arrayPosition = position;
                            Intent openPopularActivity = new Intent(
                                    getActivity(),
                                    PopularSherlockActvity.class);
                            // The listing is copied field by field into a DealCheckPojo, which is
                            // sent under the "sampleObject" extra to the detail screen.
                            DealCheckPojo dealObj = new DealCheckPojo();
                            dealObj.setId(item.nid);
                            dealObj.setTitle(item.name);
                            dealObj.setDescription(item.desc);
                            dealObj.setCondition(item.condition);
                            dealObj.setSizes(item.size);
                            dealObj.setPrice(item.price);
                            dealObj.setProduct_url(item.product_url);
                            dealObj.setImage_url(item.image);
                            dealObj.setLogo(item.logo);
                            dealObj.setSeller_name(item.seller_name);
                            dealObj.setLikes(item.likes);
                            dealObj.setLike_status(item.like_status);
                            openPopularActivity.putExtra("sampleObject",
                                    dealObj);
                            startActivity(openPopularActivity);
                            getActivity()
                                    .overridePendingTransition(
                                            R.anim.trans_left_in,
                                            R.anim.trans_left_out);
                        }
                    });
                } catch (Exception e) {

                    // A failure while binding is only logged with the position and listing id, and
                    // the row is returned as it stands.
                    Log.i("" + position, item.nid + "");
                }
            }

            return row;

        }

        @Override
        public int getCount() {
            // Reads the shared list's size directly, so the grid shows exactly as many cells as
            // Constants.popArray currently holds.
            return Constants.popArray.size();
        }

        @Override
        public Object getItem(int position) {

            return Constants.popArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they are not stable when the list is cleared or
            // reloaded.
            return position;
        }

    }

    /**
     * Holds the image view and progress bar that getView looks up in each row.
     */
    class RecordHolder {
        public ProgressBar progress;
        NetworkImageView imageItem;
    }

    /**
     * Returns true only when an active network is both connected and available. fragmentContext
     * must already be set by onCreateView.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) fragmentContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null
                || !cm.getActiveNetworkInfo().isConnected()
                || !cm.getActiveNetworkInfo().isAvailable()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Opens the filter screen with a bottom-up transition. When the user returns, onResume
            // updates the filter icon.
            case R.id.action_filter:
                Intent openFilterActivity = new Intent(getActivity(), DealPopularFilterSherlockActivity.class);
                startActivity(openFilterActivity);
                getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        // The menu is kept in a static field so that changeFilterSelected, which is also called
        // from onResume, can change the filter icon after the menu exists.
        menuitem = menu;
        changeFilterSelected();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The filter action is made visible every time the menu is prepared.
        menu.findItem(R.id.action_filter).setVisible(true);

    }

    @Override
    public void onRefresh() {
        // The Handler is created on the UI thread, so after the 5000 ms delay the reset, the
        // spinner stop and the reload all run there, as AsyncTask.execute and the view calls need.
        // Paging restarts at page 1, and isRefreshDone makes the next onPreExecute clear the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isMorePageAvailable = true;
                currentEventPage = 1;
                isRefreshDone = true;
                swipeLayout.setRefreshing(false);
                fillDetails(fragmentContext);
            }
        }, 5000);
    }

    /**
     * Shows the "on" filter icon when any of the three stored filter values is non-empty; for
     * example, setting only a size filter switches the icon on. It changes menu item 0, and does
     * nothing before onCreateOptionsMenu has stored the menu.
     */
    private void changeFilterSelected() {
        String category = JalriNorApplication.getSharedPreference(
                "deal_popular_refine_home", 0).getString(
                "deal_popular_sub_types_home", "");
        String sneakerSize = JalriNorApplication.getSharedPreference(
                "deal_popular_refine_home", 0).getString(
                "deal_popular_sub_types_size_home", "");
        String condition = JalriNorApplication.getSharedPreference(
                "deal_popular_refine_home", 0).getString("deal_popular_event_type_home",
                "");

        if ((category != null && !category.equalsIgnoreCase(""))
                || (sneakerSize != null && !sneakerSize.equalsIgnoreCase(""))
                || (condition != null && !condition.equalsIgnoreCase(""))) {
            if (menuitem != null && menuitem.size() > 0) {
                menuitem.getItem(0).setIcon(getResources().getDrawable(R.drawable.seting_btn_on));
            }
        } else {
            if (menuitem != null && menuitem.size() > 0) {
                menuitem.getItem(0).setIcon(getResources().getDrawable(R.drawable.seting_btn));
            }
        }
    }
}
