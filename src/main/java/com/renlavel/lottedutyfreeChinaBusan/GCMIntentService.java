/*
 * Receives GCM push messages, records each one in the local SQLite message history and shows it as
 * a notification. onMessage reads the extras with fallbacks, splits msg into text and link, and
 * saves the history row. It then notifies through NotificationHelper. When the app process is
 * running, it also opens PopupActivity at once and may post a second notification in the style
 * named by noti_style. The show methods in this class all post under one notification id, so a
 * newer one replaces the older. Registration callbacks pass a new registration id to
 * PushRegistrationTask, while errors and null ids open WebViewActivity.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.drataro.sdk.PMS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * IntentService responsible for handling GCM messages.
 */

public class GCMIntentService extends GCMBaseIntentService {

	   /**
	    * Replaced on every onMessage call by the PMS instance for the application context, and a
	    * new PushReceiveListener is registered on it each time.
	    */
	   private PMS pms;
	   /**
	    * Every notification posted by the show methods below uses this id, so posting again
	    * replaces the visible notification instead of adding another.
	    */
	   private final int notificationId = 100;	// 노티 아이디
	   String logTag = "KNE";
	
	public static void mSm(Context context, String value) {
		long l = System.currentTimeMillis();
	}

	/**
	 * 푸시 메시지를 저장한다.
	 * 
	 * @param msgCd
	 * @param msg
	 */
	void saveMessageHistory(String msgCd, String msg) {
		// Each call opens its own writable database through DatabaseHelper with version 3 and
		// closes it before returning; the two inserts below run as separate statements.
		SQLiteDatabase db = new DatabaseHelper(getApplicationContext(), 3).getWritableDatabase();
		ContentValues values = new ContentValues();

		// SD stores the local receive time as text in this pattern, which differs from the compact
		// pattern onMessage passes as sd.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String mSd = formatter.format(date);

		values.put("CD", msgCd);
		values.put("SD", mSd);
		// Only CR-LF pairs are removed: "a\r\nb" is stored as "ab", while a lone "\n" is kept.
		values.put("MSG", msg.replace("\r\n", ""));
		values.put("READ_YN", 1);
		values.put("DEL_YN", 0);

		db.insert("br_msg_history", null, values);

		ContentValues cvsmsg = new ContentValues();
		// The highest _id, taken as the row just inserted, is stored as MIDX in msgbox with TYPE
		// br_msg, linking the message box entry to its history row.
		Cursor mCursor = db.rawQuery("SELECT _id FROM br_msg_history order by _id desc ", null);
		mCursor.moveToFirst();

		cvsmsg.put("TYPE", "br_msg");
		cvsmsg.put("MIDX", mCursor.getInt(0));
		db.insert("msgbox", null, cvsmsg);
		mCursor.close();
		db.close();
	}

	/**
	 * Bitmap을 png byte[] 로 변환한다.
	 * 
	 * @param bitmap
	 * @return
	 */
	byte[] bitmapToPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored; the whole image is encoded into
		// memory.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 해당 context가 실행중인 프로세서에 있는지 반환
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isAppRunning(final Context context, final String packageName) {

		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

		// Matches process names exactly and returns true at the first match, so a process named
		// packageName plus a suffix such as ":remote" does not count.
		for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {

			if (processInfo.processName.equals(packageName)) {

				return true;
			}
		}

		return false;
	}

	/**
	 * GCM Service 에서 푸시 메시지를 수신한 경우 호출한다.
	 */

