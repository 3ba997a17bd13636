/*
 * Receives push deliveries from GCM or from a private MQTT broadcast, turns them into intent
 * extras, and optionally downloads an image first. It then records the message id in the local
 * database, rebroadcasts the push to the host app, and shows a notification and a popup according
 * to stored preference flags. onReceive routes each broadcast: registration results store the id,
 * and message broadcasts reach onMessage either directly or from the image-download callback,
 * which sets mPushImage first. mPrefs is assigned only in onReceive, so every other method needs
 * onReceive to have run on this instance. Each flag counts as on when it is "Y" or empty.
 */
package com.drataro.sdk.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.PMS;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.view.BitmapLruCache;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver implements IPMSConsts {
	/**
	 * Milliseconds, as postDelayed expects, that the screen wake lock stays held before
	 * finishRunnable releases it: 30000 ms is 30 s.
	 */
	final static private int DEFAULT_SHOWING_TIME = 30000;

	/**
	 * Every flag check also treats an empty value as enabled, so features are on unless a flag
	 * holds some other value.
	 */
	private static final String USE = "Y";
	/**
	 * Both notification styles post under this one id, so each new push replaces the previous
	 * notification instead of adding another.
	 */
	public final static int NOTIFICATION_ID = 2438256;

	/**
	 * The result arrives later as a REGISTRATION broadcast, which onReceive stores as
	 * registration_id. The "app" extra is an empty PendingIntent that identifies the calling
	 * package.
	 */
	public static void gcmRegister(Context context, String sender_id) {

		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTER");
		registration.setPackage("com.google.android.gsf");
		registration.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		registration.putExtra("sender", sender_id);
		context.startService(registration);
	}

	/**
	 * Assigned only after a successful download in onReceive's image listener; a failed download
	 * leaves whatever it held before.
	 */
	Bitmap mPushImage;

	/**
	 * Rebuilt at the start of every onReceive; read by makePendingIntent, onMessage and the show
	 * methods.
	 */
	private Prefs mPrefs;
	private final Handler mFinishHandler = new Handler();
	/**
	 * Holds this receiver so the runnable can reach wl; posted once each time the wake lock is
	 * acquired.
	 */
	private final Runnable finishRunnable = new WakeLockReleaser(this);

	private PowerManager pm;
	/**
	 * Package-private so WakeLockReleaser can release it; replaced every time onMessage wakes the
	 * screen.
	 */
	PowerManager.WakeLock wl;

	/**
	 * Both failure cases throw inside the try, so they log and return false; a null extras also
	 * lands in the catch and gives false.
	 */
	private boolean isImagePush(Bundle extras) {
		boolean result = false;
		try {
			if (!PhoneState.isNotificationNewStyle()) {
				throw new Exception("wrong os version");
			}
			String notiImg = extras.getString("notiImg");
			CLog.i("notiImg:" + notiImg);
			if (notiImg == null || "".equals(notiImg)) {
				throw new Exception("no image type");
			}
			result = true;
		} catch (Exception e) {
			CLog.e("isImagePush:" + e.getMessage());
		}
		return result;
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent whose extras are
	 * overwritten by the newest push, matching the single NOTIFICATION_ID.
	 */
	private PendingIntent makePendingIntent(Context context, Bundle extras) {
		String noti_receiver = mPrefs.getString("noti_receiver");
		if (noti_receiver == null) {
			noti_receiver = "com.drataro.sdk.notification";
		}

		Intent intent = new Intent(noti_receiver).putExtras(extras);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	///////////////////////////////////////////////////////////////////////
	// Private event
	/////////////////////////////////////////////////////////////////////// 

	final synchronized void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		PMS pms = PMS.getInstance(context);

		PushMsg pushMsg = new PushMsg(extras);
		// A push missing any of id, title, body or type is dropped before anything is stored,
		// broadcast or shown.
		if (pushMsg.msgId == null || pushMsg.notiTitle == null || pushMsg.notiMsg == null || pushMsg.msgType == null) {
			CLog.i("msgId or notiTitle or notiMsg or msgType is null");
			return;
		}

		CLog.i("" + pushMsg);
		PMSDB db = PMSDB.getInstance(context);

		Msg msg = db.selectMsgWhereMsgId(pushMsg.msgId);
		// A msgId already in the database means this push was handled before, for example when it
		// is delivered twice, so processing stops here.
		if (msg != null && msg.msgId.equals(pushMsg.msgId)) {
			CLog.i("already exist msg");
			return;
		}

		// Only the id plus fixed read, group and expiry values are stored; this row is what the
		// duplicate check above finds next time.
		msg = new Msg();
		msg.readYn = "N";
		msg.msgGrpCd = "999999";
		msg.expireDate = "0";
		msg.msgId = pushMsg.msgId;
		db.insertMsg(msg);

		// Rebroadcast to the host app's own package before any flag is checked, so the app sees
		// every new message even when notifications are disabled.
		Intent broad_intent = new Intent("com.drataro.sdk.push").putExtras(extras).setPackage(context.getPackageName());
		context.sendBroadcast(broad_intent);

		CLog.i("NOTI FLAG : " + mPrefs.getString("noti_flag"));
		if (USE.equals(mPrefs.getString("noti_flag")) || StringUtil.isEmpty(mPrefs.getString("noti_flag"))) {

			// The screen is woken only when this flag allows it and the screen is off;
			// finishRunnable then releases the lock after DEFAULT_SHOWING_TIME.
			if (USE.equals(mPrefs.getString("screen_wakeup_flag")) || StringUtil.isEmpty(mPrefs.getString("screen_wakeup_flag"))) {
				//Acquire the lock
				pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wl = pm.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"Tag");
				if (!pm.isScreenOn()) {
					wl.acquire();
					//Set up a runnable to release the lock
					mFinishHandler.postDelayed(finishRunnable, DEFAULT_SHOWING_TIME);
				}
			}

			CLog.i("version code :" + android.os.Build.VERSION.SDK_INT);
			// With a listener, the SDK notification is shown only if onReceive returns true;
			// without one it is always shown. The popup check below runs either way.
			if (pms.getOnReceivePushListener() != null) {
				if (pms.getOnReceivePushListener().onReceive(context, extras)) {
					showNotification(context, extras);
				}
			} else {
				showNotification(context, extras);
			}
			CLog.i("ALERT FLAG : " + mPrefs.getString("alert_flag"));

			if (USE.equals(mPrefs.getString("alert_flag")) || StringUtil.isEmpty(mPrefs.getString("alert_flag"))) {
				showPopup(context, extras);
			}
		}
	}

	private synchronized void showNotification(Context context, Bundle extras) {
		CLog.i("showNotification");
		if (isImagePush(extras)) {
			showNotificationImageStyle(context, extras);
		} else {
			showNotificationTextStyle(context, extras);
		}
	}

	@SuppressLint("NewApi")
	private synchronized void showNotificationImageStyle(Context context, Bundle extras) {
		CLog.i("showNotificationImageStyle");
		PushMsg pushMsg = new PushMsg(extras);

		int small_icon = 0;
		int large_icon = 0;
		if (mPrefs.getInt("noti_icon") > 0) {
			small_icon = mPrefs.getInt("noti_icon");
		}
		if (mPrefs.getInt("noti_large_icon") > 0) {
			large_icon = mPrefs.getInt("noti_large_icon");
		}

		Notification.Builder builder = new Notification.Builder(context);
		PMSDB db = PMSDB.getInstance(context);
		builder.setNumber(db.selectNewMsgCnt());
		builder.setContentIntent(makePendingIntent(context, extras));
		builder.setAutoCancel(true);
		builder.setContentText(pushMsg.notiMsg);
		builder.setContentTitle(pushMsg.notiTitle);
		builder.setTicker(pushMsg.notiMsg);
		// Green LED, on for 1000 ms and off for 2000 ms.
		builder.setLights(0xff00ff00, 1000, 2000);
		builder.setPriority(Notification.PRIORITY_HIGH);

		CLog.i("small icon :" + small_icon);
		// Icon ids of 0 or less were left at 0 above, so the builder gets no icon for them.
		if (small_icon > 0) {
			builder.setSmallIcon(small_icon);
		}

		CLog.i("large icon :" + large_icon);
		if (large_icon > 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), large_icon));
		}

		AudioManager man = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (man.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			if (USE.equals(mPrefs.getString("ring_flag")) || StringUtil.isEmpty(mPrefs.getString("ring_flag"))) {
				try {
					int ring_id = mPrefs.getInt("noti_sound");
					if (ring_id <= 0) {
						throw new Exception("DEFAULT_SOUND");
					}
					builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName()
							+ "/" + ring_id));
				} catch (Exception e) {
					builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				}
			}
		}

		// When vibe_flag allows, the platform default vibration is added.
		if (USE.equals(mPrefs.getString("vibe_flag")) || StringUtil.isEmpty(mPrefs.getString("vibe_flag"))) {
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		if (mPushImage == null) {
			CLog.e("mPushImage is null");
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The big-picture style wraps the configured builder, showing mPushImage when expanded,
		// with title and body repeated as expanded title and summary.
		Notification notification = new Notification.BigPictureStyle(builder).bigPicture(mPushImage)
				.setBigContentTitle(pushMsg.notiTitle).setSummaryText(pushMsg.notiMsg).build();

		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Mirrors showNotificationImageStyle without a style, using NotificationCompat.Builder, which
	 * also works on OS versions that isImagePush rejects.
	 */
	private synchronized void showNotificationTextStyle(Context context, Bundle extras) {
		CLog.i("showNotificationTextStyle");
		PushMsg pushMsg = new PushMsg(extras);

		int small_icon = 0;
		int large_icon = 0;
		if (mPrefs.getInt("noti_icon") > 0) {
			small_icon = mPrefs.getInt("noti_icon");
		}
		if (mPrefs.getInt("noti_large_icon") > 0) {
			large_icon = mPrefs.getInt("noti_large_icon");
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		PMSDB db = PMSDB.getInstance(context);

		builder.setNumber(db.selectNewMsgCnt());
		builder.setContentIntent(makePendingIntent(context, extras));
		builder.setAutoCancel(true);
		builder.setContentText(pushMsg.notiMsg);
		builder.setContentTitle(pushMsg.notiTitle);
		builder.setTicker(pushMsg.notiMsg);
		builder.setLights(1, 1000, 2000);
		builder.setPriority(Notification.PRIORITY_HIGH);

		CLog.i("small icon :" + small_icon);
		if (small_icon > 0) {
			builder.setSmallIcon(small_icon);
		}

		CLog.i("large icon :" + large_icon);
		if (large_icon > 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), large_icon));
		}

		AudioManager man = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (man.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			if (USE.equals(mPrefs.getString("ring_flag")) || StringUtil.isEmpty(mPrefs.getString("ring_flag"))) {
				try {
					int ring_id = mPrefs.getInt("noti_sound");
					if (ring_id <= 0) {
						throw new Exception("DEFAULT_SOUND");
					}
					builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName()
							+ "/" + ring_id));
				} catch (Exception e) {
					builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				}
			}
		}

		if (USE.equals(mPrefs.getString("vibe_flag")) || StringUtil.isEmpty(mPrefs.getString("vibe_flag"))) {
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = builder.build();
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@SuppressLint("DefaultLocale")
	private synchronized void showPopup(Context context, Bundle extras) {
		// Starts the popup activity with the push extras, either always or only while certain
		// packages are in the foreground, depending on PMSUtil.getPopupActivity.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Since Android 5 only the app's own tasks are listed: none while it has no task.
		java.util.List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
		// An empty task list yields "", which matches none of the package checks below, so the
		// popup then starts only when getPopupActivity is false.
		String topActivityName = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getPackageName();

		String pushPopupActivityName = this.mPrefs.getString("pref_push_popup_activity");
		Class<?> cls = null;

		if (StringUtil.isEmpty(pushPopupActivityName)) {
			pushPopupActivityName = "com.drataro.sdk.push.PushPopupActivity";
		}

		// A class name from prefs that cannot be loaded falls back to the SDK's PushPopupActivity.
		try {
			cls = Class.forName(pushPopupActivityName);
		} catch (ClassNotFoundException e) {
			CLog.e(e.getMessage());
			cls = PushPopupActivity.class;
		}
		CLog.i("pushPopupActivity :" + pushPopupActivityName);
		Intent intent = new Intent(context, cls);
		// NEW_TASK is required to start an activity from a receiver context; NO_HISTORY keeps the
		// popup out of the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtras(extras);
		CLog.e("TOP Activity : " + topActivityName);

		if (PMSUtil.getPopupActivity(context)) {
			// Lower-cased substring tests match any package containing "launcher" or "locker"; the
			// other names must match exactly, including this app's own package.
			if (topActivityName.toLowerCase().indexOf("launcher") != -1
					|| topActivityName.toLowerCase().indexOf("locker") != -1
					|| topActivityName.equals("com.google.android.googlequicksearchbox")
					|| topActivityName.equals("com.cashslide") || topActivityName.equals(context.getPackageName())) {
				context.startActivity(intent);
			}
		} else {
			context.startActivity(intent);
		}
	}

	///////////////////////////////////////////////////////////////////////
	// BroadcastReceiver Overrides
	/////////////////////////////////////////////////////////////////////// 

	@Override
	synchronized public void onReceive(final Context context, final Intent intent) {
		CLog.i("onReceive() -> " + intent.toString());

		// Must come first: every later path reads mPrefs.
		this.mPrefs = new Prefs(context);

		// On success the registration id is stored; on failure only the error and unregistered
		// extras are logged.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			CLog.i("onReceive:registration");
			String key = intent.getStringExtra("registration_id");

			if (key != null) {
				CLog.d("handleRegistration:key=" + key);
				mPrefs.putString("registration_id", key);
			} else {
				CLog.i("handleRegistration:error=" + intent.getStringExtra("error"));
				CLog.i("handleRegistration:unregistered=" + intent.getStringExtra("unregistered"));
			}
		} else {
			// The JSON payload is copied into the intent's extras under the same keys, so PushMsg
			// and isImagePush read it like a GCM push.
			if (intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD")) {
				String message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
				CLog.i("onReceive:receive from private server");

				JSONObject messageJSON = null;
				try {
					messageJSON = new JSONObject(message);

					try {
						// Each key has its own try, so a missing key skips only that extra; "d" is
						// copied only when present.
						intent.putExtra("i", messageJSON.getString("i"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						intent.putExtra("notiTitle", messageJSON.getString("notiTitle"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						intent.putExtra("t", messageJSON.getString("t"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						intent.putExtra("notiMsg", messageJSON.getString("notiMsg"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						intent.putExtra("message", messageJSON.getString("message"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						intent.putExtra("sound", messageJSON.getString("sound"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						intent.putExtra("notiImg", messageJSON.getString("notiImg"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (messageJSON.has("d")) {
						try {
							intent.putExtra("d", messageJSON.getString("d"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					// Unparseable JSON copies nothing, and processing continues; onMessage then
					// drops the push if its required fields are missing.
					e.printStackTrace();
				}

			} else {

				// GCM delivers its payload already in the extras, so this branch only logs.
				if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
					CLog.i("onReceive:receive from GCM");

				}

			}

			// For an image push, onMessage is deferred until the download finishes; a failed
			// download still calls onMessage, so the notification is shown anyway.
			if (isImagePush(intent.getExtras())) {

				String imageUrl = null;
				try {
					// A new request queue is built for each push and stopped in the callbacks once
					// a result arrives.
					final RequestQueue mRequestQueue = Volley.newRequestQueue(context);
					ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
					imageUrl = intent.getStringExtra("notiImg");

					mImageLoader.get(imageUrl, new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							CLog.e("onErrorResponse:" + error.getMessage());
							mRequestQueue.stop();
							onMessage(context, intent);
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							// Volley's ImageLoader may first call onResponse immediately with a
							// null bitmap when the image is not cached; that call only logs, and
							// the later call with the bitmap proceeds.
							if (response == null) {
								CLog.e("response is null");
							} else if (response.getBitmap() == null) {
								CLog.e("bitmap is null");
							} else {
								mRequestQueue.stop();
								mPushImage = response.getBitmap();
								CLog.i("imageWidth:" + mPushImage.getWidth());
								onMessage(context, intent);
							}
						}
					});
				} catch (NullPointerException e) {
					// A NullPointerException during setup, for example from a missing URL, still
					// lets onMessage run without the download.
					CLog.e(e.getMessage());
					onMessage(context, intent);
				}

			} else {
				onMessage(context, intent);
			}
		}
	}
}
