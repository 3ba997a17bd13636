package com.kakao.authorization;

import android.app.Activity;
import android.content.Intent;

/**
 * Provides an Activity and starts activities for results.
 */
public interface ActivityProvider {

    Activity getActivity();

    /**
     * The default implementation forwards straight to the wrapped Activity.
     */
    void startActivityForResult(Intent intent, int requestCode);

}
