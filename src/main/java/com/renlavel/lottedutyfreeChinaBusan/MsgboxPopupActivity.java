/*
 * Shows a pushed message as a small popup over a transparent window, in one of two card layouts
 * chosen by the mt extra. setupPopup reads every message field from the launching intent, snaps
 * the screen size to a reference width and a text scale, and passes both to applyLayout, which
 * sizes each view through ScreenScaler. setupPopup runs again on each configuration change to
 * rebuild the card. Clicks either close the popup or open the message link in WebViewActivity;
 * each exit clears isAlreadyStart in the "pref" preferences and resets the static showing flag
 * that isShowing reports.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataro.sdk.api.request.ReadMsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MsgboxPopupActivity extends Activity implements View.OnClickListener {

	private int screenWidth;
	private int screenHeight;
	/**
	 * Static so other code can ask through isShowing whether a popup is up; set true at the end of
	 * setupPopup, false by closePopup and by every click that finishes.
	 */
	private static boolean showing = false;

	private String title;
	private String code;
	private String message;
	private String messageType;
	private String linkUrl;
	private String imageUrl; 
	/**
	 * Read from the _id extra with a default of 0; it is sent as read by the go button and gates
	 * saveMessage.
	 */
	private int messageId;
	private String categoryName;
	private String blank;
	
	private LinearLayout imageLayout;
	private LinearLayout textLayout;
	
	Context context;

	/** Preference Object */
	private SharedPreferences prefs;

	/** SharedPreferences.Editor */
	SharedPreferences.Editor prefsEditor;

	private ScreenScaler sizer;

	private Cursor cursor = null;
	private ImageDownloadTask loadTask;
	private Bitmap bitmap = null;
	ImageView contentImage;

	// Controllers
	private void applyLayout(int layoutType, float scale) {
		// Type 0 builds the image card and 1 the text card, hiding the other; any other value
		// leaves both as inflated. screenWidth and screenHeight must already hold the reference
		// sizes from setupPopup.
		switch (layoutType) {
		// IMAGE type
		case 0:

			imageLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.GONE);
			
			LinearLayout imageRelative = (LinearLayout) findViewById(R.id.type_image);
			imageRelative.getLayoutParams().width = sizer.scaleW512(screenWidth);
			imageRelative.getLayoutParams().height = (sizer.scaleH90(screenHeight) + sizer.scaleH382(screenHeight));

			ImageView imageTitleImg = (ImageView) findViewById(R.id.type_image_header_img);
			// Code "00" picks the first header artwork; any other code, a missing one included,
			// gets the second.
			if ("00".equals(code))
				imageTitleImg.setBackgroundResource(R.drawable.push_image_title);
			else
				imageTitleImg.setBackgroundResource(R.drawable.push2_image_title);
			RelativeLayout imageTitleLayout = (RelativeLayout) findViewById(R.id.type_image_header_layout);
			imageTitleLayout.getLayoutParams().width = sizer.scaleW512(screenWidth);

			ImageView closeBtn = (ImageView) findViewById(R.id.type_image_close);
			RelativeLayout.LayoutParams closeBtnParam = new RelativeLayout.LayoutParams(sizer.scaleW41(screenWidth), sizer.scaleW41(screenWidth));
			closeBtnParam.setMargins(sizer.scaleW446(screenWidth), sizer.scaleW15(screenHeight), 0, 0);
			
			closeBtn.setLayoutParams(closeBtnParam);

			// 이미지 다운로드 및 설정
			contentImage = (ImageView) findViewById(R.id.type_image_content);
			contentImage.getLayoutParams().width = sizer.scaleW512(screenWidth);
			contentImage.getLayoutParams().height = sizer.scaleH382(screenHeight);
			// contentImage is assigned and sized first because loadImage draws straight into it.
			loadImage(imageUrl);

			closeBtn.setOnClickListener(this);
			contentImage.setOnClickListener(this);
			break;



		// TEXT type
		case 1:

			imageLayout.setVisibility(View.GONE);
			textLayout.setVisibility(View.VISIBLE);
			
			LinearLayout textRelative = (LinearLayout) findViewById(R.id.type_text);
			textRelative.getLayoutParams().width = sizer.scaleW508(screenWidth);
			

			//top image
			ImageView textTitleImg = (ImageView) findViewById(R.id.ll_text_top_img);
			if ("00".equals(code))
				textTitleImg.setImageResource(R.drawable.lotte_internet_top);
			else
				textTitleImg.setImageResource(R.drawable.lotte_top);

			RelativeLayout textTitleLayout = (RelativeLayout) findViewById(R.id.ll_text_top);
			textTitleLayout.getLayoutParams().width = sizer.scaleW508Alt(screenWidth);

			ImageView xIcon = (ImageView) findViewById(R.id.type_text_close);
			RelativeLayout.LayoutParams xIconParam = new RelativeLayout.LayoutParams(sizer.scaleW33(screenWidth), sizer.scaleW33(screenWidth));
			xIconParam.setMargins(sizer.scaleW452(screenWidth), sizer.scaleH21(screenHeight), 0, 0);
			xIcon.setLayoutParams(xIconParam);
			
			
			//middle text
			LinearLayout textBodyLayout = (LinearLayout) findViewById(R.id.ll_text_middle);
			textBodyLayout.getLayoutParams().width = sizer.scaleW508Alt2(screenWidth);
			textBodyLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

			//main text
			TextView textMain = (TextView) findViewById(R.id.type_text_content_main);
			LinearLayout.LayoutParams textMainParam = new LinearLayout.LayoutParams(sizer.scaleW436(screenWidth),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textMainParam.setMargins(sizer.scaleW36(screenWidth), sizer.scaleH28(screenHeight), sizer.scaleW36(screenWidth), 0);
			// Size is 28 dip times the scale from setupPopup: 21 dip at the usual 0.75, about 17.9
			// dip at 0.63958335.
			textMain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28 * scale);
			textMain.setTypeface(null, Typeface.BOLD);
			
			// Any code other than "00" shows the dutyfree string and the cdnm category name; "00"
			// shows the title, which falls back to the message text when no title extra was sent.
			if(!code.equals("00")) {
				textMain.setText(getString(R.string.dutyfree) + " " + categoryName);
			} else {
				textMain.setText(title);
			}
			textMain.setLayoutParams(textMainParam);

			//sub text
			TextView textSub = (TextView) findViewById(R.id.type_text_content_sub);
			LinearLayout.LayoutParams textSubParam = new LinearLayout.LayoutParams(sizer.scaleW436(screenWidth),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textSubParam.setMargins(sizer.scaleW36(screenWidth), sizer.scaleH28Alt(screenHeight), sizer.scaleW36(screenWidth),
					sizer.scaleH28Alt(screenHeight));
			// 18 dip times the scale, so 13.5 dip at 0.75.
			textSub.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18 * scale);
			textSub.setTypeface(null, Typeface.BOLD);
			textSub.setText(message);

			textSub.setLayoutParams(textSubParam);

			FrameLayout goMarket = (FrameLayout) findViewById(R.id.ll_text_bottom);
			goMarket.getLayoutParams().width = sizer.scaleW508Alt3(screenWidth);

			ImageView moveBtn = (ImageView) findViewById(R.id.type_text_go);
			FrameLayout.LayoutParams moveBtnParam = new FrameLayout.LayoutParams(sizer.scaleW66(screenWidth), FrameLayout.LayoutParams.WRAP_CONTENT);
			
			moveBtnParam.setMargins(sizer.scaleW105(screenWidth), sizer.scaleH56(screenHeight),
					0, 0);
			moveBtn.setLayoutParams(moveBtnParam);

			xIcon.setOnClickListener(this);
			moveBtn.setOnClickListener(this);

			// 버튼 이동 URL 없을때는 이동 버튼을 표시하지 않는다.
			if (linkUrl == null || linkUrl.equals("") || linkUrl.equals("00") || linkUrl.equals("http://")) {
				moveBtn.setVisibility(View.GONE);
			}
			break;
		}
	}

	private void loadImage(String remoteFilePath) {
		// Images are cached by file name alone in the app's external Pictures folder: a URL ending
		// in /banner/a.png is looked up as a.png there, whatever the path before it.
		File sdcardFile = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		String SDCardPath = sdcardFile.getAbsolutePath();

		boolean fileExists = false;
		String fileName = remoteFilePath.substring(remoteFilePath.lastIndexOf("/") + 1);
		File file = new File(SDCardPath, fileName);
		if (file.exists()) {
			fileExists = true;
		}
		
		// A cached file is decoded into contentImage and its background cleared, so only the
		// bitmap shows.
		if (fileExists) {
			bitmap = null;
			bitmap = BitmapFactory.decodeFile(file.toString());

			contentImage.setBackgroundDrawable(null);
			contentImage.setImageBitmap(bitmap);

		} else {
			// Missing files go to ImageDownloadTask, whose callback receives this activity and the
			// original URL.
			downloadImage(remoteFilePath);
		}
		
	} // end-loadImage()

	private void saveMessage(String resultCode, String resultMsg, boolean isRealTime) {
		// Rows are written for any non-negative id; a popup launched without _id has 0 and still
		// qualifies.
		if (messageId >= 0) {
			DatabaseHelper dh = new DatabaseHelper(context, 3);
			SQLiteDatabase db = dh.getWritableDatabase();

			// MsgHistory insert
			{
				ContentValues addRowValue = new ContentValues();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String today = sdf.format(new Date());

				addRowValue.put("CD", resultCode);
				// SD is the local time as yyyy-MM-dd HH:mm:ss, and the row is stored already
				// marked read (READ_YN 1) and not deleted (DEL_YN 0).
				addRowValue.put("SD", today);
				addRowValue.put("MSG", resultMsg);
				addRowValue.put("READ_YN", 1);
				addRowValue.put("DEL_YN", 0);

				db.insert("br_msg_history", null, addRowValue);
				addRowValue = null;
			}

			// MsgBox insert
			{
				ContentValues addRowValue = new ContentValues();

				// The highest _id in br_msg_history is taken as the row just inserted and linked
				// from msgbox through MIDX; this holds as long as nothing else inserts into that
				// table in between.
				cursor = db.rawQuery("SELECT _id FROM br_msg_history order by _id desc ", null);
				cursor.moveToFirst();

				addRowValue.put("TYPE", "br_msg");
				addRowValue.put("MIDX", cursor.getInt(0));
				db.insert("msgbox", null, addRowValue);
				addRowValue = null;

			}

			cursor.close();

			db.close();
			db = null;
			dh = null;
		}
	}

	byte[] toPngBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	private void downloadImage(String remoteFilePath) {
		loadTask = new ImageDownloadTask(context, new MsgboxImageCallback(this, remoteFilePath));

		loadTask.execute(remoteFilePath);
	}

	public static boolean isShowing() {
		return showing;
	}

	private void setupPopup() {
		// A fully transparent window background lets only the card layout show over the screen
		// behind.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);   // 팝업 생성 시, outside에 터치해도 Dismiss 안되도록 설정
		}
		setContentView(R.layout.popup_msgbox);

		imageLayout = (LinearLayout)findViewById(R.id.type_image);
		textLayout = (LinearLayout)findViewById(R.id.type_text);

		// Fields are read from the launching intent on every call, so a rebuild after rotation
		// shows the same message.
		Intent intent = getIntent();
		title 			= intent.getStringExtra("title");
		code 			= intent.getStringExtra("cd");
		
		if(intent.getStringExtra("durl").contains("lottedutyfrees")) {
			linkUrl		= intent.getStringExtra("durl").replace("lottedutyfrees", "https");
		}else if(intent.getStringExtra("durl").contains("lottedutyfree")) {
			linkUrl		= intent.getStringExtra("durl").replace("lottedutyfree", "http");
		}else {
			linkUrl 	= intent.getStringExtra("durl");
		}
		
		imageUrl 		= intent.getStringExtra("iurl");
		messageType 	= intent.getStringExtra("mt");
		message 		= intent.getStringExtra("msg"); 
		messageId 		= intent.getIntExtra("_id", 0);
		categoryName 	= intent.getStringExtra("cdnm");
		
		if(title == null) {
			title = message;
		}

		// 스마트폰/태블릿 컴퓨터 기종별 disPlay 좌표 추출
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float layerScale = 1;

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			// Snaps the width to a reference value for ScreenScaler: 720 and 800 give 720, 1080
			// and 1200 give 1080, 480, 540 and 600 give 480, 768 gives 614 with scale 0.63958335;
			// any other width gives 1300 above 1200, else 480. The scale is 0.75 in every case but
			// 768.
			switch (screenWidth) {
			case 720:
			case 800:
				screenWidth = 720;
				layerScale = 0.75f;
				break;
			case 1200:
			case 1080:
				screenWidth = 1080;
				layerScale = 0.75f;
				break;
			case 600:
				screenWidth = 480;
				layerScale = 0.75f;
				break;				
			
			case 768:
				screenWidth = 614;
				layerScale = 0.63958335f;
				break;
			case 540:
				screenWidth = 480;
				layerScale = 0.75f;
				break;
			case 480:
				screenWidth = 480;
				layerScale = 0.75f;
				break;
			default:
				if (screenWidth > 1200) {
					screenWidth = 1300;
				} else {
					screenWidth = 480;
				}
				layerScale = 0.75f;
			}
			
		} else {
			layerScale = 0.75f;
			// Width and height are swapped, so a 2400x1080 landscape screen is sized as width 1080
			// and height 2400, the same as that phone in portrait.
			screenHeight = dm.widthPixels;
			screenWidth = dm.heightPixels;
			
			switch (screenWidth) {
			case 720:
			case 800:
				screenWidth = 720;
				layerScale = 0.75f;
				break;
			case 1200:
			case 1080:
				screenWidth = 1080;
				layerScale = 0.75f;
				break;
			case 600:
				screenWidth = 480;
				layerScale = 0.75f;
				break;				
				
			case 768:
				screenWidth = 614;
				layerScale = 0.63958335f;
				break;
			case 540:
				screenWidth = 480;
				layerScale = 0.75f;
				break;
			case 480:
				screenWidth = 480;
				layerScale = 0.75f;
				break;
			default:
				if (screenWidth > 1200) {
					screenWidth = 1300;
				} else {
					screenWidth = 480;
				}
				layerScale = 0.75f;
			}
		}

		sizer = new ScreenScaler();

		// mt "01" selects the text card and every other value the image card; the mt extra has to
		// be present.
		if (messageType.equals("01")) {
			applyLayout(1, layerScale);
		} else {
			applyLayout(0, layerScale);
		}

		showing = true;
	}

	/**
	 * 팝업을 종료한다.
	 */
	public void closePopup() {
		// Clears the showing flag before finishing; isAlreadyStart is still cleared by onPause.
		showing = false;
		finish();

	}

	@Override
	public void onClick(View v) {
		DatabaseHelper dh = new DatabaseHelper(context, 3);
		SQLiteDatabase db = dh.getWritableDatabase();

		switch (v.getId()) {

		case R.id.type_text_close:
		case R.id.type_image_close:
			
			prefsEditor.putString("isAlreadyStart", "");
			prefsEditor.commit(); 
			
			if (bitmap != null) {
				// Recycled right before finish, after which contentImage must not draw this bitmap
				// again.
				bitmap.recycle();
			}
			showing = false;
			finish();

			break;
		case R.id.type_image_content:

			// A tap on the image with no usable link does nothing and the popup stays open.
			if (linkUrl != null && !linkUrl.equals("") && !linkUrl.equals("00") && !linkUrl.equals("http://")) {
				Intent goToApp = new Intent(MsgboxPopupActivity.this, WebViewActivity.class);
				goToApp.putExtra("url", linkUrl);

				// CLEAR_TOP with SINGLE_TOP reuses a running WebViewActivity, removing the
				// activities above it, instead of stacking a new one.
				goToApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				prefsEditor.putString("isAlreadyStart", "");
				prefsEditor.commit(); 
				
				startActivity(goToApp);

				showing = false;
				finish();
			}

			break;
			
		case R.id.type_text_go:
			// ------------- PUSH MESSAGE HISTORY READ UPDATE ------------- //
			JSONArray arr = new JSONArray();
			// Reports the message as read by sending its id as a one-element JSON array through
			// ReadMsg, with MsgboxApiCallback taking the result.
			arr.put(messageId);
			ReadMsg reader = new ReadMsg(this.getApplicationContext());
			reader.request(null, arr, new MsgboxApiCallback(this));

			Intent goToApp = new Intent(MsgboxPopupActivity.this, WebViewActivity.class);
			// No link check here, since applyLayout hides this button when the link is unusable.
			goToApp.putExtra("url", linkUrl);

			goToApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			prefsEditor.putString("isAlreadyStart", "");
			prefsEditor.commit(); 

			startActivity(goToApp);

			showing = false;
			finish();

			break;
		}
		dh.close();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Called only for changes the manifest lets this activity handle itself; setupPopup then
		// rebuilds the content view and recomputes sizes for the new orientation.
		setupPopup();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The application context, not the activity, is used for the preferences, DatabaseHelper
		// and the image folder lookup.
		context = getApplicationContext();
		
		blank = "";
		// ---------- Preference  Setting Start ---------
		prefs 			= context.getSharedPreferences("pref", MODE_PRIVATE);
		prefsEditor 	= prefs.edit(); 
		// ---------- Preference  Setting end ---------
		
		instance = this;
		// Once only, before the first setContentView: setupPopup runs again on a configuration change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setupPopup();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, Back included, so the popup closes through its own buttons.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Clears isAlreadyStart whenever the popup leaves the foreground, after each finish path
		// as well.
		prefsEditor.putString("isAlreadyStart", "");
		prefsEditor.commit(); 	
	}

	/**
	 * Set to each popup in onCreate; getInstance returns the last one set.
	 */
	static MsgboxPopupActivity instance;

	public static MsgboxPopupActivity getInstance() {
		if (instance == null) {
			instance = new MsgboxPopupActivity();
		}
		return instance;
	}
}
