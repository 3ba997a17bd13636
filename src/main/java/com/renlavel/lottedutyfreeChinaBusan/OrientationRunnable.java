package com.renlavel.lottedutyfreeChinaBusan;

class OrientationRunnable implements Runnable {
	final WebViewActivityHandler parent;
	final int orientation;
	OrientationRunnable(WebViewActivityHandler parent, int orientation) {
		this.parent = parent;
		this.orientation = orientation;
	}

	public void run() {
		// Portrait (1) and landscape (2) both store the menu height. Any other value keeps the old
		// menuHeight, which message 12 then applies.
		if (orientation == 1) {
			parent.activity.menuHeight = parent.activity.systemMenuLayout.getHeight();
		} else if (orientation == 2) {
			parent.activity.menuHeight = parent.activity.systemMenuLayout.getHeight();
		}
		
		
		parent.activity.messageHandler.sendEmptyMessage(12);

		}
	}
