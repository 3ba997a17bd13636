/*
 * An unchecked exception that carries an optional ErrorType, set only by the first constructor.
 * getMessage puts the type in front of the detail, so CANCELED_OPERATION with detail "x" reads
 * "CANCELED_OPERATION : x".
 */
package com.kakao.error;

public class KakaoException extends RuntimeException {

    private static final long serialVersionUID = 3738785191273730776L;

    private ErrorType errorType;

    public KakaoException(ErrorType errorType, String detail) {
        super(detail);
        this.errorType = errorType;
    }

    /**
     * This constructor and the two below leave errorType null, so isCanceled returns false and
     * getMessage returns the plain detail.
     */
    public KakaoException(String detail) {
        super(detail);
    }

    public KakaoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public KakaoException(Throwable throwable) {
        super(throwable);
    }

    public boolean isCanceled() {
        return errorType == ErrorType.CANCELED_OPERATION;
    }

    @Override
    public String getMessage() {
        if (errorType != null) {
            return errorType.toString() + " : " + super.getMessage();
        }
        return super.getMessage();
    }
}
