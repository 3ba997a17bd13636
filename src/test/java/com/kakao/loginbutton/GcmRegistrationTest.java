/*
 * Checks that GcmRegistration reports a token the push token API refuses through its
 * onRegistrationFailed hook, exactly once and without showing a toast.
 */
package com.kakao.loginbutton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationTest {

    @Test
    public void aTokenThePushTokenApiRefusesReachesOnRegistrationFailed() {
        Application app = RuntimeEnvironment.getApplication();
        // The empty ANDROID_ID is the input this test relies on for the refused token.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // AsyncTask work runs on the calling thread, so registration finishes before the main
        // looper is idled below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final int[] failures = {0};
        new GcmRegistration(app) {
            @Override
            protected void onRegistrationFailed() {
                failures[0]++;
            }
        }.register(null);
        // Idling delivers the posted results to the main thread, where the failure hook is called.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failures[0]);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
