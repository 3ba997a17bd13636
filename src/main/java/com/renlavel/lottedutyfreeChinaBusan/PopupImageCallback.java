/*
 * Handles the result of loading a popup image. On success, it writes the activity's compressToPng
 * bytes to a file named after the last URL segment in the app's external pictures directory,
 * decodes that file, and shows it in contentImage with the background removed. On failure, it
 * clears the image. I/O errors are printed and leave the image unchanged.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class PopupImageCallback implements ImageLoadCallback {
    final PopupActivity activity;
    final String imageUrl;

    PopupImageCallback(PopupActivity activity, String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    public void onLoadStart() {
    }

    public void onLoadSuccess(Bitmap bitmap) {
        try {
            File sdCard = activity.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The name is the part after the last '/', so ".../b/pic.png" gives "pic.png". Saving
            // again under the same name replaces the earlier file.
            File file = new File(sdCard.getAbsolutePath(), this.imageUrl.substring(this.imageUrl.lastIndexOf("/") + 1));
            FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
            // The finally closes the stream even when the write throws, before the exception
            // reaches the catch below.
            try {
                fos.write(activity.compressToPng(bitmap));
            } finally {
                fos.close();
            }
            Bitmap background = BitmapFactory.decodeFile(file.toString());
            activity.contentImage.setBackgroundDrawable(null);
            activity.contentImage.setImageBitmap(background);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    public void onLoadFailed() {
        activity.contentImage.setImageBitmap(null);
    }
}
