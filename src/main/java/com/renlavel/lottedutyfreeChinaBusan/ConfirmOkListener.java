/*
 * Handles the OK button of a JavaScript confirm dialog. A click confirms the stored JsResult, so
 * the page's confirm() call returns true.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ConfirmOkListener implements DialogInterface.OnClickListener {
    final MessageChromeClient chromeClient;
    final JsResult result;

    ConfirmOkListener(MessageChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
