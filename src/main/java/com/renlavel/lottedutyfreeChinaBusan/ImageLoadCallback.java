/*
 * Reports the three stages of an image load: start, a decoded Bitmap, or failure.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
	public void onLoadStart();
	public void onLoadSuccess(Bitmap bitmap);
	public void onLoadFailed();
}
