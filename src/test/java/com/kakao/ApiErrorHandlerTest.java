/*
 * Checks that ApiErrorHandler.handleFailure routes an ErrorResult by its code.
 * NOT_EXIST_KAKAOTALK_USER_CODE goes to onKakaoTalkUserNotExist, and any other code goes to
 * onFailure with the same object.
 */
package com.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorHandlerTest {

    @Test
    public void theMissingTalkUserCodeGoesToItsOwnCallbackAndEveryOtherToOnFailure() {
        // Both overrides append to one list in call order, so the list shows which callback ran
        // and in what order.
        final List<Object> calls = new ArrayList<>();
        ApiErrorHandler handler = new ApiErrorHandler() {
            @Override
            protected void onKakaoTalkUserNotExist() {
                calls.add("not exist");
            }

            @Override
            protected void onFailure(ErrorResult errorResult) {
                calls.add(errorResult);
            }
        };
        handler.handleFailure(new ErrorResult(ErrorCode.NOT_EXIST_KAKAOTALK_USER_CODE, "no talk user"));
        ErrorResult other = new ErrorResult(-401, "invalid token");
        handler.handleFailure(other);
        assertEquals(2, calls.size());
        assertEquals("not exist", calls.get(0));
        // assertSame proves onFailure receives the ErrorResult that was passed in, not another
        // instance.
        assertSame(other, calls.get(1));
    }
}
