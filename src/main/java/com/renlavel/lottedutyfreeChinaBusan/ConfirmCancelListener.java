/*
 * Handles the Cancel button of a JavaScript confirm dialog. A click cancels the stored JsResult,
 * so the page's confirm() call returns false.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final MessageChromeClient chromeClient;
    final JsResult result;

    ConfirmCancelListener(MessageChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
