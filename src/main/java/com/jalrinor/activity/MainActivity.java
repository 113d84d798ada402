/*
 * Hosts a navigation drawer whose entries depend on a login flag kept in the "twitter_key" shared
 * preferences, and swaps fragments into content_frame as entries are picked. updateUi fills the
 * title and icon arrays from that flag, and each login, connect or logout path then builds a new
 * MenuListAdapter so the drawer follows the flag. apiResponse is the one callback for network
 * replies: it branches on request code, stores user details on successful login or connect, and
 * hands other replies to fragment instances. Static fields carry this activity, the intent URI and
 * click flags to LoginFragment, AccountFragment and DealCheckFragment, and onResume and
 * onActivityResult route returning Twitter, camera, gallery and Facebook results.
 */
package com.jalrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.jalrinor.R;
import com.jalrinor.JalriNorApplication;
import com.jalrinor.adapter.MenuListAdapter;
import com.jalrinor.baseapi.IBaseApiResponse;
import com.jalrinor.fragment.AccountFragment;
import com.jalrinor.fragment.DealCheckFragment;
import com.jalrinor.fragment.DealFinderFragment;
import com.jalrinor.fragment.DealLikedFragment;
import com.jalrinor.fragment.FAQ;
import com.jalrinor.fragment.LoginFragment;
import com.jalrinor.fragment.PopularDealFragment;
import com.jalrinor.utils.AppLog;
import com.jalrinor.utils.Constants;
import com.jalrinor.utils.DialogHelper;
import com.jalrinor.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog and API callback interfaces so helpers and requests can report back here
 * with a tag or request code.
 */
public class MainActivity extends SherlockFragmentActivity implements DialogHelper.MessageDialogSingleButton, IBaseApiResponse, DialogHelper.MessageDialogTwoButton {

	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	
	/**
	 * Holds the latest fragment transaction; each path that swaps content begins a new one here
	 * before committing it.
	 */
	static FragmentTransaction ft;
	/**
	 * Static, so the toggle built in onCreate is the one synced in onPostCreate and told about
	 * configuration changes.
	 */
	static ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Replaced with a new adapter after every login or logout, because the adapter is built from
	 * the title and icon arrays as they stood when it was made.
	 */
	static MenuListAdapter mMenuAdapter;
	 
	/**
	 * Updated by the setTitle override on every call, including "LOGOUT", which never reaches the
	 * action bar.
	 */
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private static final String TAG = MainActivity.class.getName();
	// title
	String[] title; 
	// icon
	int[] icon; 
	/**
	 * Cleared in onResume only when the user is logged in; it is set outside this class.
	 */
	public static boolean isFBClickedFromAC=false;
	/**
	 * When set, onCreate clears it and skips the automatic DEAL CHECK selection for that one
	 * creation.
	 */
	public static boolean isTwitterBtnClickedFromAC=false;
	/**
	 * Each fragment is created once per activity instance and reused by every replace, so a drawer
	 * entry always brings back the same object; dealLikedFragment and dealFinderFragment also
	 * receive their API replies directly from apiResponse.
	 */
	Fragment dealCheckFragment = new DealCheckFragment();
	Fragment popularDealFragment = new PopularDealFragment();
	Fragment dealFinderFragment = new DealFinderFragment();
	Fragment faqFragment = new FAQ();
	Fragment loginFragment = new LoginFragment();
	Fragment dealLikedFragment = new DealLikedFragment();
	Fragment accountfragment = new AccountFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//ACTION BAR CUSTOM 
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		setContentView(R.layout.drawer_main);
		//Initializing
	    mTitle = mDrawerTitle = getTitle();
	    // Must run before the adapter is built below, since it is what fills the title and icon
	    // arrays the adapter reads.
	    updateUi();
	    // Hands this activity to static fields of three fragments so they can call back into it.
	    DealCheckFragment.fbshareactivity=this;
	    LoginFragment.mContext=this;
	    AccountFragment.mContext=this;
	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    mDrawerList = (ListView) findViewById(R.id.listview_drawer);
	    
