/*
 * On each scroll change it checks whether the web view is at the top. The first such event while
 * scrollAtTop is false sets the flag and, when allowed, sends message 11 with the current
 * orientation to the activity's handler.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.os.Message;
import android.view.View;

import com.renlavel.lottedutyfreeChinaBusan.view.OnScrollChangedListener;

class WebViewScrollListener implements OnScrollChangedListener {
    final WebViewActivity activity;

    WebViewScrollListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override // com.renlavel.lottedutyfreeChinaBusan.view.OnScrollChangedListener
    public void onScrollChanged(int scx, int scy, int oldx, int oldy) {
        // The scroll arguments are ignored. Only the change of the flag from false to true sends a
        // message; while the flag stays true, further scrolls at the top do nothing.
        if (this.activity.webView.isAtTop() && !this.activity.scrollAtTop) {
            this.activity.scrollAtTop = true;
            // A request is sent only when the system menu is not visible and no tutorial is showing.
            if (this.activity.systemMenuLayout.getVisibility() != View.VISIBLE && !this.activity.isTutorial) {
                // arg1 carries Configuration.orientation, e.g. ORIENTATION_PORTRAIT (1) or
                // ORIENTATION_LANDSCAPE (2).
                int curOrient = this.activity.context.getResources().getConfiguration().orientation;
                Message msg = Message.obtain();
                msg.what = 11;
                msg.arg1 = curOrient;
                this.activity.handler.sendMessage(msg);
            }
        }
    }
}
