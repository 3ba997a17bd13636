/*
 * Looks up one meta-data value in this app's own manifest entry.
 */
package com.kakao.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's manifest meta-data.
 */
public final class MetaDataReader {
    private MetaDataReader() {
    }

    /**
     * The value under key as a string, or null when the manifest has none.
     */
    public static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is required; without it the returned ApplicationInfo has no metaData
            // bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            // toString also turns number and boolean values into text; for example, an integer 5
            // becomes "5".
            return info.metaData.get(key).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
