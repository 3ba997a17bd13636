/*
 * Subclasses decide what a failure means by implementing handleFailure.
 */
package com.kakao.callback;

import com.kakao.ErrorResult;

/**
 * Base of the API callbacks: a failed call is handed to handleFailure.
 */
public abstract class ApiCallback {

    protected abstract void handleFailure(ErrorResult errorResult);
}
