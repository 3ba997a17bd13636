/*
 * Downloads one image on a worker thread and reports to an ImageLoadCallback on the UI thread.
 * onPreExecute calls onLoadStart, and doInBackground fetches and decodes the first URL parameter.
 * onPostExecute then sends onLoadFailed for a null bitmap, otherwise onLoadSuccess.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
	private Context context;
	private ImageLoadCallback callback = null;

	public ImageDownloadTask(Context context, ImageLoadCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Only params[0] is used. Any exception, such as a malformed URL or more than 10 seconds spent
	 * connecting or reading, leaves the bitmap null. decodeStream also returns null for data it
	 * cannot decode, so both cases reach onLoadFailed.
	 */
	protected Bitmap downloadBitmap(String... params) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(params[0]);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			InputStream is = connection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (Exception e) {
			// a null result is reported once in deliverResult
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Runs on the UI thread through onPostExecute, so the callback may touch views.
	 */
	protected void deliverResult(Bitmap result) {
		if (result == null) {
			callback.onLoadFailed();
		} else {
			callback.onLoadSuccess(result);
		}
	}
	@Override
	protected Bitmap doInBackground(String... params) {
		return downloadBitmap(params);
	}
	@Override
	protected void onPostExecute(Bitmap result) {
		deliverResult(result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		callback.onLoadStart();
	}
}
