/*
 * Describes the outcome of an authorization step. Each instance comes from a static factory that
 * fixes a result type and a step code, then fills at most one payload: an error message, a
 * redirect URL or an access token. Callers branch on the is... checks and read the matching
 * getter, and the payload getters that were not filled return null.
 */
package com.kakao.authorization;

import android.net.Uri;

import com.kakao.authorization.accesstoken.AccessToken;

import java.io.Serializable;

/**
 * a Response of Authorization operation
 *
 */
public class AuthorizationResult implements Serializable {
    private static final long serialVersionUID = -28645999975783477L;

    /**
     * Step code. The factories use 1 for first-step results and 2 for serverError and
     * successWithToken. cancelWithCode accepts any value, and a value other than 1 or 2 makes both
     * isFirstStep and isSecondStep false.
     */
    private final int statusCode;
    private final AuthResultType resultType;

    private String errorMessage;
    private String redirectUrl;
    private AccessToken accessToken;

    /**
     * Private so that every instance comes from a factory below; the with... setters return this
     * so each factory can set its payload in one chained expression.
     */
    private AuthorizationResult(int statusCode, AuthResultType resultType) {
        this.statusCode = statusCode;
        this.resultType = resultType;
    }

    public static AuthorizationResult createPass() {
        return new AuthorizationResult(1, AuthResultType.PASS);
    }

    public static AuthorizationResult cancel(String errorMessage) {
        return new AuthorizationResult(1, AuthResultType.CANCEL).withErrorMessage(errorMessage);
    }

    public static AuthorizationResult cancelWithCode(int statusCode, String errorMessage) {
        return new AuthorizationResult(statusCode, AuthResultType.CANCEL).withErrorMessage(errorMessage);
    }

    public static AuthorizationResult serverError(String errorMessage) {
        return new AuthorizationResult(2, AuthResultType.ERROR).withErrorMessage(errorMessage);
    }

    public static AuthorizationResult error(String errorMessage) {
        return new AuthorizationResult(1, AuthResultType.ERROR).withErrorMessage(errorMessage);
    }

    public static AuthorizationResult successWithUrl(String redirectUrl) {
        return new AuthorizationResult(1, AuthResultType.SUCCESS).withRedirectUrl(redirectUrl);
    }

    public static AuthorizationResult successWithToken(AccessToken accessToken) {
        return new AuthorizationResult(2, AuthResultType.SUCCESS).withAccessToken(accessToken);
    }

    private AuthorizationResult withErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    private AuthorizationResult withRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    private AuthorizationResult withAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public boolean isCancel() {
        return resultType == AuthResultType.CANCEL;
    }

    public boolean isSuccess() {
        return resultType == AuthResultType.SUCCESS;
    }

    public boolean isError() {
        return resultType == AuthResultType.ERROR;
    }

    public boolean isPass() {
        return resultType == AuthResultType.PASS;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isFirstStep() {
        return statusCode == 1;
    }

    public boolean isSecondStep() {
        return statusCode == 2;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Parses the URL again on every call, and returns null instead of parsing when no redirect URL
     * is set, which is the case for results not made by successWithUrl.
     */
    public Uri getRedirectUri() {
        if (redirectUrl == null) {
            return null;
        }
        return Uri.parse(redirectUrl);
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
