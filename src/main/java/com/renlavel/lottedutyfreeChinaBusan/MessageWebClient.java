/*
 * Keeps navigation inside the same WebView. Every URL that does not start with about:blank is
 * loaded there. Returning true stops the system from handling any link, so about:blank navigations
 * are dropped.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MessageWebClient extends WebViewClient {
    final MessageListActivity activity;

    MessageWebClient(MessageListActivity activity) {
        this.activity = activity;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("devtag", "MessageListActivity  MyWebClient  shouldOverrideUrlLoading");
        if (!url.startsWith("about:blank")) {
            view.loadUrl(url);
        }
        return true;
    }
}
