/*
 * When the soft keyboard hides, posts message 11 with the current orientation so the handler shows
 * the menu again, but only if the keyboard had hidden it, then clears isSoftKeypadShown.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.os.Message;

class ToggleEndListener implements OnKeyboardHiddenListener {
	final WebViewActivity activity;

	ToggleEndListener(WebViewActivity activity) {
		this.activity = activity;
	}

	public void onKeyboardHidden() {

		if (activity.menuHiddenByKeyboard) {
			Message msg = Message.obtain();
			msg.what = 11;
			msg.arg1 = activity.context.getResources().getConfiguration().orientation;
			activity.handler.sendMessage(msg);
		}

		activity.isSoftKeypadShown = false;
	}
}
