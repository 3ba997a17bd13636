/*
 * Runs AuthorizationHandler under Robolectric through an anonymous subclass whose onError appends
 * each message to the events list. Tests then assert on that list. One test switches the
 * application's INTERNET permission from denied to granted and checks that only the denial is
 * reported. The other checks that progress calls reach a ProgressListener only after one is set.
 */
package com.kakao.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationHandlerTest {
    /**
     * Holds, in call order, the error messages and progress events the handler produced. JUnit
     * builds a new test object per method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private final AuthorizationHandler handler = new AuthorizationHandler() {
        @Override
        protected void onAuthorizationResult(AuthorizationResult data) {
        }

        @Override
        protected void onError(String message) {
            events.add(message);
        }
    };

    @Test
    public void internetPermissionIsCheckedUntilGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler.attachActivity(activity);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        assertFalse(handler.checkInternetPermission());
        assertEquals("[This Operation needs INTERNET permission.]", events.toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(handler.checkInternetPermission());
        // Still one entry: a granted permission returns true and adds no error.
        assertEquals(1, events.size());
    }

    @Test
    public void progressGoesToTheListener() {
        // Called before any listener is set, so it must neither record anything nor throw; the
        // expected list starts with the later "show".
        handler.showProgress();
        handler.setProgressListener(new ProgressListener() {
            @Override
            public void onShowProgress() {
                events.add("show");
            }

            @Override
            public void onHideProgress() {
                events.add("hide");
            }
        });
        handler.showProgress();
        handler.hideProgress();
        assertEquals("[show, hide]", events.toString());
    }
}
