/*
 * Shows deals one card at a time from a paged server list. The user likes or passes with buttons,
 * a double tap or a left fling, and can share the current deal. callNextPageApi posts the saved
 * filter with pageCount. dealResponse parses the reply into dealCheckResponse and draws its first
 * card. Each vote posts to the like endpoint, advances lastPosition and lets getNextScreen draw
 * the next card, or ask for the next page once the list is used up. Sharing first requests a short
 * link, and shortUrl then routes the message by request code. Most state sits in static fields
 * shared by every instance.
 */
package com.jalrinor.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.jalrinor.R;
import com.jalrinor.JalriNorApplication;
import com.jalrinor.activity.DealCheckFilterSherlockActivity;
import com.jalrinor.adapter.ViewPagerAdapter;
import com.jalrinor.baseapi.BaseFragment;
import com.jalrinor.http.model.DealCheckAndFindResponse;
import com.jalrinor.http.model.DealLikeUnlikeRequest;
import com.jalrinor.http.model.GoogleShortUrlRequest;
import com.jalrinor.http.model.PopularRequest;
import com.jalrinor.utils.AppLog;
import com.jalrinor.utils.Constants;
import com.jalrinor.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Votes are delayed one second on the main-thread handler so the overlay can show. The share paths
 * build their text from the card at lastPosition, so that index must still name the card the user
 * saw when the reply arrives.
 */
public class DealCheckFragment extends BaseFragment implements View.OnClickListener {

	private final static String TAG = DealCheckFragment.class.getName();
	private View rootView;
	private static AQuery aq;
	private static ProgressBar progressBar;
	private static ImageView imgProduct;
	private static ImageView imgUserIcon;
	private static ImageView imgLikeIcon;
	private static TextView txtUserName;
	private static TextView txtProductName;
	private static TextView txtBrandName;
	private static Button btnPrice;
	private static ImageView imgInfo;
	private static ImageView imgUnlike;
	private static ImageView imgShare;
	public static boolean isSearch = false;
	/**
	 * Index of the shown card in dealCheckResponse's listings. dealResponse resets it to 0, and
	 * each vote raises it by one.
	 */
	private static int lastPosition = 0;
	/**
	 * Next page number to request. callNextPageApi sends it and then adds one, so the page after
	 * the first request is 2. It resets to 1 on each new view and after a search.
	 */
	private static int pageCount = 1;
	private static ProgressDialog dialog = null;
	/**
	 * Starts true, so the first info tap slides the panel in. A like or pass sets it back to true.
	 */
	private static boolean isBuyNowDialogOpen = true;
	/**
	 * Set when a vote hid a panel that the info button had opened. While it is set, the info tap
	 * that would close the panel slides it in again and clears the flag.
	 */
	private static boolean isClickedByLikeOrUnlikeBtn = false;
	/**
	 * True while the info button has opened the panel and nothing has closed it. A vote reads it
	 * to know whether to slide the panel out.
	 */
	private static boolean isInfoBtnClickEver = false;
	private static boolean isFirstTimeLoadoing = true;
	/**
	 * Counts size buttons placed in the first row for the current card. It is reset to 0 before
	 * each vote and by dealResponse, so each card starts a fresh first row.
	 */
	public static int countShoesSizeLoop = 0;
	private static TextView txtSize;
	private static TextView txtLikeCount;
	private static ImageView imgLike;
	/**
	 * Listing count of the latest page. When lastPosition reaches it, getNextScreen asks for the
	 * next page.
	 */
	private static int totalProductListSize = 0;
	private static LinearLayout LLHeader7;
	private static LinearLayout LLHeader8;
	private static LinearLayout LLHeader12;
	private static Button btnGetStart;
	/**
	 * Screen size in pixels, measured in onCreateView. Above 1000 wide and 1700 high, size buttons
	 * are larger and the first row takes 11 of them instead of 7.
	 */
	private static int width;
	private static int height;
	/**
	 * The hosting activity, kept so static addButtonView and the share paths have a Context.
	 */
	private static Context context;
	/**
	 * Read from preferences on each new view. While true, the intro pager and start button show,
	 * and ads and the action bar stay hidden.
	 */
	static boolean isLoginFirstTime;
	private ImageView imgFadeLike;
	private ImageView imgFadeUnLike;
	ProgressDialog pd;
	private RelativeLayout rLHeader6;
	private TextView txtP_Info;
	Animation slide_in_left, slide_out_right;
	private static ViewPager viewPager;
	PagerAdapter adapter;
	private Button btnBuyNow;
	RelativeLayout adRL;
	AdView adView;
	RelativeLayout adLayout;
	LinearLayout action_sheet;
	static Button sharefacebookAction, sharetwitterAction, shareemailAction,
			shareInstragramAction, sharetMessageAction;
	static Button cancel;
	private static UiLifecycleHelper uiHelper;
	/**
	 * Activity on which the Facebook share and feed dialogs are built.
	 */
	public static Activity fbshareactivity;
	/**
	 * Picture URL of the card last drawn. It is used as the Facebook picture, the Twitter URL
	 * extra and the file DownloadFile fetches.
	 */
	public static String imgurl;
	/**
	 * True while the share sheet is hidden. The share buttons and cancel slide the sheet down and
	 * set it back to true.
	 */
	boolean flag = true;
	/**
	 * Latest parsed page. Each page replaces it whole, so lastPosition always indexes into the
	 * newest page.
	 */
	static DealCheckAndFindResponse dealCheckResponse;
	/**
	 * The three drawables handed to ViewPagerAdapter for the first-run intro pager.
	 */
	int[] pagerArray = { R.drawable.swipe_dislike, R.drawable.double_tap_like,
			R.drawable.more_info };
	/**
	 * Menu kept from onCreateOptionsMenu so isFilterSelected can later swap its first item's icon.
	 */
	static Menu menuitem;
	/**
	 * Short link from the last Facebook, Twitter or Instagram share. shareInstagram reads it after
	 * the download finishes.
	 */
	public static String tinyurl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook lifecycle helper is created with no status callback. Each lifecycle method
		// below forwards to it so a pending share dialog call is tracked across the screen's life.
		uiHelper = new UiLifecycleHelper(getActivity(), null);
		uiHelper.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Defaults to true, so a fresh install starts in intro mode.
		isLoginFirstTime = JalriNorApplication.getSharedPreference(
				"twitter_key", 0).getBoolean("is_login_first_time", true);
		rootView = inflater.inflate(R.layout.deal_check_screen, container,
				false);
		adLayout = (RelativeLayout) rootView.findViewById(R.id.adRL);

