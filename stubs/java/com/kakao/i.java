// Stand-in for the KakaoLink SDK's client (outside SDK, not in this project): a built message is
// handed to the KakaoTalk app as a plain-text share intent.
package com.kakao;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class i {
    public static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

    private i() {
    }

    public static i a(Context context) {
        return new i();
    }

    /** A new, empty message. */
    public z a() {
        return new z();
    }

    public void a(String message, Context context) throws k {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(KAKAOTALK_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new k("KakaoTalk is not installed");
        }
    }
}
