/*
 * Resizes the image at imagePath to 640 by 480 through saveResizedImage, then uploads the returned
 * path to the passport upload handler, so the server receives the resized file and not the
 * original.
 */
package com.renlavel.lottedutyfreeChinaBusan;

class PassportUploadRunnable implements Runnable {
    final WebViewActivity activity;
    final String imagePath;

    PassportUploadRunnable(WebViewActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override // java.lang.Runnable
    public void run() {
        String resizePath = this.activity.saveResizedImage(this.imagePath, 640, 480);
        this.activity.uploadFile("https://m.shop.example/handler/Passport-Upload", resizePath);
    }
}
