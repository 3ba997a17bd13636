/*
 * Connects WebView page events to the activity: file-picker requests open an image chooser,
 * JavaScript alerts and confirms become non-cancelable dialogs, and progress updates drive the
 * progress bar, back/forward button images and a load timeout thread. When the bundled index.html
 * page finishes loading, it reads undeleted rows of br_msg_history newest first and hands each to
 * the page through javascript: URLs calling emptyMsgBox, clearMsgBox and appendMsg. The picked
 * file's callback is kept in activity.filePathCallback for the activity's REQUEST_FILE_CHOOSER
 * result.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebChromeHandler extends WebChromeClient {
	final WebViewActivity activity;

	WebChromeHandler(WebViewActivity activity) {
		this.activity = activity;
	}

	public void openFileChooser(ValueCallback uploadMsg) {
		activity.filePathCallback = uploadMsg;
		Intent i = new Intent();
		i.setAction(Intent.ACTION_PICK);
		i.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), WebViewActivity.REQUEST_FILE_CHOOSER);
	}

	public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
		openFileChooser(uploadMsg);
	}

	public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
		openFileChooser(uploadMsg);
	}

	/** Android 5+ asks here instead of openFileChooser: the picked image goes back as a one-item array. */
	@Override
	public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> callback, FileChooserParams params) {
		openFileChooser(new ValueCallback<Uri>() {
			public void onReceiveValue(Uri picked) {
				// A null pick stays null instead of becoming an empty array; one picked Uri
				// becomes a one-element array.
				callback.onReceiveValue(picked == null ? null : new Uri[] {picked});
			}
		});
		// Returning true tells WebView the app owns the chooser and will call the callback.
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(activity).setTitle(R.string.internet).setMessage(message)
				.setPositiveButton(R.string.ok, new JsAlertOkListener(this, result)).setCancelable(false).create()
				.show();
		// Returning true means the app shows its own dialog; since it is not cancelable, only the
		// OK button answers the JsResult.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(activity).setTitle(R.string.internet).setMessage(message)
				.setPositiveButton(R.string.ok, new JsConfirmOkListener(this, result)).setCancelable(false)
				.setNegativeButton(R.string.cancel, new JsConfirmCancelListener(this, result)).setCancelable(false)
				.create().show();
		// OK and Cancel each answer the JsResult once, and with setCancelable(false) no other
		// dismissal leaves it unanswered.
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Every update resets loadElapsedMillis. A LoadTimeoutThread is started only if the field is
		// null, so at most one runs at a time.
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.loadElapsedMillis = 0;

		if (activity.loadTimeoutThread == null) {
			activity.loadTimeoutThread = new LoadTimeoutThread(activity);
			activity.loadTimeoutThread.start();
		}

		if (activity.webView.canGoBack() == false) {
			activity.previousButton.setImageResource(R.drawable.navi_previous_off);
		} else {
			activity.previousButton.setImageResource(R.drawable.navi_previous_on);
		}

		if (activity.webView.canGoForward() == false) {
			activity.nextButton.setImageResource(R.drawable.navi_next_off);
		} else {
			activity.nextButton.setImageResource(R.drawable.navi_next_on);
		}

		// At 100 the timeout thread is asked to stop and the field is cleared, so the next load
		// starts a fresh thread.
		if (newProgress == 100) {
			if (activity.loadTimeoutThread != null) {
				activity.loadTimeoutThread.requestStop();
				activity.loadTimeoutThread = null;
			}
			activity.progressBar.setProgress(newProgress);
			activity.progressBar.setVisibility(View.GONE);

			String currentUrl = activity.webView.getUrl();

			// Only the bundled message-box page gets the stored messages injected.
			if ("file:///android_asset/index.html".equals(currentUrl)) {

				DatabaseHelper helper = new DatabaseHelper(activity.context, 3);
				SQLiteDatabase db = helper.getWritableDatabase();
				// message, sending_date, _id, message_type, 삭제여부
				String queryMessageBox = "SELECT MSG, strftime('%Y.%m.%d %H:%M', SD) DFSD "
						+ ", _id , CD ,DEL_YN FROM br_msg_history WHERE DEL_YN = 0 " + " ORDER BY _id DESC";
				Cursor cursor = db.rawQuery(queryMessageBox, null);
				cursor.moveToFirst();
				// No rows calls emptyMsgBox; otherwise the page list is cleared once and each row
				// is appended in _id descending order.
				if (cursor.getCount() == 0) {
					activity.webView.loadUrl("javascript:emptyMsgBox()");
				} else {

					activity.webView.loadUrl("javascript:clearMsgBox()");

					for (int i = 0; i < cursor.getCount(); i++) {
						int pk = cursor.getInt(2);
						String messageType = cursor.getString(3);
						String whatDate = cursor.getString(1);
						// Type "00" gets the online_shop prefix and every other type gets
						// offline_shop, joined to MSG by a space.
						String whatMessage = messageType.equals("00")
								? activity.getResources().getString(R.string.online_shop) + " " + cursor.getString(0)
								: activity.getResources().getString(R.string.offline_shop) + " " + cursor.getString(0);
						// 분리..
						String[] tempMessage = whatMessage.split("\\|");
						// escape the text so it stays inside the JavaScript string literal
						String escapedMessage = escapeJsString(tempMessage[0]);
						// Only the text before the first '|' is sent, e.g. "prefix Sale|extra"
						// sends "prefix Sale"; pk is an int and needs no escaping.
						activity.webView.loadUrl("javascript:appendMsg('" + pk + "','" + escapeJsString(messageType)
								+ "','" + escapeJsString(whatDate) + "','" + escapedMessage + "')");
						cursor.moveToNext();
					}
				}
				// Cursor and database are closed after all rows are pushed; each page load opens
				// them anew.
				cursor.close();
				db.close();
			}
		}
		// Runs on every update, including 100 after the bar has been hidden.
		activity.progressBar.setProgress(newProgress);
	}

	private static String escapeJsString(String text) {
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// A char is at most 0xFFFF, so the hex has one to four digits and is left-padded
				// with zeros, e.g. "2e" becomes 002e.
				for (int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

}