	@Override
	public void onMessage(Context context, Intent intent) {
		 
		// c2dmSetTing is "" when it was never stored, and is handed to the listener as it stands.
		SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
		String c2dmSetTing = prefs.getString("c2dmSetTing", "");
		
		pms = PMS.getInstance(getApplicationContext());
		pms.setOnReceivePushListener(new PushReceiveListener(this, c2dmSetTing));

		// Intents without a msg extra are ignored: nothing is saved and no notification is shown.
		if (intent.getStringExtra("msg") != null) {

			String title, msg, banner, noti, _id ;

			// Each field falls back when missing or empty: title and msg fall back to the
			// R.string.internet text, banner to a fixed image URL, and noti_style and _id to "0".
			if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
				title = intent.getStringExtra("title");
			} else {
				title = getString(R.string.internet);
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("msg"))) {
				msg = intent.getStringExtra("msg") ;
			} else {
				msg = getString(R.string.internet);
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("banner_url"))) { // banner
				banner = intent.getStringExtra("banner_url");
			} else {
				banner = "http://image.example/static-root/mobile/brand_logo2.jpg";
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("noti_style"))) { // noti
				noti = intent.getStringExtra("noti_style");
			} else {
				noti = "0";
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("_id"))) { // PMS
				_id = intent.getStringExtra("_id");
			} else {
				_id = "0";
			}

			String uri = "";

			// String.split takes a regular expression, so each "." in the separator matches any
			// one character; "Sale,.,.,.link" decodes and splits into "Sale" and "link".
			String[] pushArray = Uri.decode(intent.getStringExtra("msg")).split(",.,.,.");

			Log.e(logTag, "pushArray.length=====>" + pushArray.length);

			// With any other number of pieces, msg keeps the undecoded extra (or its fallback) and
			// uri stays empty.
			if (pushArray.length == 2) {
				msg = pushArray[0];
				uri = pushArray[1];
			}

			Log.e(logTag, "getmessage:" + msg);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date();
			// Compact receive time, e.g. yyyyMMddHHmmss, which is passed as the sent date to
			// NotificationHelper and PopupActivity.
			String inputData = formatter.format(date);

			Log.e(logTag, "pushArray.length=====>" + pushArray.length);
			if (pushArray.length == 2) {
				msg = pushArray[0];
				uri = pushArray[1];
			}
			// History text is message, link and title joined by "|" with a trailing "|", e.g.
			// "Sale|link|Title|", or "Sale||Title|" when there is no link.
			saveMessageHistory("00", msg + "|" + uri + "|" + title  + "|");

			// In the background the notification carries the PMS _id; while running, "0" is passed
			// here and the real _id goes to PopupActivity instead.
			if(!NotificationHelper.isAppRunning(context, NotificationHelper.PACKAGE_NAME)){  
				NotificationHelper.showNotification(this, title,	msg, uri, "", inputData, _id, R.drawable.icon_alert, PopupActivity.class ,"0");

			}else{
				NotificationHelper.showNotification(this, title,	msg, uri, "", inputData, "0", R.drawable.icon_alert, PopupActivity.class ,"0");
				String cd = "00" ;
				// PopupActivity 실행
				try {
					Intent appIntent = new Intent(this, PopupActivity.class);
					appIntent.putExtra("cd", cd);
					appIntent.putExtra("title", title);
					appIntent.putExtra("durl", uri);
					appIntent.putExtra("mt", "01");	// media type
					appIntent.putExtra("msg", msg);
					appIntent.putExtra("sd", inputData);
					appIntent.putExtra("_id", _id);		// PMS _id
					// A Service has no task of its own, so NEW_TASK is required to start an
					// activity from it.
					appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The PendingIntent is created with FLAG_CANCEL_CURRENT and sent right away,
					// which starts PopupActivity now rather than waiting for a tap.
					PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_CANCEL_CURRENT).send();
				} catch (PendingIntent.CanceledException e) {
					System.out.println(e.toString());
				}
			  
				//update noti
				if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") ) {
					// noti_style picks the extra notification: "1" uses the custom layout, "2" the
					// inbox style, "3" the downloaded banner, and "0" or any other value the
					// ticker.
					if ( "0".equals(noti) ) {
						showTickerNotification(this, title, msg, uri, R.drawable.icon_alert, NotiMove.class);
					} else if ( "1".equals(noti) ) {
						showRemoteViewNotification(this, title, msg, uri, R.drawable.icon_alert, NotiMove.class);
					} else if ( "2".equals(noti) ) {
						showInboxNotification(this, title, msg, uri, R.drawable.icon_alert, NotiMove.class);
					} else if ( "3".equals(noti) ) {
						// banner service
						downloadBannerAndNotify(  title,  msg,  uri,  banner);
					} else {
						showTickerNotification(this, title, msg, uri, R.drawable.icon_alert, NotiMove.class);
					}
				}
			} // if  isAppRunning

		} // if intent.getStringExtra("msg")

	}
 

	/**
	 * Tapping opens receiverClass with message and urlLink extras; request code 0 with
	 * FLAG_UPDATE_CURRENT means a later push overwrites those extras in the shared PendingIntent.
	 */
	void showPictureNotification(Context context, String title, String msg, String uri, int iconId, Bitmap pic, Class receiverClass) {
		Log.e(logTag, "3333");

		Intent intent = new Intent(context, receiverClass);
		intent.putExtra("message", msg);
		intent.putExtra("urlLink", uri);

		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context).setSmallIcon(iconId).setTicker(msg).setContentTitle(title)
				.setContentText(msg).setAutoCancel(true);

		NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
		style.setBigContentTitle(title);
		style.setSummaryText(msg);
		style.bigPicture(pic);
		notiBuilder.setStyle(style);

		notiBuilder.setContentIntent(pi);
		notiBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		manager.notify(notificationId, notiBuilder.build());

	}

	/**
	 * Fills a plain Notification first, then uses Notification.Builder.recoverBuilder (API level
	 * 24 and up) to add title, text and tap intent; the iconId argument is not read here.
	 */
	void showTickerNotification(Context context, String title, String msg, String uri, int iconId, Class receiverClass) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, receiverClass);
		intent.putExtra("message", msg);
		intent.putExtra("urlLink", uri);

		// FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_UPDATE_CURRENT gives an
		// untapped one this push's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();

		notification.icon = R.drawable.icon_alert;// 아이콘 설정
		notification.tickerText = title; // 상태창 메세지
		notification.when = System.currentTimeMillis();
		// Android reads this array as delay then duration, so vibration starts after 500 ms and
		// lasts 500 ms.
		notification.vibrate = new long[] { 500, 500 }; // 진동 패턴
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 자동으로 없어지게 하는것.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(msg).setContentIntent(contentIntent).build();

		manager.notify(notificationId, notification);
	}

	/**
	 * A malformed URL or an I/O error shows the ticker notification instead and returns.
	 * BitmapFactory.decodeStream returns null without throwing on undecodable data, and that null
	 * then reaches showPictureNotification.
	 */
	void downloadBannerAndNotify( String title, String msg, String uri, String banner ) {
		Bitmap bitmap = null;
		try {

			URL url = new URL(banner);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);

			conn.connect();

			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();

		} catch (MalformedURLException e) {
			showTickerNotification(this, title, msg, uri, R.drawable.icon_alert, NotiMove.class);
			e.printStackTrace();
			return;
		} catch (IOException e) {
			showTickerNotification(this, title, msg, uri, R.drawable.icon_alert, NotiMove.class);
			e.printStackTrace();
			return;
		}
		showPictureNotification(this, title, msg, uri, R.drawable.icon_alert, bitmap, NotiMove.class);


	}

	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] {"YOUR_GCM_SENDER_ID"};
	}

	@Override
	public void onError(Context context, String errorId) {
		// errorId is not passed on; any GCM error opens WebViewActivity through a one-shot
		// PendingIntent sent at once.
		Log.e(logTag, "error");
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,WebViewActivity.class), PendingIntent.FLAG_ONE_SHOT);
		try {
			contentIntent.send();
		} catch (PendingIntent.CanceledException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Uses the push layout as the notification content, with the alert icon decoded from resources
	 * as the large icon.
	 */
	void showRemoteViewNotification(Context context, String title, String msg, String uri, int iconId, Class receiverClass) {
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_alert);

		RemoteViews remoteView = new RemoteViews(getPackageName(),

				R.layout.push);

		Intent intent = new Intent(context, receiverClass);
		intent.putExtra("message", msg);
		intent.putExtra("urlLink", uri);

		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context).setAutoCancel(true).setSmallIcon(iconId).setLargeIcon(image).setTicker(title).setContentTitle(title).setContentText(msg).setContentIntent(pi).setContent(remoteView);

 

		// Texts are set after remoteView was handed to the builder; they still appear because the
		// builder keeps the same RemoteViews object and build() runs later.
		remoteView.setTextViewText(R.id.push_title, title);

		remoteView.setTextViewText(R.id.push_message, msg);

 
		notiBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

		notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		manager.notify(notificationId, notiBuilder.build());

	}

	@Override
	public void onRegistered(Context context, String registrationId) {
	// The id is sent to the server before it is logged; a null id takes the WebViewActivity path
	// in sendRegistrationId.
	sendRegistrationId(context, registrationId);
	Log.e(logTag, "onRegistered(GCM INTENTSERVICE) = " + registrationId);
 
	}

	void showInboxNotification(Context context, String title, String msg, String uri, int iconId, Class receiverClass) {
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_alert);

		Intent intent = new Intent(context, receiverClass);
		intent.putExtra("message", msg);
		intent.putExtra("urlLink", uri);

		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context).setSmallIcon(iconId).setLargeIcon(image).setTicker(msg)
				.setContentTitle(title).setContentText(msg).setAutoCancel(true);

		NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

		// The expanded view shows title, a single line with msg, and msg again as the summary.
		style.addLine(msg);
		style.setBigContentTitle(title);
		style.setSummaryText(msg);

		notiBuilder.setStyle(style);
		notiBuilder.setContentIntent(pi);
		notiBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		 
		manager.notify(notificationId, notiBuilder.build());

	}

	@Override
	public void onUnregistered(Context context, String registrationId) {
		// Only logs; no stored id or preference is cleared here.
		Log.e(logTag, "onUnregistered.(GCM INTENTSERVICE) ");

	}

	public void sendRegistrationId(Context context, String registrationId) {
		if (registrationId != null) {
			Log.e(logTag, "C2DM_RegId = " + registrationId);
			// The task receives two parameters: the registration id, then
			// LotteDfsApplication.sendOk.
			PushRegistrationTask task = new PushRegistrationTask(context, LotteDfsApplication.progressDialog);
			// sendOk is the static in LotteDfsApplication, which is "" unless set elsewhere.
			task.execute(registrationId, LotteDfsApplication.sendOk);

		} else {
			Log.e(logTag, "error");
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, WebViewActivity.class),
					PendingIntent.FLAG_ONE_SHOT);
			try {
				contentIntent.send();
			} catch (PendingIntent.CanceledException e1) {
				e1.printStackTrace();
			}
		}
	}
}
