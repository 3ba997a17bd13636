/*
 * Answers a dialog button by sending the task to the back, finishing the activity and calling
 * ActivityManager.restartPackage for the package returned by getPackageName.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

class AppRestartOkListener implements DialogInterface.OnClickListener {
	final WebViewActivity activity;

	AppRestartOkListener(WebViewActivity activity) {

		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The true argument lets this work from any activity in the task, not only its root.
		activity.moveTaskToBack(true);
		activity.finish();

		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

		activityManager.restartPackage(activity.getPackageName());
	}
}
