/*
 * Shows library use as an app would write it. A fake KakaoTalk package is installed, AuthManager
 * is set to KakaoTalk-only login, and a LoginButton click must start an activity in that package
 * with the auth type extra. GCM registration then runs through GcmRegistration, and the resulting
 * toast must name the registration id and the device id.
 */
package com.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.kakao.loginbutton.GcmRegistration;
import com.kakao.loginbutton.LoginButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** What an app using the library writes: a Kakao login button and push-token registration. */
@RunWith(RobolectricTestRunner.class)
public class KakaoLibraryExampleTest {

    @Test
    public void loginButtonAndPushTokenRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo talk = new PackageInfo();
        talk.packageName = "com.kakao.talk";
        // The installed com.kakao.talk package is what the login intent is addressed to.
        shadowOf(app.getPackageManager()).installPackage(talk);

        // The app allows KakaoTalk login only, so a click logs in at once, without a chooser.
        AuthManager.init(app, AuthType.KAKAO_TALK);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginButton button = new LoginButton(activity);
        activity.setContentView(button);
        // Pending main-looper work runs before the click.
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.kakao.talk", login.getPackage());
        assertEquals("KAKAO_TALK", login.getStringExtra(AuthManager.EXTRA_AUTH_TYPE));

        // Push: the GCM id for the manifest's com.kakao.sdk.GcmProjectId goes to the push token API.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // AsyncTasks now run inline on the calling thread, so registration has finished by the
        // idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new GcmRegistration(activity) {
            @Override
            protected void onRegistrationFailed() {
                fail();
            }
        }.register(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Registering again for the same sender returns the id to look for. The toast must contain
        // that id and the ANDROID_ID set above.
        String gcmId = GoogleCloudMessaging.getInstance(app).register("123456789012");
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().contains(gcmId + " registered for device device-1"));
    }
}
