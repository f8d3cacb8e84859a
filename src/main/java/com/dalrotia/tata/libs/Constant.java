/*
 * Shared compile-time constants for the app: action strings that name screens for implicit
 * Intents, request codes for startActivityForResult, extra and bundle keys, and a few
 * configuration values. Other classes only read them. LoginHelper, for example, builds its login
 * Intent from ACTION_LOGIN_ACTIVITY.
 */
package com.dalrotia.tata.libs;

/**
 * Every member is a static final primitive or String literal, so javac copies the values into each
 * class that reads them. After changing a value, rebuild those classes too, or they keep the old
 * one.
 */
public class Constant {
	//启动app action
	public static final String ACTION_MAIN_ACTIVITY = "com.dalrotia.tata.main";
	/**
	 * An Intent built from one of these strings is resolved by its action. The string value must
	 * equal the action in the target screen's intent filter, or startActivity finds no activity.
	 * Renaming a constant is harmless, but editing its value is not.
	 */
	public static final String ACTION_LOGIN_ACTIVITY = "com.dalrotia.tata.login";
	public static final String ACTION_TAG_ACTIVITY = "com.dalrotia.tata.tag";
	public static final String ACTION_WEB_ACTIVITY = "com.dalrotia.tata.web";
	public static final String ACTION_USER_SHOW_ACTIVITY = "com.dalrotia.tata.usershow";
	public static final String ACTION_VERIFY_READY_ACTIVITY = "com.dalrotia.tata.VerifyReady";

	/**
	 * This group puts an "action." prefix before the package-style name. Matching uses the whole
	 * string, prefix included.
	 */
	public static final String ACTION_PHOTO_BOROWER = "action.com.dalrotia.tata.libs.PhotoBrower";
	public static final String ACTION_CHAT_ACTIVITY = "action.com.dalrotia.tata.chat.ui.ChatActivity";
	public static final String ACTION_SEND_REQUSE_ACTIVITY = "action.com.dalrotia.tata.chat.ui.SendRequseActivity";
	public static final String ACTION_RECEIVE_REQUSE_ACTIVITY = "action.com.dalrotia.tata.chat.ui.ReceiveRequseActivity";
	public static final String ACTION_SUBMIT_VERIFY_ACTIVITY = "action.com.dalrotia.tata.main_submit_verify";
	public static final String ACTION_BROWER_PERSON_COOUNT="action.com.dalrotia.tata.main.brower.person";
	public static final String ACTION_USER_PAY_ACTIVITY ="com.dalrotia.tata.Pay";
	public static final String ACTION_CLASS_PAY_IMPRESSION= "com.dalrotia.tata.Impression";
	public static final String ACTION_CLASS_PAY_ACTIVITY = "com.dalrotia.tata.main.ui.PayActivity";
	// 标签

	public static final String VALUE_TAG_TOPIC = "Topic";


	public static final String RESULT_TAG_VALUE_TAG = "Tag";

	// result


