/*
 * Shows a settings screen whose three checkboxes reflect the login_check, c2dmSetTing and
 * GPSSetTing preferences. The confirm button opens an alert whose OK is handled by
 * SettingClickListener, and the location row opens LocationTermActivity. Every finish plays a
 * slide animation, and pause and resume write isAlreadyStart as "N" and "" respectively.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

@ Deprecated
public class SettingActivity extends Activity implements View.OnClickListener {
	private Button confirmButton;
	// Package-private, like editor below, and so reachable from other classes in this package.
	CheckBox pushCheckBox;
	CheckBox loginCheckBox;
	CheckBox storeCheckBox;
	
	private SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	private String loginSetting;
	private String pushSetting;
	private String gpsSetting;

	@Override
	public void finish() {
		super.finish();
		// Running after super.finish, this replaces the exit animation for every way the screen
		// closes, including the back arrow.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}	
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_button : 
				AlertDialog.Builder alert =  new AlertDialog.Builder(this);
				alert.setTitle(R.string.internet);
				alert.setMessage("설정이 등록되었습니다.");
				alert.setIcon(R.drawable.icon_alert);
				alert.setPositiveButton(R.string.ok, new SettingClickListener(this));
				alert.show();
				break;
			case R.id.title_back :
				finish();
				break;
			case R.id.location :
				Intent intent = new Intent(this, LocationTermActivity.class); 
				startActivity(intent);
				break;
			default :
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Sets the entry animation for this screen.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_activity);
		
		prefs = getSharedPreferences("pref", Context.MODE_PRIVATE); 
		// Missing keys read as "N", so on a fresh install no box is checked from preferences.
		loginSetting = prefs.getString("login_check", "N");
		pushSetting = prefs.getString("c2dmSetTing", "N");
		gpsSetting = prefs.getString("GPSSetTing", "N");
		editor = prefs.edit();
		
		ImageView backButton = (ImageView) findViewById(R.id.title_back);	
		LinearLayout locationButton = (LinearLayout) findViewById(R.id.location);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		
		pushCheckBox = (CheckBox) findViewById(R.id.push_check);
		loginCheckBox = (CheckBox) findViewById(R.id.login_check);
		storeCheckBox = (CheckBox) findViewById(R.id.store_check);
		
		// Boxes are only ever checked here, never cleared, so a box the layout already checks
		// stays checked even when its preference is "N".
		if(loginCheckBox.isChecked()!=true && loginSetting.equals("Y"))loginCheckBox.setChecked(true);
		if(pushCheckBox.isChecked()!=true && pushSetting.equals("Y"))pushCheckBox.setChecked(true);
		if(storeCheckBox.isChecked()!=true && gpsSetting.equals("Y"))storeCheckBox.setChecked(true);

		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// prefs and editor are fetched afresh, replacing the editor made in onCreate.
		prefs = getSharedPreferences("pref", Context.MODE_PRIVATE); 
		editor = prefs.edit();
		
		editor.putString("isAlreadyStart", "N");
		editor.commit();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		prefs = getSharedPreferences("pref", Context.MODE_PRIVATE); 
		editor = prefs.edit();
		
		editor.putString("isAlreadyStart", "");
		editor.commit();
	}
}
