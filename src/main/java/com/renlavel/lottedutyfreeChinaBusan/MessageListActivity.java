/*
 * Hosts a WebView that loads the bundled index.html with JavaScript on and a native bridge object,
 * and tracks its foreground state in the isAlreadyStart entry of the "pref" preferences. A new
 * intent with a usable url extra is handed on to WebViewActivity, after which this screen closes.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

@SuppressWarnings("deprecation")
public class MessageListActivity extends Activity {

	WebView webView;

	Context context;
	
	/** Preference Object */
	private SharedPreferences prefs;

	/** SharedPreferences.Editor */
	SharedPreferences.Editor prefsEditor;

	public Handler handler = new MessageHandler(this);
	
	@Override
	public void finish() {
		super.finish();
		// Placed after super.finish() so the top_up/top_down slide replaces the default exit
		// animation.
		overridePendingTransition(R.anim.top_up, R.anim.top_down);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("dev.log", "MessageListActivity  onCreate()");
		overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);

		context = this;
		
		// ---------- Preference  Setting Start ---------
		prefs 			= context.getSharedPreferences("pref", MODE_PRIVATE);
		prefsEditor 	= prefs.edit(); 
		// ---------- Preference  Setting end ---------
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagelist_activity);

		webView = (WebView) findViewById(R.id.message_webview);

		webView.setWebChromeClient(new MessageChromeClient(this));

		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach MessageJsInterface through the global object androidbridge, which
		// needs JavaScript enabled.
		webView.addJavascriptInterface(new MessageJsInterface(this), "androidbridge");

		webView.loadUrl("file:///android_asset/index.html");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.d("dev.log", "MessageListActivity  onNewIntent()");

		webView = (WebView)findViewById(R.id.message_webview);

		String direct_url = intent.getStringExtra("url");
		if (direct_url != null && !direct_url.equals("") && !direct_url.equals("00") && !direct_url.equals("http://")) {
			webView.setWebViewClient(new MessageWebClient(this));

			Intent goToApp = new Intent(MessageListActivity.this, WebViewActivity.class);
			goToApp.putExtra("url", direct_url);
			goToApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			prefsEditor.putString("isAlreadyStart", "");
			prefsEditor.putString("direct_url", direct_url);
			// commit() writes synchronously, so direct_url and the cleared flag are stored before
			// WebViewActivity starts and this screen finishes.
			prefsEditor.commit(); 
			
			startActivity(goToApp);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		prefs 			= getSharedPreferences("pref", MODE_PRIVATE);
		prefsEditor 	= prefs.edit();

		// N while paused; onResume resets it to empty.
		prefsEditor.putString("isAlreadyStart", "N");
		prefsEditor.commit(); 	
	}

	/**
	 * WebView reload()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The page is reloaded on every return to the foreground, not only after onCreate.
		webView.reload();
		
		prefs = getSharedPreferences("pref", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putString("isAlreadyStart", "");
		prefsEditor.commit(); 
		
	}

}
