/*
 * Runs when a RESTART_ACTION broadcast arrives and sends location-based messages stored in the
 * local database. onReceive loads the sexInfo, departDate, takeOverProNm and GPSSetTing
 * preferences. In the first quarter hour after midnight it starts an IniDownloadTask; at other
 * times it calls checkAndNotify. Between 09:00 and 17:59, checkAndNotify reads the last known
 * network and GPS fixes and scans the br_msg rows whose MSD..MED range covers today. It filters
 * them against the user's profile and measures the distance with distanceMeters. For the first row
 * inside its radius R that is still due, it records the send through saveToMsgHistory, shows a
 * notification or PopupActivity, and stops the scan.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The receiver is also the LocationListener passed to requestLocationUpdates, so fixes it asks for
 * come back to onLocationChanged on this same instance.
 */
public class LocalPushReceiver extends BroadcastReceiver implements LocationListener {

	/**
	 * onReceive acts only on intents whose action equals this string.
	 */
	public static final String RESTART_ACTION = "RestartReceiver.restart";

	private LocationManager locationManager;
	private String provider;

	/**
	 * Set first thing in onReceive; every helper below reads it, so none of them may run before
	 * onReceive has stored a context.
	 */
	private Context context;
	/**
	 * Created in onReceive from the "pref" preferences; scheduleUpdateCheck writes through it, so
	 * it relies on onReceive having run.
	 */
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;

	private String sexInfo = "";
	private String departDate = "";
	private String takeOverProName = "";
	private String updateDate;
	private int updateCheck;
	private ContentValues contentValues;

	// GPS setting
	String gpsSetting;
	/**
	 * checkAndNotify fills these from getLastKnownLocation, and onLocationChanged overwrites them.
	 * Null means no fix from that provider, and the scan then uses a distance of 99999 for it.
	 */
	Location lastNetLocation = null;
	Location lastGpsLocation = null;

