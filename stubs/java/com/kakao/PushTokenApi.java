// Stand-in for the Kakao push token API and its server (outside service, not in this project):
// it keeps each device's push token in memory and answers through the callback at once.
package com.kakao;

import java.util.HashMap;
import java.util.Map;

public final class PushTokenApi {
    private static final Map<String, String> tokens = new HashMap<>();

    private PushTokenApi() {
    }

    public static void registerPushToken(PushTokenCallback callback, String pushToken, String deviceId) {
        if (pushToken == null || pushToken.isEmpty()) {
            callback.onFailure(new ApiResult(400, "push_token is missing"));
        } else if (deviceId == null || deviceId.isEmpty()) {
            callback.onFailure(new ApiResult(400, "device_id is missing"));
        } else {
            synchronized (tokens) {
                tokens.put(deviceId, pushToken);
            }
            callback.onResult(new ApiResult(200, "push token " + pushToken + " registered for device " + deviceId));
        }
    }
}
