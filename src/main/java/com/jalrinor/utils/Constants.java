/*
 * Gathers app-wide static values: preference key strings, integer codes for API calls, activity
 * requests and dialogs, relative server paths, HTTP method and scheme names, timeouts, and the
 * field lists under GraphFields. Two members, popArray and twitterDialog, are mutable static state
 * rather than constants, so a write to either is seen by every other reader for the life of the
 * process. Stored entries are found only through the exact key string, so changing a key's value
 * here stops earlier saved entries from being read back.
 */
package com.jalrinor.utils;

import android.app.Dialog;

import com.jalrinor.pojo.ItemPopularPojo;

import java.util.ArrayList;

public class Constants {

	/**
	 * Created once when the class loads; it is public and not final, so any caller can add to,
	 * clear or replace it, and every other reader sees the result.
	 */
	public static ArrayList<ItemPopularPojo> popArray = new ArrayList<ItemPopularPojo>();

	// preference key
	public final static String USER_NAME = "user_name";
	/**
	 * Each key string in this group differs from the others, so the stored user name, token,
	 * email, image and social flags cannot overwrite one another.
	 */
	public final static String IS_SHOW_LOGIN_FIRST_TIME = "is_login_first_time";
	public final static String IMAGE_URL = "profile_image";
	public final static String FULL_NAME = "full_name";
	public final static String ACCESS_TOKEN = "access_token";
	public final static String EMAIL_NAME = "email_add";
	public final static String IS_CONDITION_SELECTED = "condition";
	public final static String SOCIAL_FACEBOOK = "is_facebook";
	public final static String SOCIAL_TWITTER = "is_twitter";
	
	public final static String STORE_PASS_DETAILS_KEY = "twitter_key";
	/**
	 * Both timeouts are in milliseconds: 45000 ms is 45 seconds to connect and another 45 seconds
	 * waiting on socket data.
	 */
	public final static int CONNECTION_TIMEOUT_MSECS = 45000;
	public final static int SOCKET_TIMEOUT_MSECS = 45000;
	public final static String EMPTY_STRING = "";
	/**
	 * The API codes here, the request codes and the dialog codes below are all different numbers
	 * (101 to 103 and 901 to 930), so a handler that switches on a code cannot confuse one call
	 * with another.
	 */
	public final static int SIGN_IN_API_CODE = 902;
	public final static int LOG_IN_API_CODE = 901;
	public final static int FACEBOOK_LOG_IN_API_CODE = 903;
	public final static int TWITTER_LOG_IN_API_CODE = 905;
	public final static int TWITTER_CONNECT_API_CODE = 906;
	public final static int FACEBOOK_CONNECT_API_CODE = 904;
	public final static int SIGN_UP_IN_API_CODE = 907;
	public final static int DEAL_CHECK_API_CODE = 908;
	public final static int DEAL_LIKE_API_CODE = 909;
	public final static int DEAL_I_HAVE_LIKE_API_CODE = 912;
	public final static int DEAL_SIZE_API_CODE = 913;
	public final static int DEAL_CATEGORY_API_CODE = 914;
	public final static int DEAL_FINDER_API_CODE = 925;

	
	
	

	// Request codes
	public final static int GOOGLE_SHORT_URL_REQUEST_CODE_FOR_DETAILS = 918;
	public final static int REQUEST_CODE_FOR_EMAIL_DETAILS = 919;
	public final static int REQUEST_CODE_FOR_INSTAGRAM_DETAILS = 920;
	public final static int REQUEST_CODE_FOR_FACEBOOK_DETAILS = 921;
	public final static int REQUEST_CODE_FOR_TWITTER_DETAILS = 922;
	public final static String HTTP = "http";
	public final static String HTTPS = "https";
	public final static int CHANGE_PASS_URL_REQUEST_CODE = 926;
	public final static int UPDATE_PROFILE_URL_REQUEST_CODE = 930;
	public final static int UPDATE_PROFILE_DETAILS_URL_REQUEST_CODE = 924;
	public final static int FACEBOOK_ACCOUNT_CONNECT_API_CODE = 923;
	
	

