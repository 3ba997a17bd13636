package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;

/**
 * Saves the push message and closes the dialog activity.
 */
class DialogDismissListener implements DialogInterface.OnClickListener {
	final C2DMDialog dialog;

	DialogDismissListener(C2DMDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The push is saved before finish() so it is stored when the dialog activity closes.
		this.dialog.saveRemotePush();
		this.dialog.finish();
	}
}