	/*
	 * 두 좌표간의 거리 구하기 Latitude : 위도 Logitude : 경도
	 */
	private double distanceMeters(double srcLati, double srcLongi, double tgtLati, double tgtLongi) {
		// Returns the distance in metres between two latitude/longitude points, using a single
		// pass of the Vincenty terms with no iteration. Identical coordinates return 0 at once,
		// without any trigonometry.
		double distance;
		if (srcLati == tgtLati && srcLongi == tgtLongi) {
			distance = 0;
		} else {
			// Vincenty 공식을 반복 없이 한 번만 적용한다.
			double radLat2 = (Math.PI * tgtLati / 180);

			double a = (0.0033528107 * 0.0033528107 + 0.0033528107) / 2;
			double b = (0.0033528107 * 0.0033528107) / 2;
			double c = (0.0033528107 * 0.0033528107) / 8;
			double d = (0.0033528107 * 0.0033528107) / 16;

			// L is the longitude difference in radians; U1 and U2 are the latitudes with their
			// tangents scaled by (1 - 0.0033528107).
			double L = (Math.PI * tgtLongi / 180) - (Math.PI * srcLongi / 180);
			double U1 = Math.atan((1 - 0.0033528107) * Math.tan((Math.PI * srcLati / 180)));
			double U2 = Math.atan((1 - 0.0033528107) * Math.tan(radLat2));

			double sinU1 = Math.sin(U1);
			double cosU1 = Math.cos(U1);
			double sinU2 = Math.sin(U2);
			double cosU2 = Math.cos(U2);

			// sin(sigma)의 제곱
			double sinSqSigma = Math.sin(L) * cosU2 * cosU2 * Math.sin(L)
					+ (cosU1 * sinU2 - sinU1 * cosU2 * Math.cos(L)) * (cosU1 * sinU2 - sinU1 * cosU2 * Math.cos(L));
			// sigma, the angular separation, is taken as atan(sqrt(sinSqSigma) / cosSigma).
			double cosSigma = sinU1 * sinU2 + (cosU1 * cosU2 * Math.cos(L));
			double tanSigma = Math.sqrt(sinSqSigma) / cosSigma;
			double sigma = Math.atan(tanSigma);
			// sinSqSigma is 0 only when the points coincide on the auxiliary sphere, so sinAlpha
			// falls back to 0 there instead of dividing by zero.
			double sinAlpha = (sinSqSigma == 0) ? 0.0 : (cosU1 * cosU2 * Math.sin(L)) / Math.sqrt(sinSqSigma);
			// When cos²(alpha) is 0, this term is set to 0 rather than dividing by zero.
			double cos2SigmaMen = (Math.cos(Math.asin(sinAlpha)) * Math.cos(Math.asin(sinAlpha)) == 0) ? 0.0
					: cosSigma - (sinU1 * 2 * sinU2 / (Math.cos(Math.asin(sinAlpha)) * Math.cos(Math.asin(sinAlpha))));
			// uSq scales cos²(alpha) by the difference of the squares of the two radii 6378137.0
			// and 6356752.31414091, over the smaller one squared.
			double uSq = Math.cos(Math.asin(sinAlpha)) * Math.cos(Math.asin(sinAlpha))
					* (6378137.0 * 6378137.0 - 6356752.31414091 * 6356752.31414091) / (6356752.31414091 * 6356752.31414091);
			// b1 is the series coefficient that deltaSigma multiplies in.
			double b1 = (uSq / 1024) * (256 + (uSq * (-128 + (74 - 47 * uSq) * uSq)));
			double deltaSigma = (((-1 + 2 * cos2SigmaMen * cos2SigmaMen) * cosSigma
					- b1 / 6 * cos2SigmaMen * (sinSqSigma * 4 + -3) * (-3 + 4 * cos2SigmaMen * cos2SigmaMen)) * (b1 / 4)
					+ cos2SigmaMen) * (Math.sqrt(sinSqSigma) * b1);
			double coefC = 0.0033528107 / 16 * Math.cos(Math.asin(sinAlpha)) * Math.cos(Math.asin(sinAlpha))
					* (4 + (4 - 3 * Math.cos(Math.asin(sinAlpha)) * Math.cos(Math.asin(sinAlpha))) * 0.0033528107);
			double lambda = sinAlpha * (0.0033528107 * (1 - coefC))
					* ((cos2SigmaMen + coefC * cosSigma * (-1 + 2 * cos2SigmaMen * cos2SigmaMen))
							* (Math.sin(Math.acos(cosSigma)) * coefC) + Math.acos(cosSigma)) + L;

			// The result is the smaller radius times the series factor in uSq, times the corrected
			// angle (sigma - deltaSigma).
			distance = 6356752.31414091 * (1 + uSq / 16384 * (4096 + (-768 + (320 - 175 * uSq) * uSq) * uSq))
					* (sigma - deltaSigma);
		}
		return distance;
	}

	/*
	 * 두 시각 사이의 차이(초)
	 */
	private long elapsedSeconds(int toYear, int toMonth, int toDay, int toHour, int toMin, int toSec, int fromYear,
			int fromMonth, int fromDay, int fromHour, int fromMin, int fromSec) {

		// startCalendar receives the to* fields and endCalendar the from* fields, so the result is
		// from minus to, in whole seconds. For example, to 10:00:00 and from 10:01:30 on the same
		// day gives 90. Months follow Calendar's zero-based numbering.
		Calendar endCalendar = Calendar.getInstance();
		Calendar startCalendar = Calendar.getInstance();

		startCalendar.set(toYear, toMonth, toDay, toHour, toMin, toSec);
		endCalendar.set(fromYear, fromMonth, fromDay, fromHour, fromMin, fromSec);

		long diff = (endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / 1000;
		return diff;
	}

	/**
	 * Writes isAlreadyStart into "pref" with a synchronous commit. checkAndNotify scans only while
	 * this value is the empty string.
	 */
	private void saveAlreadyStarted(String str) {
		SharedPreferences alreadyPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor alreadyPrefEdit = alreadyPref.edit();
		alreadyPrefEdit.putString("isAlreadyStart", str);
		alreadyPrefEdit.commit();
	}

	/**
	 * Records one send. It inserts a br_msg_history row stamped with the current local time,
	 * READ_YN 1 and DEL_YN 0, then inserts a msgbox row of TYPE br_msg whose MIDX points at that
	 * history row.
	 */
	private void saveToMsgHistory(String cd, String msg) {
		Log.d("twice", "LocalPushReceiver  saveToMsgHistory");

		DatabaseHelper dbHelper = new DatabaseHelper(context, 3);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		// SD must keep this yyyy-MM-dd HH:mm:ss form, because the history queries in
		// checkAndNotify read it with SQLite's strftime and DATE.
		SimpleDateFormat curDTForMat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dTime = curDTForMat.format(new java.util.Date());

		Log.d("twice", "saveToMsgHistory  dTime : " + dTime);

		values.put("CD", cd);
		values.put("SD", dTime);
		values.put("MSG", msg);
		values.put("READ_YN", 1);
		values.put("DEL_YN", 0);

		db.insert("br_msg_history", null, values);

		ContentValues contentValues = new ContentValues();
		// The highest _id is taken as the row just inserted, which holds only if no other insert
		// into br_msg_history happens between the two statements.
		Cursor cursor = db.rawQuery("SELECT _id FROM br_msg_history order by _id desc ", null);
		cursor.moveToFirst();

		contentValues.put("TYPE", "br_msg");
		contentValues.put("MIDX", cursor.getInt(0));

		db.insert("msgbox", null, contentValues);

		cursor.close();
		db.close();
	}

	/**
	 * Double.parseDouble throws NumberFormatException on non-numeric text, and neither this method
	 * nor checkAndNotify catches it.
	 */
	private double toDouble(String target) {
		return Double.parseDouble(target);
	}

	/**
	 * Registers for updates from both providers, at most every 10 minutes (600000 ms) and every
	 * 100 m, delivered to onLocationChanged.
	 */
	private void startLocationUpdates() {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 60 * 1000, 100, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 60 * 1000, 100, this);
	}

	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric text.
	 */
	private int toInt(String target) {
		return Integer.parseInt(target);
	}

