/*
 * Parses the count string and broadcasts it with the package name and, when one exists, the
 * launcher activity's class. getInstance returns a new object on each call, bound to the
 * application context.
 */
package com.drataro.sdk.view;

import android.content.Context;
import android.content.Intent;

/**
 * The unread message count on the launcher icon, sent as the launcher badge broadcast with the
 * app's package and launcher activity.
 */
public class Badge {
	private final Context mContext;

	private Badge(Context context) {
		mContext = context.getApplicationContext();
	}

	public static Badge getInstance(Context context) {
		return new Badge(context);
	}

	public void updateBadge(String newMsgCnt) {
		int count;
		try {
			count = Integer.parseInt(newMsgCnt);
		} catch (NumberFormatException e) {
			// A null or non-numeric count is sent as 0.
			count = 0;
		}
		Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", mContext.getPackageName());
		// An app without a launcher activity sends the broadcast without a class name.
		if (launch != null && launch.getComponent() != null) {
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		}
		mContext.sendBroadcast(intent);
	}
}
