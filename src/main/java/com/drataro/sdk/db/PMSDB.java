/*
 * Stores push messages, per-group summaries of those messages, and API or private logs in a local
 * SQLite database behind one shared adapter. Messages live in TBL_MSG. TBL_MSG_GRP keeps a summary
 * row per group code, whose fields and NEW_MSG_CNT are copied or recounted from TBL_MSG, so group
 * rows need refreshing through insertMsgGrp, updateRecentMsgGrp, updateNewMsgCnt or
 * deleteEmptyMsgGrp after messages change. TBL_LOGS stands apart from both. Methods that return a
 * Cursor leave closing it to the caller, while single-row lookups and counts close their own
 * cursors.
 */
package com.drataro.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.db.EDBAdapter;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;

public class PMSDB extends EDBAdapter {
    /**
     * Process-wide adapter, created on the first getInstance call and reused afterwards.
     */
    private static PMSDB instance = null;

    /**
     * Only the context passed on the first call is used to build the adapter; later contexts are
     * ignored because the cached instance is returned as is.
     */
    public static PMSDB getInstance(Context context) {
        if (instance == null) {
            instance = new PMSDB(context);
        }
        return instance;
    }

    private PMSDB(Context context) {
        // The name and version are assigned after super(context) into the inherited EDBAdapter
        // fields that identify this database file and its schema version.
        super(context);
        DATABASE_NAME = "pms_2.0.db";
        DATABASE_VERSION = 20;
    }

    @Override
    protected void onDBCreate(SQLiteDatabase db) {
        // Builds the three tables: TBL_MSG_GRP for group summaries, TBL_MSG for individual
        // messages, and TBL_LOGS for log entries keyed by date text.
        CLog.i("onDBCreate");

        StringBuffer tblMsgGroupSql = new StringBuffer();
        tblMsgGroupSql.append("CREATE TABLE TBL_MSG_GRP(");
        tblMsgGroupSql.append(" _id INTEGER PRIMARY KEY AUTOINCREMENT,");
        tblMsgGroupSql.append(" USER_MSG_ID INTEGER,");
        tblMsgGroupSql.append(" MSG_GRP_NM TEXT,");
        tblMsgGroupSql.append(" MSG_TEXT TEXT,");
        tblMsgGroupSql.append(" MSG_GRP_CD TEXT,");
        tblMsgGroupSql.append(" MSG_ID INTEGER,");
        tblMsgGroupSql.append(" MSG_TYPE TEXT,");
        // Defaults to 0 so a group row inserted without a count starts with no unread messages.
        tblMsgGroupSql.append(" NEW_MSG_CNT INTEGER DEFAULT 0,");
        tblMsgGroupSql.append(" REG_DATE TEXT ");
        tblMsgGroupSql.append(");");
        db.execSQL(tblMsgGroupSql.toString());

        StringBuffer tblMsgSql = new StringBuffer();
        tblMsgSql.append("CREATE TABLE TBL_MSG(");
        tblMsgSql.append(" _id INTEGER PRIMARY KEY AUTOINCREMENT,");
        tblMsgSql.append(" USER_MSG_ID INTEGER,");
        tblMsgSql.append(" MSG_GRP_NM TEXT,");
        tblMsgSql.append(" APP_LINK TEXT,");
        tblMsgSql.append(" ICON_NAME TEXT,");
        tblMsgSql.append(" PUSH_MSG TEXT,");
        tblMsgSql.append(" MSG_TEXT TEXT,");
        tblMsgSql.append(" MAP1 TEXT,");
        tblMsgSql.append(" MAP2 TEXT,");
        tblMsgSql.append(" MAP3 TEXT,");
        tblMsgSql.append(" MSG_GRP_CD TEXT,");
        tblMsgSql.append(" MSG_ID INTEGER,");
        tblMsgSql.append(" MSG_TYPE TEXT,");
        tblMsgSql.append(" ATTACH_INFO TEXT,");
        tblMsgSql.append(" READ_YN TEXT,");
        tblMsgSql.append(" EXPIRE_DATE TEXT,");
        tblMsgSql.append(" REG_DATE TEXT ");
        tblMsgSql.append(");");
        db.execSQL(tblMsgSql.toString());

        StringBuffer tblLogsSql = new StringBuffer();
        tblLogsSql.append("CREATE TABLE TBL_LOGS");
        tblLogsSql.append("(");
        tblLogsSql.append("_ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
        tblLogsSql.append("_DATE TEXT, ");
        tblLogsSql.append("_TIME TEXT, ");
        tblLogsSql.append("LOG_TYPE_FLAG TEXT, ");
        tblLogsSql.append("API TEXT, ");
        tblLogsSql.append("PARAM TEXT, ");
        tblLogsSql.append("RESULT TEXT, ");
        tblLogsSql.append("PRIVATELOG TEXT ");
        tblLogsSql.append(");");
        db.execSQL(tblLogsSql.toString());
    }

    @Override
    protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: any version change drops all three tables and recreates them
        // empty, so stored messages and logs are lost.
        CLog.i("onUpgrade:Upgrading database from version " + oldVersion + " to " + newVersion);
        db.execSQL("DROP TABLE IF EXISTS TBL_MSG_GRP");
        db.execSQL("DROP TABLE IF EXISTS TBL_MSG");
        db.execSQL("DROP TABLE IF EXISTS TBL_LOGS");
        onDBCreate(db);
    }

