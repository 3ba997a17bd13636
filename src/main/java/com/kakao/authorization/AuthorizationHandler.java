package com.kakao.authorization;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.Serializable;

/**
 * Abstract Authorization Handler
 *
 */
public abstract class AuthorizationHandler implements Serializable {
    private static final long serialVersionUID = -601355608597936016L;

    /**
     * These fields are all transient, so after deserialization they are null or false.
     * attachActivity, setCallback and setProgressListener must then be called again.
     */
    protected transient Activity activity;
    protected transient AuthorizationCallback callback;
    private transient ProgressListener progressListener;

    private transient ActivityProvider activityProvider;
    private transient boolean internetPermissionGranted;

    /**
     * Attach Activity and create the ActivityProvider wrapping it.
     *
     * @param activity Activity used for interacting operations
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        // The provider is rebuilt on every attach so it always wraps the current activity. Before
        // the first attach, getActivityProvider returns null.
        activityProvider = new ActivityProviderImpl(this, activity);
    }

    /**
     * Set the callback that receives authorization results.
     *
     * @param callback Callback for operation
     */
    public void setCallback(AuthorizationCallback callback) {
        this.callback = callback;
    }

    /**
     * Set progress listener used to show/hide progress.
     *
     * @param listener progress listener
     */
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Handle an authorization result.
     *
     * @param data result of the authorization step
     */
    protected abstract void onAuthorizationResult(AuthorizationResult data);

    /**
     * Handles an error occurred during the Authorization task.
     *
     * @param message error message
     */
    protected abstract void onError(String message);

    /**
     * Checking internet permission is granted.
     */
    protected boolean checkInternetPermission() {
        // Only a granted result is cached. A denial is checked again and reported through onError
        // on every call. An activity must be attached first.
        if (!internetPermissionGranted) {
            if (activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                onError("This Operation needs INTERNET permission.");
                return false;
            } else {
                internetPermissionGranted = true;
            }
        }
        return true;
    }

    AuthorizationCallback getCallback() {
        return callback;
    }

    ProgressListener getProgressListener() {
        return progressListener;
    }

    /**
     * Shows a session's activity progress.
     */
    public void showProgress() {
        // Both progress methods do nothing when no listener is set.
        if (progressListener != null) {
            progressListener.onShowProgress();
        }
    }

    /**
     * Hides a session's activity progress.
     */
    public void hideProgress() {
        if (progressListener != null) {
            progressListener.onHideProgress();
        }
    }

    /**
     * @return ActivityProvider wrapping the attached activity.
     */
    public ActivityProvider getActivityProvider() {
        return activityProvider;
    }

}