	// Dialog and share request codes
	public final static int FACEBOOK_DIALOG_CODE = 102;
	public final static int INSTAGRAM_NOT_INSTALLED_CODE = 103;
	public final static int LOG_IN_CODE = 101;
	public final static int GOOGLE_SHORT_URL_REQUEST_CODE = 910;
	public final static int REQUEST_CODE_FOR_EMAIL = 911;
	public final static int REQUEST_CODE_FOR_TWITTER = 916;
	public final static int REQUEST_CODE_FOR_FACEBOOK = 917;
	public final static int REQUEST_CODE_FOR_INSTAGRAM = 915;
	
	


	
	

	// preference variables

	
	public final static String REFINE_CONDITION = "refine_home";

	// social login parameters
	final public static String SOCIAL_AUTH = "/api/v1/user/auth";
	/**
	 * Every server path in this class is relative and starts with /api/v1/, so it has to be joined
	 * to a host before a request can be made.
	 */
	public final static String SOCIAL_CONNECT = "/api/v1/user/connect";

	public final static String LINK_SOCIAL_TO_USER_ACCOUNT = "/api/v1/user/profile/connect";

	
	// change password
	public final static String CHANGE_PASSWORD = "/api/v1/user/profile/password";
	public final static String EDIT_PROFILE = "/api/v1/user/profile/update";

	public final static String USER_LOGIN = "/api/v1/user/login";
	public final static String USER_REGISTRATION = "/api/v1/user/register";
	public final static String USER_NOT_VIEWED_ITEM = "/api/v1/deal/check";

	// Server Constants
	public final static String SIZES = "/api/v1/get/sizes";
	public final static String ALL_CATEGORY = "/api/v1/get/categories";
	public final static String VIEW_LISTING = "/api/v1/deal/view";
	public final static String TOP = "/api/v1/deal/top";
	public final static String FIND = "/api/v1/deal/find";
	public final static String LIKE_UNLIKE_LIST = "/api/v1/deal/likeunlike";
	public final static String LIKE = "/api/v1/user/likes";
	/**
	 * Method names are lower case, so a comparison against them has to match that case or ignore
	 * it.
	 */
	public final static String GET = "get";
	public final static String POST = "post";
	

	// Dialog
	public static Dialog twitterDialog;
	
	// URL shortener endpoint
	public static final String GOOGLE_SHORT_URL_KEY_API = "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY";

	// Event Info constants
	public static final int EVENT_INFO_MAP_IMAGE_WIDTH = 60;
	/**
	 * Width and height are equal, so the map image comes out square, 60 by 60.
	 */
	public static final int EVENT_INFO_MAP_IMAGE_HEIGHT = 60;

	// Deal Finder Container variables
	public static final String DEAL_FINDER_SORT_KEY = "deal_finder_sort_key";
	/**
	 * Keys from here on fall into three groups by prefix (deal_finder, deal_check, deal_popular),
	 * each storing one screen's refine title, refine flag, event type and selected sub-types with
	 * their names and sizes.
	 */
	public static final String DEAL_FINDER_SORT_VALUE = "deal_finder_sort_val";
	public static final String DEAL_FINDER_REFINE_TITLE_HOME = "deal_finder_refine_home";
	public static final String DEAL_FINDER_IS_REFINE_SET_HOME = "deal_finder_is_refine_home";
	public static final String DEAL_FINDER_EVENT_TYPE_HOME = "deal_finder_event_type_home";
	public static final String DEAL_FINDER_SELECTED_SUB_TYPES_HOME = "deal_finder_types_home";
	public static final String DEAL_FINDER_SELECTED_SUB_TYPES_SIZE_HOME = "deal_finder_types_size_home";
	public static final String DEAL_FINDER_SELECTED_SUB_TYPES_NAMES_HOME = "deal_finder_sub_types_home";
	public static final String DEAL_FINDER_SELECTED_SUB_TYPES_NAMES_SIZE_HOME = "deal_finder_sub_types_size_home";
	public static final String DEAL_FINDER_SELECTED_SHOES_ID_ARRAY = "deal_finder_shoes_id";
	public static final String DEAL_FINDER_SELECTED_SHOES_CATEGORY_ID_ARRAY = "deal_category_id";
	
