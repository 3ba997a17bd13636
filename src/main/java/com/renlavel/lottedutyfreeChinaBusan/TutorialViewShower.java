package com.renlavel.lottedutyfreeChinaBusan;

class TutorialViewShower implements Runnable {
    final WebJsBridge bridge;

    TutorialViewShower(WebJsBridge b) {
        this.bridge = b;
    }

    @Override
    public void run() {
        this.bridge.activity.mainView.setVisibility(0);
    }
}
