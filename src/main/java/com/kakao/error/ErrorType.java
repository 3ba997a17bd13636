/*
 * Categories for KakaoException; isCanceled checks for CANCELED_OPERATION.
 */
package com.kakao.error;

public enum ErrorType {
    ILLEGAL_ARGUMENT,
    MISS_CONFIGURATION,
    CANCELED_OPERATION,
    AUTHORIZATION_FAILED;
}
