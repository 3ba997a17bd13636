/*
 * Holds the outcome of an ini check: a status, a type and a date. A fresh instance keeps status -1
 * and null strings, and IniDownloadTask passes one like that when it skipped the download.
 */
package com.renlavel.lottedutyfreeChinaBusan;

public class DownloadResult {
	public int status = -1;
	public String type = null;
	public String date = null;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}

	public void setDate(String date) {
		this.date = date;
	}
	public String getDate() {
		return date;
	}
}
