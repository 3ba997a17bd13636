/*
 * An immutable pair of a status code and a message, with a toString that shows both.
 */
package com.kakao;

/**
 * The answer of an API call: its status code and the message the server sent.
 */
public class ApiResult {
    private final int code;
    private final String message;

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", message='" + message + "'}";
    }
}
