package com.kakao.error;

public class ApiException extends Throwable {

    private final String message;

    /**
     * Null parts are skipped: (500, null, "/x") gives "code = 500, url = /x".
     */
    public ApiException(int code, String msg, String tag) {
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("code = ").append(code);
        if (msg != null) {
            messageBuilder.append(", msg = ").append(msg);
        }
        if (tag != null) {
            messageBuilder.append(", url = ").append(tag);
        }

        message = messageBuilder.toString();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
