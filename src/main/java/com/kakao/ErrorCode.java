/*
 * Holds constants only; the private constructor keeps the class from being instantiated.
 */
package com.kakao;

/**
 * Error codes that ErrorResult carries.
 */
public final class ErrorCode {
    /** The user has no KakaoTalk account. */
    public static final int NOT_EXIST_KAKAOTALK_USER_CODE = -501;

    private ErrorCode() {
    }
}
