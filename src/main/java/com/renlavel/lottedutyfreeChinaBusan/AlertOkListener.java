/*
 * Handles the OK button of a JavaScript alert dialog. A click confirms the stored JsResult, which
 * releases the page waiting on alert(). The chrome client reference is kept but never read.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;
import android.webkit.JsResult;

class AlertOkListener implements DialogInterface.OnClickListener {
    final MessageChromeClient chromeClient;
    final JsResult result;

    AlertOkListener(MessageChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
