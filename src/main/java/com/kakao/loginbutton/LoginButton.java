/*
 * Provides a login view that inflates its layout when attached and starts login on click.
 * LoginClickListener calls getAuthTypes to collect the installed and allowed login types; with one
 * type login starts at once, otherwise showAuthDialog builds an AuthTypeItem list, appends a
 * cancel entry and shows it through AuthTypeAdapter, with AuthDialogClickListener handling the
 * tap.
 */
package com.kakao.loginbutton;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.kakao.AuthManager;
import com.kakao.AuthType;
import com.kakao.R;
import com.kakao.log.StoryAppChecker;
import com.kakao.log.TalkAppChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends FrameLayout {
    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout is inflated on the first attach, not in the constructors, and the whole frame
        // becomes the click target.
        if (getChildCount() == 0) {
            inflate(getContext(), R.layout.kakao_login_layout, this);
        }
        // The listener is replaced on every attach, so only one is active at a time.
        setOnClickListener(new LoginClickListener(this));
    }

    /**
     * Rows follow a fixed order, talk, story, account, whatever the order of authTypes, and cancel
     * is always last, which AuthTypeAdapter relies on for its background.
     */
    final void showAuthDialog(List<AuthType> authTypes) {
        List<AuthTypeItem> authTypeItems = new ArrayList<>();

        if (authTypes.contains(AuthType.KAKAO_TALK)) {
            authTypeItems.add(new AuthTypeItem(R.string.com_kakao_kakaotalk_account, R.drawable.kakaotalk_icon, AuthType.KAKAO_TALK));
        }

        if (authTypes.contains(AuthType.KAKAO_STORY)) {
            authTypeItems.add(new AuthTypeItem(R.string.com_kakao_kakaostory_account, R.drawable.kakaostory_icon, AuthType.KAKAO_STORY));
        }

        if (authTypes.contains(AuthType.KAKAO_ACCOUNT)) {
            authTypeItems.add(new AuthTypeItem(R.string.com_kakao_other_kakaoaccount, R.drawable.kakaoaccount_icon, AuthType.KAKAO_ACCOUNT));
        }

        // the cancel entry has no icon and no auth type
        authTypeItems.add(new AuthTypeItem(R.string.com_kakao_account_cancel, 0, null));

        final AuthTypeItem[] items = authTypeItems.toArray(new AuthTypeItem[authTypeItems.size()]);
        // The same array serves as both the adapter's objects and its items, and the list's size
        // locates the cancel row.
        final ArrayAdapter<AuthTypeItem> adapter = new AuthTypeAdapter(this, getContext(), android.R.layout.select_dialog_item, android.R.id.text1, items, items, authTypeItems);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setAdapter(adapter, new AuthDialogClickListener(this, items));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The account type is always added before filtering. Example: Talk installed, Story not, and
     * AuthManager allowing only KAKAO_STORY; retainAll empties [KAKAO_TALK, KAKAO_ACCOUNT], so the
     * fallback returns [KAKAO_ACCOUNT] and a click logs in directly.
     */
    final List<AuthType> getAuthTypes() {
        List<AuthType> authTypes = new ArrayList<>();
        if (TalkAppChecker.isInstalled(getContext())) {
            authTypes.add(AuthType.KAKAO_TALK);
        }
        if (StoryAppChecker.isInstalled(getContext())) {
            authTypes.add(AuthType.KAKAO_STORY);
        }
        authTypes.add(AuthType.KAKAO_ACCOUNT);

        // keep only the allowed types, falling back to the Kakao account
        authTypes.retainAll(Arrays.asList(AuthManager.getInstance().getAuthTypes()));
        if (authTypes.size() == 0) {
            authTypes.add(AuthType.KAKAO_ACCOUNT);
        }
        return authTypes;
    }

}
