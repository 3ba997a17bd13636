/*
 * A checked throwable whose message is built once in the constructor, leaving out null parts; for
 * example, code 5, msg null and url "u" give "code = 5, url = u".
 */
package com.kakao.error;

public class ApiException extends Throwable {

    private final String message;

    public ApiException(int code, String msg, String url) {
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("code = ").append(code);
        if (msg != null) {
            messageBuilder.append(", msg = ").append(msg);
        }
        if (url != null) {
            messageBuilder.append(", url = ").append(url);
        }

        message = messageBuilder.toString();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
