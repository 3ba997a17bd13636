/*
 * Reports the outcome of sending a push token: a result runs the parent handling and then shows
 * the result as a long toast, and a failure notifies the registration holder.
 */
package com.kakao.loginbutton;

import android.widget.Toast;

import com.kakao.ApiResult;
import com.kakao.PushTokenCallback;

class GcmRegisterCallback extends PushTokenCallback {
    final GcmRegisterTask task;

    GcmRegisterCallback(GcmRegisterTask task, String deviceToken, int appVer) {
        super(deviceToken, appVer);
        this.task = task;
    }

    @Override
    protected void onResult(ApiResult result) {
        super.onResult(result);
        Toast.makeText(task.holder.getApplicationContext(), result.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onFailure(ApiResult result) {
        task.holder.onRegistrationFailed();
    }
}
