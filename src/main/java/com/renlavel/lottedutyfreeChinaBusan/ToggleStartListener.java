package com.renlavel.lottedutyfreeChinaBusan;

import android.view.View;

class ToggleStartListener implements OnKeyboardShownListener {
	final WebViewActivity activity;

	ToggleStartListener(WebViewActivity activity) {
		this.activity = activity;
	}

	public void onKeyboardShown() {

		// menuHiddenByKeyboard records whether message 10 hid the menu, so the keyboard-hidden
		// callback knows to restore it.
		if (activity.systemMenuLayout.getVisibility() == View.VISIBLE) {
			activity.handler.sendEmptyMessageDelayed(10, 0);
			activity.menuHiddenByKeyboard = true;
		} else {
			activity.menuHiddenByKeyboard = false;
		}

		activity.isSoftKeypadShown = true;
	}
}
