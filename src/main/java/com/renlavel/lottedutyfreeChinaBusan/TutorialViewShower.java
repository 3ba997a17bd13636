/*
 * Runnable, posted via runOnUiThread by tutorial_close, that makes the activity's mainView visible
 * on the UI thread.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.view.View;

class TutorialViewShower implements Runnable {
    final WebJsBridge bridge;

    TutorialViewShower(WebJsBridge b) {
        this.bridge = b;
    }

    @Override
    public void run() {
        this.bridge.activity.mainView.setVisibility(View.VISIBLE);
    }
}
