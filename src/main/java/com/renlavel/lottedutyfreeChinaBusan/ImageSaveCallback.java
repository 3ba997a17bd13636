/*
 * Saves each image fetched by UpdateManager's download chain as a PNG in the app's external
 * Pictures folder, named after the text after the last "/" in its URL, then asks the owner to
 * fetch the next URL in its imageUrls list. Success and failure both advance the chain, so one bad
 * image does not stop the rest, and the item at index count - 1 ends it.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageSaveCallback implements ImageLoadCallback {
    final int index;
    final int count;
    final String imageUrl;
    final UpdateManager owner;

    ImageSaveCallback(UpdateManager owner, int index, int count, String imageUrl) {
        this.owner = owner;
        this.index = index;
        this.count = count;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadSuccess(Bitmap bitmap) {
        // イメージ ファイルに保存
        try {
            File pictureFolder = owner.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File imageFile = new File(pictureFolder.getAbsolutePath(), imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
            FileOutputStream fos = new FileOutputStream(imageFile.getAbsolutePath());
            try {
                fos.write(owner.toPngBytes(bitmap));
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Write errors are only logged, so the chain still moves on; with count 3, index 2 is the
        // last and stops here.
        if (index < count - 1) {
            owner.downloadImageAt(owner.imageUrls.get(index + 1), index + 1, count);
        }
    }

    @Override
    public void onLoadFailed() {
        if (index < count - 1) {
            owner.downloadImageAt(owner.imageUrls.get(index + 1), index + 1, count);
        }
    }
}
