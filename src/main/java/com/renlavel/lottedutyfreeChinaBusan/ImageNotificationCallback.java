/*
 * Turns the image load for a received push into a launch of TransActivity. On success the bitmap
 * is saved as PNG in the app's external Pictures folder, and TransActivity is then started through
 * a PendingIntent. The extras carry the push's title, landing URL, image URL, message, received
 * time and id. On failure the same launch happens without saving, so the push opens either way.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageNotificationCallback implements ImageLoadCallback {
	final PushReceiveListener data;
	final Context context;

	ImageNotificationCallback(PushReceiveListener data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onLoadSuccess(Bitmap bmp) {
		try {
			File objFile;
			File objDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			// The file name is the text after the last slash, so an image URL ending in /img/a.png
			// gives a.png. With no slash, lastIndexOf returns -1 and the whole URL becomes the
			// name.
			objFile = new File(objDirectory.getAbsolutePath(), data.imageUrl.substring(data.imageUrl.lastIndexOf("/") + 1));
			if (bmp != null) {
				FileOutputStream fOut = new FileOutputStream(objFile.getAbsolutePath());
				try {
					fOut.write(data.service.bitmapToPngBytes(bmp));
				} finally {
					fOut.close();
				}
			}
			// The launch happens only if the file exists at this point, so a null bitmap with no
			// earlier file of that name skips the launch.
			if (objFile.exists()) {
				objDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				objFile = new File(objDirectory.getAbsolutePath(), data.imageUrl.substring(data.imageUrl.lastIndexOf("/") + 1));
				if (bmp != null) {
					FileOutputStream fOut = new FileOutputStream(objFile.getAbsolutePath());
					try {
						fOut.write(data.service.bitmapToPngBytes(bmp));
					} finally {
						fOut.close();
					}
				}
				Intent transIntent = new Intent(context, TransActivity.class);
				transIntent.putExtra("cd", "00");
				transIntent.putExtra("title", data.title);
				transIntent.putExtra("durl", data.landingUrl);
				// mt is 02 when an image URL is present and 01 otherwise. Inside onLoadSuccess the
				// URL was already dereferenced above, so only 02 occurs there.
				if (data.imageUrl != null)
					transIntent.putExtra("mt", "02");
				else
					transIntent.putExtra("mt", "01");
				transIntent.putExtra("iurl", data.imageUrl);
				transIntent.putExtra("msg", data.message);
				transIntent.putExtra("sd", data.receivedTime);
				transIntent.putExtra("_id", data.messageId);
				// Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent
				// whose extras are replaced by the latest values.
				PendingIntent pendingResult = PendingIntent.getActivity(context, 0, transIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				pendingResult.send();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadFailed() {
		// Builds the same extras as the success path, so iurl still carries the image URL even
		// though nothing was saved.
		try {
			Intent transIntent = new Intent(context, TransActivity.class);
			transIntent.putExtra("cd", "00");
			transIntent.putExtra("title", data.title);
			transIntent.putExtra("durl", data.landingUrl);
			if (data.imageUrl != null)
				transIntent.putExtra("mt", "02");
			else
				transIntent.putExtra("mt", "01");
			transIntent.putExtra("iurl", data.imageUrl);
			transIntent.putExtra("msg", data.message);
			transIntent.putExtra("sd", data.receivedTime);
			transIntent.putExtra("_id", data.messageId);
			PendingIntent pendingResult = PendingIntent.getActivity(context, 0, transIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			pendingResult.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
