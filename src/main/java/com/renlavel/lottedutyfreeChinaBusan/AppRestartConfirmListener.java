/*
 * Handles a dialog button press by moving the activity's whole task to the back, finishing the
 * activity, and then calling ActivityManager.restartPackage with this app's own package name.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

class AppRestartConfirmListener implements DialogInterface.OnClickListener {
	final WebViewActivity activity;

	AppRestartConfirmListener(WebViewActivity activity) {

		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Passing true moves the task back even when this activity is not the root of its task.
		activity.moveTaskToBack(true);
		activity.finish();

		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

		activityManager.restartPackage(activity.getPackageName());

	}
}