	public static final String DEAL_CHECK_SELECTED_CATEGORY_ID_ARRAY = "deal_check_category_id";
	public static final String DEAL_POPULAR_SELECTED_CATEGORY_ID_ARRAY = "deal_check_category_id";
	public static final String DEAL_CHECK_SELECTED_SHOES_ID_ARRAY = "deal_check_shoes_id";
	public static final String DEAL_POPULAR_SELECTED_SHOES_ID_ARRAY = "shoes_id";
	public static final String DEAL_CHECK_REFINE_TITLE_HOME = "deal_check_refine_home";
	public static final String DEAL_CHECK_IS_REFINE_SET_HOME = "deal_check_is_refine_home";
	public static final String DEAL_CHECK_EVENT_TYPE_HOME = "deal_check_event_type_home";
	public static final String DEAL_CHECK_SELECTED_SUB_TYPES_HOME = "deal_check_types_home";
	public static final String DEAL_CHECK_SELECTED_SUB_TYPES_SIZE_HOME = "deal_check_types_size_home";
	public static final String DEAL_CHECK_SELECTED_SUB_TYPES_NAMES_HOME = "deal_check_sub_types_home";
	public static final String DEAL_CHECK_SELECTED_SUB_TYPES_NAMES_SIZE_HOME = "deal_check_sub_types_size_home";
	public static final String DEAL_CHECK_IS_FIRST_TIME_KEY = "deal_check_is_first_time";
	public static final String DEAL_CHECK_IS_FIRST_TIME = "deal_check_sub_types_size_home";
	
	
	public static final String DEAL_POPULAR_REFINE_TITLE_HOME = "deal_popular_refine_home";
	public static final String DEAL_POPULAR_IS_REFINE_SET_HOME = "deal_popular_is_refine_home";
	public static final String DEAL_POPULAR_EVENT_TYPE_HOME = "deal_popular_event_type_home";
	public static final String DEAL_POPULAR_SELECTED_SUB_TYPES_HOME = "deal_popular_types_home";
	public static final String DEAL_POPULAR_SELECTED_SUB_TYPES_SIZE_HOME = "deal_popular_types_size_home";
	public static final String DEAL_POPULAR_SELECTED_SUB_TYPES_NAMES_HOME = "deal_popular_sub_types_home";
	public static final String DEAL_POPULAR_SELECTED_SUB_TYPES_NAMES_SIZE_HOME = "deal_popular_sub_types_size_home";
	public static final String DEAL_POPULAR_IS_FIRST_TIME_KEY = "deal_popular_is_first_time";
	public static final String DEAL_POPULAR_IS_FIRST_TIME = "deal_popular_sub_types_size_home";
	

	public static final String DEAL_FINDER_IS_FIRST_TIME_KEY = "deal_finder_is_first_time";
	public static final String DEAL_FINDER_IS_FIRST_TIME = "deal_finder_sub_types_size_home";

	
	
	
	

	// GRAPH Variables

	public class GraphFields {
		// common
		public static final String FIELDS = "fields";

		// me
		public static final String ME = "me";
		/**
		 * Field names are comma separated with no spaces, one string per query kind; a new field
		 * is added by appending a comma and its name.
		 */
		public static final String FIELDS_ME = "id,name,picture,birthday,gender,quotes,location,email,link";

		// friends
		public static final String FIELDS_FRIENDS = "name,picture";

		// photos
		public static final String FIELDS_PHOTOS = "id,source,width,height";

		// albums
		public static final String FIELDS_ALBUMS = "id,name,created_time,updated_time,count";
	}

	

}
