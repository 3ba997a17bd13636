package com.renlavel.lottedutyfreeChinaBusan;

import android.content.res.Configuration;

class OrientationRunnable implements Runnable {
	final WebViewActivityHandler parent;
	final int orientation;
	OrientationRunnable(WebViewActivityHandler parent, int orientation) {
		this.parent = parent;
		this.orientation = orientation;
	}

	public void run() {
		// Portrait and landscape both store the menu height. Any other value keeps the old
		// menuHeight, which message 12 then applies.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			parent.activity.menuHeight = parent.activity.systemMenuLayout.getHeight();
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			parent.activity.menuHeight = parent.activity.systemMenuLayout.getHeight();
		}
		
		
		parent.activity.handler.sendEmptyMessage(12);

		}
	}
