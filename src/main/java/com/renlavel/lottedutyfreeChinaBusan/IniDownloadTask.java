/*
 * Downloads the version ini file at most once per day and hands it to UpdateManager. onPreExecute
 * records today's date as yyyyMMdd. doInBackground compares that date with the one stored in the
 * pref SharedPreferences, and downloads a fresh copy if they differ or the file is gone.
 * onPostExecute turns the status string into a DownloadResult for the listener. Splash mode
 * selects the splash version check and returns SPLASH in place of COMPLETE or NOT_DOWN.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import com.renlavel.lottedutyfreeChinaBusan.util.AppLogger;
import com.renlavel.lottedutyfreeChinaBusan.util.FileUtil2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IniDownloadTask extends AsyncTask<String, Void, String> {
	/**
	 * Status strings passed from doInBackground to onPostExecute. handleResult branches on them by
	 * equals.
	 */
	public static final String TIMEOUT = "timeout";
	public static final String COMPLETE = "complete";
	public static final String NOT_DOWN = "not_down";
	public static final String SPLASH = "splash";

	private static final String DATE_FORMAT = "yyyyMMdd";
	private static final String KEY_INI_DOWN_DATE = "ini_down_date";

	private SimpleDateFormat dateFormat;
	private Context context;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private DownloadListener listener = null;

	/**
	 * Set in onPreExecute, and null until execute is called.
	 */
	private String currentDate = null;
	private String filePath = null;
	/**
	 * Read on the worker thread in doDownload, so it must be set through setSplashMode before
	 * execute.
	 */
	private boolean splashMode = false;

	public IniDownloadTask(Context context, DownloadListener callback) {
		this.context = context;
		listener = callback;

		// The ini file sits in the same external Pictures folder that ImageNotificationCallback
		// writes pushed images into.
		filePath = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + NotificationHelper.INFO_FILE_NAME;
		dateFormat = new SimpleDateFormat(DATE_FORMAT);
		prefs = this.context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	protected String doDownload(String... params) {
		String retVal = NOT_DOWN;
		// The empty default means the first run, or a run after the date was cleared, always
		// downloads.
		String downDate = prefs.getString(KEY_INI_DOWN_DATE, "");
		AppLogger.d("test", "curdate : " + currentDate);
		AppLogger.d("test", "downDate : " + downDate);
		File f = new File(filePath);
		// The download is skipped only when the stored and current yyyyMMdd strings match and the
		// file is still present. Deleting the file alone forces a new download on the same day.
		if (downDate.equals(currentDate) && f.exists()) {
			// 당일 이미 다운로드 되어 있으므로 다운로드 하지 않는다.
			retVal = NOT_DOWN;
			if (splashMode) {
				retVal = SPLASH;
			}
		} else {
			int count;
			// The old file goes first, so a failed download leaves no file and the next run
			// downloads again whatever date is stored.
			FileUtil2.deleteFile(filePath);
			// 다운로드 상태 변경
			editor.putString(KEY_INI_DOWN_DATE, "");
			boolean isSuccess = true;
			String url = NotificationHelper.VERSION_INI_URL;
			// Appending the current millis as timeval gives every request a distinct URL, so a
			// cached copy of the ini is not returned.
			url = url + "?timeval=" + System.currentTimeMillis();
			try {
				URL url2 = new URL(url);
				URLConnection connection = url2.openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.connect();
				InputStream input = new BufferedInputStream(connection.getInputStream());
				OutputStream output = new FileOutputStream(filePath);
				byte data[] = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// Every exception, not only a timeout, is reported as TIMEOUT, and handleResult
				// then deletes any partial file.
				retVal = TIMEOUT;
				isSuccess = false;
				e.printStackTrace();
			}
			if (isSuccess) {
				retVal = COMPLETE;
				if (splashMode) {
					retVal = SPLASH;
				}
			}
		}
		return retVal;
	}
	/**
	 * Runs on the UI thread. The date is stored only after the version check (splash) or the data
	 * sync (the receiver's download), so status 7 deletes the file and a later call downloads again.
	 */
	protected void handleResult(String result) {
		// dr stays null only on the TIMEOUT and NOT_DOWN branches, which never read it.
		DownloadResult dr = null;
		// In splash mode SPLASH arrives after both a fresh and a skipped download, so the splash
		// version check runs on every call that does not fail.
		if (result.equals(COMPLETE) || result.equals(SPLASH)) {
			UpdateManager um = new UpdateManager();
			dr = splashMode ? um.checkSplashVersion(filePath, context, result) : um.updateFromIni(filePath, context);
			switch (dr.getStatus()) {
			case 7:
				FileUtil2.deleteFile(filePath);
				break;
			default:
				// 다운로드 상태 변경
				if (currentDate != null) {
					editor.putString(KEY_INI_DOWN_DATE, currentDate);
					editor.commit();
				}
				break;
			}
			if (listener != null) {
				listener.onComplete(dr);
			}
		} else if (result.equals(TIMEOUT)) {
			FileUtil2.deleteFile(filePath);
			if (listener != null) {
				listener.onFailed();
			}
		} else if (result.equals(NOT_DOWN)) {
			if (listener != null) {
				listener.onComplete(new DownloadResult());
			}
		}
	}
	/**
	 * Call before execute. The flag decides both the status string and which UpdateManager check
	 * runs.
	 */
	public void setSplashMode(boolean enabled) {
		splashMode = enabled;
	}

	@Override
	protected String doInBackground(String... params) {
		return doDownload(params);
	}
	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The date is taken on the UI thread before the background work starts, so one run uses
		// one date for both the comparison and the stored value.
		Date date = new Date(System.currentTimeMillis());
		currentDate = dateFormat.format(date);
	}
}
