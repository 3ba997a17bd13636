/*
 * Callback pair for IniDownloadTask: onComplete carries a DownloadResult, and onFailed reports a
 * failed download.
 */
package com.renlavel.lottedutyfreeChinaBusan;

public interface DownloadListener {
	public void onComplete(DownloadResult result);
	public void onFailed();
}
