/*
 * Checks small SDK rules that need no Android runtime: how exception messages are built, which
 * levels the shared Logger lets through, and how StoryPostType matches a name.
 */
package com.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kakao.error.ApiException;
import com.kakao.error.ErrorType;
import com.kakao.error.KakaoException;
import com.kakao.log.LogLevel;
import com.kakao.log.Logger;

import org.junit.Test;

public class KakaoRulesTest {

    @Test
    public void exceptionMessagesNameTheirPartsAndOnlyCanceledIsCanceled() {
        KakaoException canceled = new KakaoException(ErrorType.CANCELED_OPERATION, "closed");
        assertEquals("CANCELED_OPERATION : closed", canceled.getMessage());
        assertTrue(canceled.isCanceled());
        assertFalse(new KakaoException("closed").isCanceled());
        // An ApiException's message joins code and url as "code = …, url = …", and the null middle
        // argument leaves no trace in it.
        assertEquals("code = 500, url = /x", new ApiException(500, null, "/x").getMessage());
    }

    @Test
    public void loggerPassesItsLevelAndAbove() {
        Logger.getInstance().setLogLevel(LogLevel.Info);
        assertTrue(Logger.getInstance().isLoggable(LogLevel.Warn));
        assertFalse(Logger.getInstance().isLoggable(LogLevel.Debug));
        // Logger is a shared instance, so the level is set back to Debug here; otherwise later
        // tests would run filtered at Info.
        Logger.getInstance().setLogLevel(LogLevel.Debug);
    }

    @Test
    public void storyPostTypesMatchTheirExactName() {
        assertEquals(StoryPostType.PHOTO, StoryPostType.fromName("PHOTO"));
        // Matching is case-sensitive, and both a lowercase name and null fall back to
        // NOT_SUPPORTED instead of throwing.
        assertEquals(StoryPostType.NOT_SUPPORTED, StoryPostType.fromName("photo"));
        assertEquals(StoryPostType.NOT_SUPPORTED, StoryPostType.fromName(null));
    }
}