	    // Set the drawer shadow
	    mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,GravityCompat.START);
	    
	    // The entry count is 7 when logged in and 5 when not, depending on what updateUi just
	    // chose.
	    mMenuAdapter = new MenuListAdapter(this, title, icon);
	    
	    mDrawerList.setAdapter(mMenuAdapter);
	    // Set the menu list click listener
	    mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	    
	    // Enabling the home button makes the action bar icon deliver android.R.id.home to
	    // onOptionsItemSelected, which opens or closes the drawer.
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
                ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            // Hides the soft keyboard whenever the drawer opens, so it does not cover the menu.
            public void onDrawerOpened(View drawerView) {
            	Utils.hideSoftKeyboard(MainActivity.this);
            	super.onDrawerOpened(drawerView);
            }
        };
        // Lets the toggle follow drawer slides and open or close events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        AppLog.e(TAG, "===ONCREATE=====");
        
        //Get the status is User loggedIn or Not
      	boolean isUserAlreadyLoggedIn = JalriNorApplication.getSharedPreference("twitter_key", 0).getBoolean("isTwitterLogedIn", false);
      	AppLog.e(TAG, "===isTwitterBtnClickedFromAC====="+isTwitterBtnClickedFromAC);
      	// A logged-in user lands on DEAL CHECK, except once after the flag was set, when nothing
      	// is selected here. A logged-out user gets no selection in onCreate; onResume picks the
      	// login entry or resumes a pending Twitter login.
      	if(isTwitterBtnClickedFromAC){
      		isTwitterBtnClickedFromAC=false;
      	}else
        if (isUserAlreadyLoggedIn) {
        	
        	selectItem(0);
    		getSupportActionBar().setTitle("DEAL CHECK");
		}
	}
	
	  @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // The home icon toggles the drawer by hand; the item is still passed to the superclass
	        // afterwards.
	        if (item.getItemId() == android.R.id.home) {
	            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
	                mDrawerLayout.closeDrawer(mDrawerList);
	            } else {
	                mDrawerLayout.openDrawer(mDrawerList);
	            }
	        }
	        return super.onOptionsItemSelected(item);
	    }
	
	// Shows the fragment for the chosen drawer item; the menu differs for logged-in users
	private void selectItem(int position) {
		
		//Get the status is User loggedIn or Not
		boolean isUserAlreadyLoggedIn = JalriNorApplication.getSharedPreference("twitter_key", 0).getBoolean("isTwitterLogedIn", false);
		// When logged in, position indexes the 7-entry title array; when logged out every entry
		// first gets the title "LOGIN", which FAQ then overrides at position 3.
		if(isUserAlreadyLoggedIn){
			setTitle(title[position]);
		}else
			setTitle("LOGIN");
			
		if(isUserAlreadyLoggedIn){
			
			ft = getSupportFragmentManager().beginTransaction(); 
	      
	        // Positions follow the logged-in menu order from updateUi: 0 DEAL CHECK, 1 DEALS I'VE
	        // LIKED, 2 POPULAR DEALS, 3 DEAL FINDER, 4 FAQ, 5 ACCOUNT, 6 LOGOUT.
	        switch (position) {
			case 0:
				ft.replace(R.id.content_frame, dealCheckFragment);
				break;
			case 1: 
				ft.replace(R.id.content_frame, dealLikedFragment);
				break;
			case 2: 
				ft.replace(R.id.content_frame, popularDealFragment);
				break;
			case 3: 
				ft.replace(R.id.content_frame, dealFinderFragment);
				break;
			case 4: 
				ft.replace(R.id.content_frame, faqFragment);
		       
				break;
			case 5:
				ft.replace(R.id.content_frame, accountfragment);
				break;
			

			// Logout only shows a confirmation dialog; no fragment is replaced, so the transaction
			// committed below is empty. The title set above was "LOGOUT", which setTitle keeps off
			// the action bar.
			case 6:
			
				AppLog.e(TAG, "=============LOG OUT CLICKED=====");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("Sneaker Deals");
		        builder.setMessage("Are you sure you want to log out?");
		        builder.setCancelable(true);
		        builder.setPositiveButton("Log Out",
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
		                    	
		                    	dialog.dismiss();
		                    	// Clears the login flag and the stored Twitter tokens; all later
		                    	// checks of the flag read false.
		                    	JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("isTwitterLogedIn", false).commit();
		                    	JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putString("oauth_token", null).putString("oauth_token_secret", null).commit();
		                    	JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("isTwitterLogedIn", false);
		                    	// With the flag now false, updateUi switches to the 5-entry menu
		                    	// and the new adapter shows it; selectItem(4) then takes the
		                    	// logged-out branch, where entry 4 is LOGIN.
		                    	updateUi();
		                    			                	
		                	    mMenuAdapter = new MenuListAdapter(MainActivity.this, title, icon);
		                		mDrawerList.setAdapter(mMenuAdapter);
		              	      
		                		selectItem(4);
		                    }
		                });
		        
		        // Cancelling leaves the flag and the current screen as they were.
		        builder.setNegativeButton("Cancel",
		        
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
		                    	dialog.dismiss();
		                    	
		                    }
		                });
		        
		        AlertDialog alert = builder.create();
		        alert.show();
			
				break;
			default:
				break;
			}
	        
		}else{
			ft = getSupportFragmentManager().beginTransaction(); 
			// Logged-out menu order: 0 DEAL CHECK, 1 POPULAR DEALS, 2 DEAL FINDER, 3 FAQ, 4 LOGIN.
			// In this branch the flag is false, so positions 0 to 2 and 4 all show loginFragment
			// and only FAQ shows its own content.
			switch (position) {
			case 0:
				if(isUserAlreadyLoggedIn)
					  ft.replace(R.id.content_frame, dealCheckFragment);
					else
				  ft.replace(R.id.content_frame, loginFragment);
				break;
			case 1: 
				if(isUserAlreadyLoggedIn)
					  ft.replace(R.id.content_frame, popularDealFragment);
					else
				 ft.replace(R.id.content_frame, loginFragment);
				break;
			case 2: 
				if(isUserAlreadyLoggedIn)
					 ft.replace(R.id.content_frame, dealFinderFragment);
					else
				ft.replace(R.id.content_frame, loginFragment);
				break;
			case 3: 
				setTitle("FAQ");
				ft.replace(R.id.content_frame, faqFragment);
		       
				break;

			case 4:
				ft.replace(R.id.content_frame, loginFragment);
				break;
			default:
				break;
			}
			
		}
		
		// update selected item and title, then close the drawer
		ft.commit();
        // Marks the picked row in the list and closes the drawer, whatever branch ran.
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
	
	}
	
	/**
	 * Every drawer tap hides the keyboard and then goes through selectItem with the tapped row's
	 * position.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	
        	Utils.hideSoftKeyboard(MainActivity.this);
        	
        	AppLog.e(TAG, "====ListView.OnItemClickListener==="+position);
        	selectItem(position);
        }
    }

	/**
	 * Syncing here, after restored state is applied, makes the toggle icon match whether the
	 * drawer is open.
	 */
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must be told of configuration changes so its icon and drawer state stay in
        // step.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	
	

	/**
	 * Stores every title in mTitle but skips the action bar when the title is "LOGOUT", compared
	 * ignoring case, so tapping logout leaves the current screen's title showing.
	 */
	@Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        AppLog.e(TAG, "===setTitle====="+title);
        
        if(!title.toString().equalsIgnoreCase("LOGOUT")){
        	
        	 getSupportActionBar().setTitle(mTitle);
        }
       
    }

	
	/**
	 * The first block, for login and sign-up, is a separate if; the else-if chain starts at the
	 * Facebook login check. A JSONException in any branch is caught and logged, and whatever was
	 * committed before it stays stored.
	 */
	@Override
	public void apiResponse(String response, int requestCode) {

		if(requestCode==Constants.LOG_IN_API_CODE || requestCode==Constants.SIGN_UP_IN_API_CODE ){
		try {
			JSONObject jObj = new JSONObject(response);
			// A missing "success" key throws JSONException, which the catch below logs, so nothing
			// is stored.
			boolean isSuccess = (Boolean) jObj.get("success");
			if(isSuccess){
				JSONObject jChildObj=jObj.getJSONObject("user");
			    String username      =jChildObj.getString("username");
				String accesstoken   =jChildObj.getString("accesstoken");
				String email         =jChildObj.getString("email");
				String fullName		 =jChildObj.getString("name");
				String imageUrl		 =jChildObj.getString("image");
				AppLog.e(TAG, "username = > "+username);
				// All login paths write the same keys (user_name, access_token, full_name,
				// email_add, profile_image) with the flag set to true in one commit.
				JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("isTwitterLogedIn", true).putString("user_name", username)
				           .putString("access_token", accesstoken).putString("full_name", fullName).putString("email_add", email).putString("profile_image", imageUrl).commit();
				
				// updateUi now reads the true flag, so the new adapter gets the 7-entry logged-in
				// menu.
				updateUi();
				mMenuAdapter = new MenuListAdapter(this, title, icon);

				if(mDrawerList!=null && mMenuAdapter!=null){
					AppLog.e(TAG, "=====mMenuAdapter apiResponse ======" +title.length);
				mDrawerList.setAdapter(mMenuAdapter);
				}
				mMenuAdapter.notifyDataSetChanged();
				
				
				// This swaps in DEAL CHECK directly rather than via selectItem, so the drawer's
				// checked row and the title are not updated here.
				ft = getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, dealCheckFragment).addToBackStack(null);
		        ft.commit();
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		}
		
		// On failure the reply goes to a fresh LoginFragment with this activity as context; on
		// success the "user" object must carry a "social" object with a "facebook" entry.
		if(requestCode==Constants.FACEBOOK_LOG_IN_API_CODE){
			try {
				JSONObject jObj = new JSONObject(response);
				boolean isSuccess = (Boolean) jObj.get("success");
				AppLog.i(TAG, " FACEBOOK_LOG_IN_API_CODE isSuccess =>"+response);
				if(isSuccess){
					JSONObject jsonUser=(JSONObject) jObj.get("user");
					
					AppLog.e(TAG,"=userName==="+jsonUser.getString("username"));
					JSONObject jsonSocial=(JSONObject) jsonUser.get("social");
					AppLog.e(TAG,"=facebook==="+jsonSocial.getString("facebook"));
					
					JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("isTwitterLogedIn", true).putString("user_name", jsonUser.getString("username"))
			           .putString("access_token", jsonUser.getString("accesstoken")).putString("full_name", jsonUser.getString("name")).putString("email_add", jsonUser.getString("email")).putString("profile_image", jsonUser.getString("image")).
			           putString("is_facebook",jsonSocial.getString("facebook")).commit();
					
					
					JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("isTwitterLogedIn", true).commit();
					updateUi();
					mMenuAdapter = new MenuListAdapter(this, title, icon);
					if(mDrawerList!=null && mMenuAdapter!=null){
						AppLog.e(TAG, "=====mMenuAdapter apiResponse ======" +title.length);
					mDrawerList.setAdapter(mMenuAdapter);
					}
					mMenuAdapter.notifyDataSetChanged();
					ft = getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, dealCheckFragment).addToBackStack(null);
			        ft.commit();
					
				}else{
					LoginFragment facebookResponse=new LoginFragment();
					
					facebookResponse.apiFacebookResponse(this,response);
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else 
			if(requestCode==Constants.TWITTER_LOG_IN_API_CODE){
				try {
					JSONObject jObj = new JSONObject(response);
					boolean isSuccess = (Boolean) jObj.get("success");
					AppLog.i(TAG, " TWITTER_LOG_IN_API_CODE isSuccess =>"+response);
					if(isSuccess){
						
						JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("isTwitterLogedIn", true).commit();
						
						JSONObject jsonUser=(JSONObject) jObj.get("user");
						
						AppLog.e(TAG,"=userName==="+jsonUser.getString("username"));
						JSONObject jsonSocial=(JSONObject) jsonUser.get("social");
						AppLog.e(TAG,"=facebook==="+jsonSocial.getString("twitter"));
						
						JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("isTwitterLogedIn", true).putString("user_name", jsonUser.getString("username"))
				           .putString("access_token", jsonUser.getString("accesstoken")).putString("full_name", jsonUser.getString("name")).putString("email_add", jsonUser.getString("email")).putString("profile_image", jsonUser.getString("image")).
				           putString("is_twitter",jsonSocial.getString("twitter")).commit();
						
						updateUi();
						mMenuAdapter = new MenuListAdapter(this, title, icon);
						if(mDrawerList!=null && mMenuAdapter!=null){
							AppLog.e(TAG, "=====mMenuAdapter apiResponse ======" +title.length);
						mDrawerList.setAdapter(mMenuAdapter);
						}
						mMenuAdapter.notifyDataSetChanged();
						ft = getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, dealCheckFragment).addToBackStack(null);
				        ft.commit();
						
					}else{
						LoginFragment twitterResponse=new LoginFragment();
						
						twitterResponse.apiTwitterResponse(this,response);
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else
			
			
			if(requestCode == Constants.TWITTER_CONNECT_API_CODE){
				AppLog.i(TAG, " TWITTER_LOG_IN_API_CODE  =>"+response);
				try {
					JSONObject jObj = new JSONObject(response);
					boolean isSuccess = (Boolean) jObj.get("success");
					AppLog.i(TAG, " TWITTER_LOG_IN_API_CODE isSuccess =>"+response);
					if(isSuccess){
						   if(Constants.twitterDialog!=null && Constants.twitterDialog.isShowing()){
							   Constants.twitterDialog.dismiss();
						   }
						
						JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("isTwitterLogedIn", true).commit();
						
						JSONObject jsonUser=(JSONObject) jObj.get("user");
						
						AppLog.e(TAG,"=userName==="+jsonUser.getString("username"));
						JSONObject jsonSocial=(JSONObject) jsonUser.get("social");
						AppLog.e(TAG,"=facebook==="+jsonSocial.getString("twitter"));
						
						JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("isTwitterLogedIn", true).putString("user_name", jsonUser.getString("username"))
				           .putString("access_token", jsonUser.getString("accesstoken")).putString("full_name", jsonUser.getString("name")).putString("email_add", jsonUser.getString("email")).putString("profile_image", jsonUser.getString("image")).
				           putString("is_twitter",jsonSocial.getString("twitter")).commit();
						
						 updateUi();
						   
						   mMenuAdapter = new MenuListAdapter(this, title, icon);

						   if(mDrawerList!=null && mMenuAdapter!=null){
							   AppLog.e(TAG, "=====mMenuAdapter apiResponse ======" +title.length);
						mDrawerList.setAdapter(mMenuAdapter);
						   }
						mMenuAdapter.notifyDataSetChanged();
						
						selectItem(0);
				   		getSupportActionBar().setTitle("DEAL CHECK");
						
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else if (requestCode == Constants.FACEBOOK_CONNECT_API_CODE){
				
				
				AppLog.i(TAG, " TWITTER_LOG_IN_API_CODE & facebook isSuccess =>"+response);
				
				
				
				try {
					JSONObject jObj = new JSONObject(response);
					boolean isSuccess = (Boolean) jObj.get("success");
					AppLog.i(TAG, " TWITTER_LOG_IN_API_CODE isSuccess =>"+response);
					if(isSuccess){
						
						JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("isTwitterLogedIn", true).commit();
						
						JSONObject jsonUser=(JSONObject) jObj.get("user");
						
						AppLog.e(TAG,"=userName==="+jsonUser.getString("username"));
						JSONObject jsonSocial=(JSONObject) jsonUser.get("social");
						AppLog.e(TAG,"=facebook==="+jsonSocial.getString("twitter"));
						
						JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("isTwitterLogedIn", true).putString("user_name", jsonUser.getString("username"))
				           .putString("access_token", jsonUser.getString("accesstoken")).putString("full_name", jsonUser.getString("name")).putString("email_add", jsonUser.getString("email")).putString("profile_image", jsonUser.getString("image")).
				           putString("is_facebook",jsonSocial.getString("facebook")).commit();
						
						 updateUi();
						   
						   mMenuAdapter = new MenuListAdapter(this, title, icon);

						   if(mDrawerList!=null && mMenuAdapter!=null){
							   AppLog.e(TAG, "=====mMenuAdapter apiResponse ======" +title.length);
						mDrawerList.setAdapter(mMenuAdapter);
						   }
						mMenuAdapter.notifyDataSetChanged();
						
						selectItem(0);
				   		getSupportActionBar().setTitle("DEAL CHECK");
						
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else if(requestCode==Constants.FACEBOOK_ACCOUNT_CONNECT_API_CODE){
				
				// Each of these replies goes to a new AccountFragment instance, not to
				// accountfragment, the one shown in the drawer.
				AccountFragment acFrag = new AccountFragment();
				acFrag.apiResponse(response);
			
			}
		else if(requestCode==Constants.DEAL_CHECK_API_CODE){
			
			// Sets the title first, then passes the reply and this activity to a new
			// DealCheckFragment instance.
			setTitle("DEAL CHECK");
			DealCheckFragment dealObj = new DealCheckFragment();
			dealObj.dealResponse(this, response);
			
		}
		else if(requestCode==Constants.DEAL_I_HAVE_LIKE_API_CODE){
			
			((DealLikedFragment) dealLikedFragment).dealResponse(response);
		}
		else if(requestCode==Constants.DEAL_FINDER_API_CODE){
			
			((DealFinderFragment) dealFinderFragment).dealResponse(response);
		}
		else if(requestCode==Constants.DEAL_LIKE_API_CODE){
			
			// A like reply is only logged.
			AppLog.i(TAG, "deal like===== =>"+response);
		}
		else if(requestCode==Constants.GOOGLE_SHORT_URL_REQUEST_CODE || requestCode==Constants.REQUEST_CODE_FOR_EMAIL
				|| requestCode==Constants.REQUEST_CODE_FOR_FACEBOOK || requestCode==Constants.REQUEST_CODE_FOR_TWITTER
				|| requestCode==Constants.REQUEST_CODE_FOR_INSTAGRAM ){
			
			// The short URL reply and the four sharing codes all go to one method; the request
			// code is passed so it can tell them apart.
			DealCheckFragment shortUrl = new DealCheckFragment();
			shortUrl.shortUrl(this,response,requestCode);
			
		}
		else if(requestCode==Constants.UPDATE_PROFILE_DETAILS_URL_REQUEST_CODE ){
			
			// Profile detail updates go to a new AccountFragment instance, as the account connect
			// reply does.
			AccountFragment acfragment = new AccountFragment();
			acfragment.apiResponse(response);
			
		}else if(requestCode==Constants.UPDATE_PROFILE_URL_REQUEST_CODE ){
			
			// A successful link is stored and shown by AccountFragment, as for 923. On a failure the
			// first entry of the "message" array is shown as a toast and the drawer jumps to
			// position 5, which is ACCOUNT in the logged-in menu.
			try {
				JSONObject json = new JSONObject(response);
				boolean isSuccess=json.getBoolean("success");
				 if(isSuccess){
					 new AccountFragment().apiResponse(response);
				 }else{
						
					 JSONArray jsonArray = json.getJSONArray("message");
					 		// An empty "message" array throws JSONException here, which is logged;
					 		// no toast is shown and the drawer does not move.
					 		String  message	=	jsonArray.get(0).toString();
					 		AppLog.e(TAG,""+message);	
					 		JalriNorApplication.getInstance().showGeneralToast(message);
					 		selectItem(5);
						
				 }
					
			}catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		
	}


	/**
	 * Only the Instagram-not-installed tag acts: it opens the store page for the Instagram package
	 * through a market: URI. Other tags are ignored.
	 */
	@Override

	 public  void onBtnPositiveClick(int  tag) {

	 if (tag == Constants.INSTAGRAM_NOT_INSTALLED_CODE) {
		 
		 Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.instagram.android"));  
		 startActivity(intent);  

		 }

	 }


	 /**
	  * Negative button clicks need no action.
	  */
	 @Override

	 public  void onBtnNegativeClick(int tag) {

	 }
	
	/**
	 * Timeouts are not acted on, so the screen stays as it was.
	 */
	@Override
	public void requestTimeout(int requestCode) {
		
	}

	/**
	 * Single-button dialogs need no follow-up.
	 */
	@Override
	public void onSingleBtnClick(int tag) {
		
	}

	/**
	 * Request errors are not acted on here.
	 */
	@Override
	public void apiResponseError(int intErrorCode, int requestCode) {
		
	}
	    /**
	     * Runs on every resume, so the drawer is sent to LOGIN (entry 4) each time a logged-out
	     * user returns, unless a Twitter login with a request token is pending.
	     */
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	// getIntent() is the intent that started this activity unless setIntent is called; its
	    	// data may be null, and that null is passed on as is.
	    	Uri uri = getIntent().getData();
	    	LoginFragment.uri=uri;
	    	AccountFragment.uri = uri;
	    	AppLog.e(TAG, "====uri "+uri);
	    	boolean isUserAlreadyLoggedIn = JalriNorApplication.getSharedPreference("twitter_key", 0).getBoolean("isTwitterLogedIn", false);
	    	AppLog.e(TAG, "====user already loggedIn "+isUserAlreadyLoggedIn);
	    	
	    	// A Twitter request started from the account screen is finished first, and its flag is
	    	// cleared only after twitterCallBack returns.
	    	if(AccountFragment.isTwitterRequestTokenGetFromAc){
	    		AccountFragment ac = new AccountFragment();
	    		ac.twitterCallBack(this);
	    		AccountFragment.isTwitterRequestTokenGetFromAc=false;
	    	}
	    	
	        if(isUserAlreadyLoggedIn){
	        
	        	if(isFBClickedFromAC){
	        		AppLog.e(TAG, "==== isFBClickedFromAC");
	        		isFBClickedFromAC=false;
	        		// Only the constructor of a new AccountFragment runs; the instance is not kept
	        		// or attached.
	        		new AccountFragment();
	        	}
	        	AppLog.e(TAG, "==== selectItem(0) should call from onResume");
	    		
	    	}else if(LoginFragment.isTwitterRequestTokenGet){
	    		LoginFragment lf = new LoginFragment();
	    		lf.twitterCallBack(this);
	    		
	    	}
	    	else
	    	selectItem(4);
	    }
		 /**
		  * Intents that are null or whose toString is "has extras", ignoring case, reach only the
		  * superclass. Request code 1888 goes to cameraPicFromMainActivity, 1 goes to
		  * galleryFromMainActivity, and any other code goes to the active Facebook session.
		  */
		 @Override
		    public void onActivityResult(int requestCode, int resultCode, Intent data) {
			 	AppLog.e(TAG, "onActivityResult >>> "+data);
			 	
			 	if(data!=null && !data.toString().equalsIgnoreCase("has extras")){
			    if (requestCode == 1888) {
			    	AccountFragment acFragment=new AccountFragment();
			    	acFragment.cameraPicFromMainActivity(data);
			     }
			    else if(requestCode == 1){
			    	AccountFragment acFragment=new AccountFragment();
			    	acFragment.galleryFromMainActivity(data,this);
			    }else
			    	if(data!=null){
			    		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			    	}
			 	}
		    super.onActivityResult(requestCode, resultCode, data);
		    
		 }
		 
		 /**
		  * Back never pops fragments or the back stack entries added by the login paths; it always
		  * leaves the app through finalizeApp.
		  */
		 @Override
		 public void onBackPressed() {
			 finalizeApp();
		 }
		 /**
		  * Launches the home screen in a new, cleared task, finishes this activity, then kills the
		  * process, so every static field above starts fresh on the next launch.
		  */
		 public void finalizeApp() {
			    final Intent startMain = new Intent(Intent.ACTION_MAIN);
			    startMain.addCategory(Intent.CATEGORY_HOME);
			    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startMain.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			    startActivity(startMain);
			    finish();
			    android.os.Process.killProcess(android.os.Process.myPid());
			}

		/**
		 * Only refreshes the title and icon arrays; a caller must build a new MenuListAdapter for
		 * the drawer to show them. Both arrays keep the same length, 7 logged in and 5 logged out,
		 * so the index of a title matches its icon.
		 */
		private void updateUi() {
			AppLog.e(TAG, "=====updateUi======");
			 boolean isUserAlreadyLoggedIn = JalriNorApplication.getSharedPreference("twitter_key", 0).getBoolean("isTwitterLogedIn", false);
		    	if(isUserAlreadyLoggedIn){
		    		AppLog.e(TAG, "=====isUserAlreadyLoggedIn updated ======");
		    		
		    		title 	 = new String[] { "DEAL CHECK", "DEALS I'VE LIKED", "POPULAR DEALS", "DEAL FINDER", "FAQ",	"ACCOUNT", "LOGOUT"};
		    		icon 	 = new int[] { R.drawable.deal_check, R.drawable.deal_liked, R.drawable.popupar_deal,
		    				R.drawable.deal_finder, R.drawable.faq, R.drawable.account, R.drawable.logout};
		    		
		    	}else{
		    		
		    		title 	 = new String[] { "DEAL CHECK", "POPULAR DEALS", "DEAL FINDER" ,"FAQ",	"LOGIN"};
		    		icon 	 = new int[] { R.drawable.deal_check, R.drawable.popupar_deal,
		    				R.drawable.deal_finder, R.drawable.faq, R.drawable.logout};
		    	}
			
		}
	    
	    
}
