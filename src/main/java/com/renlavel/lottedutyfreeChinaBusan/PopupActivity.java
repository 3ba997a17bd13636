/*
 * Shows one push message as a title-less popup on a transparent window, built from intent extras
 * such as those TransActivity forwards. initView reads the extras, rewrites custom link schemes,
 * looks up a name for the message code in SQLite, snaps the screen size to known buckets and hands
 * off to applyLayout. applyLayout builds either the text or the image layout, and the image comes
 * from a file in external storage or from ImageDownloadTask. Clicks finish the popup, the link
 * paths also open WebViewActivity and store direct_url, and onPause clears isAlreadyStart. The
 * static isShowing flag and instance let other classes see whether a popup is up and reach it.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Patterns;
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

import org.json.JSONArray;

public class PopupActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to the running activity in onCreate; getInstance constructs a fresh object only when
	 * nothing has been stored yet.
	 */
	static PopupActivity instance;
	Context context;
	/**
	 * Assigned only in loadImage's cache branch, and recycled when either close button is pressed.
	 */
	private Bitmap bitmap = null;
	private Cursor cursor = null;
	private ImageDownloadTask imageTask;
	/**
	 * True from the end of initView until a click or closePopup finishes the popup; shared across
	 * instances and read through isShowing().
	 */
	private static boolean isShowing = false;
	ImageView contentImage;
	private ScreenScaler scaler;
	/**
	 * screenWidth holds a bucketed value, not raw pixels, and in landscape it is bucketed from
	 * heightPixels; screenHeight is never bucketed.
	 */
	private int screenWidth;
	private int screenHeight;
	private LinearLayout imageLayout;
	private LinearLayout textLayout;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	private String cdCode;
	private String cdName;
	private String title;
	private String linkUrl;
	private String imageUrl;
	private String messageType;
	private String message;
	private String sendDate;
	private String msgId;
	
	/**
	 * The empty string once onCreate has run; written to isAlreadyStart on close and on pause.
	 */
	private String blank;	
	
	/**
	 * Returns the activity recorded by onCreate, or a new object built with new when none has been
	 * recorded.
	 */
	public static PopupActivity getInstance() {
		if (instance == null) {
			instance = new PopupActivity();
		}
		return instance;
	}

	/**
	 * layoutType selects the layout: 0 is image, 1 is text, and any other value changes nothing.
	 * All sizes come from the bucketed screenWidth and screenHeight set in initView.
	 */
	private void applyLayout(int layoutType, float fontSizeFactor) {
		switch (layoutType) {
		case 0: // Image
			imageLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.GONE);
			
			LinearLayout type_image = (LinearLayout) findViewById(R.id.type_image);
			type_image.getLayoutParams().width = scaler.scaleW512(screenWidth);
			// The image card is as tall as the header band plus the content image, which receives
			// scaleH382 below.
			type_image.getLayoutParams().height = scaler.scaleH90(screenHeight) + scaler.scaleH382(screenHeight);
			
			ImageView type_image_header_img = (ImageView) findViewById(R.id.type_image_header_img);
			
			// Code "00" picks one header graphic, and every other code the second one.
			if ("00".equals(cdCode))
				type_image_header_img.setBackgroundResource(R.drawable.push_image_title);
			else
				type_image_header_img.setBackgroundResource(R.drawable.push2_image_title);
			
			RelativeLayout type_image_header_Layout = (RelativeLayout)findViewById(R.id.type_image_header_layout);
			type_image_header_Layout.getLayoutParams().width = scaler.scaleW512(screenWidth);
			
			ImageView type_image_close = (ImageView) findViewById(R.id.type_image_close);
			
			// The close button is a square of scaleW41 on each side, placed only by its left and
			// top margins inside the header.
			RelativeLayout.LayoutParams close_lp = new RelativeLayout.LayoutParams(scaler.scaleW41(screenWidth),scaler.scaleW41(screenWidth));
			close_lp.setMargins(scaler.scaleW446(screenWidth), scaler.scaleW15(screenHeight), 0, 0);
			type_image_close.setLayoutParams(close_lp);

			contentImage = (ImageView) findViewById(R.id.type_image_content);
			
			contentImage.getLayoutParams().width = scaler.scaleW512(screenWidth);		
			contentImage.getLayoutParams().height = scaler.scaleH382(screenHeight); 
			
			// Needs contentImage assigned just above, since loadImage draws the cached bitmap into
			// it.
			loadImage(imageUrl);
	
			type_image_close.setOnClickListener(this);
			contentImage.setOnClickListener(this);
	
			break;
		case 1: // Text
			imageLayout.setVisibility(View.GONE);
			textLayout.setVisibility(View.VISIBLE);	
			LinearLayout type_text = (LinearLayout) findViewById(R.id.type_text);
			type_text.getLayoutParams().width = scaler.scaleW508(screenWidth);

            ImageView ll_text_top_img = (ImageView) findViewById(R.id.ll_text_top_img);
            if ("00".equals(cdCode))
            	ll_text_top_img.setImageResource(R.drawable.lotte_internet_top);
            else
            	ll_text_top_img.setImageResource(R.drawable.lotte_top);
            
            RelativeLayout rl_on = (RelativeLayout)findViewById(R.id.ll_text_top);
            rl_on.getLayoutParams().width = scaler.scaleW508Alt(screenWidth);
                        
			ImageView type_text_close = (ImageView) findViewById(R.id.type_text_close);
			RelativeLayout.LayoutParams lp_text = new RelativeLayout.LayoutParams(scaler.scaleW33(screenWidth),scaler.scaleW33(screenWidth));
			lp_text.setMargins(scaler.scaleW452(screenWidth), scaler.scaleH21(screenHeight), 0, 0);
	
			type_text_close.setLayoutParams(lp_text);	
			
			LinearLayout ll_text_middle = (LinearLayout) findViewById(R.id.ll_text_middle);
			ll_text_middle.getLayoutParams().width = scaler.scaleW508Alt2(screenWidth);
			ll_text_middle.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			
			TextView type_text_content1 = (TextView) findViewById(R.id.type_text_content_main);
			LinearLayout.LayoutParams lp_text_content1 = new LinearLayout.LayoutParams(scaler.scaleW436(screenWidth), LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_text_content1.setMargins(scaler.scaleW36(screenWidth), scaler.scaleH28(screenHeight), scaler.scaleW36(screenWidth), 0);
			// With the usual factor 0.75 this title is 21 dip and the body below 13.5 dip; the 768
			// bucket's factor gives about 17.9 and 11.5.
			type_text_content1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28 * fontSizeFactor);
			type_text_content1.setTypeface(null, Typeface.BOLD);
						
			// Non-"00" codes show the dutyfree string plus the cdName looked up in initView; "00"
			// shows the title, which falls back to the message.
			if(!cdCode.equals("00")) {
									type_text_content1.setText(this.getString(R.string.dutyfree) + " " + cdName);
				} else {
					type_text_content1.setText(title);
				}
			
			type_text_content1.setLayoutParams(lp_text_content1);
	
			TextView type_text_content2 = (TextView) findViewById(R.id.type_text_content_sub);
			LinearLayout.LayoutParams lp_text_content2 = new LinearLayout.LayoutParams(scaler.scaleW436(screenWidth), LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_text_content2.setMargins(scaler.scaleW36(screenWidth), scaler.scaleH28Alt(screenHeight), scaler.scaleW36(screenWidth), scaler.scaleH28Alt(screenHeight));
			type_text_content2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18 * fontSizeFactor);
			type_text_content2.setTypeface(null, Typeface.BOLD);
			type_text_content2.setText(message);		
			type_text_content2.setLayoutParams(lp_text_content2);		
			
			FrameLayout ll_text_bottom = (FrameLayout)findViewById(R.id.ll_text_bottom);
			ll_text_bottom.getLayoutParams().width = scaler.scaleW508Alt3(screenWidth);
			
			final ImageView type_text_go = (ImageView) findViewById(R.id.type_text_go);
			FrameLayout.LayoutParams lp_text_go = new FrameLayout.LayoutParams(scaler.scaleW66(screenWidth), FrameLayout.LayoutParams.WRAP_CONTENT);
			lp_text_go.setMargins(scaler.scaleW105(screenWidth), scaler.scaleH56(screenHeight), 0, 0);
			type_text_go.setLayoutParams(lp_text_go);
			type_text_close.setOnClickListener(this);
			type_text_go.setOnClickListener(this);
			
			// initView turns invalid links of non-"00" messages into "00", so those also hide the
			// go button here; onClick's image branch uses the same four-way test.
			if(linkUrl == null || linkUrl.equals("") || linkUrl.equals("00") || linkUrl.equals("http://")) {
				type_text_go.setVisibility(View.GONE);
			}
			
			break;
		}
	}	
	
	/**
	 * Loads image from cache if possible, or downloads it if it doesn't
	 * exist in cache.
	 * @param imageUrl URL of the image to load
	 */	
	private void loadImage(String imageUrl) {
		File pictureDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		File picFile = new File(pictureDir.getAbsolutePath(), imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
		if (picFile.exists()) {
			bitmap = null;
			bitmap = BitmapFactory.decodeFile(picFile.toString());
			// Removing the background first leaves only the decoded bitmap visible.
			contentImage.setBackgroundDrawable(null);
			contentImage.setImageBitmap(bitmap);
		} else {
			// On a miss the URL goes to ImageDownloadTask, with a PopupImageCallback bound to this
			// activity and the same URL.
			downloadImage(imageUrl);
		}		
	}
	
	/**
	 * Compresses a bitmap to PNG bytes
	 */
	byte[] compressToPng(Bitmap bitmap) {
		// Returns the full PNG encoding of the bitmap as bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, bos);
		return bos.toByteArray();
	}	
	
	private void downloadImage(String imageUrl) {
		imageTask = new ImageDownloadTask(context, new PopupImageCallback(PopupActivity.this, imageUrl));
		imageTask.execute(imageUrl);
	}
	
	public static boolean isShowing() {
		return isShowing;
	}
		
	/**
	 * Runs from onCreate and again on each delivered configuration change, so the extras, the
	 * database lookup and all layout sizes are recomputed every time.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView() {
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the window do not finish the popup; the call is made only on API levels
		// above 11.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) this.setFinishOnTouchOutside(false);
		setContentView(R.layout.popup);
		
		imageLayout = (LinearLayout) findViewById(R.id.type_image);
		textLayout = (LinearLayout) findViewById(R.id.type_text);
		
		Intent intent = getIntent();
		
		title = intent.getStringExtra("title");
		cdCode = intent.getStringExtra("cd");
		linkUrl = intent.getStringExtra("durl");
		
		// The longer custom scheme word becomes https and the shorter one http; replace acts on
		// every occurrence in the string, not only the scheme.
		if(linkUrl.contains("lottedutyfrees"))
			linkUrl = intent.getStringExtra("durl").replace("lottedutyfrees", "https");
		else if(linkUrl.contains("lottedutyfree"))
			linkUrl = intent.getStringExtra("durl").replace("lottedutyfree", "http");
		
		imageUrl = intent.getStringExtra("iurl");
		messageType = intent.getStringExtra("mt");
		message = intent.getStringExtra("msg");
		sendDate = intent.getStringExtra("sd");
		msgId = intent.getStringExtra("_id");
		
		// Only non-"00" codes get a display name: the CDNM of the first br_msg row whose CD
		// matches.
		if(!"00".equals(cdCode)) {
			DatabaseHelper dbHelper = new DatabaseHelper(context, 3);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			Cursor cursor = db.rawQuery("SELECT CDNM FROM br_msg WHERE CD = ? ", new String[] { cdCode });
			cursor.moveToFirst();
			
			cdName = cursor.getString(cursor.getColumnIndex("CDNM"));
			cursor.close();
			db.close();
		}
		
		if(title == null) title = message;
		
		// A non-"00" link that Patterns.WEB_URL rejects becomes "00", which later hides the go
		// button and turns an image tap into a plain close.
		if (!cdCode.equals("00")) {
			if (Patterns.WEB_URL.matcher(linkUrl).matches() == false) {
				linkUrl = "00";
			}
		}
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		float fontSizeFactor = 0.75f;
		
		// Width snaps to a few buckets, each with its font factor: 540 becomes 480, 800 becomes
		// 720, 768 becomes 614 with factor 0.63958335, 1200 becomes 1080, anything wider than 1200
		// becomes 1300, and any other width, such as 900, falls back to 480.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
	
			if (screenWidth == 480 || screenWidth == 600 || screenWidth == 540) {
				screenWidth = 480;
				fontSizeFactor = 0.75f;
			} else if (screenWidth == 800 || screenWidth == 720) {
				screenWidth = 720;
				fontSizeFactor = 0.75f;
			} else if (screenWidth == 768) {
				screenWidth = 614;
				fontSizeFactor = 0.63958335f;
			} else if (screenWidth == 1200 || screenWidth == 1080) {
				screenWidth = 1080;
				fontSizeFactor = 0.75f;
			} else if (screenWidth > 1200) {
				screenWidth = 1300;
				fontSizeFactor = 0.75f;
			} else {
				screenWidth = 480;
				fontSizeFactor = 0.75f;
			}		
		} else {
			// In landscape the two measures swap: a 1920 by 1080 screen is bucketed from 1080, and
			// screenHeight becomes 1920.
			screenHeight = displayMetrics.widthPixels;
			screenWidth = displayMetrics.heightPixels;
			
			if (screenWidth == 480 || screenWidth == 600 || screenWidth == 540) {
				screenWidth = 480;
				fontSizeFactor = 0.75f;
			} else if (screenWidth == 800 || screenWidth == 720) {
				screenWidth = 720;
				fontSizeFactor = 0.75f;
			} else if (screenWidth == 768) {
				screenWidth = 614;
				fontSizeFactor = 0.63958335f;
			} else if (screenWidth == 1200 || screenWidth == 1080) {
				screenWidth = 1080;
				fontSizeFactor = 0.75f;
			} else if (screenWidth > 1200) {
				screenWidth = 1300;
				fontSizeFactor = 0.75f;
			} else {
				screenWidth = 480;
				fontSizeFactor = 0.75f;
			}		
		}	
		
		scaler = new ScreenScaler();
		
		// Message type "01" gets the text layout; every other type gets the image layout.
		if (messageType.equals("01")) {
			applyLayout(1, fontSizeFactor); // Text
		} else {
			applyLayout(0, fontSizeFactor); // Image
		}
		
		// Set last, once the layout is in place.
		isShowing = true;
	}
	
	public void closePopup() {
		// Unlike the close buttons, this neither writes isAlreadyStart nor recycles the bitmap,
		// though onPause still writes isAlreadyStart.
		isShowing = false;
		finish();	
	}
	
	@Override
	public void onClick(View view) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, 3);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch(view.getId()) {
			// Both close buttons share this path.
			case R.id.type_image_close :
			case R.id.type_text_close :
				prefsEditor.putString("isAlreadyStart", blank);
				prefsEditor.commit();
				
				if (bitmap != null) {
					bitmap.recycle();
				}
				
				isShowing = false;
				finish();
				break;
			case R.id.type_image_content :
				// Same four-way link test as applyLayout; with no usable link a tap just closes
				// the popup without writing preferences here.
				if (!(linkUrl == null || linkUrl.equals("") || linkUrl.equals("00") || linkUrl.equals("http://")))
				{
					Intent linkIntent = new Intent(PopupActivity.this,WebViewActivity.class);
					linkIntent.putExtra("url",linkUrl);
					// These flags bring an existing WebViewActivity forward and clear activities
					// above it instead of stacking another copy.
					int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |Intent.FLAG_ACTIVITY_CLEAR_TOP;
					linkIntent.setFlags(flags);
					
					prefsEditor.putString("isAlreadyStart", blank);
					prefsEditor.putString("direct_url", linkUrl);
					prefsEditor.commit();
					
					startActivity(linkIntent);
					isShowing = false;
					finish();	
				} else {
					isShowing = false;
					finish();
				}
				
				break;
			case R.id.type_text_go :
				// No link test here, because applyLayout hides the go button for unusable links;
				// the message id is reported as read through ReadMsg, with PopupApiCallback
				// handling the reply, before the link opens.
				JSONArray pushIds = new JSONArray();
				
				pushIds.put(msgId);
				
				new ReadMsg(getApplicationContext()).request(null, pushIds, new PopupApiCallback(this));
				Intent linkIntentTwo = new Intent(PopupActivity.this,WebViewActivity.class);
				linkIntentTwo.putExtra("url",linkUrl);
				int flagsTwo = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |Intent.FLAG_ACTIVITY_CLEAR_TOP;
				linkIntentTwo.setFlags(flagsTwo);
				
				prefsEditor.putString("isAlreadyStart", blank);
				prefsEditor.putString("direct_url", linkUrl);
				prefsEditor.commit();				
				
				startActivity(linkIntentTwo);
				isShowing = false;
				finish();
				
				break;		
			default :
				break;
		}	
		// Closes the helper opened at the top, whichever branch ran.
		dbHelper.close();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the whole view for the new orientation by rerunning initView.
		initView();
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This application context, not the activity, is what initView and loadImage use for the
		// database and storage.
		this.context = getApplicationContext();
		
		blank = "";

		prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();		
		
		instance = this;
		// Once only, before the first setContentView: initView runs again on a configuration change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}

	//back button disable
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//do nothing
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Runs on every pause, including the one before each finish, so isAlreadyStart ends up
		// blank on every exit path.
		prefsEditor.putString("isAlreadyStart", blank);
		prefsEditor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
