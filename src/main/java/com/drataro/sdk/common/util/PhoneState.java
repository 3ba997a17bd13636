package com.drataro.sdk.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

@SuppressLint("NewApi")
public class PhoneState {

	/**
	 * get device id (IMEI)
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		// Stays "" only when the lookup throws, for example without phone-state permission.
		String deviceId = "";
		try {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	/**
	 * check mobile network state
	 * 
	 * @param context
	 * @return
	 */
	public static boolean get3GState(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean getWifiState(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be IPv6.
	 * Returns null when there is none.
	 */
	public static String getLocalIpAddress() throws SocketException {
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				if (!inetAddress.isLoopbackAddress()) {
					return inetAddress.getHostAddress();
				}
			}
		}
		return null;
	}

	/**
	 * check availability push (true above 2.1)
	 * 
	 * @return
	 */
	public static boolean isAvailablePush() {
		try {
			// Only the first two dot-separated parts are compared, so "2.2.1" becomes 2.2 and
			// passes, while "2.1" does not; a release with no minor part ("15") counts as minor 0.
			// Any parse error yields false.
			String majorStr = getOsVersion().split("\\.")[0];
			String minorStr = (getOsVersion() + ".0").split("\\.")[1];
			double version = Float.parseFloat(majorStr + "." + minorStr);
			if (version > 2.1)
				return true;
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * check availability style Notification (4.1 upper true ~ 4.1 lower false)
	 * 
	 * @return
	 */
	public static boolean isNotificationNewStyle() {
		try {
			// Compares integers, so "4.1.2" gives true and "4.0.4" gives false; a release with no
			// minor part ("15") counts as minor 0. Any parse error yields false.
			int majorVal = Integer.parseInt(getOsVersion().split("\\.")[0]);
			int minorVal = Integer.parseInt((getOsVersion() + ".0").split("\\.")[1]);
			if (majorVal > 4 || (majorVal == 4 && minorVal >= 1))
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * get OS version
	 * 
	 * @return
	 */
	public static String getOsVersion() {
		String os = "";
		try {
			os = Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return os;
	}

	/**
	 * get device name
	 * 
	 * @return
	 */
	public static String getDeviceName() {
		String model = Build.MODEL;
		return model;
	}

	/**
	 * get Application version
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context) {

		String version = "unknown";

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * get device size(px) [0] : width [1] : height
	 * 
	 * @param context
	 * @return
	 */
	public static int[] getDeviceSize(Activity context) {
		Display mDisplay = context.getWindowManager().getDefaultDisplay();
		// Raw pixels of the default display, not dp.
		return new int[] { mDisplay.getWidth(), mDisplay.getHeight() };
	}

	/**
	 * get device size(dp) [0] : width [1] : height
	 * 
	 * @param context
	 * @return
	 */
	public static int[] getDeviceSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		float pxWidth = metrics.widthPixels;
		float pxHeight = metrics.heightPixels;
		// Values are truncated toward zero: 1080 px at density 3.0 gives 360 dp.
		int dpWidth = (int) (pxWidth / metrics.density);
		int dpHeight = (int) (pxHeight / metrics.density);
		return new int[] { dpWidth, dpHeight };
	}

	/**
	 * check device type
	 * 
	 * @param context
	 * @return Tablet:true, Phone:false
	 */
	public static boolean getTabletFlag(Context context) {
		boolean flag = false;
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		if (xlarge || large) {
			flag = true;
		}
		return flag;
	}

	public static String getPhoneNumber(Context context) {
		String phoneNumber = "";
		try {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = telManager.getLine1Number();
			// Turns the +82 country prefix into a leading 0 and strips dashes, so "+82-10-..."
			// becomes "010...". If the platform returns null, the exception is caught and null is
			// returned.
			phoneNumber = phoneNumber.replace("+82", "0");
			phoneNumber = phoneNumber.replace("-", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phoneNumber;
	}

	/**
	 * build a 36-character device token from the device id, SIM serial and android id
	 * 
	 * @return
	 */
	public static String getGlobalDeviceToken(Context context) {

		String imei = null;
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null id into the text "null", so the hash below still
			// gets a value.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();

			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The most significant bits come from the Android ID hash. The least significant bits
			// combine the device-id hash shifted into the upper 32 bits with the SIM serial hash.
			// A null Android ID throws here, and the method then returns null.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

			int zero = 36 - deviceUuid.toString().length();

			StringBuilder sb = new StringBuilder();
			sb.append(deviceUuid.toString());

			for (int i = 0; i < zero; i++) {
				sb.append("0");
			}
			imei = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return imei;
	}
}
