/*
 * On a dialog button press, sends the task to the back and finishes the activity, then calls
 * ActivityManager.restartPackage with the app's own package name.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

class AppRestartListener implements DialogInterface.OnClickListener {
	final WebViewActivity activity;

	AppRestartListener(WebViewActivity activity) {

		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// With true the task is moved back whether or not this activity is its root.
		activity.moveTaskToBack(true);
		activity.finish();

		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

		activityManager.restartPackage(activity.getPackageName());
	}
}
