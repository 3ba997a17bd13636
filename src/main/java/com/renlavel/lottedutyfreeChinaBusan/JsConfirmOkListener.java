/*
 * Holds the JsResult of one JavaScript confirm; confirming it on the OK press makes the page's
 * confirm() call return true and lets its script go on.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Confirms the JavaScript confirm dialog when OK is pressed.
 */
class JsConfirmOkListener implements DialogInterface.OnClickListener {
	final WebChromeHandler client;
	final JsResult result;

	JsConfirmOkListener(WebChromeHandler client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
