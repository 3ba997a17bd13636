/*
 * A plain holder for one log row; every field starts as "" rather than null.
 */
package com.drataro.sdk.bean;

/**
 * One TBL_LOGS row: flag "A" carries an API call (api, param, result), flag "P" a private-channel
 * event (privateLog).
 */
public class Logs {
	public String date = "";
	public String time = "";
	public String logFlag = "";
	public String api = "";
	public String param = "";
	public String result = "";
	public String privateLog = "";
}
