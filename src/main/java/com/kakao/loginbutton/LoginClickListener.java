/*
 * Starts login when the login button is clicked: with one available type it logs in directly,
 * otherwise it shows the choice dialog.
 */
package com.kakao.loginbutton;

import android.view.View;

import com.kakao.AuthManager;
import com.kakao.AuthType;

import java.util.List;

class LoginClickListener implements View.OnClickListener {
    final LoginButton button;

    LoginClickListener(LoginButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        List<AuthType> authTypes = button.getAuthTypes();

        // getAuthTypes never returns an empty list, so the dialog always gets at least two types.
        if (authTypes.size() == 1) {
            AuthManager.getInstance().login(authTypes.get(0));
        } else {
            button.showAuthDialog(authTypes);
        }
    }
}
