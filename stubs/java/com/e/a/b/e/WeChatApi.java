// Stand-in for the WeChat SDK's API object behind WebViewActivity.weChatApi (outside SDK, not in
// this project): a request is handed to the WeChat app as a plain-text share intent.
package com.e.a.b.e;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class WeChatApi {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    private final Context context;

    public WeChatApi(Context context) {
        this.context = context;
    }

    /** Sends the request's message; false when it is incomplete or WeChat cannot take it. */
    public boolean a(n req) {
        if (req == null || req.d == null || req.d.b == null || req.d.b.a == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        if (req.d.c != null) {
            text.append(req.d.c).append('\n');
        }
        if (req.d.d != null) {
            text.append(req.d.d).append('\n');
        }
        text.append(req.d.b.a);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WECHAT_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, req.d.c);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.putExtra("transaction", req.a);
        intent.putExtra("scene", req.e);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
