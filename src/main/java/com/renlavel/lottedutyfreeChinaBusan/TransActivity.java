/*
 * Relays a push message to PopupActivity without showing anything itself: it copies eight string
 * extras from its own intent into a new intent, starts the popup and finishes at once.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class TransActivity extends Activity {
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String cd = "";
		String title = "";
		String durl = "";
		String mt = "";
		String iurl = "";
		String msg = "";
		String sd = "";
		String pushId = "";
		
		Intent intent = getIntent();
		// getStringExtra returns null for a missing key, so the empty-string defaults above are
		// overwritten and a missing extra reaches the popup as null.
		cd=intent.getStringExtra("cd");
		title=intent.getStringExtra("title");
		durl=intent.getStringExtra("durl");
		mt=intent.getStringExtra("mt");
		iurl=intent.getStringExtra("iurl");
		msg=intent.getStringExtra("msg");
		sd=intent.getStringExtra("sd");
		pushId=intent.getStringExtra("_id");

		Intent popupIntent = new Intent(this, PopupActivity.class);
		popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		popupIntent.putExtra("cd",cd);
		popupIntent.putExtra("title",title);
		popupIntent.putExtra("durl",durl);
		popupIntent.putExtra("mt",mt);
		popupIntent.putExtra("iurl",iurl);
		popupIntent.putExtra("msg",msg);
		popupIntent.putExtra("sd",sd);
		popupIntent.putExtra("_id",pushId);
		
		startActivity(popupIntent);		
		finish();
	}
}
