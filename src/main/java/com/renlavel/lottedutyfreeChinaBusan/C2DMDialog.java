/*
 * Shows an incoming push message as an alert dialog. onCreate reads the title, message and failure
 * code from the launching intent; a two-part message gets a move button and a cancel button, while
 * a failure or missing message clears the "GCMSetTing" preference. saveRemotePush records the
 * message in remote_push and links it from msgbox.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class C2DMDialog extends Activity {
	private SharedPreferences prefs;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private ContentValues values;
	private String message;
	String[] parts = null;
	private final int requestCode = 100;
	String failCode = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbHelper = new DatabaseHelper(getApplicationContext(), 3);
		database = dbHelper.getWritableDatabase();

		// getIntExtra returns 0 when the extra is missing, so these strings become "0"; failCode
		// stays null unless a failMsg extra is given.
		String failMsg = "" + getIntent().getIntExtra("failMsg", 0);
		String title = "" + getIntent().getIntExtra("title", 0);
		failCode = getIntent().hasExtra("failMsg") ? failMsg : null;
		title = "" + getIntent().getIntExtra("title", 0);
		message = "";

		String button = getResources().getString(R.string.ok);
		
		// This branch needs no failMsg extra and a present msg; otherwise message becomes the
		// numeric failure string, such as "0" when msg alone is missing.
		if (failCode == null && getIntent().getStringExtra("msg") != null) {
			message = Uri.decode(getIntent().getStringExtra("msg"));
			// The separator is a regular expression whose dots match any character; "A,.,.,.B"
			// splits into ["A", "B"], giving the move button.
			parts = message.split(",.,.,.");
			message = parts[0];
			if(parts.length==2) button = getResources().getString(R.string.move);
		} else {
			prefs = getSharedPreferences("pref", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			message = failMsg;
			editor.putString("GCMSetTing", "");
			editor.commit();
		}

		// parts is set only in the message branch, so the failure branch shows no dialog.
		if(parts!=null) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(C2DMDialog.this);
			alertbox.setTitle(title);
			alertbox.setMessage(message);
			alertbox.setIcon(R.drawable.icon_alert);
			alertbox.setPositiveButton(button, new C2DMDialogClickListener(this));
			if(parts!=null && failCode==null && parts.length==2) alertbox.setNeutralButton(R.string.cancel, new DialogDismissListener(this));
			alertbox.show();
		}
	}

	/**
	 * Stores the message with a 14-digit yyyyMMddHHmmss timestamp, takes the highest remote_push
	 * _id as the new row's id and inserts a msgbox row pointing to it. It closes the shared
	 * database, so it must be this activity's last database use.
	 */
	final void saveRemotePush() {
		//기록
		SimpleDateFormat dateForm1 = new SimpleDateFormat("yyyyMMddHHmmss");
		String data_date = dateForm1.format(new java.util.Date());
		values = new ContentValues();
		values.put("SD", data_date);
		values.put("MSG", message);
		database.insert("remote_push", null, values);

		values = new ContentValues();
		//insert시 발행한 row id 조회
		Cursor idx = database.rawQuery("SELECT MAX(_id) FROM remote_push", null);
		idx.moveToLast();

		int mIDX = idx.getInt(0);

		values.put("TYPE", "remote_push");
		values.put("MIDX", mIDX);
		database.insert("msgbox", null, values);
		
		idx.close();
		database.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean chk = false;
        // Back on key-down finishes the activity and is consumed; other keys fall through to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    C2DMDialog.this.finish();
                    chk = true;
                    break;
            }
        }

        if(!chk)return super.onKeyDown(keyCode, event);
        else return true;
    }
}
