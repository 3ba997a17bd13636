/*
 * Sends the urlLink extra as a VIEW intent through a one-shot PendingIntent from onCreate and
 * finishes at once, without setting a layout.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

/**
 * 푸시로 받은 URL 링크를 VIEW 인텐트로 열고 종료하는 activity
 */
public class NotiMove extends Activity {
	private SharedPreferences prefs;
	private String[] tags = null;
	private String extraValue = null;
	
	String prefix = "KNE";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String message = getIntent().getStringExtra("message");
		String url = getIntent().getStringExtra("urlLink");
		
		/* 푸시메시지 정보 추출 */
		if(url == null) url = "";
		
		// A missing urlLink becomes the empty URI, which is still put into the VIEW intent.
		Uri defaultUri = Uri.parse(url);					// URI 컨트롤 (웹브라우저)
		Intent intent = new Intent(Intent.ACTION_VIEW, defaultUri);
		PendingIntent pIntent = PendingIntent.getActivity(NotiMove.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		try {
			// If the send fails with CanceledException the trace is printed and the activity still
			// finishes.
			pIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		
		finish();	// 액티비티 종료
	}
}