		// In intro mode the ad strip keeps its space but is not shown, and the action bar is
		// hidden until the start button is pressed.
		if (isLoginFirstTime)// if first time app start
		{
			if (adLayout != null)
				adLayout.setVisibility(View.INVISIBLE);
			getActivity().getActionBar().hide();
		} else {
			if (adLayout != null)
				adLayout.setVisibility(View.VISIBLE);
		}

		// Fresh counters for this view. The first request asks for page 1.
		countShoesSizeLoop = 0;

		pageCount = 1;
		aq = new AQuery(rootView);
		context = getActivity();

		// Measured before any card is drawn, because getNextScreen, dealResponse and addButtonView
		// branch on width and height.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		height = metrics.heightPixels;
		width = metrics.widthPixels;
		AppLog.d(TAG, "==WIDTH AND HEIGHT === " + width + "\n" + height);
		// init binds the views before the first request, since dealResponse writes into them.
		init();
		// Requests page 1. The card itself appears only when dealResponse gets the reply.
		callNextPageApi();
		adView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adRL = (RelativeLayout) rootView.findViewById(R.id.adRL);
		slide_in_left = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_left_in);
		slide_out_right = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_right_in);
		// Gestures are read only on the product image, through the touch listener set at the end
		// of this method.
		final GestureDetector gesture = new GestureDetector(getActivity(),
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						AppLog.e(TAG, "===onDoubleTap===");
						if (!hasCard())
							return super.onDoubleTap(e);
						countShoesSizeLoop = 0;
						showFadeLikeIcon();
						// The card advances one second later, so the fade icon shown above stays
						// visible until the vote is sent; the main thread is not held meanwhile.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									AppLog.e(TAG, "onFinish call");
									imgLikeIcon
											.setBackgroundResource(R.drawable.unlike_deal);
									likeProduct();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1000);
						return super.onDoubleTap(e);
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A fling counts only if it moves more than 120 px across, drifts at most
						// 250 px up or down, and is faster than 200 px/s. For example, from x 400
						// to x 250 at 300 px/s is a 150 px left fling, so it is a pass.
						final int SWIPE_MIN_DISTANCE = 120;
						final int SWIPE_MAX_OFF_PATH = 250;
						final int SWIPE_THRESHOLD_VELOCITY = 200;
						try {
							if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
								return false;
							// A leftward fling is a pass and takes the same one-second path as the
							// pass button.
							if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
									&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && hasCard()) {
								countShoesSizeLoop = 0;
								showFadeUnLikeIcon();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											AppLog.e(TAG, "onFinish call");

											unlikeProduct();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 1000);
								return true;
							} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
									&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
								AppLog.i(TAG, "==UNLIKE==");
								return true;
							}
						} catch (Exception e) {
						}
						// Any exception in the checks is swallowed, and the gesture is still
						// reported as consumed.
						return true;
					}
				});

		imgProduct.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});
		return rootView;
	}

	/**
	 * Forwards the result to the Facebook helper so a finished share dialog reaches these
	 * callbacks, which only log.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						AppLog.e("Activity",
								String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {
						AppLog.i("Activity", "Success!");
					}
				});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// A like or pass still waiting for its second goes with the screen.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Binds every view into fields, most of them static, and routes all clicks to onClick. It must
	 * run before any response is handled.
	 */
	private void init() {
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		imgUserIcon = (ImageView) rootView.findViewById(R.id.imgUserIcon);
		imgInfo = (ImageView) rootView.findViewById(R.id.imgInfo);
		imgProduct = (ImageView) rootView.findViewById(R.id.imgProduct);
		imgUnlike = (ImageView) rootView.findViewById(R.id.imgUnlike);
		imgLike = (ImageView) rootView.findViewById(R.id.imgLike);
		imgShare = (ImageView) rootView.findViewById(R.id.imgShare);
		imgLikeIcon = (ImageView) rootView.findViewById(R.id.imgLikeIcon);
		txtUserName = (TextView) rootView.findViewById(R.id.txtUserName);
		txtLikeCount = (TextView) rootView.findViewById(R.id.txtLikeCount);
		txtProductName = (TextView) rootView.findViewById(R.id.txtProductName);
		txtBrandName = (TextView) rootView.findViewById(R.id.txtBrandName);
		btnPrice = (Button) rootView.findViewById(R.id.btnPrice);
		txtSize = (TextView) rootView.findViewById(R.id.txtSize);
		btnGetStart = (Button) rootView.findViewById(R.id.btnGetStart);
		imgFadeLike = (ImageView) rootView.findViewById(R.id.imgFadeLike);
		imgFadeUnLike = (ImageView) rootView.findViewById(R.id.imgFadeUnLike);
		rLHeader6 = (RelativeLayout) rootView.findViewById(R.id.RLHeader6);
		LLHeader8 = (LinearLayout) rootView.findViewById(R.id.LLHeader8);
		LLHeader7 = (LinearLayout) rootView.findViewById(R.id.LLHeader7);
		LLHeader12 = (LinearLayout) rootView.findViewById(R.id.LLHeader12);
		txtP_Info = (TextView) rootView.findViewById(R.id.txtP_Info);
		btnBuyNow = (Button) rootView.findViewById(R.id.btnBuyNow);
		action_sheet = (LinearLayout) rootView.findViewById(R.id.action_sheet);
		sharefacebookAction = (Button) rootView
				.findViewById(R.id.sharefacebookAction);
		sharetwitterAction = (Button) rootView
				.findViewById(R.id.sharetwitterAction);
		shareemailAction = (Button) rootView.findViewById(R.id.shareemailAction);
		shareInstragramAction = (Button) rootView
				.findViewById(R.id.shareInstragramAction);
		sharetMessageAction = (Button) rootView
				.findViewById(R.id.sharetMessageAction);
		cancel = (Button) rootView.findViewById(R.id.cancel);
		viewPager = (ViewPager) rootView.findViewById(R.id.myviewpager);

		imgInfo.setOnClickListener(this);
		imgUnlike.setOnClickListener(this);
		imgLike.setOnClickListener(this);
		imgShare.setOnClickListener(this);
		btnBuyNow.setOnClickListener(this);
		shareemailAction.setOnClickListener(this);
		sharefacebookAction.setOnClickListener(this);
		sharetwitterAction.setOnClickListener(this);
		shareInstragramAction.setOnClickListener(this);
		sharetMessageAction.setOnClickListener(this);
		btnGetStart.setOnClickListener(this);
		cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgInfo:
			// isBuyNowDialogOpen being true means the info panel is hidden. With no card shown
			// (before the first page or while the next one loads) the button does nothing.
			if (!hasCard())
				break;
			// First branch: the panel is hidden, so it slides in with the current card's
			// description.
			if (isBuyNowDialogOpen) {
				isBuyNowDialogOpen = false;
				isInfoBtnClickEver = true;
				Animation bottomUp = AnimationUtils.loadAnimation(
						getActivity(), R.anim.slide_in_up);
				rLHeader6.startAnimation(bottomUp);
				// An empty page has no card to describe, so the text is left as it was.
				if (dealCheckResponse.getListings().size() > 0) {
					txtP_Info
							.setText(dealCheckResponse.getListings()
									.get(lastPosition).getDescription());
				}
				rLHeader6.setVisibility(View.VISIBLE);
			} else {
				// This branch re-opens the panel after a vote had closed it (see
				// isClickedByLikeOrUnlikeBtn).
				if (isClickedByLikeOrUnlikeBtn) {
					isBuyNowDialogOpen = false;
					isInfoBtnClickEver = false;
					isClickedByLikeOrUnlikeBtn = false;
					Animation bottomUp = AnimationUtils.loadAnimation(
							getActivity(), R.anim.slide_in_up);
					rLHeader6.startAnimation(bottomUp);
					txtP_Info.setText(dealCheckResponse.getListings()
							.get(lastPosition).getDescription());
					rLHeader6.setVisibility(View.VISIBLE);
				} else {
					isBuyNowDialogOpen = true;
					isInfoBtnClickEver = false;
					Animation bottomUp = AnimationUtils.loadAnimation(
							getActivity(), R.anim.slide_out_up);
					rLHeader6.startAnimation(bottomUp);
					txtP_Info.setText(dealCheckResponse.getListings()
							.get(lastPosition).getDescription());
					rLHeader6.setVisibility(View.INVISIBLE);
				}
			}
			break;
		// The share icon toggles the action sheet, with flag tracking whether it is shown.
		case R.id.imgShare:
			if (flag) {
				Animation bottomUp = AnimationUtils.loadAnimation(
						getActivity(), R.anim.bottom_up);
				action_sheet.startAnimation(bottomUp);
				action_sheet.setVisibility(View.VISIBLE);
				flag = false;
			} else {
				Animation bottomUp = AnimationUtils.loadAnimation(
						getActivity(), R.anim.bottom_down);
				action_sheet.startAnimation(bottomUp);
				action_sheet.setVisibility(View.GONE);
				flag = true;
			}

			break;
		// Each share button first slides the sheet down and resets flag, so the sheet is hidden
		// whichever channel is picked.
		case R.id.sharefacebookAction:
			Animation bottomUp = AnimationUtils.loadAnimation(getActivity(),
					R.anim.bottom_down);
			action_sheet.startAnimation(bottomUp);
			action_sheet.setVisibility(View.GONE);
			flag = true;
			// Without the Facebook app, the user is offered its store page instead of a share.
			if (!facebookAppInstalledOrNot()) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {

						case DialogInterface.BUTTON_POSITIVE:
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri
									.parse("https://play.google.com/store/apps/details?id=com.facebook.katana"));
							startActivity(i);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(
						"Facebook Application is not installed/Updated in your device.  \n Are you want to install/Update?")
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();
			} else {
			
				// Asks for a short link of the product URL. shortUrl later matches this request
				// code to pick Facebook.
				GoogleShortUrlRequest googleUrlforfb = new GoogleShortUrlRequest();
				googleUrlforfb.setLongUrl(dealCheckResponse.getListings()
						.get(lastPosition).getProduct_url());
				startApiCall(
						"post",
						"Loading...",
						googleUrlforfb,
						getActivity(),
						Constants.REQUEST_CODE_FOR_FACEBOOK,
						getString(R.string.short_url_api));
			}
			break;
		// Twitter sharing needs no installed app. Its message goes to TwitterWebviewActivity once
		// the short link arrives.
		case R.id.sharetwitterAction:
			Animation bottomUpTwit = AnimationUtils.loadAnimation(
					getActivity(), R.anim.bottom_down);
			action_sheet.startAnimation(bottomUpTwit);
			action_sheet.setVisibility(View.GONE);
			flag = true;
			GoogleShortUrlRequest googleUrlfortwitter = new GoogleShortUrlRequest();
			googleUrlfortwitter.setLongUrl(dealCheckResponse.getListings()
					.get(lastPosition).getProduct_url());
			startApiCall(
					"post",
					"Loading...",
					googleUrlfortwitter,
					getActivity(),
					Constants.REQUEST_CODE_FOR_TWITTER,
					getString(R.string.short_url_api));

			break;
		case R.id.shareInstragramAction:
			Animation bottomUpInsta = AnimationUtils.loadAnimation(
					getActivity(), R.anim.bottom_down);
			action_sheet.startAnimation(bottomUpInsta);
			action_sheet.setVisibility(View.GONE);
			flag = true;
			// Without Instagram installed, installInstagram opens its store page if the user says
			// yes.
			if (!appInstalledOrNot()) {

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {

						case DialogInterface.BUTTON_POSITIVE:
							installInstagram();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(
						"Instagram Application is not installed. \n Would you like to install?")
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();
			} else {
				
				// The Instagram path downloads the picture in shortUrl before sharing, so only the
				// short link is requested here.
				GoogleShortUrlRequest googleUrlForInstagram = new GoogleShortUrlRequest();
				googleUrlForInstagram.setLongUrl(dealCheckResponse.getListings()
						.get(lastPosition).getProduct_url());
				AppLog.e(TAG,"===img url==="+
									dealCheckResponse.getListings()
											.get(lastPosition).getProduct_url());
				startApiCall(
						"post",
						"Loading...",
						googleUrlForInstagram,
						getActivity(),
						Constants.REQUEST_CODE_FOR_INSTAGRAM,
						getString(R.string.short_url_api));
			}
			break;
		// Email sharing. shortUrl builds the mail text once the short link returns.
		case R.id.shareemailAction:
			Animation bottomUpEmail = AnimationUtils.loadAnimation(
					getActivity(), R.anim.bottom_down);
			action_sheet.startAnimation(bottomUpEmail);
			action_sheet.setVisibility(View.GONE);
			flag = true;
			GoogleShortUrlRequest googleUrl = new GoogleShortUrlRequest();
			googleUrl.setLongUrl(dealCheckResponse.getListings()
					.get(lastPosition).getProduct_url());
			startApiCall(
					"post",
					"Loading...",
					googleUrl,
					getActivity(),
					Constants.REQUEST_CODE_FOR_EMAIL,
					getString(R.string.short_url_api));
			break;
		// Message sharing uses GOOGLE_SHORT_URL_REQUEST_CODE, which shortUrl maps to an SMS
		// intent.
		case R.id.sharetMessageAction:
			Animation bottomUpMsg = AnimationUtils.loadAnimation(
					getActivity(), R.anim.bottom_down);
			action_sheet.startAnimation(bottomUpMsg);
			action_sheet.setVisibility(View.GONE);
			flag = true;
			GoogleShortUrlRequest googleUrlForMsg = new GoogleShortUrlRequest();
			googleUrlForMsg.setLongUrl(dealCheckResponse.getListings()
					.get(lastPosition).getProduct_url());
			startApiCall(
					"post",
					"Loading...",
					googleUrlForMsg,
					getActivity(),
					Constants.GOOGLE_SHORT_URL_REQUEST_CODE,
					getString(R.string.short_url_api));
			break;
		case R.id.cancel:
			Animation bottomUpCancel = AnimationUtils.loadAnimation(
					getActivity(), R.anim.bottom_down);
			action_sheet.startAnimation(bottomUpCancel);
			action_sheet.setVisibility(View.GONE);
			flag = true;
			break;

		// Opens the product page in a browsable activity. Before any page has loaded, the
		// NullPointerException is swallowed and nothing opens.
		case R.id.btnBuyNow:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(dealCheckResponse.getListings()
								.get(lastPosition).getProduct_url()));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity(intent);
			} catch (NullPointerException e) {
			}
			break;
		// Passes on the shown card. Setting isBuyNowDialogOpen first makes the check below depend
		// only on isInfoBtnClickEver.
		case R.id.imgUnlike:
			if (!hasCard())
				break;
			countShoesSizeLoop = 0;
			isBuyNowDialogOpen = true;
			// If the info button had opened the panel, a vote slides it out and marks the next
			// info tap to open it again.
			if (isBuyNowDialogOpen == true && isInfoBtnClickEver == true) {
				isInfoBtnClickEver = false;
				isBuyNowDialogOpen = true;
				isClickedByLikeOrUnlikeBtn = true;
				Animation slideOutUp = AnimationUtils.loadAnimation(
						getActivity(), R.anim.slide_out_up);
				rLHeader6.startAnimation(slideOutUp);
				rLHeader6.setVisibility(View.INVISIBLE);
			}
			showFadeUnLikeIcon();
			// The pass is sent one second later on the main-thread handler, after the overlay has
			// shown.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						AppLog.e(TAG, "onFinish call");

						unlikeProduct();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);

			break;
		// Likes the shown card, with the same panel handling and one-second delay as a pass.
		case R.id.imgLike:
			if (!hasCard())
				break;
			countShoesSizeLoop = 0;
			isBuyNowDialogOpen = true;
			if (isBuyNowDialogOpen == true && isInfoBtnClickEver == true) {
				isInfoBtnClickEver = false;
				isBuyNowDialogOpen = true;
				isClickedByLikeOrUnlikeBtn = true;
				Animation slideOutUp = AnimationUtils.loadAnimation(
						getActivity(), R.anim.slide_out_up);
				rLHeader6.startAnimation(slideOutUp);
				rLHeader6.setVisibility(View.INVISIBLE);
			}
			showFadeLikeIcon();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						AppLog.e(TAG, "onFinish call");
						imgLikeIcon.setBackgroundResource(R.drawable.unlike_deal);
						likeProduct();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
			break;
		// Saves the first-run flag as false so later launches skip the intro, then shows ads and
		// the action bar.
		case R.id.btnGetStart:
			if (isLoginFirstTime) {
				JalriNorApplication
						.getSharedPreferenceEditor("twitter_key", 0)
						.putBoolean("is_login_first_time", false).commit();
				isLoginFirstTime = false;
				adLayout.setVisibility(View.VISIBLE);
				btnGetStart.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				getActivity().getActionBar().setTitle("DEAL CHECK");
				getActivity().getActionBar().show();
			}
			break;
		}
	}

	/**
	 * Posts a vote of -1 only when an access token is saved, but always moves to the next card.
	 * The request is built before lastPosition++ so it names the card the user saw. A
	 * NullPointerException, such as no page loaded yet, is swallowed.
	 */
	private void unlikeProduct() {
		try {

			String accessToken = JalriNorApplication
					.getSharedPreference("twitter_key", 0).getString(
							"access_token", null);
			if (accessToken != null) {
				DealLikeUnlikeRequest dealLikeObj = new DealLikeUnlikeRequest();
				dealLikeObj.setAccesstoken(accessToken);
				dealLikeObj.setLike_status(-1);
				dealLikeObj.setListing(dealCheckResponse.getListings()
						.get(lastPosition).getId());
				startApiCall(
						"post",
						"",
						dealLikeObj,
						getActivity(),
						Constants.DEAL_LIKE_API_CODE,
						"/api/v1/deal/likeunlike");
			}
			lastPosition++;
			getNextScreen(0);
		} catch (NullPointerException e) {
		}

	}

	/**
	 * Sends the downloaded picture with a caption of price, title and tinyurl. setPackage limits
	 * the send to the Instagram app.
	 */
	private void shareInstagram(Uri uri) {

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(
				Intent.EXTRA_TEXT,
				"$"
						+ dealCheckResponse.getListings().get(lastPosition)
								.getPrice()
						+ " - "
						+ dealCheckResponse.getListings().get(lastPosition)
								.getTitle() + " - found on @ExampleShop - "
						+ tinyurl);

		shareIntent.setPackage("com.instagram.android");
		context.startActivity(shareIntent);
	}

	/**
	 * Same flow as unlikeProduct, with a vote of 1.
	 */
	private void likeProduct() {
		try {

			String accessToken = JalriNorApplication
					.getSharedPreference("twitter_key", 0).getString(
							"access_token", null);
			if (accessToken != null) {
				DealLikeUnlikeRequest dealLikeObj = new DealLikeUnlikeRequest();
				dealLikeObj.setAccesstoken(accessToken);
				dealLikeObj.setLike_status(1);
				dealLikeObj.setListing(dealCheckResponse.getListings()
						.get(lastPosition).getId());
				startApiCall(
						"post",
						"",
						dealLikeObj,
						getActivity(),
						Constants.DEAL_LIKE_API_CODE,
						"/api/v1/deal/likeunlike");
			}
			lastPosition++;
			getNextScreen(1);
		} catch (NullPointerException e) {
		}
	}

	private void showFadeLikeIcon() {
		// Shows the count plus one at once, so a card with 41 likes reads "42 likes" before the
		// server has the vote.
		txtLikeCount.setText(String.valueOf(dealCheckResponse.getListings()
				.get(lastPosition).getLikes() + 1) + " likes");
		imgLikeIcon.setBackgroundResource(R.drawable.deal_liked);
		imgFadeLike.setVisibility(ImageView.VISIBLE);
		// Both animators hold alpha at 1, so the pair plays as a 400 ms wait after which the
		// overlay is hidden again.
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imgFadeLike, "alpha",
				1f, 1f);
		fadeOut.setDuration(200);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imgFadeLike, "alpha",
				1f, 1f);
		fadeIn.setDuration(200);

		final AnimatorSet mAnimationSet = new AnimatorSet();
		mAnimationSet.play(fadeIn).after(fadeOut);
		mAnimationSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				AppLog.e(TAG, "=====onAnimationEnd====");
				imgFadeLike.setVisibility(ImageView.INVISIBLE);
			}
		});
		mAnimationSet.start();
	}

	/** True while a card of the current page is shown: not before the first page, nor while the next loads. */
	private static boolean hasCard() {
		return dealCheckResponse != null && lastPosition < dealCheckResponse.getListings().size();
	}

	/**
	 * Draws the card at lastPosition. When lastPosition equals the page size, for example 20 after
	 * the 20th vote on a 20-listing page, the next page is requested. The bounds check then skips
	 * drawing, and dealResponse shows that page's first card.
	 */
	private void getNextScreen(int likeOrUnlike) {
		if (totalProductListSize == lastPosition) {
			callNextPageApi();
		}
		AppLog.e(TAG, "totalProductListSize" + totalProductListSize);
		AppLog.e(TAG, "lastPosition" + lastPosition);
		int i = lastPosition;
		if (i < dealCheckResponse.getListings().size()) {
			AppLog.e(TAG, "totalProductListSize==>> " + totalProductListSize);
			AppLog.e(TAG, "getNextScreen i positino==>> " + i);

			ImageOptions options = new ImageOptions();
			// Rounds the seller logo's corners by 25.
			options.round = 25;
			((AQuery) aq.id(imgUserIcon)).image(
					dealCheckResponse.getListings().get(i).getLogo(), options);
			((AQuery) aq.id(imgProduct).progress(progressBar)).image(
					dealCheckResponse.getListings().get(i).getImage_url(),
					true, true, 200, 0);
			imgurl = dealCheckResponse.getListings().get(i).getImage_url();
			txtUserName.setText(dealCheckResponse.getListings().get(i)
					.getSeller_name().toString().trim());
			txtLikeCount.setText(String.valueOf(dealCheckResponse.getListings()
					.get(i).getLikes())
					+ " likes");
			txtProductName.setText(dealCheckResponse.getListings().get(i)
					.getTitle().toString().trim());
			txtBrandName.setText(dealCheckResponse.getListings().get(i)
					.getCondition().toString().trim());
			btnPrice.setText("$"
					+ dealCheckResponse.getListings().get(i).getPrice());

			// Both size rows are emptied so the previous card's sizes do not remain.
			LLHeader8.removeAllViews();
			LLHeader12.removeAllViews();
			String Size = dealCheckResponse.getListings().get(i).getSizes();

			// Sizes arrive as one comma-separated string. The first 11 buttons, or 7 on smaller
			// screens, go to the first row and the rest to the second. For example, 9 sizes on a
			// small screen give 7 and 2.
			if (Size.length() > 0) {

				String[] sizeArray = Size.split(",");
				for (String size : sizeArray) {
					AppLog.e(TAG, "size" + size);
					if (width > 1000 && height > 1700) {
						if (countShoesSizeLoop <= 10) {
							countShoesSizeLoop++;
							addButtonView(LLHeader8, size);
						} else {
							addButtonView(LLHeader12, size);
						}
					}

					else {
						if (countShoesSizeLoop <= 6) {
							countShoesSizeLoop++;
							addButtonView(LLHeader8, size);
						} else {
							addButtonView(LLHeader12, size);
						}
					}
				}
			}
		}

	}

	/**
	 * Opens the store page for Instagram as a new task.
	 */
	public void installInstagram() {

		PackageManager pm = getActivity().getPackageManager();
		Intent i = pm.getLaunchIntentForPackage("com.instagram.android");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("market://details?id=com.instagram.android"));
		startActivity(intent);

	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is not installed, which is
	 * read as false.
	 */
	private boolean appInstalledOrNot() {
		boolean app_installed;
		try {
			getActivity().getPackageManager().getApplicationInfo(
					"com.instagram.android", 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Builds the deal request from the saved filter and the current pageCount.
	 */
	private void callNextPageApi() {
		try {
			String accessToken = JalriNorApplication
					.getSharedPreference("twitter_key", 0).getString(
							"access_token", null);

			String categoryType = JalriNorApplication.getSharedPreference(
					"deal_check_refine_home", 0)
					.getString("deal_check_category_id", "");

			String brandName = JalriNorApplication.getSharedPreference(
					"deal_check_refine_home", 0)
					.getString("deal_check_event_type_home", "");

			// The saved condition is lowercased with its first letter raised, so "NEW" is sent as
			// "New". An empty value is sent unchanged.
			if (brandName != null && !brandName.equals("")) {
				StringBuilder capitalized = new StringBuilder(brandName
						.toLowerCase());
				capitalized.setCharAt(0,
						Character.toUpperCase(capitalized.charAt(0)));
				brandName = capitalized.toString();
			}

			String sneakerSize = JalriNorApplication.getSharedPreference(
					"deal_check_refine_home", 0)
					.getString("deal_check_shoes_id", "");
			// Without an access token, no request is sent, yet pageCount still advances below.
			if (accessToken != null) {
				ArrayList<Integer> list = new ArrayList<Integer>();
				// "All" is sent as the single category -1.
				if (categoryType.equalsIgnoreCase("All")) {
					list.add(-1);
				} else {
					// A saved list such as "[3, 5]" loses its first and last characters and is
					// split on commas, giving 3 and 5. A part that is not a number throws
					// NumberFormatException, caught below, and pageCount is then not advanced.
					if (categoryType.length() > 0) {
						categoryType = categoryType.trim().substring(1,
								categoryType.trim().length() - 1);
						String temp[] = categoryType.split(",");
						for (int i = 0; i < temp.length; i++) {
							list.add(Integer.valueOf(temp[i].replace(" ", "")));
						}
					}
				}
				ArrayList<Integer> sizeArraylist = new ArrayList<Integer>();
				// Sizes are parsed the same way as categories, with "All" sent as -1.
				if (sneakerSize.equalsIgnoreCase("All")) {
					sizeArraylist.add(-1);
				} else {
					if (sneakerSize.length() > 0) {
						String temp1[] = sneakerSize.trim()
								.substring(1,
										sneakerSize.trim().length() - 1)
								.split(",");
						for (int i = 0; i < temp1.length; i++) {
							sizeArraylist.add(Integer.valueOf(temp1[i]
									.replace(" ", "")));
						}
					}
				}

				PopularRequest dealCheckRequest = new PopularRequest();
				ArrayList<Object> arrayList = new ArrayList<Object>();
				List<String> subList = new ArrayList<String>();
				dealCheckRequest.setAccesstoken(accessToken);
				dealCheckRequest.setCategory(list);
				dealCheckRequest.setCondition(brandName);
				dealCheckRequest.setName("");
				dealCheckRequest.setPage(pageCount);
				dealCheckRequest.setSize(sizeArraylist);
				dealCheckRequest.setSort("");
				startApiCall("post",
						getString(R.string.msg_deal_check), dealCheckRequest,
						getActivity(), Constants.DEAL_CHECK_API_CODE,
						"/api/v1/deal/check");

			}
			pageCount++;
		} catch (IllegalStateException e) {
			AppLog.i(TAG, "IllegalStateException");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same timed overlay as showFadeLikeIcon, without changing the like count.
	 */
	private void showFadeUnLikeIcon() {
		imgFadeUnLike.setVisibility(ImageView.VISIBLE);
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imgFadeUnLike, "alpha",
				1f, 1f);
		fadeOut.setDuration(200);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imgFadeUnLike, "alpha",
				1f, 1f);
		fadeIn.setDuration(200);

		final AnimatorSet mAnimationSet = new AnimatorSet();
		mAnimationSet.play(fadeIn).after(fadeOut);
		mAnimationSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				AppLog.e(TAG, "=====onAnimationEnd====");
				imgFadeUnLike.setVisibility(ImageView.INVISIBLE);
			}
		});
		mAnimationSet.start();
	}

	/**
	 * Parses a page reply and shows its first listing. An empty page replaces dealCheckResponse
	 * but leaves the old views as they were. Then hasCard is false and votes and the info button
	 * are ignored until a page with listings arrives.
	 */
	public void dealResponse(Context context, String response) {
		final Gson gson = new Gson();
		dealCheckResponse = gson.fromJson(response,
				DealCheckAndFindResponse.class);

		totalProductListSize = dealCheckResponse.getListings().size();
		int i = 0;
		if (i < dealCheckResponse.getListings().size()) {
			lastPosition = i;

			ImageOptions options = new ImageOptions();
			options.round = 25;

			((AQuery) aq.id(imgUserIcon)).image(
					dealCheckResponse.getListings().get(i).getLogo(), options);
			((AQuery) aq.id(imgProduct).progress(progressBar)).image(
					dealCheckResponse.getListings().get(i).getImage_url(),
					true, true);

			imgUserIcon.setVisibility(View.VISIBLE);
			imgInfo.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			imgLikeIcon.setVisibility(View.VISIBLE);
			LLHeader7.setVisibility(View.VISIBLE);
			txtSize.setVisibility(View.VISIBLE);

			imgurl = dealCheckResponse.getListings().get(i).getImage_url();

			txtUserName.setText(dealCheckResponse.getListings().get(i)
					.getSeller_name().toString().trim());
			txtLikeCount.setText(String.valueOf(dealCheckResponse.getListings()
					.get(i).getLikes())
					+ " likes");
			txtProductName.setText(dealCheckResponse.getListings().get(i)
					.getTitle().toString().trim());
			txtBrandName.setText(dealCheckResponse.getListings().get(i)
					.getCondition().toString().trim());
			btnPrice.setText("$"
					+ dealCheckResponse.getListings().get(i).getPrice());

			LLHeader8.removeAllViews();
			LLHeader12.removeAllViews();
			// The size row count restarts for the new page's first card.
			countShoesSizeLoop = 0;
			String Size = dealCheckResponse.getListings().get(i).getSizes();

			if (Size.length() > 0) {
				String[] sizeArray = Size.split(",");
				for (String size : sizeArray) {
					AppLog.e(TAG, "size" + size);
					if (width > 1000 && height > 1700) {
						if (countShoesSizeLoop <= 10) {
							countShoesSizeLoop++;
							addButtonView(LLHeader8, size);
						} else {
							addButtonView(LLHeader12, size);
						}
					}

					else {
						if (countShoesSizeLoop <= 6) {
							countShoesSizeLoop++;
							addButtonView(LLHeader8, size);
						} else {
							addButtonView(LLHeader12, size);
						}
					}
				}
			}
			// In intro mode, the start button and the intro pager are set up over the first card.
			if (isLoginFirstTime) {
				btnGetStart.setVisibility(View.VISIBLE);
				adapter = new ViewPagerAdapter(context, pagerArray);
				viewPager.setAdapter(adapter);
			}
		}

	}

	/**
	 * Adds one size button to a row. Its size in pixels depends on screen size and label length.
	 * For example, "10" on a small screen gets 35 by 25, and "10.5" gets 45 by 25.
	 */
	private static void addButtonView(LinearLayout layout, String shoesSize) {
		Button button = new Button(context);
		button.setBackgroundColor(Color.parseColor("#ff6800"));
		button.setText(shoesSize);
		button.setTextColor(Color.parseColor("#ffffff"));
		int size_width, size_hgith;
		if (width > 1000 && height > 1700) {
			AppLog.i(TAG, "==inside nexus 5==");
			if (shoesSize.length() == 1) {

				size_width = 50;
				size_hgith = 40;
			} else if (shoesSize.length() == 2 || shoesSize.length() == 3) {
				size_width = 55;
				size_hgith = 40;
			} else {
				size_width = 75;
				size_hgith = 40;
			}
		} else {
			AppLog.i(TAG, "==normal==");
			if (shoesSize.length() == 1) {
				AppLog.i(TAG, "==length 1==");
				size_width = 28;
				size_hgith = 25;
			} else if (shoesSize.length() == 2 || shoesSize.length() == 3) {
				AppLog.i(TAG, "==length  2 & 3==");
				size_width = 35;
				size_hgith = 25;
			} else {
				AppLog.i(TAG, "==length  other ==");
				size_width = 45;
				size_hgith = 25;
			}
		}

		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(size_width,
				size_hgith);
		parms.gravity = Gravity.CENTER_VERTICAL;
		// A 3 px left margin separates neighbouring buttons.
		parms.setMargins(3, 0, 0, 0);
		button.setLayoutParams(parms);
		button.setPadding(0, 0, 0, 2);
		button.setTextSize(10);
		layout.addView(button);
	}

	/**
	 * Handles the URL shortener reply. The "id" field holds the short URL, and requestCode picks
	 * the share channel. An answer without it shares nothing and asks the user to try again.
	 */
	public void shortUrl(Context context, String response, int requestCode) {
		String shortUrl;

		AppLog.e(TAG, "====resposen=======" + response);
		try {
			JSONObject jObj;
			jObj = new JSONObject(response);
			// getString throws JSONException when "id" is absent, which leads to the alert below.
			shortUrl = jObj.getString("id");
			if (requestCode == Constants.REQUEST_CODE_FOR_EMAIL) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sneaker Deals");
				emailIntent.setType("text/plain");
				emailIntent.putExtra(
						Intent.EXTRA_TEXT,
						"$"
								+ dealCheckResponse.getListings()
										.get(lastPosition).getPrice()
								+ " - "
								+ dealCheckResponse.getListings()
										.get(lastPosition).getTitle()
								+ " - found on @ExampleShop - " + shortUrl);

				// Prefers a mail app whose package ends in ".gm" or whose activity name contains
				// "gmail". The last such match wins. With none, the intent is sent unchanged.
				PackageManager pm = context.getPackageManager();
				final List<ResolveInfo> matches = pm
						.queryIntentActivities(emailIntent, 0);
				ResolveInfo best = null;
				for (final ResolveInfo info : matches) {
					if (info.activityInfo.packageName.endsWith(".gm")
							|| info.activityInfo.name.toLowerCase()
									.contains("gmail"))
						best = info;
				}
				if (best != null)
					emailIntent.setClassName(best.activityInfo.packageName,
							best.activityInfo.name);

				context.startActivity(emailIntent);
			} else if (requestCode == Constants.GOOGLE_SHORT_URL_REQUEST_CODE) {

				// The smsto: scheme with an sms_body extra opens a text message prefilled with the
				// share text.
				Uri uri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra(
						"sms_body",
						"$"
								+ dealCheckResponse.getListings()
										.get(lastPosition).getPrice()
								+ " - "
								+ dealCheckResponse.getListings()
										.get(lastPosition).getTitle()
								+ " - found on @ExampleShop - " + shortUrl);

				context.startActivity(intent);

			} else if (requestCode == Constants.REQUEST_CODE_FOR_FACEBOOK) {
				String msg2;
				tinyurl = shortUrl;
				msg2 = "$"+ dealCheckResponse.getListings()
										.get(lastPosition).getPrice()
								+ " - "
								+ dealCheckResponse.getListings()
										.get(lastPosition).getTitle()
								+ " - found on @ExampleShop - "
								+ tinyurl;
				AppLog.e(TAG, "===full details==="
						+ msg2);

				// Uses the native share dialog when the Facebook app supports it, and otherwise
				// the web feed dialog.
				if (FacebookDialog.canPresentShareDialog(DealCheckFragment.context,
						FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
							fbshareactivity)
							.setPicture(imgurl)
							.setLink(
									dealCheckResponse.getListings()
											.get(lastPosition)
											.getProduct_url())
							.setDescription("")
							.setName(msg2)
							.build();
					// The helper tracks the pending call so its result reaches onActivityResult's
					// callback.
					uiHelper.trackPendingDialogCall(shareDialog
							.present());
				} else {
					// fallback
					publishFeedDialog();
				}
			}
			else if (requestCode == Constants.REQUEST_CODE_FOR_TWITTER) {

				String msg1;
				tinyurl = shortUrl;
				msg1 = "$"
						+ dealCheckResponse.getListings()
								.get(lastPosition).getPrice()
						+ " - "
						+ dealCheckResponse.getListings()
								.get(lastPosition).getTitle()
						+ " - found on @ExampleShop - " + tinyurl;

				// TwitterWebviewActivity receives the message as STATUS and the picture URL as
				// URL.
				Intent i = new Intent(DealCheckFragment.context,
						TwitterWebviewActivity.class);
				i.putExtra("STATUS", msg1);
				i.putExtra("URL", imgurl);
				DealCheckFragment.context.startActivity(i);

			} else if (requestCode == Constants.REQUEST_CODE_FOR_INSTAGRAM) {
				AppLog.e(TAG, "====shoort url===" + shortUrl);
				tinyurl = shortUrl;
				// The Instagram share waits until DownloadFile has saved the picture, and then
				// calls shareInstagram.
				DownloadFile df = new DownloadFile(context);
				df.execute("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The shortener answered with an error instead of a short link.
			Utils.showAlertDialog(context, context.getString(R.string.server_response), context.getString(R.string.please_try_again));
		}
	}

	/**
	 * Created when the fragment is constructed, so posted votes run on that thread's looper, the
	 * one whose views they change.
	 */
	Handler handler = new Handler();

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Refreshes the filter icon, since the filter screen may have changed the saved choices.
		isFilterSelected();
		// When isSearch is set, browsing restarts from page 1 with the current filter, and the
		// flag is cleared so it happens once.
		if (isSearch) {
			pageCount = 1;
			isSearch = false;
			callNextPageApi();
		}

	}

	/**
	 * Every feed field is empty, so the web dialog opens with nothing filled in.
	 */
	private void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("name", "");
		params.putString("caption", "");
		params.putString("description", "");
		params.putString("link", "");
		params.putString("picture", "");

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
				fbshareactivity, Session.getActiveSession(), params))
				.build();

		feedDialog.show();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Opens the filter screen with a slide transition. onResume refreshes the icon when the
		// user returns.
		case R.id.action_filter:
			Intent openFilterActivity = new Intent(getActivity(),
					DealCheckFilterSherlockActivity.class);
			startActivity(openFilterActivity);
			getActivity().overridePendingTransition(R.anim.bottom_up,
					R.anim.bottom_down);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		menuitem = menu;
		isFilterSelected();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The filter item is made visible each time the menu is prepared.
		menu.findItem(R.id.action_filter).setVisible(true);
	}

	/**
	 * Same check as appInstalledOrNot, for the Facebook app's package.
	 */
	private boolean facebookAppInstalledOrNot() {
		boolean app_installed;
		try {
			getActivity().getPackageManager().getApplicationInfo(
					"com.facebook.katana", 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Lights the filter icon when any of the three saved filter values is non-empty, and shows the
	 * plain icon otherwise. It does nothing until the menu has been created.
	 */
	private void isFilterSelected() {
		String category = JalriNorApplication.getSharedPreference(
				"deal_check_refine_home", 0).getString(
				"deal_check_sub_types_home", "");
		String sneakerSize = JalriNorApplication.getSharedPreference(
				"deal_check_refine_home", 0).getString(
				"deal_check_sub_types_size_home", "");
		String condition = JalriNorApplication.getSharedPreference(
				"deal_check_refine_home", 0).getString(
				"deal_check_event_type_home",
				"");
		if ((category != null && !category.equalsIgnoreCase(""))
				|| (sneakerSize != null && !sneakerSize.equalsIgnoreCase(""))
				|| (condition != null && !condition.equalsIgnoreCase(""))) {
			if (menuitem != null && menuitem.size() > 0) {
				menuitem.getItem(0).setIcon(
						getResources().getDrawable(R.drawable.seting_btn_on));
			}
		} else {
			if (menuitem != null && menuitem.size() > 0) {
				menuitem.getItem(0).setIcon(
						getResources().getDrawable(R.drawable.seting_btn));
			}
		}
	}

	/**
	 * Downloads the current picture to external storage off the main thread, then shares it to
	 * Instagram. Every run writes the same file name, so each download replaces the last one.
	 */
	class DownloadFile extends AsyncTask<String, Integer, String> {

		ProgressDialog mProgressDialog;
		String strFolderName;

		public DownloadFile(Context context) {
			// The dialog is built on the given context, because onPreExecute shows it on the main
			// thread.
			mProgressDialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("Downloading");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				AppLog.e(TAG, "=====IMG URL==="+imgurl);

				// imgurl is read when the task runs, so it is the picture of the card drawn last.
				URL url = new URL(imgurl);
				URLConnection connection = url.openConnection();
				connection.connect();
				String targetFileName = "Model.jpeg";

				// The length comes from this first connection, while the bytes are read through
				// url.openStream, a second connection.
				int lengthOfFile = connection.getContentLength();
				String PATH = Environment.getExternalStorageDirectory()
						+ "/SDeal/";

				File folder = new File(PATH);

				// mkdir creates only the last folder, which is enough since external storage
				// itself already exists.
				if (!folder.exists()) {
					folder.mkdir();
				}

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(PATH + targetFileName);

				// Copies in 1 KB chunks until read returns -1 at the end of the stream.
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Progress is bytes read so far as a percentage of the reported length, e.g.
					// 512 of 2048 bytes gives 25. getContentLength returns -1 when the length is
					// unknown, and then no percentage is given.
					if (lengthOfFile > 0)
						publishProgress((int) ((total * 100) / lengthOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// The failure goes to onPostExecute, which then shares nothing.
				return e.toString();
			}
			return null;

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mProgressDialog.setProgress(progress[0]);
			// The dialog's maximum is 100 unless it is set, so it closes when 100 percent is
			// reported.
			if (mProgressDialog.getProgress() == mProgressDialog.getMax()) {
				mProgressDialog.dismiss();

			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed again here because unknown-length downloads never reach 100 in
			// onProgressUpdate.
			mProgressDialog.dismiss();
			// Without the picture, the file on storage may be another deal's: the user is told.
			if (result != null) {
				Utils.showAlertDialog(context, context.getString(R.string.server_response), context.getString(R.string.please_try_again));
				return;
			}
			// This path must match PATH plus targetFileName in doInBackground.
			shareInstagram(Uri
					.parse("file://" + Environment.getExternalStorageDirectory()+"/SDeal//Model.jpeg")); //the path of your image
		}
	}
}
