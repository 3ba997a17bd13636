/*
 * Holds the JsResult of one JavaScript confirm; cancelling it makes the page's confirm() return
 * false, and this button is the only way to do so because the dialog is not cancelable.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Cancels the JavaScript confirm dialog when Cancel is pressed.
 */
class JsConfirmCancelListener implements DialogInterface.OnClickListener {
	final WebChromeHandler client;
	final JsResult result;

	JsConfirmCancelListener(WebChromeHandler client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	public void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
