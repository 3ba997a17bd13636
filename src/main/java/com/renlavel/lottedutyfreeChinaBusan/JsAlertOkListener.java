/*
 * Holds the JsResult of one JavaScript alert and confirms it on the button press, which releases
 * the page's script that waits for the alert to be answered.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Confirms the JavaScript alert when OK is pressed.
 */
class JsAlertOkListener implements DialogInterface.OnClickListener {
	final WebChromeHandler client;
	final JsResult result;

	JsAlertOkListener(WebChromeHandler client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
