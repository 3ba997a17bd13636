/*
 * Runs one MQTT connection for the app as an Android service driven by intent actions: MQTT.START,
 * MQTT.FORCE_START, MQTT.STOP, MQTT.KEEPALIVE, MQTT.RECONNECT and MQTT.CHANGERECONNECT.
 * onStartCommand reads the server URI and a connection status kept in shared preferences, then
 * chooses between start, stop, keepAlive and reconnectIfNecessary. connect does the work on a
 * background thread under wake and Wi-Fi locks, sets status and alarms, and on an MQTT failure
 * hands off to scheduleReconnect. AlarmManager fires MQTT.KEEPALIVE and MQTT.RECONNECT back at
 * this service, so keepalive and reconnect timing outlives the process. onCreate must run first,
 * because every other path uses m_Prefs and m_Opts.
 */
package com.drataro.sdk.push.mqtt;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.FileUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

/**
 * mqtt service
 *
 */
public class MQTTService extends Service implements IPMSConsts, MqttCallback {

	//----------------------------------------
	// mqtt status
	//----------------------------------------
	public static final String PREF_MQTT_STATUS = "pref_mqtt_status";

	/** not connected */
	private static final int STATUS_NOT_CONNECTED = 0;

	/** connecting */
	private static final int STATUS_CONNECTING = 1;

	/** connected */
	private static final int STATUS_CONNECTED = 2;

	/** recconnecting */
	private static final int STATUS_RECONNECTING = 3;

	/**
	 * Private preferences file that holds the status, retry multiplier, keepalive seconds and
	 * first-subscribe flag.
	 */
	private static final String PREF_FILE_NAME = "mqttconnectioninfo.pref";

	private static final String TAG = "MQTT";

	/**
	 * Used at implementation construction to request default settings (will be
	 * current settings if reconnecting)
	 */
	private static final boolean MQTT_CLEAN_SESSION = false;

	// Default reconnect interval
	private static final long INITIAL_RETRY_INTERVAL = 1000 * 60;

	// Maximum reconnect interval
	private static final long INITIAL_MAX_INTERVAL = 1000 * 60 * 60 * 24;

	/**
	 * Stored URL that is used in place of PMSUtil's URL only when MQTT_SERVER_CHECK is "Y".
	 */
	private static final String MQTT_SERVER_URL = "pref_mqtt_server_url";

	private static final String MQTT_SERVER_CHECK = "pref_mqtt_server_check";

	/**
	 * qos is at most once
	 */
	public static final int MQTT_QOS_0 = 0;

	/**
	 * qos is at least once
	 */
	public static final int MQTT_QOS_1 = 1;

	/**
	 * qos is exactly once
	 */
	public static final int MQTT_QOS_2 = 2;

	/**
	 * first call 
	 */
	public static final String PREF_APP_FIRST = "mqtt_first";

	/**
	 * Keepalive in seconds, written by getKeepAlive and zeroed by stopKeepAlives; startKeepAlives
	 * reads it to set the alarm period.
	 */
	public static final String PREF_KEEPALIVE_INTERVAL = "keepalive_interval";

	/** retry - connection retry */
	public static final String PREF_RETRY = "retryInterval";

	/**
	 * Shared state for every path: PREF_MQTT_STATUS here decides what onStartCommand, stop and
	 * reconnectIfNecessary do.
	 */
	SharedPreferences m_Prefs = null;

	MqttConnectOptions m_Opts = null;

	/**
	 * Replaced with null by stop and rebuilt by connect only while null, so a client is reused
	 * across reconnects until a stop.
	 */
	HumusonMqttClient m_Client = null;
	/**
	 * Held so connect can refuse a second attempt while one is still running.
	 */
	private Thread m_ConnectThread;

	private ConnectivityManager m_ConnectivityManager = null;

	FileUtil m_Futil = null;

	URI m_ServerFullUri = null;

	private WifiManager.WifiLock m_WifiLock = null;

	private PowerManager.WakeLock m_Cpulock = null;
	
	private PMSDB m_DB = null;

