/*
 * Static helpers that read and write SDK settings, taking each value from the app's manifest
 * meta-data or from key-value storage behind Prefs, and falling back to fixed defaults when a
 * lookup fails. getServerUrl and getMQTTServerUrl read stored flags first to decide which source
 * to use. arrayToPrefs, arrayFromPrefs and clearUpPref together keep an appendable JSON array as a
 * string under a caller-chosen key. Other helpers inspect the foreground task and screen state,
 * and extract or rewrite anchor links in HTML so that their numbering matches.
 */
package com.drataro.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.PMS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class PMSUtil implements IPMSConsts {

	@SuppressWarnings("deprecation")
	public static String[] findTopActivity(Context context) {

		// Slot 0 receives the package name and slot 1 the class name; both stay null when no task
		// is returned.
		String[] name = new String[2];

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task limits the list to the most recent one, so the loop body runs at
		// most once.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		for (ActivityManager.RunningTaskInfo task : taskList) {
			name[0] = task.topActivity.getPackageName();
			name[1] = task.topActivity.getClassName();
		}

		return name;

	}

	public static String getServerUrl(Context context) {

		String url;

		try {
			Prefs prefs = new Prefs(context);
			// The stored URL is used only when the check flag is exactly "Y"; any other value
			// reads PMS_API_SERVER_URL from manifest meta-data.
			if ("Y".equals(prefs.getString("pref_api_server_check")))
				url = prefs.getString("pref_server_url");
			else
				url = (String) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("PMS_API_SERVER_URL");

			// A missing or empty value falls back to the built-in address, and so does any
			// exception, such as a NullPointerException when the app has no meta-data bundle.
			if (url == null || url.equals("")) {
				url = "http://203.0.113.10:8092/msg-api/";
			}
		} catch (Exception e) {
			e.printStackTrace();
			url = "http://203.0.113.10:8092/msg-api/";
		}

		return url;
	}

	public static String getBigNotiContextMsg(Context context) {

		String contextMsg;

		try {
			// Only NameNotFoundException is caught, so other failures propagate to the caller, and
			// a missing key yields null rather than "".
			contextMsg = (String) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("PMS_NOTI_CONTENT");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			contextMsg = "";
		}

		return contextMsg;
	}

	public static String getMQTTFlag(Context context) {

		String flag;
		try {
			Prefs prefs = new Prefs(context);

			// The manifest value takes priority; the flag stored by setMQTTFlag is read only when
			// the manifest gives none, and any exception yields "N".
			flag = (String) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("PMS_MQTT_FLAG");

			if (flag == null || flag.equals("")) {
				flag = prefs.getString("mqtt_flag");
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = "N";
		}

		return flag;
	}

	public static void setMQTTFlag(Context context, boolean isMQTT) {
		Prefs prefs = new Prefs(context);
		// Stores the same "Y"/"N" form that getMQTTFlag returns.
		prefs.putString("mqtt_flag", isMQTT ? "Y" : "N");
	}

	public static String getMQTTServerUrl(Context context) {

		String url;

		try {
			// A stored protocol of "S" selects the SSL URL key and any other value selects the TCP
			// key; any exception, including one from the protocol lookup, yields "".
			if (getPrivateProtocol(context).equals("S")) {
				url = (String) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("PMS_MQTT_SERVER_URL_SSL");
			} else {
				url = (String) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("PMS_MQTT_SERVER_URL_TCP");
			}
			
			if (url == null || url.equals("")) {
				url = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			url = "";
		}

		return url;
	}

	public static String getMQTTServerKeepAlive(Context context) {

		String keepalive;

		try {
			// Reads an int meta-data entry and turns it into text, so 400 becomes "400"; any
			// exception returns "400".
			keepalive = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt("PMS_MQTT_SERVER_KEEPALIVE"));

			if (keepalive == null || keepalive.equals("")) {
				keepalive = "400";
			}
		} catch (Exception e) {
			e.printStackTrace();
			keepalive = "400";
		}

		return keepalive;
	}

	public static void setServerUrl(Context context, String url) {

		Prefs prefs = new Prefs(context);
		// getServerUrl reads this value only while the stored check flag is "Y".
		prefs.putString("pref_server_url", url);

	}

	public static String getAppUserId(Context context) {
		Prefs prefs = new Prefs(context);
		String app_user_id = "";
		app_user_id = prefs.getString("pref_app_user_id");
		return app_user_id;
	}

	public static void setAppUserId(Context context, String appUserId) {
		Prefs prefs = new Prefs(context);
		prefs.putString("pref_app_user_id", appUserId);
	}

	public static String getApplicationKey(Context context) {
		String app_key = "";
		try {
			// As with the notification text, only NameNotFoundException is caught, and a missing
			// key returns null.
			app_key = (String) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("PMS_APP_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			app_key = "";
		}
		return app_key;
	}

	public static Boolean getPopupActivity(Context context) {
		Prefs prefs = new Prefs(context);
		return prefs.getBoolean("ispopup_activity");
	}

	public static void setPopupActivity(Context context, Boolean isPopupActivity) {
		Prefs prefs = new Prefs(context);
		prefs.putBoolean("ispopup_activity", isPopupActivity);
	}

	public static String getGCMToken(Context context) {
		Prefs prefs = new Prefs(context);
		String registrationID = "";
		registrationID = prefs.getString("registration_id");
		return registrationID;
	}

	public static void setGCMToken(Context context, String token) {
		Prefs prefs = new Prefs(context);
		prefs.putString("registration_id", token);
	}

	public static String getGCMProjectId(Context context) {
		Prefs prefs = new Prefs(context);
		String projectID = "";
		projectID = prefs.getString("gcm_project_id");
		return projectID;
	}

	public static void setGCMProjectId(Context context, String projectId) {
		Prefs prefs = new Prefs(context);
		prefs.putString("gcm_project_id", projectId);
	}

	public static String getCustId(Context context) {
		Prefs prefs = new Prefs(context);
		String custId = "";
		custId = prefs.getString("cust_id");
		return custId;
	}

	public static void setCustId(Context context, String custId) {
		Prefs prefs = new Prefs(context);
		prefs.putString("cust_id", custId);
	}

	public static void setEncKey(Context context, String encKey) {
		Prefs prefs = new Prefs(context);
		prefs.putString("pref_enc_key", encKey);
	}

	public static String getEncKey(Context context) {
		Prefs prefs = new Prefs(context);
		String encKey = "";
		encKey = prefs.getString("pref_enc_key");
		return encKey;
	}

	public static String getPrivateFlag(Context context) {
		Prefs prefs = new Prefs(context);
		String private_flag = "";
		private_flag = prefs.getString("private_flag");
		return private_flag;
	}

	public static String getPrivateProtocol(Context context) {
		Prefs prefs = new Prefs(context);
		String private_protocol = "";
		private_protocol = prefs.getString("private_protocol");
		return private_protocol;
	}

	public static String getPrivateLogFlag(Context context) {
		Prefs prefs = new Prefs(context);
		String private_log_flag = "";
		private_log_flag = prefs.getString("private_log_flag");
		return private_log_flag;
	}

	public static boolean isScreenOn(Context context) {
		boolean ret = false;
		try {
			PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			ret = power.isScreenOn();
		} catch (Exception e) {
		} finally {
			// PMS.clear() runs after every check, even when the lookup throws, and a swallowed
			// exception leaves the result false.
			PMS.clear();
		}
		return ret;
	}

	public static boolean isRunnedApp(Context context) {
		boolean ret = false;
		String[] topActivity = PMSUtil.findTopActivity(context);

		// True only when the foreground task's package is this app's own; a null package from an
		// empty task list gives false.
		if (context.getPackageName().equals(topActivity[0])) {
			ret = true;
		}
		return ret;
	}

	public static Map getLinkFromHtml(String html) {

		Map<Integer, String> map = new HashMap<Integer, String>();

		// Group 1 captures an optional quote, and \1 requires the same quote to close it; group 2
		// is the URL without quotes, whitespace or '>'. Keys start at 1 in document order, so <a
		// href="x.html">Go</a> gives {1: "x.html"}.
		Pattern linkPattern = Pattern.compile("<a\\s*href\\s*=\\s*([\"']*)([^\"'>\\s]+)\\1(.*?)>(.*?)</a>");

		Matcher pageMatcher = linkPattern.matcher(html);

		int keyCount = 1;

		while (pageMatcher.find()) {
			map.put(keyCount, pageMatcher.group(2));
			keyCount++;
		}

		return map;
	}

	public static String replaceLink(String html) {
		
		StringBuffer sb = new StringBuffer();
		
		Pattern linkPattern = Pattern.compile("<a\\s*href\\s*=\\s*([\"']*)([^\"'>\\s]+)\\1(.*?)>(.*?)</a>");

		Matcher pageMatcher = linkPattern.matcher(html);

		int keyCount = 1;

		while (pageMatcher.find()) {
			String replace = pageMatcher.group(0).replace(pageMatcher.group(2), "click://" + keyCount);
			// quoteReplacement makes any '$' or '\' in the rebuilt anchor count as plain text
			// instead of group references.
			pageMatcher.appendReplacement(sb, Matcher.quoteReplacement(replace));
			keyCount++;
		}
		
		// Copies the text after the last anchor; without it the output would end at the final
		// match.
		pageMatcher.appendTail(sb);
		
		
		return sb.toString();
	}

	public static JSONArray arrayFromPrefs(Context context, String key) {

		JSONArray jsonArray = new JSONArray();

		Prefs prefs = new Prefs(context);
		String prefsJsonStr = prefs.getString(key);

		try {
			// An unparsable or empty stored string throws here and is ignored, so the caller
			// receives the empty array.
			jsonArray = new JSONArray(prefsJsonStr);
		} catch (Exception e) {
		}

		return jsonArray;
	}

	public static void arrayToPrefs(Context context, String key, Object value) {

		Prefs prefs = new Prefs(context);
		String prefsJsonStr = prefs.getString(key);

		JSONArray jsonArray = null;

		try {
			// An empty stored string starts a new array; otherwise the stored array is parsed, the
			// value is appended, and the whole array is written back. A parse failure is ignored
			// and nothing is stored.
			if ("".equals(prefsJsonStr)) {
				jsonArray = new JSONArray();
			} else {
				jsonArray = new JSONArray(prefsJsonStr);
			}
			jsonArray.put(value);

			prefs.putString(key, jsonArray.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * Empties a queued list stored with arrayToPrefs (e.g. PREF_KEY_READ, PREF_KEY_CLICK).
	 */
	public static void clearUpPref(Context context, String key) {
		Prefs prefs = new Prefs(context);
		// Writing "" lets arrayToPrefs start a new array next time, and makes arrayFromPrefs
		// return an empty array.
		prefs.putString(key, "");
	}

}
