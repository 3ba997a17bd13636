// Stand-in for the Kakao push token API's callback (outside code, not in this project): it holds
// the token being registered and receives the server's answer.
package com.kakao;

import com.kakao.log.Logger;

public class PushTokenCallback {
    protected String deviceToken;
    protected int appVer;

    public PushTokenCallback(String deviceToken, int appVer) {
        setTokenInfo(deviceToken, appVer);
    }

    public void setTokenInfo(String deviceToken, int appVer) {
        this.deviceToken = deviceToken;
        this.appVer = appVer;
    }

    protected void onResult(ApiResult result) {
        Logger.getInstance().debug("push token registered (app version " + appVer + "): " + result);
    }

    protected void onFailure(ApiResult result) {
        Logger.getInstance().warn("push token not registered: " + result);
    }
}