	String m_strClientID = "";
	String m_strTopic = "";
	String m_strServerProtocol = "";
	private String m_strServerIp = ""; 

	/**
	 * Last MqttException message, kept so scheduleReconnect can put it in the connect log.
	 */
	String m_strExectionMsg = "";
	/** action */
	private String m_strAction = "";

	/** port of mqtt server */
	private int m_nServerPort = 0;
	/**
	 * Action of the in-package broadcast that carries each received payload under KEY_MSG.
	 */
	public static final String INTENT_RECEIVED_MSG = "org.mosquitto.android.mqtt.MSGRECVD";

	public static final String KEY_MSG = "org.mosquitto.android.mqtt.MSG";

	@SuppressLint({"Override", "InlinedApi"})
	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		
		CLog.d(TAG, "onStartCommand:" + flags + "," + startId + ","
				+ intent);

		try {
			
			// Either flag set to "N" stops the service; START_STICKY is still returned.
			if("N".equals(PMSUtil.getMQTTFlag(getApplicationContext())) || "N".equals(PMSUtil.getPrivateFlag(getApplicationContext()))){
				stop();
				return START_STICKY;
			}
			

			// Chooses the stored override URL over the configured one; a malformed value lands in
			// the URISyntaxException handler below.
			if("Y".equals(m_Prefs.getString(MQTT_SERVER_CHECK, "N"))){
				m_ServerFullUri = new URI(m_Prefs.getString(MQTT_SERVER_URL, ""));
			} else {
				m_ServerFullUri = new URI(PMSUtil.getMQTTServerUrl(getApplicationContext()));
			}
			
			m_strServerProtocol = m_ServerFullUri.getScheme();
			m_strServerIp = m_ServerFullUri.getHost();
			m_nServerPort = m_ServerFullUri.getPort();
			// The application key is both the subscribed topic and the password set in connect.
			m_strTopic = PMSUtil.getApplicationKey(getApplicationContext());
			
			//Server URI정보가 올바르지 않은 경우
			if( m_strServerProtocol== null || m_strServerIp == null || m_nServerPort == -1 ){
				CLog.e("MQTT","AndroidManifast.xml 에 Sever URL이 설정이 되지 않았습니다.");
				return START_STICKY;
			}
			
			try {
				// A null intent makes this throw NullPointerException; the handler below deals
				// with that case.
				m_strAction = intent.getAction();
		
				/* 서비스 시작시 intent 않넘어오는경우(crash로 인해) */
				if( m_strAction == null){
					CLog.i(TAG,"Starting service with no action Probably from a crash");
					m_strAction = "";
				/*  최초시작 */
				} else if (m_Client == null) {
					/* 최초 시작시 접속 상태 값 초기화(접속중으로 남아있을경우 대비) */
					m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
					/* 접속 시작 */
					start();
				/* 강제로 시작 하는 경우 */
				} else if (m_strAction.equals("MQTT.FORCE_START")) {
					// A forced start does nothing while a connected client exists.
					if (!isConnected()) {
						/* 접속 상태값 초기화 */
						m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
						/* 접속 시작 */
						start();
					}
				/* 서비스 중지 */	
				} else if (m_strAction.equals("MQTT.STOP")) {
					/* 서비스 정지 */
					stop();
				/* 서버 접속유지  */	
				} else if (m_strAction.equals("MQTT.KEEPALIVE")) {
					keepAlive();
				/* 그밖의 작업 */
				} else {

					// The remaining actions depend on the stored status: MQTT.START while
					// CONNECTING or CONNECTED is ignored, and MQTT.RECONNECT acts only in
					// RECONNECTING with a network.
					int status = getCheckConnection();

					/* 미접속 상태일때 */
					if (status == STATUS_NOT_CONNECTED) {

						/* 재접속이나 네트워크 변화에 따른 재접속 */
						if(m_strAction.equals("MQTT.START") || m_strAction.equals("MQTT.CHANGERECONNECT")){ 
							/* 접속 */
							start();
						}

					}
					else if(status == STATUS_RECONNECTING && m_strAction.equals("MQTT.RECONNECT")){
						if (isNetworkAvailable()) {
							reconnectIfNecessary();
						}
					}
				}

			} catch (NullPointerException e) {
				CLog.e(TAG,"NullPointerException");
				// Android restarts a START_STICKY service with a null intent; that case resets the
				// status and connects.
				if( intent == null){
					m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
					start();
				}
			}

		} catch (URISyntaxException e) {
			CLog.e(TAG,"AndroidManifast.xml 에 Sever URL이 설정이 되지 않았습니다.");
		} 