	/**
	 * From 00:00 through 00:15 it starts the download; at any other time it scans only when
	 * gpsSetting is exactly "Y". It then stores the current time in milliseconds under updatetime.
	 * It relies on onReceive having set gpsSetting and prefsEditor.
	 */
	private void scheduleUpdateCheck() {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		if (hour == 0 && minute >= 0 && minute <= 15) {
			runUpdateTask();
		} else {
			if (gpsSetting.equals("Y")) {
				checkAndNotify();
			}
		}
		// 마지막 실행 시간 갱신
		prefsEditor.putLong("updatetime", System.currentTimeMillis());
		prefsEditor.commit();
	}

	/**
	 * RestartCallback calls checkAndNotify again once the download completes, so the scan runs
	 * against the refreshed data.
	 */
	private void runUpdateTask() {
		RestartCallback restartCallback = new RestartCallback(this);
		IniDownloadTask updateTask = new IniDownloadTask(context, restartCallback);
		updateTask.execute("timer", null, null, null);
	}


	/**
	 * Any gpsSetting other than "N", including "" or null, lets the scan proceed.
	 */
	public void checkAndNotify() {

		// GPS 사용 체크
		if (!"N".equals(gpsSetting)) {

			boolean isRunningProcess = false;

			LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			lastNetLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			lastGpsLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			Log.d("twice", "LocalPushReceiver  locNet : " + lastNetLocation + " , locGps : " + lastGpsLocation);

			// With neither provider holding a last known fix, nothing is scanned on this
			// broadcast.
			if (lastNetLocation != null || lastGpsLocation != null) {

				// Further fixes arrive at most every 10 minutes (600000 ms) and 100 m, for both
				// providers, until the first one comes (onLocationChanged).
				locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 60 * 1000, 100, this);
				locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 60 * 1000, 100, this);

				SimpleDateFormat simpleCurOnDateFormat = new SimpleDateFormat("HHmm");
				Date curOnNow = new java.util.Date();

				// The time is read as the integer HHmm. For example, 08:59 gives 859 and is
				// skipped, 17:59 gives 1759 and passes, and 18:00 gives 1800 and is skipped.
				int nowTime = Integer.parseInt(simpleCurOnDateFormat.format(curOnNow));
				if (nowTime >= 900 && nowTime < 1800) {

					SimpleDateFormat simpleCurDateFormat = new SimpleDateFormat("yyyyMMdd");
					// curDate is fixed-width digits, so the text comparison against MSD and MED in
					// the query orders the same way as the dates do.
					String curDate = simpleCurDateFormat.format(curOnNow);

					prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
					boolean isWebView = prefs.getBoolean("isWebView", false);
					String alreadyStart = prefs.getString("isAlreadyStart", "");

					Log.d("twice", "LocalPushReceiver  isAlreadyStart : " + alreadyStart);
					Log.d("twice", "LocalPushReceiver  isWebView : " + isWebView);
					// The scan needs both an empty isAlreadyStart and isWebView set to true.
					if (alreadyStart.equals("") && isWebView) {

						int alertHour, alertMin, alertSec;

						Calendar cal = Calendar.getInstance();
						alertHour = cal.get(Calendar.HOUR_OF_DAY);
						alertMin = cal.get(Calendar.MINUTE);
						alertSec = cal.get(Calendar.SECOND);

						DatabaseHelper dbHelper = new DatabaseHelper(context, 3);
						SQLiteDatabase db = dbHelper.getWritableDatabase();

						int currentDis = 0;
						int currentDis2 = 0;

						// Later code reads columns by position as well as by name: 0 CD, 3 SCNT, 8
						// DURL, 9 IURL, 10 MSG, 12 SEX, 13 DDT, 14 TOCD. The SELECT list must keep
						// this order.
						Cursor cdCur = db.rawQuery("SELECT CD, POI, R, SCNT, MSD, MED, ST, MT, DURL, IURL, MSG, CDNM, SEX, DDT, TOCD " +
								" FROM br_msg  WHERE '" + curDate + "' >= MSD AND '" + curDate + "' <= MED ", null);
						cdCur.moveToFirst();

						// The loop counts rows but moves the cursor by hand, so every continue
						// must call moveToNext first, or the same row is read again.
						for (int i = 0; i < cdCur.getCount(); i++) {
							// POI is expected as "{latitude,longitude}". The braces are stripped
							// and the text is split on the comma; fewer than two parts makes
							// get(1) throw.
							String param = cdCur.getString(cdCur.getColumnIndex("POI")).replace("{", "").replace("}", "");
							List<String> locBr = Arrays.asList(param.split(","));

							String strBrLati = locBr.get(0);
							String strBrLongi = locBr.get(1);

							// 사용자 정보(성별, 출국일, 인도장)에 맞지 않는 메시지는 건너뛴다.
							String dbSEX = cdCur.getString(12);
							String dbDDT = cdCur.getString(13);
							String dbTOCD = cdCur.getString(14);
							Log.e("jggu", "\tCDNM : " + cdCur.getString(cdCur.getColumnIndex("CDNM")));
							Log.e("jggu", "\tuSEX : " + sexInfo + " uDDT : " + departDate + " uTOCD : " + takeOverProName);
							Log.e("jggu", "\tdbSEX : " + dbSEX + " dbDDT : " + dbDDT + " dbTOCD : " + dbTOCD);

							// Profile filters apply only when at least one of SEX, DDT or TOCD is
							// non-empty.
							if (!"".equals(dbSEX) || !"".equals(dbDDT) || !"".equals(dbTOCD)) {

								// SEX empty or "1" admits everyone. "2" admits only sexInfo "M"
								// and "3" only "F". Any other value is not filtered.
								if (!"".equals(dbSEX) && !"1".equals(dbSEX)) { // 업데이트 정보가 있고 전체 대상 아니면

									if ("2".equals(dbSEX) || "3".equals(dbSEX)) { // 남녀 구분하는 처리

										if (!("2".equals(dbSEX) && "M".equals(sexInfo)) && !("3".equals(dbSEX) && "F".equals(sexInfo)) ) {
											Log.w("filter", "SEX 정보 안맞음");
											cdCur.moveToNext(); // 다음 데이터 읽음
											continue;
										}
									}
								}
								if (!"".equals(dbDDT)) { // 업데이트 정보가 있는 경우

									// A 16-character DDT holds two 8-digit bounds. The first 8
									// characters of departDate must lie between them, inclusive.
									// If departDate is shorter than 8 characters or is "null",
									// iDDT stays 0, falls below the lower bound, and the row is
									// skipped. DDT of any other length is not filtered.
									if( dbDDT.length() == 16 ) { // 유효한 값인 경우

										int nowDate = Integer.parseInt ( dbDDT.substring(0,8) );
										int nextDate = Integer.parseInt ( dbDDT.substring(8) );

										Integer iDDT = 0;

										if(departDate.length() > 7 && !departDate.equals("null")) {
											iDDT = Integer.parseInt ( departDate.substring(0,8) );
										}

										if(!(iDDT >= nowDate  && iDDT <= nextDate)) {

											Log.w("filter", "DDT 정보 안맞음");
											cdCur.moveToNext(); // 다음 데이터 읽음

											continue;
										}
									}
								}
								if (!"".equals(dbTOCD)) { // 업데이트 정보가 있는 경우

									// TOCD must equal the stored takeOverProNm value exactly.
									if ( !takeOverProName.equals(dbTOCD)) {

										Log.w("filter", "TOCD 정보 안맞음");
										cdCur.moveToNext(); // 다음 데이터 읽음

										continue;
									}
								}
							}

							// 현재의 네트워크/GPS 위치를 받아서 거리를 산출한다.
							currentDis = lastNetLocation != null ? (int)distanceMeters(lastNetLocation.getLatitude(), lastNetLocation.getLongitude(), toDouble(strBrLati), toDouble(strBrLongi.replace(" ", ""))) : 99999;
							currentDis2 = lastGpsLocation != null ? (int)distanceMeters(lastGpsLocation.getLatitude(), lastGpsLocation.getLongitude(), toDouble(strBrLati), toDouble(strBrLongi.replace(" ", ""))) : 99999;
							// 현재 위치와의 거리가 마케팅 범위보다 가까우면 노티
							if (currentDis <= cdCur.getInt(cdCur.getColumnIndex("R")) || currentDis2 <= cdCur.getInt(cdCur.getColumnIndex("R"))) {
								Log.d("jggu", "onLocateVal cdCur.getString(cdCur.getColumnIndex(ST)) = " + cdCur.getString(cdCur.getColumnIndex("ST")));

								Cursor hisCur;
								int hisCnt=0;

								// msgAll is MSG|DURL|MSG|IURL, the same text saveToMsgHistory
								// stores (columns 10|8|10|9), so the history query finds earlier
								// sends of this exact message.
								String msgAll = cdCur.getString(cdCur.getColumnIndex("MSG")) + "|" + cdCur.getString(cdCur.getColumnIndex("DURL")) + "|" + cdCur.getString(cdCur.getColumnIndex("MSG")) + "|" + cdCur.getString(cdCur.getColumnIndex("IURL"));
								// With ST "02", sends are counted only for today in local time.
								// Any other ST counts every earlier send of this code and text
								// over the whole period.
								if (cdCur.getString(cdCur.getColumnIndex("ST")).equals("02")) {

									hisCur = db.rawQuery("SELECT strftime('%Y%m%d%H%M%S', SD) SD FROM br_msg_history WHERE CD = ? AND DATE(SD) = DATE(CURRENT_TIMESTAMP, 'localtime') AND MSG = ? ORDER BY SD DESC",
											new String[] { cdCur.getString(cdCur.getColumnIndex("CD")), msgAll });
									hisCur.moveToFirst();

									hisCnt = hisCur.getCount();
									Log.d("twice", "LocalPushReceiver  hiscnt : " + hisCnt);

									// First send of this message: record it, alert, and break. A
									// scan therefore delivers at most one message.
									if (hisCnt == 0) { // 해당 cd에 해당하는 이력이 없는 경우

										// 노티 발생시 이력테이블에 디비 추가
										saveToMsgHistory(
												cdCur.getString(cdCur.getColumnIndex("CD")),
												cdCur.getString(cdCur.getColumnIndex("MSG"))+
												"|"+cdCur.getString(8)+
												"|"+cdCur.getString(10)+
												"|"+cdCur.getString(9)
										);

										/*
										 * 메시지 수신여부(앱 실행 여부)에 따른 알람 처리
										 */
										int processState = NotificationHelper.getAppRunState(context, NotificationHelper.PACKAGE_NAME);
										isRunningProcess = NotificationHelper.isAppRunning(context, NotificationHelper.PACKAGE_NAME);
										if (!isRunningProcess) { // 사용자가 앱을 실행한 상황이 아닌경우

											NotificationHelper.showNotificationIf(
													context, cdCur.getString(cdCur.getColumnIndex("MSG")),
													cdCur.getString(cdCur.getColumnIndex("MSG")), cdCur.getString(8),
													cdCur.getString(9), cdCur.getString(0), "0", R.drawable.icon_alert,
													WebViewActivity.class, "1", processState);

											hisCur.close();

											Log.d("twice", "LocalPushReceiver  isRunningProcess2");

											break;
										} else { // 사용자가 앱을 실행한 상황인경우, 팝업을 표시한다.

											Intent intent = new Intent(context, PopupActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra("cd", cdCur.getString(cdCur.getColumnIndex("CD")));
											intent.putExtra("durl", cdCur.getString(cdCur.getColumnIndex("DURL")));
											intent.putExtra("iurl", cdCur.getString(cdCur.getColumnIndex("IURL")));
											intent.putExtra("mt", cdCur.getString(cdCur.getColumnIndex("MT")));
											intent.putExtra("msg", cdCur.getString(cdCur.getColumnIndex("MSG")));
											intent.putExtra("cdnm", cdCur.getString(cdCur.getColumnIndex("CDNM")));
											context.startActivity(intent);

											hisCur.close();

											break;
										}
									} else {

										// Further sends happen only while the count is below SCNT.
										// Because hisCnt is at least 1 here, SCNT is at least 2 on
										// this path, which keeps the division below away from
										// zero.
										if (hisCnt < Integer.parseInt(cdCur.getString(cdCur.getColumnIndex("SCNT"))) ) { // 최대 발송 횟수보다 적은경우에만 처리

											Date chkTime = null;
											// The history cursor is ordered by SD descending, so
											// its first row is the latest send, and gap is the
											// number of seconds since it.
											String hisTime = hisCur.getString(hisCur.getColumnIndex("SD"));
											Log.d("twice", "LocalPushReceiver  getSD : " + hisCur.getString(hisCur.getColumnIndex("SD")));

											try {
												SimpleDateFormat newCheckDate = new SimpleDateFormat("yyyyMMddHHmmss");
												chkTime = newCheckDate.parse(hisTime);

												long nowlong = curOnNow.getTime();
												long histlong = chkTime.getTime();

												long gap = (nowlong - histlong) / 1000;

												Log.d("twice", "LocalPushReceiver  nowlong : " + nowlong + " , histlong : " + histlong);
												Log.d("twice", "LocalPushReceiver  gap : " + gap);

												// 9시간을 발송 횟수로 나눈 간격(초)
												long gaptime = (long) (60 * 60 * 9.0 / cdCur.getInt(3));

												Log.d("twice", "LocalPushReceiver  gaptime : " + gaptime);

												if (gap > gaptime) { // gaptime보다 차이가 많은경우에만 노티 보내는 작업 진행한다.

													saveToMsgHistory(
														cdCur.getString(cdCur.getColumnIndex("CD")),
														cdCur.getString(10)+
														"|"+cdCur.getString(8)+
														"|"+cdCur.getString(10)+
														"|"+cdCur.getString(9)
													);

													/*
													 * 메시지 수신여부(앱 실행 여부)에 따른 알람 처리
													 */
													int processState = NotificationHelper.getAppRunState(context, NotificationHelper.PACKAGE_NAME);
													isRunningProcess = NotificationHelper.isAppRunning(context, NotificationHelper.PACKAGE_NAME);
													if (!isRunningProcess) { // 사용자가 앱을 실행한 상황이 아닌경우

														NotificationHelper.showNotificationIf(
																context, cdCur.getString(10),
																cdCur.getString(10),
																cdCur.getString(8),
																cdCur.getString(9), cdCur.getString(0), "0",
																R.drawable.icon_alert, WebViewActivity.class, "1",
																processState);

														hisCur.close();

														Log.d("twice", "LocalPushReceiver  isRunningProcess2");

														break;
													} else { // 사용자가 앱을 실행한 상황인경우, 팝업을 표시한다.

														Intent intent = new Intent(context, PopupActivity.class);
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.putExtra("cd", cdCur.getString(cdCur.getColumnIndex("CD")));
														intent.putExtra("durl",cdCur.getString(cdCur.getColumnIndex("DURL")));
														intent.putExtra("iurl", cdCur.getString(cdCur.getColumnIndex("IURL")));
														intent.putExtra("mt", cdCur.getString(cdCur.getColumnIndex("MT")));
														intent.putExtra("msg", cdCur.getString(cdCur.getColumnIndex("MSG")));
														intent.putExtra("cdnm", cdCur.getString(cdCur.getColumnIndex("CDNM")));
														context.startActivity(intent);

														hisCur.close();

														break;
													}

												} else {
													// Too soon for another send: isAlreadyStart is kept
													// empty and the loop goes on to the next row.
													saveAlreadyStarted("");
												}
											} catch (ParseException e) {
												// An unparseable timestamp skips this row.
												e.printStackTrace();
												cdCur.moveToNext(); // 다음 데이터 읽음
												continue;
											}
										}
									}
								} else {

									// Other ST values: history is matched over all time, so the
									// spacing is spread across the whole MSD..MED period.
									hisCur = db.rawQuery("SELECT strftime('%Y%m%d%H%M%S', SD) SD FROM br_msg_history WHERE CD = ? AND MSG = ? ORDER BY SD DESC",
											new String[] { cdCur.getString(cdCur.getColumnIndex("CD")), msgAll });
									hisCur.moveToFirst();

									hisCnt = hisCur.getCount();
									Log.e("jggu", "dayType hiscnt : " + hisCnt);
									Log.d("jggu", "Periodtype hisCnt : " + hisCnt);
									if (hisCnt == 0) { // 해당 cd에 해당하는 이력이 없는 경우

										// 노티 발생시 이력테이블에 디비 추가
										saveToMsgHistory(
												cdCur.getString(0),
												cdCur.getString(10)+
												"|"+cdCur.getString(8)+
												"|"+cdCur.getString(10)+
												"|"+cdCur.getString(9)
										);

										/*
										 * 메시지 수신여부(앱 실행 여부)에 따른 알람 처리
										 */
										int processState = NotificationHelper.getAppRunState(context, NotificationHelper.PACKAGE_NAME);
										isRunningProcess = NotificationHelper.isAppRunning(context, NotificationHelper.PACKAGE_NAME);
										if (!isRunningProcess) { // 사용자가 앱을 실행한 상황이 아닌경우

											NotificationHelper.showNotificationIf(
													context, cdCur.getString(10),
													cdCur.getString(10),
													cdCur.getString(8),
													cdCur.getString(9), cdCur.getString(0), "0", R.drawable.icon_alert,
													WebViewActivity.class, "1", processState);
											hisCur.close();

											break;
										} else { // 사용자가 앱을 실행한 상황인경우, 팝업을 표시한다.

											Intent intent = new Intent(context, PopupActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra("cd", cdCur.getString(cdCur.getColumnIndex("CD")));
											intent.putExtra("durl", cdCur.getString(cdCur.getColumnIndex("DURL")));
											intent.putExtra("iurl", cdCur.getString(cdCur.getColumnIndex("IURL")));
											intent.putExtra("mt", cdCur.getString(cdCur.getColumnIndex("MT")));
											intent.putExtra("msg", cdCur.getString(cdCur.getColumnIndex("MSG")));
											intent.putExtra("cdnm", cdCur.getString(cdCur.getColumnIndex("CDNM")));
											context.startActivity(intent);
											hisCur.close();

											break;
										}
									} else {

										if (hisCnt < Integer.parseInt(cdCur.getString(cdCur.getColumnIndex("SCNT")))) { // 최대 발송 횟수보다 적은경우에만 처리

											Date chkTime = null;
											String hisTime = hisCur.getString(hisCur.getColumnIndex("SD"));

											try {
												SimpleDateFormat newCheckDate = new SimpleDateFormat("yyyyMMddHHmmss");
												chkTime = newCheckDate.parse(hisTime);

												SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyyMMdd");
												java.util.Date startDate = newDateFormat.parse(cdCur.getString(cdCur.getColumnIndex("MSD")));
												java.util.Date endDate = newDateFormat.parse(cdCur.getString(cdCur.getColumnIndex("MED")));

												long nowlong = curOnNow.getTime();
												long histlong = chkTime.getTime();

												long gap = (nowlong - histlong) / 1000;
												int sendCount = cdCur.getInt(cdCur.getColumnIndex("SCNT"));

												// diffDay counts the days from MSD to MED inclusive.
												// The nine daily hours of all those days are divided
												// by SCNT with integer division. For example, MED
												// two days after MSD gives 3 days, and SCNT 6 gives
												// 3 * 32400 / 6 = 16200 seconds.
												long cntTimeGap = (endDate.getTime() - startDate.getTime()) / 1000;
												long diffDay = ((cntTimeGap / (24 * 60 * 60)) + 1);
												int reqTime = 9;
												double hour = ( diffDay * (60 * 60 * reqTime) ) / sendCount ;

												hour = hour * 1000;
												long gaptime = (long) hour / 1000;

												Log.e("jggu", "PERIOD TYPE - gap : " + gap + " gaptime : " + gaptime);

												if (gap > gaptime) { // gaptime보다 차이가 많은경우에만 노티 보내는 작업 진행한다.

													// 노티 발생시 이력테이블에 디비 추가
													saveToMsgHistory(
															cdCur.getString(0),
															cdCur.getString(10)+
																	"|"+cdCur.getString(8)+
																	"|"+cdCur.getString(10)+
																	"|"+cdCur.getString(9)
													);

													/*
													 * 메시지 수신여부(앱 실행 여부)에 따른 알람 처리
													 */
													int processState = NotificationHelper.getAppRunState(context, NotificationHelper.PACKAGE_NAME);
													isRunningProcess = NotificationHelper.isAppRunning(context, NotificationHelper.PACKAGE_NAME);
													if (!isRunningProcess) { // 사용자가 앱을 실행한 상황이
																				// 아닌경우

														NotificationHelper.showNotificationIf(
																context, cdCur.getString(10),
																cdCur.getString(10),
																cdCur.getString(8),
																cdCur.getString(9), cdCur.getString(0), "0",
																R.drawable.icon_alert, WebViewActivity.class, "1",
																processState);

														hisCur.close();

														break;
													} else { // 사용자가 앱을 실행한 상황인경우, 팝업을
																// 표시한다.

														Intent intent = new Intent(context, PopupActivity.class);
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.putExtra("cd", cdCur.getString(cdCur.getColumnIndex("CD")));
														intent.putExtra("durl", cdCur.getString(cdCur.getColumnIndex("DURL")));
														intent.putExtra("iurl", cdCur.getString(cdCur.getColumnIndex("IURL")));
														intent.putExtra("mt",cdCur.getString(cdCur.getColumnIndex("MT")));
														intent.putExtra("msg", cdCur.getString(cdCur.getColumnIndex("MSG")));
														intent.putExtra("cdnm", cdCur.getString(cdCur.getColumnIndex("CDNM")));
														context.startActivity(intent);

														hisCur.close();

														break;

													}

												} else {
													saveAlreadyStarted("");
												}
											} catch (ParseException e) {
												e.printStackTrace();
												cdCur.moveToNext(); // 다음 데이터 읽음
												continue;
											}
										}
									}
								}
								// Reached only when no send happened for this row; the paths that
								// send close hisCur themselves before break.
								hisCur.close();
							}
							cdCur.moveToNext(); // 다음 데이터 읽음

						}

						// Reached both after the last row and after a break, so the message cursor
						// and the database are closed in either case.
						cdCur.close();
						db.close();
					}
				}
			}
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		/**
		 * 위치정보의 변경을 알리기 위해서 ACCESS_COARSE_LOCATION 또는
		 * ACCESS_FINE_LOCATION 권한이 필요
		 **/
		lastNetLocation = location;
		lastGpsLocation = location;
		// One fix is enough: the next alarm's receiver asks again.
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored before anything else, because every helper and onLocationChanged read this field.
		this.context = context;
		if (intent.getAction().equals(RESTART_ACTION)) {
			Calendar cal = Calendar.getInstance();

			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);

			prefs = this.context.getSharedPreferences("pref", Context.MODE_PRIVATE);

			// Missing profile values default to "", which checkAndNotify treats as unset when
			// matching DDT and TOCD filters.
			sexInfo = prefs.getString("sexInfo", "");
			departDate = prefs.getString("departDate", "");
			takeOverProName = prefs.getString("takeOverProNm", "");

			prefsEditor = prefs.edit();

			gpsSetting = prefs.getString("GPSSetTing", "");
			updateCheck = prefs.getInt("updateCheck", 0);
			updateDate = prefs.getString("update_date", "");

			// From 00:00 through 00:15 the download runs with no listener, so no scan follows in
			// that broadcast. At any other minute checkAndNotify runs directly; for example, 00:15
			// downloads and 00:16 scans.
			IniDownloadTask iniDownloadTask = new IniDownloadTask(context, null);
			if (hour == 0 && minute >= 0 && minute <= 15) {
				iniDownloadTask.execute();
			} else {
				checkAndNotify();
			}
		}
	}

}
