// Stand-in for the Kakao sign-in service's AuthManager (outside code, not in this project): it
// keeps the login types the app allows and hands a login to the chosen Kakao app by intent.
package com.kakao;

import android.content.Context;
import android.content.Intent;

public class AuthManager {
    public static final String ACTION_LOGIN = "com.kakao.sdk.action.LOGIN";
    public static final String EXTRA_AUTH_TYPE = "com.kakao.sdk.extra.AUTH_TYPE";

    private static final AuthManager instance = new AuthManager();

    private Context context;
    private AuthType[] authTypes = AuthType.values();

    public static AuthManager getInstance() {
        return instance;
    }

    /** Set-up the app does once: its context and the login types it allows (all by default). */
    public static void init(Context context, AuthType... allowed) {
        instance.context = context.getApplicationContext();
        instance.authTypes = allowed.length == 0 ? AuthType.values() : allowed.clone();
    }

    public AuthType[] getAuthTypes() {
        return authTypes.clone();
    }

    /** Talk and Story logins go to that app; an account login goes to whatever answers the action. */
    public void login(AuthType type) {
        Intent intent = new Intent(ACTION_LOGIN).putExtra(EXTRA_AUTH_TYPE, type.name())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (type == AuthType.KAKAO_TALK) {
            intent.setPackage("com.kakao.talk");
        } else if (type == AuthType.KAKAO_STORY) {
            intent.setPackage("com.kakao.story");
        }
        context.startActivity(intent);
    }
}
