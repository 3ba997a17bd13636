/*
 * Holds one message group's columns as strings. They are either the defaults (id "-1", all others
 * "") or filled from a cursor row.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

/**
 * One message group, read from a row of TBL_MSG_GRP the way {@link Msg} reads TBL_MSG.
 */
public class MsgGrp {
	public String id = "-1";
	public String userMsgId = "";
	public String msgGrpNm = "";
	public String msgText = "";
	public String msgGrpCd = "";
	public String msgId = "";
	public String msgType = "";
	public String newMsgCnt = "";
	public String regDate = "";

	public MsgGrp() {
	}

	/**
	 * Reads the cursor's current row, so the caller must already have moved the cursor onto a row.
	 * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
	 * query.
	 */
	public MsgGrp(Cursor cursor) {
		this.id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
		this.userMsgId = cursor.getString(cursor.getColumnIndexOrThrow("USER_MSG_ID"));
		this.msgGrpNm = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_NM"));
		this.msgText = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TEXT"));
		this.msgGrpCd = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_CD"));
		this.msgId = cursor.getString(cursor.getColumnIndexOrThrow("MSG_ID"));
		this.msgType = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TYPE"));
		this.newMsgCnt = cursor.getString(cursor.getColumnIndexOrThrow("NEW_MSG_CNT"));
		this.regDate = cursor.getString(cursor.getColumnIndexOrThrow("REG_DATE"));
	}
}