		return Service.START_STICKY;
	}

	/**
	 * start MQTT service
	 */
	private synchronized void start() {
		CLog.i(TAG,"MQTT Service Start");

		// Cancels an existing keepalive alarm before connecting; connect sets a new one after
		// success.
		if (hasScheduledKeepAlives()) {
			stopKeepAlives();
		}

		connect();
	}

	private synchronized void stop() {

		CLog.i(TAG,"MQTT Service Stop");

		// An explicit stop returns early when the status is not connected or reconnecting, leaving
		// alarms and the service as they are; any other caller forces the status to not connected.
		if( "MQTT.STOP".equals( m_strAction ) )
		{
			int status = getCheckConnection();
			if( status == STATUS_NOT_CONNECTED || status == STATUS_RECONNECTING )
			{
				CLog.i(TAG,"Attemtpign to stop connection that isn't running");
				return;
			}
		}
		else
			m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();

		if (m_Client != null) {
			// The thread closes this client; a start that follows at once makes a new one.
			final HumusonMqttClient client = m_Client;
			m_Client = null;

			// Disconnect runs on its own thread, so the synchronized caller never waits on the
			// network.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						CLog.e(TAG,"MQTT Disconnect()!!!");
						client.disconnect();
						// Writes connect-log entry 6 only after disconnect returns without an
						// exception.
						m_Futil.getConnectLogUtil(
								getApplicationContext(), 6, "");

					} catch (MqttException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							// close runs even when disconnect failed.
							client.close();
						} catch (MqttException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
		
		
		// stopSelf leads to onDestroy, which calls stop again; with the action cleared and
		// m_Client null, that pass only resets the status and cancels alarms.
		m_strAction ="";
		stopKeepAlives();
		cancelReconnect();
		stopSelf();
	}

	/**
	 * read the stored connection status
	 * 
	 * @return status
	 */
	private int getCheckConnection() {

		// Unknown values are logged nowhere and passed back unchanged.
		int status = m_Prefs.getInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED);

		switch (status) {

		case STATUS_NOT_CONNECTED:
			CLog.i(TAG,"not connected");
			break;
		case STATUS_CONNECTING:
			CLog.d(TAG,"already request connecting");
			break;
		case STATUS_CONNECTED:
			CLog.d(TAG,"already connected");
			break;
		case STATUS_RECONNECTING:
			CLog.d(TAG,"already recconnecting");
			break;

		default:
			// do nothing
			break;
		}

		return status;
	}

	/**
	 * connect
	 */
	private synchronized void connect() {
		// One connect at a time: starts that arrive while it waits for the user id join it.
		if (m_ConnectThread != null && m_ConnectThread.isAlive()) {
			return;
		}
		// Private log "0" marks each attempt, "1" a success and "2" a failure; status goes
		// CONNECTING until the outcome is known.
		m_ConnectThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
		
					CLog.i(TAG,"Connecting with URL: " + m_ServerFullUri.toString()+", topic = "+m_strTopic);
		
					insertPrivateLogs("0");
		
					m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_CONNECTING)
					.commit();
		
					// Polls every 5 s until a user id exists. The thread stays alive and the
					// status stays CONNECTING, so starts in the meantime are ignored.
					while(StringUtil.isEmpty(PMSUtil.getAppUserId(getApplicationContext()))){
						CLog.i(TAG,"appUserId is null, sleep(5000)");
						try{
							Thread.sleep(5000);
						}catch (Exception e) {}
					}
		
					m_strClientID = PMSUtil.getAppUserId(getApplicationContext());
					CLog.d(TAG,"clientId = "+m_strClientID);
		
					// Locks taken here are released in the finally block whatever the outcome.
					sleepWakeUpSetting();
		
					MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(getFilesDir().toString());
		
					if(m_Client == null){
						m_Client = new HumusonMqttClient(
							m_ServerFullUri.toString(), m_strClientID,
							dataStore);
					}
					
		
		
					// Alarm pings use keepalivetime, and the broker gets 10 s more. For example,
					// server "300" plus a random 150 gives an alarm every 450 s and a broker
					// keepalive of 460.
					int keepalivetime = getKeepAlive();
					m_Opts.setKeepAliveInterval(keepalivetime+10);
					m_Opts.setConnectionTimeout(30);
					m_Opts.setUserName(m_strClientID);
					m_Opts.setPassword(m_strTopic.toCharArray());
					
					// Only the "ssl" scheme gets the socket factory; other schemes use the
					// default.
					if("ssl".equals(m_strServerProtocol)){
						m_Opts.setSocketFactory(SelfSignedSocketFactory
								.selfSignedSocketFactory("TLS"));
					}
		
					m_Client.setCallback(MQTTService.this);
					CLog.d(TAG,"try connect to broker");
					m_Client.connect(m_Opts);
		
					// Because of &&, isAlreadySubscribe is evaluated only on a live connection, so
					// the first-run flag is spent only when subscribe is actually attempted. Later
					// connects don't subscribe, and with clean session off the broker keeps the
					// subscription.
					if (m_Client.isConnected() && isAlreadySubscribe()) {
						CLog.i(TAG,"Subscrube Call");
						m_Client.subscribe(m_strTopic,MQTT_QOS_2);
					}

					CLog.d(TAG,"succsess connect, topic = "+m_strTopic);
		
					// 연결 성공시 재 접속시도 간격을 초기화 한다.
					m_Prefs.edit().putLong(PREF_RETRY, 1).commit();
		
					try {
		
						insertPrivateLogs("1");
						m_Futil.getConnectLogUtil(
								getApplicationContext(), 1, m_strClientID,
								String.valueOf(keepalivetime));
					} catch (Exception e) {
						e.printStackTrace();
					}
		
		
					// The alarm is set before the status becomes CONNECTED.
					startKeepAlives();
					m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_CONNECTED)
					.commit();
					
				} catch (MqttException e) {
		
					// Kept for the log written by scheduleReconnect.
					m_strExectionMsg = (e.getMessage() != null) ? e.getMessage() : "NULL";
		
					CLog.e(TAG,"MqttException: " + m_strExectionMsg);
		
					// 접속 에러 
					m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
		
					insertPrivateLogs("2");
		
					// Only MQTT failures schedule a retry. Other exceptions, such as a non-numeric
					// keepalive from getKeepAlive, leave the status not connected with no alarm.
					scheduleReconnect();
		
				} catch (Exception e) {
		
					String errMsg = (e.getMessage() != null) ? e.getMessage() : "NULL";
					CLog.e(TAG,"Exception: " + errMsg);
		
					m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
		
					insertPrivateLogs("2");
		
				} finally {
		
					cancelWakeUpSetting();
				}
			}
		});
		m_ConnectThread.start();
	}

	/**
	 * keep alive interval in seconds: server value plus a random 120~240,
	 * stored in the preferences
	 * 
	 * @return keep alive seconds
	 */
	final int getKeepAlive() {
		// randomRange is inclusive, so this adds 120 to 240 s to the server value. parseInt throws
		// on a non-numeric value, and connect's generic handler catches that.
		int keepAlive = randomRange(120, 240)
				+ Integer.parseInt(PMSUtil.getMQTTServerKeepAlive(getApplicationContext()));
		m_Prefs.edit().putInt(PREF_KEEPALIVE_INTERVAL, keepAlive).commit();
		CLog.i(TAG, "Keep Alive Time -> " + keepAlive + "s");
		return keepAlive;
	}

	/**
	 * check subscribe
	 * 
	 * @return true|false
	 */
	final boolean isAlreadySubscribe() {
		// Returns true once per preferences file: the first call sets PREF_APP_FIRST and every
		// later call sees it.
		boolean result = false;
		if (!m_Prefs.getBoolean(PREF_APP_FIRST, false)) {
			m_Prefs.edit().putBoolean(PREF_APP_FIRST, true).commit();
			result = true;
		}

		return result;
	}

	/**
	 * connection check
	 * 
	 * @return true|false
	 */
	private boolean isConnected() {
		// The mismatch message is only logged; the result depends on the second test alone.
		if ((m_Client != null) && (!m_Client.isConnected())) {
			CLog.i(TAG,"Mismatch between what we think is connected and what is connected");
		}

		if ((m_Client != null) && (m_Client.isConnected())) {
			return true;
		} else {
			return false;
		}
	}

	final void startKeepAlives() {
		
		CLog.e("startKeepAlives()");
		
		// Reads seconds from preferences; a value of 450 gives a 450000 ms period with the first
		// alarm that long from now.
		int keepaliveInterval = m_Prefs.getInt(MQTTService.PREF_KEEPALIVE_INTERVAL, 0);
		
		final long firstTime = System.currentTimeMillis();
		
		final int interval = keepaliveInterval * 1000;
		CLog.e(""+interval);
		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction("MQTT.KEEPALIVE");
		// Same class, action and request code 0 as in stopKeepAlives and hasScheduledKeepAlives,
		// so all three refer to one PendingIntent.
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, firstTime + interval,
				interval, pi);
	}
	
	private void stopKeepAlives() {
		
		CLog.e("stopKeepAlives()");
		// Zeroing the stored interval means startKeepAlives needs getKeepAlive to run again before
		// it.
		m_Prefs.edit().putInt(PREF_KEEPALIVE_INTERVAL, 0)
		.commit();
		
		Intent intent = new Intent();
		intent.setClass(this, MQTTService.class);
		intent.setAction("MQTT.KEEPALIVE");
		PendingIntent pIntent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pIntent);
	}
	
	/**
	 * mqtt keep alive
	 */
	private synchronized void keepAlive() {

		// Pings only while connected, under wake locks. A connectivity failure tries
		// reconnectIfNecessary, which acts only in RECONNECTING; other MQTT errors stop the
		// service.
		if (isConnected()) {
			sleepWakeUpSetting();
			try {
				sendKeepAlive();
			} catch (MqttConnectivityException e) {
				e.printStackTrace();
				reconnectIfNecessary();
			} catch (MqttPersistenceException e) {
				e.printStackTrace();
				stop();
			} catch (MqttException e) {
				e.printStackTrace();
				stop();
			} finally {

				cancelWakeUpSetting();
			}
		}
	}
	
	/**
	 * These helpers send the action strings that onStartCommand dispatches on.
	 */
	public static void actionNetworkChangeRestart(Context context) {
		Intent intent = new Intent(context, MQTTService.class);
		intent.setAction("MQTT.CHANGERECONNECT");
		context.startService(intent);
	}
	public static void actionKeepAlive(Context context) {
		Intent intent = new Intent(context, MQTTService.class);
		intent.setAction("MQTT.KEEPALIVE");
		context.startService(intent);
	}
	public static void actionStart(Context context) {
		
		Intent intent = new Intent(context, MQTTService.class);
		intent.setAction("MQTT.START");
		context.startService(intent);
	}
	public static void actionStop(Context context) {
		
		Intent intent = new Intent(context, MQTTService.class);
		intent.setAction("MQTT.STOP");
		context.startService(intent);
	}
	/**
	 * send ping
	 * @throws MqttConnectivityException
	 */
	private synchronized void sendKeepAlive()
			throws MqttConnectivityException, MqttException {
		
		// Throws the local exception that keepAlive maps to reconnectIfNecessary.
		if (!isConnected()) {
			throw new MqttConnectivityException();
		}
		
		m_Client.reqPing();
	}

	/**
	 * acquire WiFiLock for never sleep WiFi
	 */
	final synchronized void sleepWakeUpSetting() {
		

		CLog.i("MQTT","sleepWakeUpSetting()");

		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Each call makes new locks and overwrites the fields; they are acquired only while the
		// screen is off.
		m_WifiLock = wifiMgr.createWifiLock("wifilock");
		m_WifiLock.setReferenceCounted(true);

		PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);

		m_Cpulock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tag");

		if (!pMgr.isScreenOn()) {
			m_Cpulock.acquire();
			m_WifiLock.acquire();
		}
	}

	/**
	 * release WiFiLock for normal
	 */
	final void cancelWakeUpSetting() {
		CLog.i("MQTT","cancelWakeUpSetting()");

		
		
			try {
				// A null field makes isHeld throw; the catch sets it to null, so the call still
				// returns normally. A lock that was never acquired is left in its field.
				if(m_WifiLock.isHeld() && m_WifiLock != null){
				m_WifiLock.release();
					m_WifiLock = null;
				}
            } catch (NullPointerException e) {
            	m_WifiLock = null;
            }
		
			try {
				if(m_Cpulock.isHeld() && m_Cpulock != null){
				m_Cpulock.release();
					m_Cpulock = null;
				}
            } catch (NullPointerException e) {
            	m_Cpulock = null;
            }
	}

	/**
	 * check reconnect
	 */
	public void cancelReconnect() {
		CLog.i("MQTT","cancelReconnect");

		// Resets the backoff multiplier to 1 and cancels the pending MQTT.RECONNECT alarm.
		m_Prefs.edit().putLong(PREF_RETRY, 1).commit();

		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction("MQTT.RECONNECT");
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	/**
	 * lose connection
	 */
	@Override
	public void connectionLost(Throwable cause) {
		
		CLog.i("MQTT","connectionLost() -> "+cause.toString());
		try {
			
			stopKeepAlives();
			// With no network, stop shuts the service down; with a network, the status is reset so
			// the check below moves it to RECONNECTING and connects again.
			if (isNetworkAvailable()) {
				m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
			} else {
				stop();
			}
			insertPrivateLogs("3");
			m_Futil.getConnectLogUtil(this, 2, "");
			// 네트워크가 연결되었을경우
			if (isNetworkAvailable()) {
				// reconnectIfNecessary connects only in RECONNECTING, so the status is set first.
				if( getCheckConnection() == STATUS_NOT_CONNECTED ){
					m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_RECONNECTING).commit();
					reconnectIfNecessary();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		
		// The payload bytes are decoded with the platform default charset.
		String msg = new String(message.getPayload());
		CLog.d(TAG,"messageArrived:message = " + msg);
		broadcastReceivedMessage(msg);
	}

	@Override
	public IBinder onBind(Intent intent) {
		CLog.e(TAG,"onBind()");
		// Returning null means the service can't be bound; it is driven only by start intents.
		return null;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		// Everything onStartCommand needs is built here; clean session off asks the broker to keep
		// the session between connects.
		m_Prefs = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		m_Futil = new FileUtil();
		m_Opts = new MqttConnectOptions();
		m_Opts.setCleanSession(MQTT_CLEAN_SESSION);
		m_DB = PMSDB.getInstance(getApplicationContext());
		m_ConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

	@Override
	public void onDestroy() {
		CLog.e(TAG,"onDestroy()");
		
		try {
			// Exceptions from stop are printed so super.onDestroy always runs.
			stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		CLog.d(TAG,"onStart:" + startId);
	}

	/**
	 * try reconnect
	 */
	public void scheduleReconnect() {
		CLog.i(TAG,"scheduleReconnect");
		
		// PREF_RETRY holds a multiplier of the base 60 s interval, not an interval in ms.
		long status = 1;

		// 0~1분사이에 임의의 시간값을 만들어 낸다.
		int stateInterval = randomRange(0, 60000);

		long now = System.currentTimeMillis();

		// 재시도 카운트값 
		status = m_Prefs.getLong(PREF_RETRY, 1);

		// 재시도 시간인터벌을 구한다. 기본 재시도시간 x 재시도 카운트
		long reconnectInterval = (INITIAL_RETRY_INTERVAL * status)
				+ stateInterval;

		CLog.i(TAG,"State Time -> " + stateInterval
				+ "ms, Interval -> " + reconnectInterval
				+ "ms, Interval Count -> " + status);

	
		// The multiplier doubles on each failure: 1, 2, 4 and so on. At 2048 the interval is
		// 122880000 ms or more, which passes the 86400000 ms cap, so it drops back to 60 s plus
		// jitter with multiplier 1.
		if (INITIAL_MAX_INTERVAL <= reconnectInterval) {
			status = 1;
			reconnectInterval = INITIAL_RETRY_INTERVAL * 1 + stateInterval;
		}

		CLog.i(TAG,"Rescheduling connection in "
				+ reconnectInterval + "ms");

		try {
			m_Futil.getConnectLogUtil(
					getApplicationContext(), 3, reconnectInterval, status,
					m_strExectionMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 재시도 횟수 x 2 대입 처리
		m_Prefs
				.edit()
				.putLong(PREF_RETRY,
						status * 2).commit();
		// RECONNECTING lets the MQTT.RECONNECT alarm pass the status check in onStartCommand.
		m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_RECONNECTING)
				.commit();

		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction("MQTT.RECONNECT");
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// One-shot alarm at the current time plus the interval; cancelReconnect builds the
		// matching PendingIntent.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, reconnectInterval + now, pi);
	}

	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	/**
	 * generate a random value between min and max
	 * 
	 * @param min
	 * @param max
	 * @return random value
	 */
	private int randomRange(int min, int max) {
		// Inclusive range: for (120, 240), Math.random() times 121 truncates to 0 through 120,
		// giving 120 through 240.
		return (int) (Math.random() * ((max - min) + 1)) + min;
	}

	/**
	 * network status
	 * 
	 * @return
	 */
	private boolean isNetworkAvailable() {
		// No active network counts as unavailable.
		NetworkInfo info = m_ConnectivityManager.getActiveNetworkInfo();
		return (info == null) ? false : info.isConnected();
	}

	/**
	 * check reconnect
	 */
	private synchronized void reconnectIfNecessary() {
		
		int status = getCheckConnection();
		CLog.i(TAG, "reconnectIfNecessary status -> "+status+", m_Client -> "+ m_Client);

		// 재접속 상태이며 서버로의 접속이 안된상태 라면
		if ( ( status == STATUS_RECONNECTING ) && !isConnected() ) {
			connect();
		}
	}
	
	public void insertPrivateLogs(String privateLog) {
		// The row is built every time but written only when the private-log flag is "Y".
		Logs logs = new Logs();
		logs.date = DateUtil.getNowDateMo();
		logs.time = DateUtil.getNowTime();
		logs.logFlag = "P";
		logs.privateLog = privateLog;

		if("Y".equals(PMSUtil.getPrivateLogFlag(getApplicationContext()))){
			
			m_DB.insertLog(logs);
		}
	}

	private void broadcastReceivedMessage(String message) {

		CLog.d(TAG,"broadcastReceivedMessage:message = "+message);

		Intent msgIntent = new Intent(INTENT_RECEIVED_MSG);
		msgIntent.addCategory(getApplication().getPackageName());
		msgIntent.putExtra(KEY_MSG, message);
		// setPackage limits delivery to receivers in this app; the package name is also added as a
		// category.
		msgIntent.setPackage(getPackageName());

		sendBroadcast(msgIntent);
	}

	private synchronized boolean hasScheduledKeepAlives() {
		
		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction("MQTT.KEEPALIVE");
		// FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this reports whether
		// a matching one exists.
		PendingIntent pi = PendingIntent.getService(this, 0, i,
				PendingIntent.FLAG_NO_CREATE);
		
		return pi != null;
	}
	/**
	 * The MqttConnectivityException exception should be thrown when a client
	 * call is made whilst the client is in the connecting state.
	 */
	class MqttConnectivityException extends Exception {

		private static final long serialVersionUID = -7385866796799469420L;

		MqttConnectivityException() {
			super();
		}
	}

}
