/*
 * Reuses StoryAppChecker's package-manager lookup with the KakaoTalk package name.
 */
package com.kakao.log;

import android.content.Context;

/**
 * Whether the KakaoTalk app is installed.
 */
public final class TalkAppChecker {
    private TalkAppChecker() {
    }

    public static boolean isInstalled(Context context) {
        return StoryAppChecker.isPackageInstalled(context, "com.kakao.talk");
    }
}
