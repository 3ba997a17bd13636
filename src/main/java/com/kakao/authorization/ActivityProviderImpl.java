/*
 * Adapts the Activity attached to an AuthorizationHandler to the ActivityProvider interface, so
 * activity lookups and startActivityForResult calls go straight to that one Activity.
 * AuthorizationHandler.attachActivity creates a new instance on every call.
 */
package com.kakao.authorization;

import android.app.Activity;
import android.content.Intent;

/**
 * Default ActivityProvider implementation. Wraps Activity instance
 */
class ActivityProviderImpl implements ActivityProvider {
    final AuthorizationHandler owner;
    final Activity activity;

    ActivityProviderImpl(AuthorizationHandler handler, Activity activity) {
        this.owner = handler;
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
