/*
 * Holds one login dialog row: a title string resource, an icon drawable resource and the auth
 * type, which is null for cancel.
 */
package com.kakao.loginbutton;

import com.kakao.AuthType;

class AuthTypeItem {
    public final AuthType authType;
    public final int titleRes;
    public final int iconRes;

    public AuthTypeItem(int titleRes, Integer iconRes, AuthType authType) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.authType = authType;
    }
}
