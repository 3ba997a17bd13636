/*
 * Handles a tap on a row of the login choice dialog: the row index picks an AuthTypeItem, and the
 * tap either starts login with its type or closes the dialog.
 */
package com.kakao.loginbutton;

import android.content.DialogInterface;

import com.kakao.AuthManager;
import com.kakao.AuthType;

class AuthDialogClickListener implements DialogInterface.OnClickListener {
    final LoginButton owner;
    final AuthTypeItem[] items;

    AuthDialogClickListener(LoginButton owner, AuthTypeItem[] items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final AuthType type = items[which].authType;
        // Only the cancel row that LoginButton appends carries a null type.
        if(type == null) {
            dialog.dismiss();
        } else {
            AuthManager.getInstance().login(type);
        }
    }
}
