/*
 * Listener given by runUpdateTask: on completion it calls the receiver's checkAndNotify only when
 * gpsSetting is exactly "Y"; onFailed does nothing.
 */
package com.renlavel.lottedutyfreeChinaBusan;

class RestartCallback implements DownloadListener {

    final LocalPushReceiver receiver;

    RestartCallback(LocalPushReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onComplete(DownloadResult result) {
        if (receiver.gpsSetting.equals("Y")) {
            receiver.checkAndNotify();
        }
    }

    @Override
    public void onFailed() {
    }
}
