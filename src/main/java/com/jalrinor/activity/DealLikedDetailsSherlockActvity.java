/*
 * Shows one deal passed in through the launching intent and offers to view its description, buy it
 * or share it. onCreate fills the header, product image, price and a row of size buttons, and
 * turns a left-to-right swipe into going back. Every share option first posts the product URL to
 * the short-URL API through startApiCall with its own request code. apiResponse reads the short
 * link and uses that code to choose the channel: SMS, email, a Facebook share dialog, a Twitter
 * web view, or, for Instagram, an image download followed by a share. Most views and flags are
 * static fields shared by all instances, so onCreate resets the counters before use.
 */
package com.jalrinor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalrinor.R;
import com.jalrinor.baseapi.BaseSherlockFragmentActivity;
import com.jalrinor.baseapi.IBaseApiResponse;
import com.jalrinor.fragment.TwitterWebviewActivity;
import com.jalrinor.http.model.GoogleShortUrlRequest;
import com.jalrinor.pojo.DealCheckPojo;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the response target given to startApiCall, so every
 * short-URL result comes back to apiResponse with the request code that was sent.
 */
public class DealLikedDetailsSherlockActvity extends BaseSherlockFragmentActivity implements View.OnClickListener,IBaseApiResponse {

	private static final String TAG = DealLikedDetailsSherlockActvity.class.getName();
	/**
	 * Static, so these references outlive one screen; init reassigns each of them from the current
	 * layout on every onCreate.
	 */
	private static ImageView imgUserIcon, imgInfo, imgProduct, imgBuy, imgShare;
	private static TextView txtUserName, txtLikeCount, txtProductName, txtBrandName,
							txtSize;
	private static Button btnPrice;
	/**
	 * Screen size in pixels, set in onCreate before any size button is built; addButtonView and
	 * the row split both treat width over 1000 and height over 1700 as the large layout.
	 */
	private static int height;
	private static int width;
	/**
	 * True means the description panel is hidden, so the next info tap opens it. Each screen opens
	 * with the panel hidden, so onCreate sets it again.
	 */
	private static boolean isBuyNowDialogOpen   = true;	
	private static LinearLayout LLHeader8, LLHeader12;
	/**
	 * Number of size buttons placed in the first row so far; public and static, so onCreate zeroes
	 * it before building the rows.
	 */
	public static int countShoesSizeLoop = 0;
	private RelativeLayout Rl_Top;
	DealCheckPojo dealLikeObj;
	/**
	 * Created again in every onCreate; the lifecycle overrides below forward to it so a Facebook
	 * share dialog call can be tracked across the activity result.
	 */
	private static UiLifecycleHelper uiHelper;
	AdView adView;
	RelativeLayout adRL;
	ImageView imgLikeIcon;
	private TextView txtP_Info;
	private RelativeLayout rLHeader6;
	 LinearLayout action_sheet;
	 /**
	  * True while the share action sheet is hidden; every share option and cancel hide the sheet
	  * and set it back to true, so the next share tap opens it.
	  */
	 boolean flag = true;
	 static Button sharefacebookAction, sharetwitterAction, shareemailAction, shareInstragramAction, sharetMessageAction, cancel;
	 /**
	  * Last short link read by apiResponse; the Instagram share reads it only after the download
	  * finishes, so it must be set before DownloadFile starts.
	  */
	 static String shortUrl = "";
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getSupportActionBar().setTitle(getString(R.string.details));
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_deak_liked_detail);
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(arg0);
		countShoesSizeLoop =0;
		// Static, so it may still be false from an earlier screen that was left with the
		// description open.
		isBuyNowDialogOpen = true;
		// The intent must carry a DealCheckPojo under "sampleObject"; everything below, including
		// init, reads from it.
		this.dealLikeObj  =(DealCheckPojo)getIntent().getSerializableExtra("sampleObject");
		AppLog.e(TAG, "======ID======"+this.dealLikeObj.getId());
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Measured before init and before the size loop, because addButtonView reads these values.
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		AppLog.d(TAG, "==WIDTH AND HEIGHT === "+width +"\n"+height);
		// Must come before the size loop: it finds LLHeader8 and LLHeader12 and empties them.
		init();
		String Size = dealLikeObj.getSizes(); 
    	// getSizes must not be null; an empty string adds no buttons.
    	if(Size.length()>0)
    	{
    		// Split on commas only, with no trimming, so "7,8,9" gives three buttons and "7, 8"
    		// keeps the space in " 8".
    		String[] sizeArray = Size.split(",");
    	    for (String size : sizeArray) {
    	    	AppLog.e(TAG, "size" + size);
    	    	// The counter is checked before it is incremented, so large screens put 11 sizes
    	    	// in the first row (counts 0 to 10) and smaller screens put 7 (counts 0 to 6). For
    	    	// example, 9 sizes on a small screen give 7 buttons in LLHeader8 and 2 in
    	    	// LLHeader12.
    	    	if(width>1000 && height>1700){
    	    		if(countShoesSizeLoop<=10){
    	    			countShoesSizeLoop++;
        	    		addButtonView(LLHeader8,size);
        	    	}else{
        	    		addButtonView(LLHeader12,size);
        	    	}
    	    	}else{
    	    	
    	    	if(countShoesSizeLoop<=6){
    	    		countShoesSizeLoop++;
    	    		addButtonView(LLHeader8,size);
    	    	}else{
    	    		addButtonView(LLHeader12,size);
    	    	}
    	    	}
    	    }
    	}
    	//=============GESTURE==============
    	final GestureDetector gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
			
		@Override
		public boolean onDoubleTap (MotionEvent e) {
				AppLog.e(TAG, "===onDoubleTap===");
				return super.onDoubleTap(e);
			}
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				try {
	                 // A swipe that drifts more than 250 px vertically is not treated as
	                 // horizontal.
	                 if (Math.abs(e1.getY()-e2.getY()) > 250) return false;
	               
	                 // right to left swipe is ignored
	                 if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
	                 }  else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
	                	
	                     AppLog.i(TAG, "==UNLIKE==");
	                     onBackPressed();
	                 }
	             } catch (Exception e) {}
	             return true;
			}
			});
    	
		// assign gesture to the top layout of the activity
		Rl_Top.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});
		
		//================END==================
	}

	@SuppressLint("NewApi")
	private void init() {
		imgUserIcon = (ImageView) findViewById(R.id.imgUserIcon);
		imgInfo = (ImageView) findViewById(R.id.imgInfo);
		imgProduct = (ImageView) findViewById(R.id.imgProduct);
		imgBuy = (ImageView) findViewById(R.id.imgBuy);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		txtLikeCount = (TextView) findViewById(R.id.txtLikeCount);
		txtProductName = (TextView) findViewById(R.id.txtProductName);
		txtBrandName = (TextView) findViewById(R.id.txtBrandName);
		btnPrice = (Button) findViewById(R.id.btnPrice);
		txtSize = (TextView) findViewById(R.id.txtSize);
		imgLikeIcon = (ImageView) findViewById(R.id.imgLikeIcon);
		Rl_Top = (RelativeLayout)findViewById(R.id.Rl_Top);
		LLHeader8 = (LinearLayout)findViewById(R.id.LLHeader8);
		LLHeader12 = (LinearLayout)findViewById(R.id.LLHeader12);
		adView = (AdView) findViewById(R.id.adView);
		// A new ad is requested each time the screen is created.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adRL = (RelativeLayout)findViewById(R.id.adRL);
		// Clears any size buttons from the layout before onCreate adds new ones.
		LLHeader8.removeAllViews();
		LLHeader12.removeAllViews();
		txtP_Info = (TextView) findViewById(R.id.txtP_Info);
		rLHeader6 = (RelativeLayout) findViewById(R.id.RLHeader6);
		action_sheet = (LinearLayout)findViewById(R.id.action_sheet);
		sharefacebookAction = (Button) findViewById(R.id.sharefacebookAction);
		sharetwitterAction = (Button) findViewById(R.id.sharetwitterAction);
		shareemailAction = (Button) findViewById(R.id.shareemailAction);
		shareInstragramAction = (Button) findViewById(R.id.shareInstragramAction);
		 sharetMessageAction = (Button) findViewById(R.id.sharetMessageAction);
		 cancel = (Button) findViewById(R.id.cancel);
		
		imgInfo.setOnClickListener(this);
		imgBuy.setOnClickListener(this);
		imgShare.setOnClickListener(this);
		shareemailAction.setOnClickListener(this);
		sharefacebookAction.setOnClickListener(this);
		sharetwitterAction.setOnClickListener(this);
		shareInstragramAction.setOnClickListener(this);
		sharetMessageAction.setOnClickListener(this);
		cancel.setOnClickListener(this);
		AQuery aq = new AQuery(getApplicationContext());
		ImageOptions options = new ImageOptions();
		// Rounds the seller logo's corners by 25.
		options.round = 25;
		
		aq.id(imgUserIcon).image(this.dealLikeObj.getLogo(), options);
		// Shows the progress bar while the product image loads; the two true flags let AQuery use
		// its memory and file caches.
		aq.id(imgProduct).progress(R.id.progressBar).image(this.dealLikeObj.getImage_url(), true, true);
		txtUserName.setText(this.dealLikeObj.getSeller_name());
		txtLikeCount.setText(this.dealLikeObj.getLikes()+" likes");
		txtProductName.setText(this.dealLikeObj.getTitle());
		txtBrandName.setText(this.dealLikeObj.getCondition());
		btnPrice.setText("$"+this.dealLikeObj.getPrice());
		// Like status "1" swaps in the liked icon; any other value keeps the layout's default, and
		// a null status would throw here.
		if(this.dealLikeObj.getLike_status().equalsIgnoreCase("1"))
		{
			imgLikeIcon.setBackground(getResources().getDrawable(R.drawable.deal_liked));
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgInfo:
			// Toggles the description panel: the text is filled only when opening, and closing
			// slides it out and leaves it invisible.
			if(isBuyNowDialogOpen){
				isBuyNowDialogOpen = false;
				Animation bottomUp = AnimationUtils.loadAnimation(DealLikedDetailsSherlockActvity.this, R.anim.slide_in_up);
				rLHeader6.startAnimation(bottomUp);
				txtP_Info.setText(this.dealLikeObj.getDescription());
				rLHeader6.setVisibility(View.VISIBLE);
				}else{
					isBuyNowDialogOpen = true;
					Animation bottomUp = AnimationUtils.loadAnimation(DealLikedDetailsSherlockActvity.this, R.anim.slide_out_up);
					rLHeader6.startAnimation(bottomUp);
					rLHeader6.setVisibility(View.INVISIBLE);
				}
			break;
			
		case R.id.imgBuy:
			// Opens the product URL in any app that accepts a browsable VIEW intent.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.dealLikeObj.getProduct_url()));
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(i);
			break;
			
			
		case R.id.imgShare:
			
			// Toggles the share sheet with a slide-up or slide-down animation, keeping flag in
			// step with its visibility.
			if (flag) {

				Animation bottomUp = AnimationUtils.loadAnimation(DealLikedDetailsSherlockActvity.this,
						R.anim.bottom_up);

				action_sheet.startAnimation(bottomUp);
				action_sheet.setVisibility(View.VISIBLE);
				flag = false;

			} else {
				Animation bottomUp = AnimationUtils.loadAnimation(DealLikedDetailsSherlockActvity.this,
						R.anim.bottom_down);

				action_sheet.startAnimation(bottomUp);
				action_sheet.setVisibility(View.GONE);
				flag = true;
			}
			break;
			
		case R.id.sharefacebookAction:
			 // Each share option hides the sheet before it acts, so the sheet is closed whichever
			 // path follows.
			 Animation bottomUpFb = AnimationUtils.loadAnimation(DealLikedDetailsSherlockActvity.this,
			R.anim.bottom_down);
			action_sheet.startAnimation(bottomUpFb);
			action_sheet.setVisibility(View.GONE);
			flag = true;
			// With the Facebook app absent the user is offered the store page; only "Yes" does
			// anything, and "No" just dismisses the dialog.
			if (!facebookAppInstalledOrNot()) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent i = new Intent("android.intent.action.VIEW");
							i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana"));
							startActivity(i);
							break;
						}
					}
				};
				new AlertDialog.Builder(this)
						.setMessage(
								"Facebook Application is not installed/Updated in your device.  \n Are you want to install/Update?")
						.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
	        } else {
	        	// The request code chosen here tells apiResponse to build a Facebook share once
	        	// the short link arrives.
	        	GoogleShortUrlRequest googleUrlforfb = new GoogleShortUrlRequest();
	        		googleUrlforfb.setLongUrl(this.dealLikeObj.getProduct_url());
					 startApiCall("post", "Loading...", googleUrlforfb,  this, Constants.REQUEST_CODE_FOR_FACEBOOK_DETAILS, getString(R.string.short_url_api));	
			}
				
			break;
			
		case R.id.sharetwitterAction:
			Animation bottomUpTwit = AnimationUtils.loadAnimation(DealLikedDetailsSherlockActvity.this,
					R.anim.bottom_down);
			action_sheet.startAnimation(bottomUpTwit);
			action_sheet.setVisibility(View.GONE);
			flag = true;
			
			GoogleShortUrlRequest googleUrlfortwitter = new GoogleShortUrlRequest();
			googleUrlfortwitter.setLongUrl(this.dealLikeObj.getProduct_url());
			// Twitter needs no installed app; the short link is sent to the in-app web view.
			startApiCall("post", "Loading...", googleUrlfortwitter,  this, Constants.REQUEST_CODE_FOR_TWITTER_DETAILS, getString(R.string.short_url_api));	
						
			break;
			
		case R.id.shareInstragramAction:
			Animation bottomUpInsta = AnimationUtils.loadAnimation(DealLikedDetailsSherlockActvity.this,
					R.anim.bottom_down);
			action_sheet.startAnimation(bottomUpInsta);
			action_sheet.setVisibility(View.GONE);
			flag = true;
			// Instagram must be installed, because the final share intent is aimed at its package.
			if (!appInstalledOrNot()) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							installInstagram();
							break;
						}
					}
				};
				new AlertDialog.Builder(this)
						.setMessage("Instagram Application is not installed. \n Would you like to install?")
						.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
	        } else {
	        	
	        	GoogleShortUrlRequest googleUrlForInstagram = new GoogleShortUrlRequest();
	        	googleUrlForInstagram.setLongUrl(this.dealLikeObj.getProduct_url());
	        	AppLog.e(TAG, "===img url==="+this.dealLikeObj.getProduct_url());
	        	startApiCall("post", "Loading...", googleUrlForInstagram,  this, Constants.REQUEST_CODE_FOR_INSTAGRAM_DETAILS, getString(R.string.short_url_api));	
			}
			
			break;
			
		case R.id.shareemailAction:
			Animation bottomUpEmail = AnimationUtils.loadAnimation(DealLikedDetailsSherlockActvity.this,
					R.anim.bottom_down);
			action_sheet.startAnimation(bottomUpEmail);
			action_sheet.setVisibility(View.GONE);
			flag = true;
			
			GoogleShortUrlRequest googleUrlForEmail = new GoogleShortUrlRequest();
			googleUrlForEmail.setLongUrl(this.dealLikeObj.getProduct_url());
			// The email text is built after the short link returns.
			startApiCall("post", "Loading...", googleUrlForEmail,  this, Constants.REQUEST_CODE_FOR_EMAIL_DETAILS, getString(R.string.short_url_api));	
			
			break;
			
		case R.id.sharetMessageAction:
			Animation bottomUpMsg = AnimationUtils.loadAnimation(DealLikedDetailsSherlockActvity.this,
					R.anim.bottom_down);
			action_sheet.startAnimation(bottomUpMsg);
			action_sheet.setVisibility(View.GONE);
			flag = true;
			GoogleShortUrlRequest googleUrlForMsg = new GoogleShortUrlRequest();
			googleUrlForMsg.setLongUrl(this.dealLikeObj.getProduct_url());
			// Text message sharing uses GOOGLE_SHORT_URL_REQUEST_CODE_FOR_DETAILS, the first
			// branch checked in apiResponse.
			startApiCall("post", "Loading...", googleUrlForMsg,  this, Constants.GOOGLE_SHORT_URL_REQUEST_CODE_FOR_DETAILS, getString(R.string.short_url_api));	
			
			break;
			
			
		case R.id.cancel:
			Animation bottomUpCancel = AnimationUtils.loadAnimation(DealLikedDetailsSherlockActvity.this,
			R.anim.bottom_down);
			action_sheet.startAnimation(bottomUpCancel);
			action_sheet.setVisibility(View.GONE);
			flag = true;
			break;
			
		default:
			break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	/**
	 * Sizes the button in pixels from the label length and the screen class. For example, on a
	 * large screen "9" gives 50x40, "10" or "7.5" gives 55x40 and "10.5" gives 75x40; smaller
	 * screens use 28, 35 or 45 wide by 25 high.
	 */
	private void addButtonView(LinearLayout layout,String shoesSize) {
		Button button = new Button(this);
		button.setBackgroundColor(Color.parseColor("#ff6800"));
		button.setText(shoesSize);
		button.setTextColor(Color.parseColor("#ffffff"));
		int size_width=0, size_height = 0;
		if(width>1000 && height>1700){
			AppLog.i(TAG, "==inside nexus 5==");
			if( shoesSize.length() == 1){
				size_width = 50;
				size_height= 40;
		      } else if(shoesSize.length() == 2 || shoesSize.length() == 3 ){
		    	  size_width = 55;
					size_height= 40;
			} else {
				size_width = 75;
				size_height= 40;
			}
		}else{
		AppLog.i(TAG, "==normal==");
		if( shoesSize.length() == 1){
			AppLog.i(TAG, "==length 1==");
			size_width = 28;
			size_height= 25;
	      } else if(shoesSize.length() == 2 || shoesSize.length() == 3 ){
	    	  AppLog.i(TAG, "==length  2 & 3==");
	    	  size_width = 35;
				size_height= 25;
		} else {
			AppLog.i(TAG, "==length  other ==");
			size_width = 45;
			size_height= 25;
		}
		}
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(size_width,size_height);
		parms.gravity = Gravity.CENTER_VERTICAL;
		// A 3 px left margin spaces the buttons within a row.
		parms.setMargins(3, 0, 0, 0);
		button.setLayoutParams(parms);
		button.setPadding(0, 0, 0, 2);
		button.setTextSize(10);
		layout.addView(button);
	}
	
	@Override
	public void apiResponse(String response, int requestCode) {
		try {
			JSONObject jsonObject= new JSONObject(response);
			shortUrl = jsonObject.getString("id");
			if (requestCode == Constants.GOOGLE_SHORT_URL_REQUEST_CODE_FOR_DETAILS) {
				// A smsto URI with no number lets the messaging app ask for the recipient; the
				// body is price, title and short link.
				Uri uri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body",
						"$" + dealLikeObj.getPrice() + " - " + dealLikeObj.getTitle() + " - found on @ExampleShop - " + shortUrl);
				startActivity(intent);
			} else {
				if(requestCode==Constants.REQUEST_CODE_FOR_EMAIL_DETAILS){// Email
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "ExampleShop");
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "$" + dealLikeObj.getPrice() + " - " + dealLikeObj.getTitle() + " - found on @ExampleShop - " + shortUrl);
					// Prefer the Gmail app when it is installed
					final List<ResolveInfo> matches = this.getPackageManager().queryIntentActivities(emailIntent, 0);
					ResolveInfo best = null;
					// Keeps the last match whose package ends in ".gm" or whose activity name
					// contains "gmail"; with no match the intent is left for the system to
					// resolve.
					for (final ResolveInfo info : matches) {
					    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
					        best = info;
					}
					if (best != null) {
					    emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
					}
					this.startActivity(emailIntent);
					
				}else if(requestCode == Constants.REQUEST_CODE_FOR_INSTAGRAM_DETAILS){//Instagram
					// Instagram shares an image, so the picture is downloaded first and
					// shareInstagram runs from onPostExecute.
					DownloadFile df = new DownloadFile();
					df.execute(shortUrl);
					
				} else if(requestCode == Constants.REQUEST_CODE_FOR_FACEBOOK_DETAILS){//FB
					String str ="$" + dealLikeObj.getPrice() + " - " + dealLikeObj.getTitle() + " - found on @ExampleShop - " + shortUrl;
					AppLog.e(TAG, "===full details==="+str);
					 // The native share dialog is used only when the installed Facebook app
					 // supports it; present returns a pending call that uiHelper tracks until
					 // onActivityResult.
					 if (FacebookDialog.canPresentShareDialog(this,FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
				            // Publish the post using the Share Dialog
				            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
				                    .setLink(shortUrl).setDescription("").setName(str).build();
				            uiHelper.trackPendingDialogCall(shareDialog.present());

				        } else {
				            // Fallback: publish the post using the Feed Dialog
				            publishFeedDialog();
				        }
				}else if(requestCode == Constants.REQUEST_CODE_FOR_TWITTER_DETAILS){//twitter
					 String str ="$" + dealLikeObj.getPrice() + " - " + dealLikeObj.getTitle() + " - found on @ExampleShop - " + shortUrl;
					// The web view gets the status text, which contains the short link, and the
					// deal's image URL under "URL".
					Intent i = new Intent(this, TwitterWebviewActivity.class);
					i.putExtra("STATUS", str);
					i.putExtra("URL", this.dealLikeObj.getImage_url());
					this.startActivity(i);
				}
				
			}  
		} catch (JSONException e) {
			e.printStackTrace();
			// The shortener answered with an error instead of a short link.
			Utils.showAlertDialog(this, getString(R.string.server_response), getString(R.string.please_try_again));
		}
		
	}

	@Override
	public void requestTimeout(int requestCode) {
		
	}

	@Override
	public void apiResponseError(int intErrorCode, int requestCode) {
		
	}

	/**
	 * Detects the app by looking up its package; NameNotFoundException means it is absent.
	 */
	private boolean appInstalledOrNot() {

		boolean app_installed = false;
		try {
			getPackageManager().getApplicationInfo("com.instagram.android", 0);
			app_installed =  true;
		}
		catch(PackageManager.NameNotFoundException e){
			app_installed = false;
		}
		return app_installed;
	}
	
	/**
	 * Opens the store listing in a new task.
	 */
	public void installInstagram() {

		getPackageManager().getLaunchIntentForPackage("com.instagram.android");
		Intent i = new Intent(Intent.ACTION_VIEW);

		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse("market://details?id=com.instagram.android"));
		startActivity(i);

	}
	
	/**
	 * Sends the downloaded image and the deal text only to the Instagram package, so no chooser is
	 * shown.
	 */
	private void shareInstagram(Uri uri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
	 	share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		share.putExtra(Intent.EXTRA_STREAM, uri);

		share.putExtra(Intent.EXTRA_TEXT, "$" + dealLikeObj.getPrice() + " - " + dealLikeObj.getTitle() + " - found on @ExampleShop - " + shortUrl);
		share.setPackage("com.instagram.android");
		 startActivity(share);
	}
	
	/**
	 * The same package lookup as appInstalledOrNot, for the Facebook app.
	 */
	private boolean facebookAppInstalledOrNot() {

		boolean app_installed = false;
		try {
			getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			app_installed =  true;
		}
		catch(PackageManager.NameNotFoundException e){
			app_installed = false;
		}
		return app_installed;
	}

	private void publishFeedDialog() {
	    Bundle params = new Bundle();
	    params.putString("name", "");
	    params.putString("caption", "");
	    params.putString("description", "");
	    params.putString("link", "");
	    params.putString("picture", "");

	    // Builds the feed dialog on the current active Facebook session.
	    WebDialog feedDialog = (
	        new WebDialog.FeedDialogBuilder(this,
	            Session.getActiveSession(),
	            params))
	        .build();
	    feedDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            AppLog.e("Activity", String.format("Error: %s", error.toString()));
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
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
	}

	/**
	 * Inner task that reads the outer deal and calls back into the activity; its progress dialog
	 * is built with the activity when the task is constructed.
	 */
	class DownloadFile extends AsyncTask<String, Integer, String> {
		String strFolderName;
		ProgressDialog mProgressDialog = new ProgressDialog(DealLikedDetailsSherlockActvity.this);

		public DownloadFile() {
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
		protected String doInBackground(String... productUrl) {
			int count;
			try {
				AppLog.e(TAG, "=====IMG URL==="+dealLikeObj.getImage_url());
				// Downloads the deal's image URL.
				URL url = new URL(dealLikeObj.getImage_url());
				URLConnection connection = url.openConnection();
				// This connection supplies only the content length; the bytes are read through a
				// second stream opened from the same URL.
				connection.connect();
				String targetFileName = "Model.jpeg";
				int lengthOfFile = connection.getContentLength();
				
				// Saves to a fixed SDeal/Model.jpeg in external storage, so each download
				// overwrites the previous one; mkdir creates just that one folder.
				String PATH =  Environment.getExternalStorageDirectory() + "/SDeal/";
				File folder = new File(PATH);
				if(!folder.exists()){
				    folder.mkdir();//If there is no folder it will be created.
				}
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(PATH + targetFileName);
				// Copies in 1 KB chunks, counting bytes for the progress percentage.
				byte data[] = new byte[1024];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Progress is a percentage of the reported length. For example, 512 bytes of
					// 2048 gives 25. With no length reported there is no percentage to give.
					if (lengthOfFile > 0)
						publishProgress((int) (total * 100 / lengthOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// The failure goes to onPostExecute, which then shares nothing.
				return e.toString();
			}
			// Null signals success to onPostExecute.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mProgressDialog.setProgress(progress[0]);
			// The dialog's maximum is 100 by default, so a report of 100 percent closes it before
			// the task ends.
			if (mProgressDialog.getProgress() == (mProgressDialog.getMax())) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses again for downloads that reported no length and so never reached 100.
			mProgressDialog.dismiss();
			// Without the picture, the file on storage may be another deal's: the user is told.
			if (result != null) {
				Utils.showAlertDialog(DealLikedDetailsSherlockActvity.this, getString(R.string.server_response), getString(R.string.please_try_again));
				return;
			}
			// This URI names the same file that doInBackground wrote.
			shareInstagram(Uri.parse("file://"+Environment.getExternalStorageDirectory() + "/SDeal//Model.jpeg"));
		}
	}
	
}
