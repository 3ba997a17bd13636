/*
 * Appends timestamped MQTT connection-event lines to a text log and lists, reads and writes files
 * under the fixed /sdcard/ root. getConnectLogUtil builds one line from an event code and
 * positional arguments, then passes it to writeToSdCard. That method creates the folder, starts
 * the file over once it passes a size limit, and appends.
 */
package com.drataro.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	private final static String SD_CARD_ROOT = "/sdcard/";

	public void getConnectLogUtil(Context context, int event, Object... list) throws IOException {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tag");
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		StringBuilder connectLog = new StringBuilder(1024);
		String dateTime = DateUtil.getNowDate();
		connectLog.append("["+dateTime+"]");
		// Event codes 1–6 select a format, and list must hold as many items as that format reads:
		// two for 1, three for 3, one for 4 and 5. For code 3 the first two must be integral for
		// %d. Any other code writes only the timestamp, with no newline.
		switch(event){
		case 1: // on Success
			connectLog.append(String.format("[mqttServer::Connect] Succsess Connect ClientID -> %s, KeepAliveTime -> %ss\n",list[0],list[1]));
			break;

		case 2:
			connectLog.append(String.format("[mqttServer::ConnectionLost] pm.isScreenOn():%s, wl.isHeld():%s, cm.getActiveNetworkInfo().isAvailable():%s, cm.getActiveNetworkInfo().isConnected():%s, 3g:%s, wifi:%s\n",
					pm.isScreenOn()+"", 
					wl.isHeld()+"", 
					getNetworkType(cm)+"",
					getNetworkIsConnected(cm)+"",
					PhoneState.get3GState(context)+"",
					PhoneState.getWifiState(context)+""
					));
			break;

		case 3:
			connectLog.append(String.format("[mqttServer::Reconnect] Rescheduling connection in %dms, Interval Count -> %d Exception -> %s\n",
					list[0],
					list[1],
					list[2]
					));
			break;

		case 4:
			connectLog.append(String.format("[mqttServer::ConnectChange] Connectivity changed: connected = %s\n",
					list[0]
					));
			break;
		case 5:
			connectLog.append(String.format("[mqttServer::RestartReceiver] Intent Action -> %s\n",
					list[0])
					);
			break;
		case 6:
			connectLog.append(String.format("[mqttServer::Disconnect] MQTT Client Disconnect\n"));
			break;

		default:
			break;
		}
		writeToSdCard("pms_file","acme_log.txt",connectLog.toString());

		connectLog.delete(0, connectLog.length());

	}

	private Boolean getNetworkType(ConnectivityManager cm){
		Boolean isAvailable = false;
		try {
			// getActiveNetworkInfo returns null when no network is active, and the resulting
			// NullPointerException is reported as false.
			isAvailable = cm.getActiveNetworkInfo().isAvailable();
		} catch (NullPointerException e) {
			isAvailable = false;
		}
		return isAvailable;
	}

	private Boolean getNetworkIsConnected(ConnectivityManager cm){
		Boolean isConnected = false;
		try {
			isConnected = cm.getActiveNetworkInfo().isConnected();
		} catch (NullPointerException e) {
			isConnected = false;
		}
		return isConnected;
	}

	public List getFileNameListFromSdCard(String path, String extension) {

		List mList = new ArrayList();
		File dirFile = new File(SD_CARD_ROOT+path);

		File[] files = dirFile.listFiles();
		if (files != null) {
			for (File file : files) {
				// A non-empty extension matches anywhere in the name, not only at the end, and a
				// null or empty one keeps every name. A missing directory makes listFiles return
				// null, which yields an empty list.
				if(extension != null && !"".equals(extension))
				{
					int indextmp = file.getName().indexOf(extension);

					if(indextmp > -1) {
						mList.add(file.getName());
					}
				}else{
					mList.add(file.getName());
				}				
			}
			return mList;
		}

		return mList;
	}

	public String readFromSdCard(String path, String file_name) throws IOException {

		StringBuilder result = new StringBuilder();

		// path is joined to file_name with no separator, so path must end with one, unlike
		// writeToSdCard, which joins them as parent and child.
		BufferedReader br  = new BufferedReader(new FileReader( SD_CARD_ROOT+path + file_name)); 

		for(;;) {
			String line = br.readLine();

			if( line == null ) {
				break;
			}
			result.append(line).append("\n");
		}
		br.close();
		return result.toString();

	}

	public void writeToSdCard(String path, String file_name, String log) throws IOException {

		File dirPath= new File(SD_CARD_ROOT+path);

		dirPath.mkdir();
		File file = new File( SD_CARD_ROOT+path, file_name);

		if(!file.exists()) {
			file.createNewFile();
		}else { 
			// At 2620*4000 = 10,480,000 bytes or more the file is deleted and recreated, so the
			// log starts over instead of growing.
			if(file.length()>= (2620*4000))
			{
				file.delete();
				file.createNewFile();
			}
		}

		FileWriter fw = new FileWriter(file, true);
		BufferedWriter writer = new BufferedWriter(fw);
		writer.write(new String(log.getBytes("UTF-8"), "UTF-8"));
		writer.close();

	}

}