    @Override
    protected void printError(Exception e) {
        // EDBAdapter hook for reporting a database exception; it writes the message through CLog
        // and then the stack trace.
        CLog.e("printError:" + e.getMessage());
        e.printStackTrace();
    }

    public static String getStringFromCursor(Cursor cursor, String columnName) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no column of
        // that name, instead of reading index -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    // 작은따옴표를 이스케이프한 SQL 문자열 리터럴로 변환 (null은 'null')
    private static String toSqlLiteral(String value) {
        // sqlEscapeString wraps the text in single quotes and doubles any inner quote, so O'Neil
        // becomes 'O''Neil'; a null value turns into the four-letter text null, not SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void deleteAll() {
        // Empties the tables but keeps their schema.
        this.delete("TBL_MSG_GRP", null, null);
        this.delete("TBL_MSG", null, null);
        this.delete("TBL_LOGS", null, null);
    }

    /**
     * 빈 그룹 삭제
     */
    public void deleteEmptyMsgGrp() {
        // On an empty group list moveToFirst leaves the cursor after the last row, so the loop
        // body never runs.
        Cursor c = selectMsgGrpList();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String msgGrpCd = getStringFromCursor(c, "MSG_GRP_CD");
            StringBuilder sb = new StringBuilder();

            // The DELETE runs per group code and removes the group row only when the subquery
            // finds no TBL_MSG row with that code, e.g. a group whose last message was removed by
            // deleteMsg.
            sb.append("DELETE FROM TBL_MSG_GRP WHERE (SELECT COUNT(0) ");
            sb.append("FROM TBL_MSG WHERE MSG_GRP_CD = ").append(toSqlLiteral(msgGrpCd));
            sb.append(") <= 0 ");
            sb.append(" AND MSG_GRP_CD = ").append(toSqlLiteral(msgGrpCd));
            execSQL(sb.toString());
            c.moveToNext();
        }
        c.close();
    }

    // 만료메세지 삭제
    public long deleteExpireMsg() {
        // Both sides are divided by 100, which drops the last two digits; for 14-digit values such
        // as 20140104131050 that is the seconds, giving 201401041310. If DateUtil.getNowDate
        // returns digits of the same form, a current time of 20140104131159 gives 201401041311,
        // and the row is deleted. At 20140104131059 the quotients are equal and it is kept. The
        // group summary rows are not touched here.
        return this.delete("TBL_MSG",
                "CAST(EXPIRE_DATE AS LONG) / 100 < CAST(? AS LONG)",
                new String[] { Long.parseLong(DateUtil.getNowDate()) / 100 + "" });
    }

    public long deleteLog(String nowDate) {
        // Removes only logs whose _DATE text equals the argument exactly; other dates are kept.
        return delete("TBL_LOGS", "_DATE=?", new String[] { nowDate });
    }

    // 메세지 삭제
    public long deleteMsg(String userMsgId) {
        // Leaves the group summary untouched; deleteEmptyMsgGrp or updateNewMsgCnt have to be run
        // to bring TBL_MSG_GRP back in line.
        return this.delete("TBL_MSG", "USER_MSG_ID=?", new String[] { userMsgId });
    }

    // 메세지 그룹 삭제
    public long deleteMsgGrp(String msgGrpCd) {
        // 메세지그룹 삭제
        long deleteMsgGrpCnt = this.delete("TBL_MSG_GRP", "MSG_GRP_CD=?", new String[] { msgGrpCd });
        // 메세지 삭제
        long deleteMsgCnt = this.delete("TBL_MSG", "MSG_GRP_CD=?", new String[] { msgGrpCd });
        // Returns the combined row count, e.g. one group row plus five messages gives 6.
        return deleteMsgGrpCnt + deleteMsgCnt;
    }

    public long insertLog(Logs logs) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_DATE", logs.date);
        initialValues.put("_TIME", logs.time);
        initialValues.put("LOG_TYPE_FLAG", logs.logFlag);
        // Only flag A stores API, PARAM and RESULT, and only flag P stores PRIVATELOG; any other
        // flag saves just date, time and flag.
        if ("A".equals(logs.logFlag)) {
            initialValues.put("API", logs.api);
            initialValues.put("PARAM", logs.param);
            initialValues.put("RESULT", logs.result);
        } else if ("P".equals(logs.logFlag)) {
            initialValues.put("PRIVATELOG", logs.privateLog);
        }
        return insert("TBL_LOGS", null, initialValues);
    }

    // 메세지 등록
    public long insertMsg(ContentValues values) {
        return this.insert("TBL_MSG", null, values);
    }

    // 메세지 등록
    public long insertMsg(Msg msg) {
        // PUSH_MSG is not included here, so it stays NULL on insert and is written only by
        // updateMsg(Msg).
        ContentValues values = new ContentValues();
        values.put("USER_MSG_ID", msg.userMsgId);
        values.put("MSG_GRP_NM", msg.msgGrpNm);
        values.put("APP_LINK", msg.appLink);
        values.put("ICON_NAME", msg.iconName);
        values.put("MSG_TEXT", msg.msgText);
        values.put("MAP1", msg.map1);
        values.put("MAP2", msg.map2);
        values.put("MAP3", msg.map3);
        values.put("MSG_GRP_CD", msg.msgGrpCd);
        values.put("MSG_ID", msg.msgId);
        values.put("MSG_TYPE", msg.msgType);
        values.put("ATTACH_INFO", msg.attachInfo);
        values.put("READ_YN", msg.readYn);
        values.put("EXPIRE_DATE", msg.expireDate);
        values.put("REG_DATE", msg.regDate);
        return insertMsg(values);
    }

    // 메세지 그룹 등록
    public long insertMsgGrp(ContentValues values) {
        return this.insert("TBL_MSG_GRP", null, values);
    }

    /**
     * 메세지 그룹 등록
     */
    public void insertMsgGrp(Msg msg) {
        // NEW_MSG_CNT is filled by a subquery that counts every TBL_MSG row with this group code,
        // read or unread. The group's messages must therefore be inserted before this call for the
        // count to include them.
        StringBuffer sql = new StringBuffer();

        sql.append("INSERT INTO TBL_MSG_GRP");
        sql.append("(");
        sql.append("USER_MSG_ID,MSG_GRP_NM,MSG_TEXT,MSG_GRP_CD,MSG_ID,MSG_TYPE,REG_DATE,NEW_MSG_CNT");
        sql.append(") ");
        sql.append("VALUES ( ");
        sql.append(toSqlLiteral(msg.userMsgId));
        sql.append(",").append(toSqlLiteral(msg.msgGrpNm));
        sql.append(",").append(toSqlLiteral(msg.msgText));
        sql.append(",").append(toSqlLiteral(msg.msgGrpCd));
        sql.append(",").append(toSqlLiteral(msg.msgId));
        sql.append(",").append(toSqlLiteral(msg.msgType));
        sql.append(",").append(toSqlLiteral(msg.regDate));
        sql.append(", ");
        sql.append("(SELECT COUNT(0) ");
        sql.append(" FROM TBL_MSG WHERE MSG_GRP_CD = ").append(toSqlLiteral(msg.msgGrpCd));
        sql.append(")");
        sql.append(")");

        // An empty bind array is passed because every value is already inlined as an escaped
        // literal.
        this.execSQL(sql.toString(), new String[] {});
    }

    public Cursor selectLog(String msgType, String today) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ").append("*");
        sql.append(" FROM ").append("TBL_LOGS");
        sql.append(" WHERE ");
        // Both filters are matched as exact text, and ordering by _ID ascending returns entries in
        // insertion order.
        sql.append("LOG_TYPE_FLAG=").append(toSqlLiteral(msgType));
        sql.append(" AND ");
        sql.append("_DATE=").append(toSqlLiteral(today));
        sql.append(" ORDER BY _ID ASC ");
        Cursor cursor = this.rawQuery(sql.toString(), null);
        return cursor;
    }

    /**
     * 가장 작은 메세지그룹코드를 조회한다.(수신된 메세지가 없으면 -1을 반환한다)
     */
    public int selectMinMsgCode() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("IFNULL(");
        // Casting to INTEGER compares codes numerically: codes "10" and "9" give 9, whereas a text
        // MIN would give "10". IFNULL turns the NULL that MIN returns on an empty table into -1.
        sql.append("MIN(CAST(MSG_GRP_CD AS INTEGER)), -1");
        sql.append(" ) ");
        sql.append(" FROM ").append("TBL_MSG_GRP");
        Cursor c = rawQuery(sql.toString(), null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    // 메세지 조회
    public Msg selectMsg(String userMsgId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("*");
        sql.append(" FROM ").append("TBL_MSG");
        sql.append(" WHERE ").append("USER_MSG_ID=").append(toSqlLiteral(userMsgId));

        Cursor c = this.rawQuery(sql.toString(), null);
        try {
            // Returns the first matching row. Null comes back both when nothing matches and when
            // building the Msg throws, since the catch swallows the exception; the finally block
            // closes the cursor in every case.
            if (c.moveToFirst()) {
                Msg msg = new Msg(c);
                return msg;
            } else {
                return null;
            }
        } catch (Exception e) {
        } finally {
            c.close();
        }
        return null;
    }

    // 메세지그룹조회
    public MsgGrp selectMsgGrp(String msgGrpCd) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("*");
        sql.append(" FROM ").append("TBL_MSG_GRP");
        sql.append(" WHERE ").append("MSG_GRP_CD=").append(toSqlLiteral(msgGrpCd));
        Cursor c = this.rawQuery(sql.toString(), null);
        try {
            // Same pattern as selectMsg: first matching group row, or null when there is none or
            // MsgGrp construction throws.
            if (c.moveToFirst()) {
                MsgGrp msgGrp = new MsgGrp(c);
                return msgGrp;
            } else {
                return null;
            }
        } catch (Exception e) {
        } finally {
            c.close();
        }
        return null;
    }

    // 메세지 그룹 리스트
    public Cursor selectMsgGrpList() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("*");
        sql.append(" FROM ").append("TBL_MSG_GRP");
        // Newest REG_DATE text first; ties are broken numerically on USER_MSG_ID, so "10" sorts
        // above "9".
        sql.append(" ORDER BY ").append("REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC");
        Cursor c = this.rawQuery(sql.toString(), null);
        return c;
    }

    /**
     * pageNo is 1-based: pageNo 3 with pageSize 20 yields LIMIT 20 OFFSET 40. For pageNo 0 the
     * offset is negative, which SQLite treats as 0.
     */
    public Cursor selectMsgList(int pageNo, int pageSize) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("*");
        sql.append(" FROM ").append("TBL_MSG");
        sql.append(" ORDER BY ").append("REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC ");
        sql.append(" LIMIT ").append(pageSize);
        sql.append(" OFFSET ").append((pageNo - 1) * pageSize);
        Cursor c = this.rawQuery(sql.toString(), null);
        return c;
    }

    // 메세지 리스트조회
    public Cursor selectMsgList(String msgGrpCd) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("*");
        sql.append(" FROM ").append("TBL_MSG");
        sql.append(" WHERE ").append("MSG_GRP_CD=").append(toSqlLiteral(msgGrpCd));
        // Same ordering as the group list, restricted to one group code; all rows are returned
        // with no paging.
        sql.append(" ORDER BY ").append("REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC");

        Cursor c = this.rawQuery(sql.toString(), null);
        return c;
    }

    // 메세지 조회
    public Msg selectMsgWhereMsgId(String msgId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("*");
        sql.append(" FROM ").append("TBL_MSG");
        sql.append(" WHERE ").append("MSG_ID=").append(toSqlLiteral(msgId));

        Cursor c = this.rawQuery(sql.toString(), null);
        try {
            // Looks up by MSG_ID rather than USER_MSG_ID and returns the first matching row only,
            // with null on no match or on a construction failure.
            if (c.moveToFirst()) {
                Msg msg = new Msg(c);
                return msg;
            } else {
                return null;
            }
        } catch (Exception e) {
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * 새로운(읽지않은) 메세지 갯수조회
     */
    public int selectNewMsgCnt() {
        int cnt = 0;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("COUNT(0) ");
        sql.append(" FROM ").append("TBL_MSG");
        // Only rows whose READ_YN is exactly 'N' are counted; NULL or any other value is not. The
        // result is 0 if the query fails.
        sql.append(" WHERE ").append("READ_YN='N'");
        Cursor c = this.rawQuery(sql.toString(), null);
        try {
            if (c.moveToFirst()) {
                cnt = c.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            c.close();
        }
        return cnt;
    }

    /**
     * Debug dump: for each named table it logs the column names joined by | and then every row as
     * text, with one line per row.
     */
    public void showAllTable(String... tables) {

        for (String table : tables) {
            CLog.d("-----------------------------------table name:" + table + "-----------------------------------");
            Cursor cur = query(table, null, null, null, null, null, null);

            StringBuilder columns = new StringBuilder();
            StringBuilder datas = new StringBuilder();
            StringBuilder sb = null;

            for (String col : cur.getColumnNames()) {
                columns.append(col + "|");
            }

            while (cur.moveToNext()) {
                sb = new StringBuilder();
                for (String col : cur.getColumnNames()) {
                    sb.append(getStringFromCursor(cur, col) + "|");
                }
                datas.append(sb.toString() + "\n");
            }

            cur.close();
            CLog.d("======== column ========");
            CLog.d(columns.toString());
            CLog.d("========  data  ========");
            CLog.d(datas.toString());
            CLog.d("----------------------------------------------------------------------");
            CLog.d(" ");
        }
    }

    /**
     * insertCount must be at least 1, because msg stays null otherwise and is dereferenced after
     * the loop.
     */
    public void testInsertMsgGrp(String msgGroupCd, int insertCount) {
        Msg msg = null;
        for (int i = 0; i < insertCount; i++) {
            msg = new Msg();
            msg.msgGrpNm = "테스트";
            msg.msgText = "고객님의 생일을 축하합니다.\n\n사랑과 감사를 마음에 담아 회원님의 생일을 진심으로 축하드립니다. 소중한 분들과 함께 뜻 깊은 시간 맞이하시기 바랍니다.";
            msg.msgGrpCd = msgGroupCd;
            // String concatenation, not addition: i = 0 gives "10000" and i = 12 gives "100012".
            msg.msgId = "1000" + i;
            msg.msgType = "A";
            msg.attachInfo = "[{\"attachId\":\"1\", \"attachUrl\":\"http://static.campaign.naver.com/0/campaign/2012/12/girlscomebackmove/img/img_top_v5.jpg\"}]";
            // Math.random() * 2 truncated to an int is 0 or 1, so roughly half the test messages
            // are marked read.
            if ((int) (Math.random() * 2) > 0) {
                msg.readYn = "Y";
            } else {
                msg.readYn = "N";
            }
            msg.expireDate = "20140104131050";
            msg.regDate = "20130104131050";
            insertMsg(msg);
        }

        MsgGrp msgGrp = new MsgGrp();
        msgGrp.msgGrpNm = msg.msgGrpNm;
        msgGrp.msgText = msg.msgText;
        msgGrp.msgGrpCd = msg.msgGrpCd;
        msgGrp.msgId = msg.msgId;
        msgGrp.msgType = msg.msgType;
        msgGrp.newMsgCnt = insertCount + "";
        msgGrp.regDate = msg.regDate;
        insertMsgGrp(msg);
    }

    public long updateMsg(Msg msg) {
        ContentValues values = new ContentValues();
        values.put("USER_MSG_ID", msg.userMsgId);
        values.put("MSG_GRP_NM", msg.msgGrpNm);
        values.put("APP_LINK", msg.appLink);
        values.put("ICON_NAME", msg.iconName);
        values.put("PUSH_MSG", msg.pushMsg);
        values.put("MSG_TEXT", msg.msgText);
        values.put("MAP1", msg.map1);
        values.put("MAP2", msg.map2);
        values.put("MAP3", msg.map3);
        // A group code of -1 or lower leaves the stored MSG_GRP_CD unchanged. A null or
        // non-numeric code throws NumberFormatException before anything is written. MSG_ID is
        // never updated here.
        if (Integer.parseInt(msg.msgGrpCd) > -1) {
            values.put("MSG_GRP_CD", msg.msgGrpCd);
        }
        values.put("MSG_TYPE", msg.msgType);
        values.put("ATTACH_INFO", msg.attachInfo);
        values.put("READ_YN", msg.readYn);
        values.put("EXPIRE_DATE", msg.expireDate);
        values.put("REG_DATE", msg.regDate);

        // The row is matched by the message's own USER_MSG_ID, so that value also gets rewritten
        // with itself.
        return updateMsg(msg.userMsgId, values);
    }

    public long updateMsg(String userMsgId, ContentValues values) {
        return this.update("TBL_MSG", values, "USER_MSG_ID=?", new String[] { userMsgId });
    }

    public long updateMsgGrp(MsgGrp msgGrp) {
        ContentValues values = new ContentValues();
        values.put("USER_MSG_ID", msgGrp.userMsgId);
        values.put("MSG_GRP_NM", msgGrp.msgGrpNm);
        values.put("MSG_TEXT", msgGrp.msgText);
        values.put("MSG_GRP_CD", msgGrp.msgGrpCd);
        values.put("MSG_ID", msgGrp.msgId);
        values.put("MSG_TYPE", msgGrp.msgType);
        values.put("REG_DATE", msgGrp.regDate);
        values.put("NEW_MSG_CNT", msgGrp.newMsgCnt);
        // Rows are matched by the group code taken from the same object, and NEW_MSG_CNT is stored
        // from the caller's string rather than recounted.
        return updateMsgGrp(msgGrp.msgGrpCd, values);
    }

    public long updateMsgGrp(String msgGrpCd, ContentValues values) {
        return this.update("TBL_MSG_GRP", values, "MSG_GRP_CD=?", new String[] { msgGrpCd });
    }

    /**
     * 메세지그룹별 새로운(읽지않은) 메세지 갯수 update
     */
    public void updateNewMsgCnt() {
        // Recounts every group in turn, e.g. a group with five messages of which two have READ_YN
        // = 'N' gets NEW_MSG_CNT 2.
        Cursor c = selectMsgGrpList();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String msgGrpCd = getStringFromCursor(c, "MSG_GRP_CD");
            StringBuilder sb = new StringBuilder();

            sb.append("UPDATE ").append("TBL_MSG_GRP");
            sb.append(" SET NEW_MSG_CNT = CAST (");
            sb.append(" ( SELECT COUNT(0) FROM TBL_MSG");
            sb.append(" WHERE READ_YN = 'N' ");
            sb.append(" AND MSG_GRP_CD =" + toSqlLiteral(msgGrpCd) + " ");
            sb.append(" ) AS INTEGER) ");
            sb.append(" WHERE MSG_GRP_CD=" + toSqlLiteral(msgGrpCd));
            execSQL(sb.toString());

            c.moveToNext();
        }
        c.close();
    }

    /**
     * 메세지그룹 내 지정된 범위(USER_MSG_ID)의 메세지를 읽음 처리
     */
    public long updateReadMsg(String msgGrpCd, String startUserMsgId, String endUserMsgId) {
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        // The bound strings carry no affinity, so SQLite applies the INTEGER affinity of
        // USER_MSG_ID to them and compares numerically: a range of "5" to "12" includes 9.
        return this.update("TBL_MSG", values, "MSG_GRP_CD=? AND USER_MSG_ID>=? AND USER_MSG_ID<=?", new String[] { msgGrpCd, startUserMsgId,
                endUserMsgId });
    }

    /**
     * Marks every message with this MSG_ID as read and returns the number of rows changed, 0 when
     * none match.
     */
    public long updateReadMsgWhereMsgId(String msgId) {
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        return this.update("TBL_MSG", values, "MSG_ID=?", new String[] { msgId });
    }

    /**
     * Same as the range form with a single id and no group filter; group unread counts are not
     * refreshed here.
     */
    public long updateReadMsgWhereUserMsgId(String userMsgId) {
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        return this.update("TBL_MSG", values, "USER_MSG_ID=?", new String[] { userMsgId });
    }

    /**
     * 새로운 메세지그룹 컨텐츠로 업데이트
     */
    public void updateRecentMsgGrp(Msg msg) {
        // Overwrites the group's summary with this message's fields and recounts unread messages
        // from TBL_MSG. The message should therefore already be inserted, and if no group row has
        // this code nothing changes, so new groups go through insertMsgGrp instead.
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE ").append("TBL_MSG_GRP");
        sql.append(" SET USER_MSG_ID=").append(toSqlLiteral(msg.userMsgId));
        sql.append(", MSG_GRP_NM=").append(toSqlLiteral(msg.msgGrpNm));
        sql.append(", MSG_TEXT=").append(toSqlLiteral(msg.msgText));
        sql.append(", MSG_GRP_CD=").append(toSqlLiteral(msg.msgGrpCd));
        sql.append(", MSG_ID=").append(toSqlLiteral(msg.msgId));
        sql.append(", MSG_TYPE=").append(toSqlLiteral(msg.msgType));
        sql.append(", REG_DATE=").append(toSqlLiteral(msg.regDate));
        sql.append(", NEW_MSG_CNT = CAST ");
        sql.append(" (( SELECT COUNT(0) FROM TBL_MSG");
        sql.append(" WHERE READ_YN = 'N' ");
        sql.append(" AND MSG_GRP_CD =" + toSqlLiteral(msg.msgGrpCd) + " ");
        sql.append(" ) AS INTEGER) ");
        sql.append(" WHERE MSG_GRP_CD=" + toSqlLiteral(msg.msgGrpCd) + " ");
        execSQL(sql.toString());

    }

}
