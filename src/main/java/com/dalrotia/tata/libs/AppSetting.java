/*
 * Central app-wide settings store: it reads and writes Android SharedPreferences for per-user and
 * device values, and reads remote configuration through MobclickAgent.getConfigParams, falling
 * back to built-in defaults when a remote value is missing or too short. Most values live in the
 * default preferences file, while the tag set uses a separate private file named "Tag". Instance
 * members keep three lazily loaded caches (tag set, offline user info, user settings) that are
 * filled on first read and then reused. Values written straight to the same preference keys by
 * other code are not seen by an instance that has already loaded them. Static members keep no
 * cached state and hit preferences on every call, and every write uses commit, so it finishes
 * synchronously before the method returns.
 */
package com.dalrotia.tata.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.dalrotia.tata.libs.entity.AdItem;
import com.dalrotia.tata.libs.entity.AnimType;
import com.dalrotia.tata.libs.entity.DeviceLog;
import com.dalrotia.tata.libs.entity.PersonalSetting;
import com.dalrotia.tata.libs.entity.PriceList;
import com.dalrotia.tata.libs.entity.Setting;
import com.dalrotia.tata.libs.entity.Skills;
import com.dalrotia.tata.libs.entity.Tag;
import com.dalrotia.tata.libs.utils.NetworkUtil;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fresh instance starts with all three caches unset and rereads storage the first time each one
 * is requested.
 */
public class AppSetting {