	public static final String WX_APP_ID="YOUR_WX_APP_ID";
 	/**
 	 * These are request codes. A caller passes one to startActivityForResult and gets it back in
 	 * onActivityResult to tell results apart. Every int code in this class, and
 	 * LoginHelper.RESULT_CODE (10117), is distinct, so a new code must avoid all of them. The list
 	 * is not sorted: 20007 comes before 20006, and the 10xxx codes are mixed in with the 30xxx
 	 * ones.
 	 */
 	public static final int RESULT_ACTIVITY_TAG = 20002;
	public static final int RESULT_ACTIVITY_CAMERA = 20003;
	public static final int RESULT_ACTIVITY_ADDTAG = 20004;
	public static final int RESULT_ACTIVITY_CLIP_PHOTO= 20007;
	public static final int RESULT_ACTIVITY_PAY= 20006;
	public static final int RESULT_ACTIVITY_SELECT_USER= 20008;
	public static final int RESULT_ACTIVITY_MODIFY_INFO= 20010;
	public static final int RESULT_ACTIVITY_MODIFY_NICK= 20011;
	public static final int RESULT_ACTIVITY_IMPRESSION= 20012;
	public static final int RESULT_ACTIVITY_MODIFY_PHOTO= 30011;
	public static final int RESULT_ACTIVITY_MODIFY_PHOTO_CROP= 30012;
	public static final int RESULT_ACTIVITY_MY_MODIFY_PHOTO= 30013;
	public static final int RESULT_ACTIVITY_MY_PHOTO= 10013;
	public static final int RESULT_ACTIVITY_VIP_PHOTO= 10014;
	public static final int RESULT_ACTIVITY_SELECT_VIDEO= 10015;
	public static final int RESULT_ACTIVITY_VIP_MODIFY_PHOTO= 30014;
	public static final int RESULT_ACTIVITY_VERIFY=20009;
	public static final int RESULT_ACTIVITY_PAY_TIME=30015;
	public static final int RESULT_ACTIVITY_PHOTO= 10012;
 	public static final int RESULT_ACTIVITY_SETTING= 40010;
	public static final int RESULT_ACTIVITY_CITY= 20001;
	public static final int RESULT_ACTIVITY_VIDEO= 20005;
	/**
	 * Extra keys are used at both ends: the sender puts a value under the string and the receiver
	 * reads it back with the same string. Changing one side alone makes the lookup miss.
	 */
	public static  final  String REQUST_URL="Requst_Url";
	public static  final  String REQUST_WITH="Requst_With";
	/**
	 * These ints sit in the same number space as the request codes above. Together with 40010,
	 * 40013 and 40014 they fill the range 40010 through 40014.
	 */
	public static final int VIDEO_BROWERS_RESULT_CODE=40011;
	public static final int VIDEO_RECODRD_RESULT_CODE=40012;
	public static final String KEY_TYPE="KEY_TYPE";
	public static final int RESULT_ACTIVITY_TACKE_PHOTO=40013;
	public static final String KEY_IS_CLOSE="KEY_IS_CLOSE";
	public static final int RESULT_ACTIVITY_SUBMIT_VERIFY_PHOTO=40014;
	public static final String KEY_MONEY="KEY_MONEY";
	/**
	 * More implicit-Intent actions. Like those above, they only work if they match a declared
	 * intent filter.
	 */
	public final static String ACTION_CHAT_GROUP_SEND = "com.dalrotia.tata.chatsendgroup";
	public  static final String ACTION_RED_ENVELOPE_DETAIL_ACTIVITY="com.dalrotia.tata.red_envelope_Detail";
	public  static final String ACTION_RED_ENVELOPE_OPEN_ACTIVITY="com.dalrotia.tata.red_envelope_open";
	public  static final String ACTION_RED_ENVELOPE_LOG_ACTIVITY="com.dalrotia.tata.red_envelope_log";
	public  static final String ACTION_RED_ENVELOPE_GOING_ACTIVITY="com.dalrotia.tata.red_envelope_going";
	// 消息收到广播
	public final static String CHAT_MESSAGE_RECEIVED_ACTION = "action.com.dalrotia.tata.chat.MESSAGE_RECEIVED_ACTION";
	/**
	 * Keys under which chat dialogue data is put into and read from Intents or Bundles.
	 */
	public final static String KEY_CHAT_MESSAGE_DIALOGUE_TOPIC_CONTENT ="MESSAGE_DIALOGUE_TOPIC_CONTENT";
	public final static String KEY_CHAT_MESSAGE_DIALOGUE = "MESSAGE_DIALOGUE";
	public final static String KEY_CHAT_SEND_REQUSTE_MESSAGE_DIALOGUE = "MESSAGE_DIALOGUE_SEND_REQUSTE";
	public final static String KEY_ARRAY = "KEY_ARRAY";
	public final static String KEY_MAX_MONEY ="KEY_MAX_MONEY";
	public final static String KEY_MIN_MONEY ="KEY_MIN_MONEY";
	public final static String ACTION_SELECT_DIALOGUE_USER = "com.dalrotia.tata.selectdialogueuser";
	public static final String KEY_TAG_ADD_TAG_HINT = "AddTagHint";
	public static final String KEY_TAG_KEY = "Key";
	public static final String KEY_TAG_TEXT = "Text";
	public static final String KEY_TAG_TITLE = "Title";
	public static final String KEY_TAG_URL = "Url";

	/**
	 * The 50xxx block is listed out of order, but it fills 50011 through 50017 with no gaps. The
	 * next free code in this block is 50018.
	 */
	public static final int RESULT_ACTIVITY_PAY_VIDEO= 50013;
 	public static final int RESULT_ACTIVITY_PAY_ALBUM_VIDEO= 50014;
	public static final int RESULT_ACTIVITY_PAY_ALBUM_TACKE_PHOTO= 50015;
	public static final int RESULT_ACTIVITY_SEND_VIDEO_TOPIC= 50016;
	public static final int RESULT_ACTIVITY_SEND_PHOTO_TOPIC= 50017;

	public static final int RESULT_ACTIVITY_PAY_TACKE_PHOTO= 50012;

	public static final int RESULT_ACTIVITY_PLEASE_PHOTO_VIDEO= 50011;

	public static final String AD_APPKEY= "YOUR_AD_APPKEY";
	public static final String AD_SECRET= "YOUR_AD_SECRET";

  	public static final int TIME_OUT =5000;
	public final static int INIT_INTERGER=-10000;

	public static final String KEY_VERFY_IMG_FILE="IMG_FILE";
	public static final String KEY_VERFY_VIDEO_FILE="VIDEO_FILE";
	public static final String KEY_VERFY_IMG_VIDEO_FILE="IMG_VIDEO_FILE";

	/**
	 * Since this is a compile-time constant, javac drops any code inside if (ISDEBUG) when the
	 * value is false. Changing it therefore needs a full rebuild.
	 */
	public static final boolean ISDEBUG = true;
	public static final String KEY_CONTINUE_CLASS = "KEY_CONTINUE_CLASS";
	public static final String KEY_CONTINUE_PACKEGE= "KEY_CONTINUE_PACKEGE";
	public static final String KEY_CONTINUE_BUNDLE= "KEY_CONTINUE_BUNDLE";




}
