/*
 * Routes the splash flow from the INI download. A non-null result with status 0 calls
 * showConfirmDialog with the result's type and getDate value. A null result, any other status, or
 * onFailed calls showTermsDialog(false).
 */
package com.renlavel.lottedutyfreeChinaBusan;

/**
 * Result of the splash's INI download: an app older than the INI's version (status 0) gets the
 * update dialog with the INI's type (MA/MI) and message; every other outcome, a failed download
 * included, goes on to the terms dialog.
 */
class ConnectCallback implements DownloadListener {
    final LotteDutyfreeActivity activity;

    ConnectCallback(LotteDutyfreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(DownloadResult result) {
        if (result != null && result.getStatus() == 0) {
            activity.showConfirmDialog(activity, result.getType(), result.getDate());
        } else {
            activity.showTermsDialog(false);
        }
    }

    @Override
    public void onFailed() {
        activity.showTermsDialog(false);
    }
}
