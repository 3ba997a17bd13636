/*
 * Splash activity. onCreate prepares prefs and the app reference, starts cookie sync, configures
 * the PMS push SDK and requests device certification, then shows a root warning or checks the
 * network. With a network, IniDownloadTask runs in splash mode with ConnectCallback; without one,
 * a dialog offers data or Wi-Fi settings. showTermsDialog runs only while GPSSetTing is unset;
 * after that, continueWithGps starts the 3-second redirect. The activity finishes whenever it is
 * paused, and a new intent forwards to WebViewActivity.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;

import com.renlavel.lottedutyfreeChinaBusan.util.AppLogger;
import com.renlavel.lottedutyfreeChinaBusan.util.FileUtil2;
import com.renlavel.lottedutyfreeChinaBusan.config.RootPaths;
import com.drataro.sdk.PMS;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.common.util.PhoneState;

import java.io.File;

public class LotteDutyfreeActivity extends Activity  {
	 

	private SharedPreferences prefs;

	SharedPreferences.Editor editor;
	/**
	 * Both are read from "pref", where "" means not yet set.
	 */
	private String gpsSetting, c2dmSetting;
	private RestartAlarmScheduler alarmScheduler;
	public static final String TAG = "LotteDutyfreeActivity";

	LotteDfsApplication app;

	Context context = null;

	private transient PMS pms = null;

	/**
	 * Non-cancelable, so back cannot dismiss it; its only button goes to UpdateClickListener.
	 */
	void showUpdateDialog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.internet);
		builder.setMessage(R.string.update_notice);
		builder.setIcon(R.drawable.icon_alert);
		builder.setPositiveButton(R.string.ok, new UpdateClickListener(LotteDutyfreeActivity.this));

		builder.setCancelable(false);
		builder.show();
	}

	final void showConfirmDialog(Context context, String type, String message) {
		DialogInterface.OnClickListener listener;
		// One MarketDialogClickListener built with type handles both OK and Cancel and receives
		// the pressed button as the which argument.
		listener = new MarketDialogClickListener(LotteDutyfreeActivity.this, context, type);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.internet);
		builder.setMessage(message);
		builder.setIcon(R.drawable.icon_alert);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, listener);
		builder.setNegativeButton(R.string.cancel, listener);
		builder.show();
	}

	/**
	 * Uses context, so initApp must have run. The terms dialog appears only while GPSSetTing is
	 * empty, and both agree and reject go to GpsDialogClickListener with isParallel.
	 */
	void showTermsDialog(boolean isParallel) {
		gpsSetting = prefs.getString("GPSSetTing", "");
		if (gpsSetting.equals("")) {
			DialogInterface.OnClickListener listener;
			
			listener = new GpsDialogClickListener(LotteDutyfreeActivity.this, isParallel);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.internet);

			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(R.layout.dialog_scroll, null);
			builder.setView(dialogView).setMessage(FileUtil2.readAssetText(NotificationHelper.TERMS_FILE_NAME, context));
			builder.setIcon(R.drawable.icon_alert);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.agree, listener);
			builder.setNegativeButton(R.string.reject,listener);
			builder.show();
		} else {
			continueWithGps(isParallel);
		}
	}

	private static boolean anyFileExists(String[] paths) {
        // Returns true at the first path that names an existing regular file; directories do not
        // count.
        for (String path : paths) {
            File f = new File(path);
            if (f != null && f.exists() && f.isFile()) {
                return true;
            }
         }
        return false;
    }

	private void initApp() {
		// Must run before anything else reads context, prefs or editor; onCreate calls it first.
		context = this;
		// 전역변수 app을 사용
		app = (LotteDfsApplication) getApplication();
		prefs = getSharedPreferences("pref", MODE_PRIVATE);
		editor = prefs.edit();
	}

	final void continueWithGps(boolean isParallel) {
		// Stores c2dmSetTing in the field, then starts the delayed redirect.
		c2dmSetting = prefs.getString("c2dmSetTing", "");
		launchAfterDelay();
	}

	final void checkNetwork() {
		// Resets isWebView to false and isAlreadyStart to "" before checking connectivity.
		editor.putBoolean("isWebView", false);
		editor.putString("isAlreadyStart", "");
		editor.commit();
		alarmScheduler = new RestartAlarmScheduler();

		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only Wi-Fi and mobile connections count as online; other network types are not checked.
		boolean mConnWifi = wifi != null && wifi.isConnected();
		NetworkInfo mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean mConnMobile = false;
		if (mobile != null) {
			mConnMobile = mobile.isConnected();
		}
		 
		if (mConnWifi || mConnMobile) {
			IniDownloadTask iniDownload = new IniDownloadTask(this, new ConnectCallback(this));
			iniDownload.setSplashMode(true);
			iniDownload.execute();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.internet);
			builder.setMessage(R.string.networkError);
			builder.setIcon(R.drawable.icon_alert);
			builder.setPositiveButton(R.string.dataNetwork, new DataNetworkClickListener(
					LotteDutyfreeActivity.this));
			builder.setNegativeButton("Wi-Fi",new WifiClickListener(LotteDutyfreeActivity.this));
			builder.setCancelable(false);
			builder.show();
		}
	}

	// 루팅 체크
	private static boolean isRooted() {
		// The device counts as rooted if starting "su" succeeds (the process is destroyed at once)
		// or if any RootPaths entry exists as a file; exec throws when no su binary can be
		// started.
		boolean r = false;
		try{
		      Runtime.getRuntime().exec("su").destroy();
		      r = true;
		}
		catch(Exception e){
		}

		if ( !r ) {
			r = anyFileExists(RootPaths.paths);
		} 
		return r;
	}

	private void initWebCookies() {
		// CookieSyncManager is created on this thread before the CookieSyncTask thread starts.
		CookieSyncManager.createInstance(this);
		new Thread(new CookieSyncTask(this)).start();
		 
	}

	private void initPms() {	
		// Gets the PMS instance with the sender id; the setters below configure that same instance
		// before DeviceCert is requested.
		pms = PMS.getInstance(getApplicationContext(), "YOUR_GCM_SENDER_ID");
		// Notification icon
		pms.setNotiIcon(R.drawable.icon_alert);
		// Notification click action (Action name)
		pms.setNotiReceiver(NotificationHelper.NOTIFICATION_ACTION);
		// CatLog Tag
		pms.setDebugTAG("PMS");
		// CatLog 출력과 파일로그 생성 on/off
		pms.setDebugMode(true);
		// Notification setting (sound)
		pms.setRingMode(true); 
		// Notification setting (vibration)
		pms.setVibeMode(true);
		// Screen wakeup  (when push receiving)
		pms.setScreenWakeup(true);
		// Use PMS notification UI
		pms.setPopupNoti(false);
		// (custom MessageBox) Call when receiving notification
		pms.setIsPopupActivity(true); 	
		// (PMS) Device identifier setting
		pms.setUuid(PhoneState.getGlobalDeviceToken(getApplicationContext())); // 푸시발송을 위한 정보코드. 

	}

	public void launchAfterDelay() {
		// The Handler is bound to the calling thread's Looper; called from the main thread,
		// RedirectTask runs on the UI thread after 3000 ms.
		Handler handler = new Handler();
		handler.postDelayed(new RedirectTask(this), 3000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		initApp();
		initWebCookies();

		// Any exception from PMS setup or DeviceCert is only logged, and startup continues to the
		// root check.
		try {
			initPms();

			AppLogger.debug(TAG, "PMS DeviceCert call");
			// (PMS) device certification request
			new DeviceCert(getApplicationContext()).request(null, new PushResponseCallback(this));
			 	
		} catch (Exception e) {
			AppLogger.error(TAG, e.toString());// PMS 초기화 오류
		}
			// 루팅 체크
	 
		if (isRooted()) {
			// On a rooted device, a non-cancelable warning is shown and checkNetwork is not
			// called; only RootWarningClickListener handles what happens next.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.internet);
			builder.setMessage(R.string.rooting_warningMassage);
			builder.setIcon(R.drawable.icon_alert);
			builder.setPositiveButton(R.string.ok,new RootWarningClickListener(LotteDutyfreeActivity.this));

			builder.setCancelable(false);
			builder.show();
		} else {
			checkNetwork();
		}
	}

	@Override
	public void onNewIntent(Intent newIntent) { 
		super.onNewIntent(newIntent);
		Intent webviewIntent = new Intent(this, WebViewActivity.class);
		// SINGLE_TOP reuses WebViewActivity if it is already on top instead of stacking a new
		// copy; the splash then finishes.
		webviewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(webviewIntent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Finishing on pause means any move away from the splash, to another activity or to the
		// background, ends it, so returning never shows it again.
		finish();
	}

}
