/*
 * Answers installed-or-not by asking the package manager for the package's info.
 * isPackageInstalled is shared with TalkAppChecker.
 */
package com.kakao.log;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the KakaoStory app is installed.
 */
public final class StoryAppChecker {
    private StoryAppChecker() {
    }

    public static boolean isInstalled(Context context) {
        return isPackageInstalled(context, "com.kakao.story");
    }

    static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
