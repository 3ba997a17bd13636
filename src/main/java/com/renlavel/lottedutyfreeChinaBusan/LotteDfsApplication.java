/*
 * Application object holding process-wide static state: registration id, send flag, progress
 * dialog and version name. onCreate sets up AppLogger, binds the static prefs to the "pref" file,
 * and reads the package versionName.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.SharedPreferences;

import com.renlavel.lottedutyfreeChinaBusan.util.AppLogger;

public class LotteDfsApplication extends Application {
    
	private boolean running = false;
	public static String registrationId = "";  
	public static  String sendOk = "";    
	
	public static ProgressDialog progressDialog;
	public static String versionName = "1";
	public static boolean isInitialized = false;
	
	private static SharedPreferences prefs = null;
	
	public void setRunning(boolean running){
	    this.running = running;
	}
	public boolean isRunning(){
	    return running;
	}
	
	/**
	 * Depends on onCreate having set prefs; commit writes the id synchronously.
	 */
	public static void saveRegistrationId(String id) {
		registrationId = id;
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("registration_id", registrationId);
		edit.commit();
	}
	
	private void loadVersionName() {
		String v = null;
		try {
			v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch ( Exception e ) {
		}
		// If the package lookup throws, versionName becomes null rather than keeping its default
		// "1".
		versionName = v;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		AppLogger.init(false, false);
		
		prefs = getSharedPreferences("pref", MODE_PRIVATE);
		
		loadVersionName();
	}
}
