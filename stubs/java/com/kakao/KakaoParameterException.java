// Stand-in for the KakaoLink SDK's exception (outside SDK, not in this project): the message
// could not be built or handed to KakaoTalk.
package com.kakao;

public class KakaoParameterException extends Exception {
    public KakaoParameterException(String message) {
        super(message);
    }
}
