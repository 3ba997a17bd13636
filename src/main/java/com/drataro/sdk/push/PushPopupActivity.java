/*
 * Builds its layout in code: a title, the message text, and an OK button that finishes the
 * activity. onCreate shows the launching intent, and onNewIntent shows each later intent in the
 * same views, replacing the previous text.
 */
package com.drataro.sdk.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataro.sdk.bean.PushMsg;

/**
 * The SDK's own push popup: PushReceiver starts it with the push extras; it shows the title and
 * the text of the message and closes on OK.
 */
public class PushPopupActivity extends Activity {
	TextView mTitle;
	TextView mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTitle = new TextView(this);
		mMessage = new TextView(this);
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(mTitle);
		layout.addView(mMessage);
		layout.addView(ok);
		setContentView(layout);
		// Called after the views are built and set, so the text views exist before they are
		// filled.
		show(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		show(intent);
	}

	private void show(Intent intent) {
		// An intent without extras leaves the text already shown as it is.
		if (intent.getExtras() == null) {
			return;
		}
		PushMsg pushMsg = new PushMsg(intent.getExtras());
		mTitle.setText(pushMsg.notiTitle);
		mMessage.setText(pushMsg.notiMsg);
	}
}
