/*
 * Shows the location terms screen, whose title_back image closes it with a slide-right exit. While
 * the screen is in front, the "pref" key isAlreadyStart holds "" (set in onResume), and it becomes
 * "N" in onPause. Both writes use commit, so they are saved synchronously.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class LocationTermActivity extends Activity implements View.OnClickListener {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	@Override
	public void finish() {
		Log.d("dev.user", "LocationTermActivity  finish()");
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		Log.d("dev.user", "LocationTermActivity  onClick()");
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("dev.user", "LocationTermActivity  onCreate()");

		prefs = getSharedPreferences("pref", MODE_PRIVATE);
		editor = prefs.edit();
		// 모션
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locationterm_activity);
		((ImageView) findViewById(R.id.title_back)).setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		prefs = getSharedPreferences("pref", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("isAlreadyStart", "N");
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		prefs = getSharedPreferences("pref", MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("isAlreadyStart", "");
		editor.commit();
	}

}
