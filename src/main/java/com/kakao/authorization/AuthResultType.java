/*
 * Outcome kinds for AuthorizationResult, tested through its isSuccess, isCancel, isPass and
 * isError methods.
 */
package com.kakao.authorization;

public enum AuthResultType {
    SUCCESS, CANCEL, PASS, ERROR,
}
