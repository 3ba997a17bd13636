/*
 * Handles the result of loading a message-popup image. On success, it writes the bytes from the
 * activity's toPngBytes into the app's external pictures directory, reads that file back, and
 * shows it in contentImage with the background cleared. On failure, it clears the image. A write
 * error is printed and leaves the image as it was.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class MsgboxImageCallback implements ImageLoadCallback {
    final MsgboxPopupActivity activity;
    final String imageUrl;

    MsgboxImageCallback(MsgboxPopupActivity activity, String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    public void onLoadStart() {
    }

    public void onLoadSuccess(Bitmap bitmap) {
        try {
            File sdCard = activity.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The file name is the text after the last '/', so ".../img/a.png" gives "a.png". A
            // URL with no '/' is used whole, since lastIndexOf returns -1 and the substring starts
            // at 0.
            File file = new File(sdCard.getAbsolutePath(), this.imageUrl.substring(this.imageUrl.lastIndexOf("/") + 1));
            FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
            fos.write(activity.toPngBytes(bitmap));
            fos.close();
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
