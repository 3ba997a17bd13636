package com.kakao;

import com.kakao.callback.ApiCallback;
import com.kakao.log.Logger;

/**
 * Handler for Api Call.
 */
public abstract class ApiErrorHandler extends ApiCallback {

    /**
     * Called when the KakaoTalk user does not exist.
     */
    protected abstract void onKakaoTalkUserNotExist();

    /**
     * When error occurs, callback called and users can get error code and error message.
     *
     * @param errorResult error info for api related
     */
    protected abstract void onFailure(ErrorResult errorResult);

    /**
     * Sends each failure to exactly one callback. The missing KakaoTalk user code goes to
     * onKakaoTalkUserNotExist and every other code to onFailure. errorResult must not be null.
     */
    @Override
    protected void handleFailure(ErrorResult errorResult) {
        Logger.getInstance().debug("failed : " + errorResult);

        if (errorResult.getErrorCode() == ErrorCode.NOT_EXIST_KAKAOTALK_USER_CODE) {
            onKakaoTalkUserNotExist();
        } else {
            onFailure(errorResult);
        }
    }
}
