/*
 * Holds one row of the TBL_MSG table as public string fields. The column-name constants and
 * CREATE_MSG define that table's schema. The constructors fill an instance in one of three ways:
 * left at the field defaults, copied from the current row of a Cursor whose columns use those
 * names, or read from a JSON object whose camelCase keys mirror the columns. Nothing here opens
 * the database, so the caller must run CREATE_MSG and supply the Cursor.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

import org.json.JSONObject;

public class Msg
{
	/**
	 * Column names of TBL_MSG; each constant below matches one column in CREATE_MSG and is a name
	 * the Cursor constructor looks up.
	 */
	public static final String REG_DATE = "REG_DATE";
	
	public static final String USER_MSG_ID = "USER_MSG_ID";
	
	public static final String MSG_GRP_NM = "MSG_GRP_NM";
	
	public static final String APP_LINK = "APP_LINK";
	
	public static final String ICON_NAME = "ICON_NAME";
	
	public static final String PUSH_MSG = "PUSH_MSG";
	
	public static final String MSG_TEXT = "MSG_TEXT";
	
	public static final String MAP1 = "MAP1";
	
	public static final String MAP2 = "MAP2";
	
	public static final String MAP3 = "MAP3";
	
	public static final String MSG_GRP_CD = "MSG_GRP_CD";
	
	public static final String MSG_ID = "MSG_ID";
	
	public static final String MSG_TYPE = "MSG_TYPE";
	
	public static final String ATTACH_INFO = "ATTACH_INFO";
	
	public static final String READ_YN = "READ_YN";
	
	public static final String EXPIRE_DATE = "EXPIRE_DATE";
	
	/**
	 * Lower-case _id matches the auto-increment primary key; only the Cursor constructor reads it.
	 */
	public static final String _ID = "_id";
	
	public static final String CODE_DEFAULT = "00000";
	
	public static final String TABLE_NAME = "TBL_MSG";
	
	public static final int ROW_COUNT = 50;
	
	/**
	 * SQLite assigns _id on insert. USER_MSG_ID and MSG_ID are INTEGER columns while the fields
	 * are strings, so the Cursor constructor gets them back as decimal text through getString. A
	 * column added here also needs a matching constant and a line in both filling constructors.
	 */
	public static final String CREATE_MSG = "CREATE TABLE TBL_MSG( "+
									"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
									"USER_MSG_ID INTEGER, "+
									"MSG_GRP_NM TEXT, "+
									"APP_LINK TEXT, "+
									"ICON_NAME TEXT, "+
									"PUSH_MSG TEXT, "+
									"MSG_TEXT TEXT, "+
									"MAP1 TEXT, "+
									"MAP2 TEXT, "+
									"MAP3 TEXT, "+
									"MSG_GRP_CD TEXT, "+
									"MSG_ID INTEGER, "+
									"MSG_TYPE TEXT, "+
									"ATTACH_INFO TEXT, "+
									"READ_YN TEXT, "+
									"EXPIRE_DATE TEXT, "+
									"REG_DATE TEXT );";
	public static final String TYPE_H = "H";
	public static final String TYPE_L = "L";
	public static final String TYPE_T = "T";
	public static final String TYPE_A = "A";
	
	public static final String READ_N = "N";
	public static final String READ_Y = "Y";
	
	/**
	 * Only the Cursor constructor replaces this, with the row's _id; an instance built empty or
	 * from JSON keeps -1.
	 */
	public String id = "-1";
	public String userMsgId = "";
	public String msgGrpNm = "";
	public String appLink = "";
	public String iconName = "";
	public String pushMsg = "";
	public String msgText = "";
	
	public String map1 = "";
	public String map2 = "";
	public String map3 = "";
	
	public String msgGrpCd = "";
	public String msgId = "";
	public String msgType = "";
	public String attachInfo = "";
	public String readYn = "";
	public String expireDate = "";
	public String regDate = "";
	
	public Msg()
	{
	}
	
	/**
	 * Expects the cursor already moved to a row. getColumnIndexOrThrow throws
	 * IllegalArgumentException if the query left out any of the seventeen columns, so a projection
	 * must include all of them, _id included.
	 */
	public Msg(Cursor cursor)
	{
		this.id = cursor.getString(cursor.getColumnIndexOrThrow(Msg._ID));
		this.userMsgId = cursor.getString(cursor.getColumnIndexOrThrow(Msg.USER_MSG_ID));
		this.msgGrpNm = cursor.getString(cursor.getColumnIndexOrThrow(Msg.MSG_GRP_NM));
		
		this.appLink = cursor.getString(cursor.getColumnIndexOrThrow(Msg.APP_LINK));
		
		this.iconName = cursor.getString(cursor.getColumnIndexOrThrow(Msg.ICON_NAME));
		
		this.pushMsg = cursor.getString(cursor.getColumnIndexOrThrow(Msg.PUSH_MSG));
		this.msgText = cursor.getString(cursor.getColumnIndexOrThrow(Msg.MSG_TEXT));
		
		this.map1 = cursor.getString(cursor.getColumnIndexOrThrow(Msg.MAP1));
		this.map2 = cursor.getString(cursor.getColumnIndexOrThrow(Msg.MAP2));
		this.map3 = cursor.getString(cursor.getColumnIndexOrThrow(Msg.MAP3));
		
		this.msgGrpCd = cursor.getString(cursor.getColumnIndexOrThrow(Msg.MSG_GRP_CD));
		this.msgId = cursor.getString(cursor.getColumnIndexOrThrow(Msg.MSG_ID));
		this.msgType = cursor.getString(cursor.getColumnIndexOrThrow(Msg.MSG_TYPE));
		
		this.attachInfo = cursor.getString(cursor.getColumnIndexOrThrow(Msg.ATTACH_INFO));
		this.readYn = cursor.getString(cursor.getColumnIndexOrThrow(Msg.READ_YN));
		this.expireDate = cursor.getString(cursor.getColumnIndexOrThrow(Msg.EXPIRE_DATE));
		this.regDate = cursor.getString(cursor.getColumnIndexOrThrow(Msg.REG_DATE));
	}
	
	/**
	 * Each key is read in its own try block, so a missing key leaves only that field at "" and
	 * prints a stack trace while the other fields still load. For example, {"msgId":"7"} yields
	 * msgId "7" and every other field "". No key sets id, so it stays -1.
	 */
	public Msg(JSONObject object)
	{
		this.userMsgId = "";
		try { this.userMsgId = object.getString("userMsgId"); } catch (Exception e) { e.printStackTrace(); }
		
		this.msgGrpNm = "";
		try { this.msgGrpNm = object.getString("msgGrpNm"); } catch (Exception e) { e.printStackTrace(); }
		
		this.appLink = "";
		try { this.appLink = object.getString("appLink"); } catch (Exception e) { e.printStackTrace(); }
		
		this.iconName = "";
		try { this.iconName = object.getString("iconName"); } catch (Exception e) { e.printStackTrace(); }
		
		this.pushMsg = "";
		try { this.pushMsg = object.getString("pushMsg"); } catch (Exception e) { e.printStackTrace(); }
		
		this.msgText = "";
		try { this.msgText = object.getString("msgText"); } catch (Exception e) { e.printStackTrace(); }
		
		this.map1 = "";
		try { this.map1 = object.getString("map1"); } catch (Exception e) { e.printStackTrace(); }
		
		this.map2 = "";
		try { this.map2 = object.getString("map2"); } catch (Exception e) { e.printStackTrace(); }
		
		this.map3 = "";
		try { this.map3 = object.getString("map3"); } catch (Exception e) { e.printStackTrace(); }
		
		this.msgGrpCd = "";
		try { this.msgGrpCd = object.getString("msgGrpCd"); } catch (Exception e) { e.printStackTrace(); }
		
		this.msgId = "";
		try { this.msgId = object.getString("msgId"); } catch (Exception e) { e.printStackTrace(); }
		
		this.msgType = "";
		try { this.msgType = object.getString("msgType"); } catch (Exception e) { e.printStackTrace(); }
		
		this.attachInfo = "";
		try { this.attachInfo = object.getString("attachInfo"); } catch (Exception e) { e.printStackTrace(); }
		
		this.readYn = "";
		try { this.readYn = object.getString("readYn"); } catch (Exception e) { e.printStackTrace(); }
		
		this.expireDate = "";
		try { this.expireDate = object.getString("expireDate"); } catch (Exception e) { e.printStackTrace(); }
		
		this.regDate = "";
		try { this.regDate = object.getString("regDate"); } catch (Exception e) { e.printStackTrace(); }
	}
}