	/**
	 * Shared image-loader listener: successful loads are ignored, and only failures are logged
	 * with the URI and the failure type.
	 */
	public SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Utility.println("onLoadingFailed(" + imageUri + "):" + failReason.getType());
		}

	};

	/**
	 * Options for user icons: cached in memory and on disk, decoded as ALPHA_8 (alpha channel
	 * only, one byte per pixel), not scaled, the previous image kept in the view until the new one
	 * arrives, and EXIF orientation ignored.
	 */
	public DisplayImageOptions userIconOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ALPHA_8)
			.imageScaleType(ImageScaleType.NONE).resetViewBeforeLoading(false).considerExifParams(false).build();

	public String getWebServer() {
		String ServerHost = MobclickAgent.getConfigParams(TataApplication.getContext(), "WebServerHost");
		return ServerHost != null && ServerHost.length() > 5 ? "http://" + ServerHost : "http://tt.example";
	}

	/**
	 * 设置头像拍照时图像输出目录地址
	 * 
	 * @param _outfile
	 */
	public void setPhotoOutFile(String _outfile) {
		// Stored under "PhotoOutFile" in the default preferences; getPhotoOutFile returns null
		// until this has been called.
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("PhotoOutFile", _outfile);
		mEditor.commit();
	}

	/**
	 * 设置包时间的保存 最后一次保存的包时间
	 * 
	 * @param userid
	 */
	public void setSavePayTime(String paytime, int userid) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// The key is "paytime" followed by the user id, so each user has an independent entry;
		// user 42 uses "paytime42".
		mEditor.putString("paytime" + userid, paytime);
		mEditor.commit();
	}

	/**
	 * 获取最后一次保存的包时间
	 * 
	 * @param userid
	 * @return
	 */
	public String getSavePayTime(int userid) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		String pay = mSharedPreferences.getString("paytime" + userid, null);
		// On the first read for a user, the entry is seeded with the default JSON from
		// initSavePayTime and saved, so this never returns null and later reads see the same
		// stored text.
		if (pay == null) {
			pay = initSavePayTime();
			setSavePayTime(pay, userid);
		}
		return pay;
	}

	public String initSavePayTime() {
		// Builds the default personal setting and returns it as JSON text: four default money
		// amounts, four price entries, six skills and chat limits.
		PersonalSetting mPersonalSetting = new PersonalSetting();
		// Chat counters start at zero used out of 3; MaxChatNumber is set to 5 at the end.
		mPersonalSetting.CurrentChatNum = 0;
		mPersonalSetting.ChatNumber = 3;
		mPersonalSetting.DefaultMoney = new ArrayList<String>();
		mPersonalSetting.DefaultMoney.add("100");
		mPersonalSetting.DefaultMoney.add("200");
		mPersonalSetting.DefaultMoney.add("521");
		mPersonalSetting.DefaultMoney.add("800");

		mPersonalSetting.IsOpen = 0;

		// Four price entries whose MoneyId equals the minutes named in their Text (30, 60, 120,
		// and 1440 for a full day); all four start with IsClosed set to 1.
		mPersonalSetting.PriceList = new ArrayList<PriceList>();
		PriceList mPriceList1 = new PriceList();
		mPriceList1.Money = "88";
		mPriceList1.MoneyId = 30;
		mPriceList1.Text = "30分钟";
		mPriceList1.IsClosed = 1;
		PriceList mPriceList2 = new PriceList();
		mPriceList2.Money = "150";
		mPriceList2.MoneyId = 60;
		mPriceList2.Text = "60分钟";
		mPriceList2.IsClosed = 1;
		PriceList mPriceList3 = new PriceList();
		mPriceList3.Money = "288";
		mPriceList3.MoneyId = 120;
		mPriceList3.Text = "2小时";
		mPriceList3.IsClosed = 1;
		PriceList mPriceList4 = new PriceList();
		mPriceList4.Money = "1314";
		mPriceList4.MoneyId = 1440;
		mPriceList4.Text = "全天";
		mPriceList4.IsClosed = 1;
		mPersonalSetting.PriceList.add(mPriceList1);
		mPersonalSetting.PriceList.add(mPriceList2);
		mPersonalSetting.PriceList.add(mPriceList3);
		mPersonalSetting.PriceList.add(mPriceList4);

		// Six skills, with only the first one marked Selected = 1.
		mPersonalSetting.Skills = new ArrayList<Skills>();
		Skills mSkills1 = new Skills();
		mSkills1.Name = "解闷逗乐";
		mSkills1.Selected = 1;
		Skills mSkills2 = new Skills();
		mSkills2.Name = "治愈失恋";
		mSkills2.Selected = 0;
		Skills mSkills3 = new Skills();
		mSkills3.Name = "情感咨询";
		mSkills3.Selected = 0;
		Skills mSkills4 = new Skills();
		mSkills4.Name = "星座大师";
		mSkills4.Selected = 0;
		Skills mSkills5 = new Skills();
		mSkills5.Name = "K歌达人";
		mSkills5.Selected = 0;
		Skills mSkills6 = new Skills();
		mSkills6.Name = "恋爱导师";
		mSkills6.Selected = 0;
		mPersonalSetting.Skills.add(mSkills1);
		mPersonalSetting.Skills.add(mSkills2);
		mPersonalSetting.Skills.add(mSkills3);
		mPersonalSetting.Skills.add(mSkills4);
		mPersonalSetting.Skills.add(mSkills5);
		mPersonalSetting.Skills.add(mSkills6);

		mPersonalSetting.MaxChatNumber = 5;
		// Serialization is left to PersonalSetting.toJson; getSavePayTime stores this text
		// verbatim under the user's key.
		return mPersonalSetting.toJson();
	}

	/**
	 * 获取设置图像输出目录地址
	 */
	public String getPhotoOutFile() {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		return mSharedPreferences.getString("PhotoOutFile", null);
	}

	/**
	 * 设置 KISS时是否提示已
	 */
	public boolean getHintKissCheck() {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		// Defaults to false until setHintKissCheck stores a value.
		return mSharedPreferences.getBoolean("HintKissCheck", false);
	}

	public void setHintKissCheck(boolean check) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean("HintKissCheck", check);
		mEditor.commit();
	}

	/**
	 * HUG 是否提示已
	 */
	public boolean getHintHugCheck() {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		// Defaults to false until setHintHugCheck stores a value.
		return mSharedPreferences.getBoolean("HintHugCheck", false);
	}

	public void setHintHugCheck(boolean check) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean("HintHugCheck", check);
		mEditor.commit();
	}

	/**
	 * Lazily built cache of tag lists keyed by category; null until getTagSet or updateTagSet
	 * first runs.
	 */
	private Map<String, List<Tag>> tagSet;

	public Map<String, List<Tag>> getTagSet() {
		// Loads only once per instance: it parses the cached text from the "Tag" preferences file,
		// or starts an empty map when nothing was saved.
		if (tagSet == null) {
			SharedPreferences mSharedPreferences = TataApplication.getContext().getSharedPreferences("Tag", Context.MODE_PRIVATE);
			String tagcache = mSharedPreferences.getString("TagSet", null);
			if (tagcache != null) {
				tagSet = Tag.parseTagSet(tagcache);
			}
			else {
				tagSet = new HashMap<String, List<Tag>>();
			}
			// The Weight and Height lists are rebuilt on every load and overwrite any cached ones:
			// 30 to 150 kg gives 121 tags, and 140 to 220 cm gives 81 tags, each with id 0.
			List<Tag> tag_weight = new ArrayList<Tag>();
			for (int i = 30; i <= 150; i++) {
				tag_weight.add(new Tag(0, i + "kg", 0));
			}
			tagSet.put("Weight", tag_weight);
			List<Tag> tag_height = new ArrayList<Tag>();
			for (int i = 140; i <= 220; i++) {
				tag_height.add(new Tag(0, i + "cm", 0));
			}
			tagSet.put("Height", tag_height);

		}
		return tagSet;
	}

	/**
	 * 更新标签集到缓存
	 * 
	 * @param newtagset
	 */
	public Map<String, List<Tag>> updateTagSet(Map<String, List<Tag>> newtagset) {
		// Merges server tags into the cache: ordinary keys replace whole lists, while keys
		// starting with "Topic" update the child tags of one existing topic.
		tagSet = getTagSet();
		if (tagSet != null) {
			for (String key : newtagset.keySet()) {
				// A topic key must be longer than the bare word "Topic", and it only takes effect
				// when the cache already holds a "Topic" list.
				if (key.length() > 5 && key.startsWith("Topic")) {
					// topic update
					if (tagSet.containsKey("Topic")) {
						List<Tag> tlist = tagSet.get("Topic");
						if (tlist != null) {
							// The topic id is the text after the five-letter prefix with the last
							// character dropped, so "Topic17x" yields 17; a non-numeric id throws
							// NumberFormatException.
							int topicid = Integer.parseInt(key.substring(5, key.length() - 1));
							for (Tag tag : tlist) {
								// Only the first topic whose TagId matches gets the new child
								// list; if none matches, that key changes nothing.
								if (tag.TagId.equals(topicid)) {
									tag.Tags = newtagset.get(key);
									break;
								}
							}
						}
					}
				}
				else {
					// Non-topic keys, including "Weight" and "Height", replace the cached list
					// outright.
					tagSet.put(key, newtagset.get(key));
				}
			}
		}
		else {
			tagSet = newtagset;
		}
		// Persists the whole merged map as its toString text, which getTagSet later reads back
		// with Tag.parseTagSet, and stamps TagModified with the current time in milliseconds.
		if (tagSet != null) {
			SharedPreferences mSharedPreferences = TataApplication.getContext().getSharedPreferences("Tag", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString("TagSet", tagSet.toString());
			mEditor.putLong("TagModified", System.currentTimeMillis());
			mEditor.commit();
		}

		return tagSet;
	}

	/**
	 * 标签的最后更新时间
	 * 
	 * @return
	 */
	public long getTagModified() {
		SharedPreferences mSharedPreferences = TataApplication.getContext().getSharedPreferences("Tag", Context.MODE_PRIVATE);
		// Returns 0 when the tag set has never been saved.
		return mSharedPreferences.getLong("TagModified", 0);
	}

	/**
	 * Cached JSON of user fields; it is null until getOfflineUserInfo loads it and is reset to
	 * null by clearOfflineUserInfo.
	 */
	private JSONObject offlineUserInfo = null;

	public JSONObject getOfflineUserInfo() {
		// Loads once from "OfflineUserInfo"; a missing or unparsable value yields an empty object,
		// so the result is never null.
		if (offlineUserInfo == null) {
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
			String offs = mSharedPreferences.getString("OfflineUserInfo", null);
			if (offs == null) {
				offlineUserInfo = new JSONObject();
			}
			else {
				try {
					offlineUserInfo = new JSONObject(offs);
				}
				catch (JSONException e) {
					offlineUserInfo = new JSONObject();
					e.printStackTrace();
				}
			}
		}
		return offlineUserInfo;
	}

	public void addOfflineUserInfo(String key, String val) {
		try {
			// The cache must already be loaded, so call getOfflineUserInfo first (also after
			// clearOfflineUserInfo); the value goes into the cached object, and then the whole
			// object is saved back.
			offlineUserInfo.put(key, val);
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString("OfflineUserInfo", offlineUserInfo.toString());
			mEditor.commit();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addOfflineUserInfo(String key, List<Tag> val) {

		try {
			// The list becomes a JSON array by parsing its toString text, so that text must be
			// JSON array syntax; on a JSONException the trace is printed and nothing is saved.
			JSONArray mJSONArray = new JSONArray(val.toString());
			offlineUserInfo.put(key, mJSONArray);
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString("OfflineUserInfo", offlineUserInfo.toString());
			mEditor.commit();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void clearOfflineUserInfo() {
		// Drops both the cache and the stored value, so the next getOfflineUserInfo starts from an
		// empty object.
		offlineUserInfo = null;
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.remove("OfflineUserInfo");
		mEditor.commit();
	}

	/**
	 * 获得官方QQ客服号 可配置
	 * 
	 * @return
	 */
	public String getCustomerQQ() {
		String qq = MobclickAgent.getConfigParams(TataApplication.getContext(), "CustomerQQ");
		// A remote value of four characters or fewer counts as missing and is replaced by the
		// built-in number.
		if (qq == null || qq.length() <= 4) {
			qq = "10000001";
		}
		return qq;
	}

	/**
	 * 获得官方EMA客服号 可配置
	 * 
	 * @return
	 */
	public String getCustomerEmail() {
		String email = MobclickAgent.getConfigParams(TataApplication.getContext(), "CustomerEmail");
		// Same rule as getCustomerQQ: the remote value must exceed four characters to be used.
		if (email == null || email.length() <= 4) {
			email = "service@support.example";
		}
		return email;
	}

	/**
	 * 获得求好评后的赠币
	 * 
	 * @return
	 */
	public String getHaoPingMoney() {
		String money = MobclickAgent.getConfigParams(TataApplication.getContext(), "HaoPingMoney");
		// Uses the same over-four-characters rule as the contact getters above.
		if (money == null || money.length() <= 4) {
			money = "200";
		}
		return money;
	}

	/**
	 * 获得官方介绍APP的首页 可配置
	 * 
	 * @return
	 */
	public String getAppHome() {
		String email = MobclickAgent.getConfigParams(TataApplication.getContext(), "AppHome");
		// The remote URL is used only when it is longer than four characters.
		if (email == null || email.length() <= 4) {
			email = "http://www.app.example/about.html";
		}
		return email;
	}

	/**
	 * 获得官方客服电话 可配置
	 * 
	 * @return
	 */
	public String getCustomerTel() {
		String tel = MobclickAgent.getConfigParams(TataApplication.getContext(), "CustomerTel");
		// Same over-four-characters rule as the other contact getters.
		if (tel == null || tel.length() <= 4) {
			tel = "13800000000";
		}
		return tel;
	}

	/**
	 * 添币短信账号 可配置
	 * 
	 * @return
	 */
	public String getPaySmsPartner() {
		String name = MobclickAgent.getConfigParams(TataApplication.getContext(), "PaySmsPartner");
		// Here and in getUsSlogan the threshold is lower: the remote text must exceed two
		// characters.
		if (name == null || name.length() <= 2) {
			name = "新浪支付";
		}
		return name;
	}

	/**
	 * 关于我们界面 广告语 可配置
	 * 
	 * @return
	 */
	public String getUsSlogan() {
		String name = MobclickAgent.getConfigParams(TataApplication.getContext(), "UsSlogan");
		if (name == null || name.length() <= 2) {
			name = "我在宠我吧等你";
		}
		return name;
	}

	/**
	 * 会员价格/天数 可配置
	 * 
	 * @return
	 */
	public String[] getVipPrice(int months) {
		// The remote key is "VipPrice" followed by the month count, such as "VipPrice3", and its
		// value is read as comma-separated fields.
		String price = MobclickAgent.getConfigParams(TataApplication.getContext(), "VipPrice"+months);
		Utility.println("VipPrice"+months+"="+price);
		String[] vp = new String[2];
		// A comma must appear after at least one character; then the value is split on commas, so
		// "8800,6" gives {"8800","6"}, and extra commas give a longer array.
		if (price != null && price.indexOf(",") > 0) {
			vp = price.split(",");
		}
		else {
			// Built-in pairs exist only for 1, 3, 6 and 12 months; any other count returns
			// {"0","0"}.
			switch(months){
				case 1:
					vp[0] = "3000";
					vp[1] = "5";
					break;
				case 3:
					vp[0] = "8800";
					vp[1] = "6";
					break;
				case 6:
					vp[0] = "16800";
					vp[1] = "7";
					break;
				case 12: 
					vp[0] = "33800";
					vp[1] = "8";
					break;
				default:
					vp[0] = "0";
					vp[1] = "0";
					break;
			}
		}
		return vp;
	}

	/**
	 * 获取用户设置
	 * 
	 * @return
	 */

	private List<Setting> userSettings = null;

	public void setUserSettings(List<Setting> settings) {
		// Stores the list as its toString text, which getUserSettings parses with
		// Setting.parseJsonArray, so both formats must agree; the cache is replaced with the given
		// list, so later reads return it without rereading.
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("UserSetting", settings.toString());
		mEditor.commit();
		userSettings = settings;
	}

	public List<Setting> getUserSettings() {
		// Loads once; a missing entry is read as the empty array "[]".
		if (userSettings == null) {
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
			String jsonSettings = mSharedPreferences.getString("UserSetting", "[]");
			userSettings = Setting.parseJsonArray(jsonSettings);
		}

		return userSettings;
	}

	/**
	 * 根据设置项获取设置
	 * 
	 * @param SettingName
	 * @return
	 */
	public Setting getUserSetting(String SettingName) {
		// Linear search that returns the first setting with an exactly matching name, or null when
		// none matches or the list is empty.
		List<Setting> settings = getUserSettings();
		if (settings != null && settings.size() > 0) {
			for (Setting setting : settings) {
				if (setting.SettingName.equals(SettingName)) {
					return setting;
				}
			}
		}
		return null;
	}

	/**
	 * 红包过期时间 可配置
	 * 
	 * @return
	 */
	public String getRedEnvelopeExpiry() {
		String tel = MobclickAgent.getConfigParams(TataApplication.getContext(), "RedEnvelopeExpiry");
		// Unlike the contact getters, any non-empty remote value is accepted; only null or ""
		// falls back.
		if (tel == null || tel.length() <= 0) {
			tel = "24";
		}
		return tel;
	}

	/**
	 * 红包回复过期时间 可配置
	 * 
	 * @return
	 */
	public String getRedEnvelopeReplyExpiry() {
		String msg = MobclickAgent.getConfigParams(TataApplication.getContext(), "RedEnvelopeReplyExpiry");
		// Any non-empty remote value is accepted; only null or "" gives the built-in default.
		if (msg == null || msg.length() <= 0) {
			msg = "5";
		}
		return msg;
	}

	/**
	 * 一键注册赠送金币 可配置
	 * 
	 * @return
	 */
	public String getRegFreeMoney() {
		String money = MobclickAgent.getConfigParams(TataApplication.getContext(), "RegFreeMoney");
		// Same non-empty rule; the default applies only to null or "".
		if (money == null || money.length() <= 0) {
			money = "200";
		}
		return money;
	}

	/**
	 * 验证手机赠送人币 可配置
	 * 
	 * @return
	 */
	public String getBindMobileMoney() {
		String money = MobclickAgent.getConfigParams(TataApplication.getContext(), "BindMobileMoney");
		// Same non-empty rule as the other reward getters.
		if (money == null || money.length() <= 0) {
			money = "10";
		}
		return money;
	}

	/**
	 * 保存 是否赠送好评币
	 * 
	 * @param val
	 */
	public static void setGivenGood(int val) {
		// Plain int flag in the default preferences; getGivenGood returns 0 until it is set.
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("GivenGood", val);
		mEditor.commit();
	}

	/**
	 * 获取 是否赠送好评币
	 * 
	 * @return
	 */
	public static int getGivenGood() {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		return mSharedPreferences.getInt("GivenGood", 0);
	}

	/**
	 * 计算启动次数
	 */
	public static void setLaunchApp() {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		// Read, increment and write of the launch counter, so the first call stores 1.
		int val = mSharedPreferences.getInt("LaunchCount", 0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("LaunchCount", val + 1);
		mEditor.commit();
	}

	/**
	 * 获取启动次数
	 * 
	 * @return
	 */
	public static int getLaunchCount() {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		// Returns 1 before setLaunchApp has ever run, the same value it returns after the first
		// launch is counted.
		return mSharedPreferences.getInt("LaunchCount", 1);
	}

	/**
	 * 手机提现小时数 可配置
	 * 
	 * @return
	 */
	public String getWithdrawCashMobileHours() {
		String money = MobclickAgent.getConfigParams(TataApplication.getContext(), "WithdrawCashMobileHours");
		// Any non-empty remote value is used as-is; null or "" falls back.
		if (money == null || money.length() <= 0) {
			money = "72";
		}
		return money;
	}

	/**
	 * 支付宝提现小时数 可配置
	 * 
	 * @return
	 */
	public String getWithdrawCashAlipayHours() {
		String money = MobclickAgent.getConfigParams(TataApplication.getContext(), "WithdrawCashAlipayHours");
		// Same non-empty rule as getWithdrawCashMobileHours.
		if (money == null || money.length() <= 0) {
			money = "72";
		}
		return money;
	}
	
	/**
	 * 图片视频被屏蔽文字  可配置
	 *
     */
	public static String getPleasePhotoVideoHideText(){
		// Static, so remote config is read on every call.
		String th = MobclickAgent.getConfigParams(TataApplication.getContext(), "PleasePhotoVideoHideText");
		if (th == null || th.length() <= 0) {
			th = "大多数人都送99C币...";
		}
		return th;
	}
	
	/**
	 * 图片视频被屏蔽金额  可配置
	 *
     */
	public static String getPleasePhotoVideoHideMoney(){
		String tm = MobclickAgent.getConfigParams(TataApplication.getContext(), "PleasePhotoVideoHideMoney");
		if (tm == null || tm.length() <= 0) {
			// The default is a comma-separated list of eight amounts; callers split it themselves.
			tm = "66,88,521,888,1314,1888,2888,8888";
		}
		return tm;
	}
	/**
	 * 短信支付隐藏
	 *
     */
	public static String getPaySmsHide(){
		String tm = MobclickAgent.getConfigParams(TataApplication.getContext(), "PaySmsHide");
		if (tm == null || tm.length() <= 0) {
			tm = "1";
		}
		return tm;
	}
	
	/**
	 * 最小可提现金币
	 *
     */
	public int getMinWithdrawCash(){
		String tm = MobclickAgent.getConfigParams(TataApplication.getContext(), "MinWithdrawCash");
		// A non-empty remote value must be a plain integer, or Integer.parseInt throws
		// NumberFormatException; a missing or empty value gives 20.
		if (tm == null || tm.length() <= 0) {
			return 20;
		}
		else{
			return Integer.parseInt(tm);
		}
	}
	
	/**
	 * 非代理模式推广文字
	 *
     */
	public String getShareSchemeAgent0(){
		String tm = MobclickAgent.getConfigParams(TataApplication.getContext(), "ShareSchemeAgent0");
		if (tm == null || tm.length() <= 0) {
			// The fallback text is four brace-wrapped segments, the third one empty.
			tm = "{分享好友赚钱啦}{好友通过你分享的链接注册后，\n你可获得价值2元人民币的C币。}{}{邀请注册越多，你赚的越多，人数不限。}";
		}
		return tm;
	}
	
	/**
	 * 代理模式推广文字
	 *
     */
	public String getShareSchemeAgent1(){
		String tm = MobclickAgent.getConfigParams(TataApplication.getContext(), "ShareSchemeAgent1");
		if (tm == null || tm.length() <= 0) {
			// The fallback uses the same four-segment brace layout as getShareSchemeAgent0, with
			// no segment empty.
			tm = "{分享好友赚钱啦}{好友通过你分享的链接注册后，\n你可获得以下奖励：}{①每注册1位用户，最多获得10元奖励。\n②同时获得该用户最多40%的收益。}{邀请注册越多，你赚的越多，人数不限。}";
		}
		return tm;
	}
	
	/**
	 * 获取设备参数
	 *
     */
	public static DeviceLog getDevice(int screenWidth,int screenHeight){
		// Gathers a snapshot of user, device, OS, app, SIM, screen and network details into a new
		// DeviceLog.
		DeviceLog log = new DeviceLog();
		// User id and name are filled only when a login ticket exists; otherwise those fields keep
		// their defaults.
		if (TataApplication.getTicket()!=null){
			log.UserId = TataApplication.getTicket().UserId;
			log.UserName = TataApplication.getTicket().UserName;
		}
		TelephonyManager tm = (TelephonyManager) TataApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
         
        // Device is brand and model joined by a space; OSVersion joins the release name and SDK
        // level, so release "10" on SDK 29 gives "Android10/29".
        log.Device = Build.BRAND + " " + Build.MODEL;
        // These TelephonyManager getters need the phone-state permission and can return null on
        // devices that lack the requested data.
        log.IMEI = tm.getDeviceId();
        log.DeviceId = TataApplication.getDeviceId_2();
        log.OSVersion = "Android"+Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT ;
        log.AppVersion = Utility.getVersionName() + "/" + Utility.getVersionCode();
        log.IMSI = tm.getSubscriberId();
        log.ICCID = tm.getNetworkOperator();
        log.PhoneNumber = tm.getLine1Number();
        log.MCCMNC = tm.getNetworkOperator();
        
        // Screen is recorded as width x height; 1080 and 1920 give "1080x1920".
        log.Screen = screenWidth + "x" + screenHeight; 
        
        String signal = NetworkUtil.getNetworkTypeName(TataApplication.getContext());
        // Network holds the connection type name, then ",mac:", then the Wi-Fi MAC address.
        log.Network = signal + ",mac:" + Utility.getWifiMacAddress(TataApplication.getContext());
        
        // The channel comes from the "UMENG_CHANNEL" meta-data entry of the app.
        log.AppChannel = Utility.getMetaData(TataApplication.getContext(), "UMENG_CHANNEL");
        
        log.AndroidId = getAndroidId();
       return log;
	}
	 /*
     * 获取androidid作为 编号
     */
    public static String getAndroidId(){
    	// Reads the system ANDROID_ID setting through the app's content resolver.
    	return Settings.Secure.getString(TataApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /*
     *帖子列表的type 选择 
     */
    public static void setInitListTopic(String val) {
		// Stores the topic list selection as text; getInitListTopic returns "" when nothing was
		// saved.
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("ListTopic", val); 
		mEditor.commit();
	}

	public static String getInitListTopic(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		return mSharedPreferences.getString("ListTopic", "");
	}

	/*
	 *服务列表的缓存
	 */
	public static void setInitServiceListTopic(String val) {
		// Same pattern for the service list under "ServiceListTopic", which also reads back as ""
		// when unset.
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("ServiceListTopic", val);
		mEditor.commit();
	}

	public static String getInitServiceListTopic(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		return mSharedPreferences.getString("ServiceListTopic", "");
	}

	/*
	 *视频通话的签名，每个用户一个
	 */
	public static void setVideoStreamSig(String userId, String sig) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// One entry per user, keyed "VideoStreamSig" plus the user id.
		mEditor.putString("VideoStreamSig" + userId, sig);
		mEditor.commit();
	}

	public static String getVideoStreamSig(String userId){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		// Returns null when no signature has been saved for this user.
		return mSharedPreferences.getString("VideoStreamSig" + userId, null);
	}
	
	////////////////////////////gif//////////////////////////////////////////
	public static void setGifAnimationHi(final String val){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// Stores raw JSON text; getGifAnimationHi parses it back into an AnimType.
		mEditor.putString("GifAnimationHi", val); 
		mEditor.commit();
	}
	
	public static AnimType getGifAnimationHi(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		String jsonStr = mSharedPreferences.getString("GifAnimationHi", "");
		AnimType mAnimType = AnimType.parseJson(jsonStr);
		// The text is parsed first; a built-in "Hi" entry is used when the text is shorter than
		// six characters or parsing yields null, so the "" default for a missing key always falls
		// back.
		if (jsonStr == null || jsonStr.length() <= 5 || mAnimType == null){
			mAnimType = new AnimType();
			mAnimType.DrawbleType = "Scale";
			mAnimType.GifUrl="";
			mAnimType.LooperCount = 0;
			mAnimType.Name = "Hi";
		}
		return mAnimType;
	}
	
	public static void setGifAnimationKiss(final String val){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("GifAnimationKiss", val); 
		mEditor.commit();
	}
	
	public static AnimType getGifAnimationKiss(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		String jsonStr = mSharedPreferences.getString("GifAnimationKiss", "");
		AnimType mAnimType = AnimType.parseJson(jsonStr);
		// Same fallback rule as getGifAnimationHi; the built-in entry uses "Fill" drawing and a
		// loop count of 0.
		if (jsonStr == null || jsonStr.length() <= 5 || mAnimType == null){
			mAnimType = new AnimType();
			mAnimType.DrawbleType = "Fill";
			mAnimType.GifUrl="";
			mAnimType.LooperCount = 0;
			mAnimType.Name = "Kiss";
		}
		return mAnimType;
	}
	
	public static void setGifAnimationHug(final String val){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("GifAnimationHug", val); 
		mEditor.commit();
	}
	
	public static AnimType getGifAnimationHug(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		String jsonStr = mSharedPreferences.getString("GifAnimationHug", "");
		AnimType mAnimType = AnimType.parseJson(jsonStr);
		// Same fallback rule; the built-in entry loops 5 times.
		if (jsonStr == null || jsonStr.length() <= 5 || mAnimType == null){
			mAnimType = new AnimType();
			mAnimType.DrawbleType = "Scale";
			mAnimType.GifUrl="";
			mAnimType.LooperCount = 5;
			mAnimType.Name = "Hug";
		}
		return mAnimType;
	}
	
	public static void setGifAnimationAwerd(final String val){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("GifAnimationAwerd", val); 
		mEditor.commit();
	}
	
	public static AnimType getGifAnimationAwerd(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		String jsonStr = mSharedPreferences.getString("GifAnimationAwerd", "");
		AnimType mAnimType = AnimType.parseJson(jsonStr);
		// Same fallback rule; the built-in entry is named "Hug" and loops once.
		if (jsonStr == null || jsonStr.length() <= 5 || mAnimType == null){
			mAnimType = new AnimType();
			mAnimType.DrawbleType = "Scale";
			mAnimType.GifUrl="";
			mAnimType.LooperCount = 1;
			mAnimType.Name = "Hug";
		}
		return mAnimType;
	}
	
	/////////////////////////////////////
	
	public static void setGifAnimationHiSmall(final String val){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// The small variants are stored under their own keys and never share values with the
		// full-size ones.
		mEditor.putString("GifAnimationHiSmall", val); 
		mEditor.commit();
	}
	
	public static AnimType getGifAnimationHiSmall(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		String jsonStr = mSharedPreferences.getString("GifAnimationHiSmall", "");
		AnimType mAnimType = AnimType.parseJson(jsonStr);
		// Same fallback rule; the built-in entry matches getGifAnimationHi.
		if (jsonStr == null || jsonStr.length() <= 5 || mAnimType == null){
			mAnimType = new AnimType();
			mAnimType.DrawbleType = "Scale";
			mAnimType.GifUrl="";
			mAnimType.LooperCount = 0;
			mAnimType.Name = "Hi";
		}
		return mAnimType;
	}
	
	public static void setGifAnimationKissSmall(final String val){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("GifAnimationKissSmall", val); 
		mEditor.commit();
	}
	
	public static AnimType getGifAnimationKissSmall(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		String jsonStr = mSharedPreferences.getString("GifAnimationKissSmall", "");
		AnimType mAnimType = AnimType.parseJson(jsonStr);
		// Same fallback rule; the built-in entry matches getGifAnimationKiss.
		if (jsonStr == null || jsonStr.length() <= 5 || mAnimType == null){
			mAnimType = new AnimType();
			mAnimType.DrawbleType = "Fill";
			mAnimType.GifUrl="";
			mAnimType.LooperCount = 0;
			mAnimType.Name = "Kiss";
		}
		return mAnimType;
	}
	
	public static void setGifAnimationKissPlease(final String val){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("GifAnimationKissPlease", val); 
		mEditor.commit();
	}
	
	public static AnimType getGifAnimationKissPlease(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		String jsonStr = mSharedPreferences.getString("GifAnimationKissPlease", "");
		AnimType mAnimType = AnimType.parseJson(jsonStr);
		// Same fallback rule; the built-in entry uses "Scale" drawing, unlike the "Fill" of the
		// plain Kiss entry.
		if (jsonStr == null || jsonStr.length() <= 5 || mAnimType == null){
			mAnimType = new AnimType();
			mAnimType.DrawbleType = "Scale";
			mAnimType.GifUrl="";
			mAnimType.LooperCount = 0;
			mAnimType.Name = "Kiss";
		}
		return mAnimType;
	}
	
	public static void setGifAnimationHugPlease(final String val){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("GifAnimationHugPlease", val); 
		mEditor.commit();
	}
	
	public static AnimType getGifAnimationHugPlease(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		String jsonStr = mSharedPreferences.getString("GifAnimationHugPlease", "");
		AnimType mAnimType = AnimType.parseJson(jsonStr);
		// Same fallback rule; the built-in entry loops 5 times.
		if (jsonStr == null || jsonStr.length() <= 5 || mAnimType == null){
			mAnimType = new AnimType();
			mAnimType.DrawbleType = "Scale";
			mAnimType.GifUrl="";
			mAnimType.LooperCount = 5;
			mAnimType.Name = "Hug";
		}
		return mAnimType;
	}
	
	public static void setGifAnimationHugSmall(final String val){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("GifAnimationHugSmall", val); 
		mEditor.commit();
	}
	
	public static AnimType getGifAnimationHugSmall(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		String jsonStr = mSharedPreferences.getString("GifAnimationHugSmall", "");
		AnimType mAnimType = AnimType.parseJson(jsonStr);
		// Same fallback rule; the built-in entry matches getGifAnimationHug.
		if (jsonStr == null || jsonStr.length() <= 5 || mAnimType == null){
			mAnimType = new AnimType();
			mAnimType.DrawbleType = "Scale";
			mAnimType.GifUrl="";
			mAnimType.LooperCount = 5;
			mAnimType.Name = "Hug";
		}
		return mAnimType;
	}
	
	public static void setGifAnimationAwerdSmall(final String val){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("GifAnimationAwerdSmall", val); 
		mEditor.commit();
	}
	
	public static AnimType getGifAnimationAwerdSmall(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		String jsonStr = mSharedPreferences.getString("GifAnimationAwerdSmall", "");
		AnimType mAnimType = AnimType.parseJson(jsonStr);
		// Same fallback rule; the built-in entry matches getGifAnimationAwerd.
		if (jsonStr == null || jsonStr.length() <= 5 || mAnimType == null){
			mAnimType = new AnimType();
			mAnimType.DrawbleType = "Scale";
			mAnimType.GifUrl="";
			mAnimType.LooperCount = 1;
			mAnimType.Name = "Hug";
		}
		return mAnimType;
	}
	
	//////////////////////////////////勿扰设置//////////////////////////////////////////
	public boolean isDND(){
		// Reads the "MessageDND" user setting; a missing setting means do-not-disturb is off.
		Setting dnd = getUserSetting("MessageDND");
		boolean result = false;
		if (dnd != null){
			// The setting value must be numeric text, or Integer.parseInt throws; 1 selects the
			// time window, 2 always blocks, and any other value never blocks.
			switch(Integer.parseInt(dnd.SettingValue)){
				case 1:
					// night mode: do not disturb outside 08:00-23:00
					String time = StringUtils.formatDateTime(new Date(),"HH:mm:ss");
					// Zero-padded HH:mm:ss strings sort in time order, so string comparison works;
					// 22:59:59 gives false, while 23:00:00 and exactly 08:00:00 give true because
					// both bounds lie outside the strict inner range.
					result = !(time.compareTo("23:00:00")< 0 && time.compareTo("08:00:00")>0);
					break;
				case 2:
					result = true;
					break;
				default:
					break;
			}
		}
		return result;
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	public static void setMainTopicType(int type){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// getMainTopicType returns 0 until a type is stored here.
		mEditor.putInt("MainTopicType", type); 
		mEditor.commit();
	}
	
	public static int getMainTopicType(){
		int type = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext()).getInt("MainTopicType", 0);
		return type;
	}

	
	
	public static void setHomeAd(AdItem ad) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// A null ad removes the stored entry, so getHomeAd then returns null.
		if (ad == null){
			mEditor.remove("HomeAd");
		}else{
			mEditor.putString("HomeAd",ad.toString());
		}
		mEditor.commit();
	}
	
	
	public static long getUpdateOnlineTime(){
		// Returns 0 until setUpdateOnlineTime has stored a value.
		long type = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext()).getLong("OnlineStoreTime", 0);
		return type;
	}
	
	public static void setUpdateOnlineTime(long time){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putLong("OnlineStoreTime", time); 
		mEditor.commit();
	}
	
	public static AdItem getHomeAd() {
		// The stored text is the AdItem's toString output and is read back with AdItem.parseJson;
		// a missing entry yields null without parsing.
		String json = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext()).getString("HomeAd",null);
		return json != null ? AdItem.parseJson(json):null;
	}
	
	/**
	 * 获取代理赠送成金币比例 可配置
	 * 
	 * @return
	 */
	public int getProportionMoney(){
		String tm = MobclickAgent.getConfigParams(TataApplication.getContext(), "ProportionMoney");
		// Same integer rule as getMinWithdrawCash: non-numeric remote text throws, and missing or
		// empty text gives 200.
		if (tm == null || tm.length() <= 0) {
			return 200;
		}
		else{
			return Integer.parseInt(tm);
		}
	}
	
	public boolean isOpenAgent(){
		String open = MobclickAgent.getConfigParams(TataApplication.getContext(), "OpenAgent");
		// Only the exact string "1" enables it; null or any other value gives false.
		return "1".equals(open);
	}
	
	/**
	 * 更新APK文件升级
	 * 
	 * @param code
	 */
	public static void setLastApkVersion(String code, String apkfile) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// One entry per version code, keyed "LastApkVersion" plus the code and holding the given
		// apkfile value.
		mEditor.putString("LastApkVersion" + code, apkfile);
		mEditor.commit();
	}
	/**
	 * 
	 * @param code
	 */
	public static String getLastApkVersion(String code) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext());
		// Returns null when nothing was saved for that code.
		return mSharedPreferences.getString("LastApkVersion" + code, null);
	}
}
