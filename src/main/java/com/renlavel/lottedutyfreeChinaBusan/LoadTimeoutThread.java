/*
 * Watches a page load on a background thread. Every second it adds 1000 to the activity's
 * loadElapsedMillis, and once that passes 30000 it stops the WebView's load on the UI thread and
 * ends its own loop.
 */
package com.renlavel.lottedutyfreeChinaBusan;

class LoadTimeoutThread extends Thread {
    final WebViewActivity activity;
    private boolean running = true;

    LoadTimeoutThread(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void requestStop() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            // The test is strictly greater than 30000. Starting from 0, it fires after the 31st
            // increment, at 31000.
            if (activity.loadElapsedMillis > 30000) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.webView.stopLoading();
                    }
                });
                // requestStop clears running, so the continue below exits the loop instead of
                // sleeping again.
                activity.loadTimeoutThread.requestStop();
                activity.loadTimeoutThread = null;
                continue;
            }
            try {
                Thread.sleep(1000L);
                // An interrupted sleep throws before this line runs, so that second is not
                // counted.
                activity.loadElapsedMillis = 1000 + activity.loadElapsedMillis;
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    }
}
