/*
 * Receives the show and hide requests forwarded by AuthorizationHandler's showProgress and
 * hideProgress.
 */
package com.kakao.authorization;

/**
 * progress listener.
 */
public interface ProgressListener {

    void onShowProgress();

    void onHideProgress();

}
