/*
 * Three constants naming the login paths; the enum carries no data of its own.
 */
package com.kakao;

/**
 * The ways a user can log in: through the KakaoTalk app, the KakaoStory app, or a Kakao account.
 */
public enum AuthType {
    KAKAO_TALK, KAKAO_STORY, KAKAO_ACCOUNT
}
