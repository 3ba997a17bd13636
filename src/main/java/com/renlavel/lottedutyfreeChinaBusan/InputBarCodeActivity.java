/*
 * Shows the bundled barcode.html page in a JavaScript-enabled WebView and exposes a
 * BarCodeResultHandler to its scripts under the name androidbridge; back closes the screen with a
 * right-out slide.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class InputBarCodeActivity extends Activity {
	private static final int REQUEST_CODE = 10;
	private WebView webView;

	  @Override
	  public void onBackPressed() {
	  	finish();
		overridePendingTransition(0, R.anim.right_out);
	  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_barcode);

		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// The bridge is added before loadUrl so page scripts can reach androidbridge as soon as
		// the page loads.
		webView.addJavascriptInterface(new BarCodeResultHandler(this), "androidbridge");

		webView.loadUrl("file:///android_asset/barcode.html");
	}

}
