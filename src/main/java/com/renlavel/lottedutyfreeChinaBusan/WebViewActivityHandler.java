/*
 * Runs UI changes for numbered messages: 10 hides the bottom menu and borders and lets the web
 * view fill the layout, 11 shows them again and after 100 ms has OrientationRunnable read the menu
 * height and send 12, and 12 sets the web view's bottom margin to menuHeight. Message 1 lights the
 * home button, 2 shows badge counts when the "pref" LoginYN value is "Y" or hides them otherwise,
 * and 3 loads pendingUrl through a new WebViewActivityClient. Other codes are ignored.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

class WebViewActivityHandler extends Handler {
	final WebViewActivity activity;
	
	WebViewActivityHandler(WebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 10 :
			{
				RelativeLayout.LayoutParams param = new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT
					);
		
				param.setMargins(0, 0, 0, 0);
				activity.webView.setLayoutParams(param);
						
				activity.border1.setVisibility(View.GONE);
				activity.border2.setVisibility(View.GONE);
				
				activity.systemMenuLayout.setVisibility(View.GONE);
		
				RelativeLayout.LayoutParams params = new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT
					);
				
				params.setMargins(0, 0, 0, 0);
				activity.webView.setLayoutParams(params);
				
				break;
			}
			case 11 :
			{
				// 키패드가 내려가면서 콜백함...
				com.renlavel.lottedutyfreeChinaBusan.util.AppLogger.log("devuser", "["+activity.context.getResources().getConfiguration().orientation+"]["+activity.systemMenuLayout.getHeight()+"]");
				activity.border1.setVisibility(View.VISIBLE);
				activity.border2.setVisibility(View.VISIBLE);
				activity.systemMenuLayout.setVisibility(View.VISIBLE);
								
				final int orientation = msg.arg1;
				
				// The delay lets the menu, just made visible, be laid out before its height is
				// read.
				activity.systemMenuLayout.postDelayed(new OrientationRunnable(this, orientation), 100);
				break;
			}
			case 12 :
			{
				RelativeLayout.LayoutParams param2 = new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT
					);
		
				// A bottom margin equal to menuHeight keeps the web view above the visible menu.
				param2.setMargins(0, 0, 0, activity.menuHeight);
				
				activity.webView.setLayoutParams(param2);
						
				break;
			}
			case 1 :
			{
				activity.homeButton.setImageResource(R.drawable.navi_01_on);
				break;
			}				
			case 2 :
			{
				activity.prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
				String LoginYN = activity.prefs.getString("LoginYN", "N");
				if("Y".equals(LoginYN)){
					activity.setBadge(activity.customerBadge, activity.prefs.getInt("customerBadgeCount", 0));
					activity.setBadge(activity.interestProductBadge, activity.prefs.getInt("interstProductBadgeCount",0));
				}else{
					activity.hideBadges();
				}
				break;
			}
			case 3 :
			{
				activity.webView.setWebViewClient(new WebViewActivityClient(activity));
				activity.webView.loadUrl(activity.pendingUrl);
				// Clearing both the field and the saved direct_url means the pending URL is loaded
				// only once.
				activity.pendingUrl = "";
				activity.prefsEditor.putString("direct_url", "");
				activity.prefsEditor.commit();
				break;
			}
			default :
				break;
		}
	}
}
