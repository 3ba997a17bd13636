package com.kakao.authorization;

/**
 * Callback that is called when an operation is completed.
 */
public interface AuthorizationCallback {

    /**
     * Called with the result of the operation.
     *
     * @param authorizationResult {@link com.kakao.authorization.AuthorizationResult}
     */
    void onResult(AuthorizationResult authorizationResult);

}
