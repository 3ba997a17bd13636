/*
 * Renders each row of the login choice dialog from an AuthTypeItem array, restyling the platform
 * list row's text view with the item's title, icon and a background chosen by position.
 */
package com.kakao.loginbutton;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.kakao.R;

import java.util.List;

class AuthTypeAdapter extends ArrayAdapter<AuthTypeItem> {
    final AuthTypeItem[] items;
    final LoginButton owner;
    final List<AuthTypeItem> itemList;

    AuthTypeAdapter(LoginButton owner, Context context, int resource, int textViewResourceId, AuthTypeItem[] objects, AuthTypeItem[] items, List<AuthTypeItem> itemList) {
        super(context, resource, textViewResourceId, objects);
        this.owner = owner;
        this.items = items;
        this.itemList = itemList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and only its text view is restyled, so
        // items[position] must line up with the adapter's own objects.
        View view = super.getView(position, convertView, parent);
        final TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(items[position].titleRes);
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER);
        // The last position holds the cancel entry: with two login choices plus cancel, position 2
        // gets the cancel background.
        if (position == itemList.size() - 1) {
            textView.setBackgroundResource(R.drawable.kakao_cancel_button_background);
        } else {
            textView.setBackgroundResource(R.drawable.kakao_account_button_background);
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(items[position].iconRes, 0, 0, 0);
        // Converts 5dp to pixels with rounding; at density 1.5 this is (int)(7.5 + 0.5) = 8.
        textView.setCompoundDrawablePadding((int) (5 * owner.getResources().getDisplayMetrics().density + 0.5f));

        return view;
    }
}
