/*
 * Applies a downloaded INI configuration, read with IniParser, to the app. Message keep and update
 * counts and an update date go to the SharedPreferences "pref", and the BRANCH section goes to the
 * branch table. Each section named in the BRANCH codeList becomes a br_msg row keyed by its code.
 * Image URLs of type "02" messages are collected into imageUrls and fetched one at a time, with
 * downloadImageAt starting each step and ImageSaveCallback triggering the next. Results come back
 * as a DownloadResult whose status is 0, 1, 2, 3, -1, or 7 after any exception.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.ini.IniParser;

/**
 * 設定ファイルを読み込み、DBとメッセージ画像を更新する。
 */
public class UpdateManager {
    /**
     * Set by every public method before any work; downloadImageAt and ImageSaveCallback read it
     * later, so the download chain must not start before one of those methods has run.
     */
    Context context;
    private ImageDownloadTask imageTask;
    /**
     * Rebuilt as a new list by updateFromIni and syncUpdateInfo; each step of the download chain
     * indexes into whatever list this field holds when that step runs.
     */
    ArrayList<String> imageUrls;

    /**
     * アプリのバージョン名を返す。
     * 
     * @param context 呼び出し元コンテキスト
     * @return バージョン
     */
    private String getAppVersionName(Context context) {
        // Returns null if the package info lookup fails; the callers then hit a
        // NullPointerException in Float.parseFloat and report status 7.
        String appver = null;
        try {
            appver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return appver;
    }

    /**
     * メッセージ画像を順に取得する。保存済みの画像は飛ばす。
     * 
     * @param url url
     * @param index index
     * @param size size
     */
    void downloadImageAt(String url, final int index, final int size) {
        // The local file name is the text after the last "/" in the URL, so ".../img/a.png" maps
        // to a.png, and URLs with the same last segment share one file. An existing file is
        // skipped by recursing to the next index. For a list [a.png already saved, b.png missing],
        // the call for index 0 moves to index 1 and starts that download. After a download is
        // started, ImageSaveCallback continues the chain.
        File pictureFolder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = new File(pictureFolder.getAbsolutePath(), url.substring(url.lastIndexOf("/") + 1));
        if (imageFile.exists()) {
            if (index < size - 1) {
                downloadImageAt(imageUrls.get(index + 1), index + 1, size);
            }
        } else {
            startImageDownload(url, index, size);
        }
    }

    /**
     * BitmapをPNGのバイト列に変換する。
     * 
     * @param bitmap
     * @return byte[]
     */
    byte[] toPngBytes(Bitmap bitmap) {
        // PNG is lossless, so the quality value 100 is ignored by compress.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * Only the newest task is kept in imageTask; passing index and size to the callback is what
     * lets the chain continue after this download.
     */
    private void startImageDownload(String url, int index, int size) {
        imageTask = new ImageDownloadTask(context, new ImageSaveCallback(this, index, size, url));
        imageTask.execute(url);
    }

    /**
     * 設定ファイルを読み込み、DBに反映する。
     * 
     * @param filepath 設定ファイル
     * @param context 呼び出し元コンテキスト
     * @return 更新情報
     */
    public DownloadResult updateFromIni(String filepath, Context context) {
        // Runs the full update regardless of app version: preferences, branch row, br_msg rows,
        // then the image chain, returning status 1, or 7 if anything throws. Missing MSG_UPDATE
        // and MSG_KEEP default to 10 and 3.
        DownloadResult result = new DownloadResult();
        this.context = context;
        String msgKeep = null;
        String msgUpdate = null;
        String msgUpdateDate = null;
        imageUrls = new ArrayList<String>();
        try {
            DatabaseHelper helper = new DatabaseHelper(this.context, 3);
            SQLiteDatabase db = helper.getWritableDatabase();
            IniParser ini = new IniParser(new File(filepath));
            msgKeep = ini.getValue("MSG_INFO", "MSG_KEEP");
            msgUpdate = ini.getValue("MSG_INFO", "MSG_UPDATE");
            msgUpdateDate = ini.getValue("MSG_INFO", "update_date");
            SharedPreferences pref = this.context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor refEdit = pref.edit();
            if (msgUpdate == null) {
                msgUpdate = "10";
            }
            if (msgKeep == null) {
                msgKeep = "3";
            }
            // Integer.parseInt rejects values such as "3.5" or " 3", which throw and end the
            // method with status 7, leaving any changes made before that point in place.
            refEdit.putInt("msg_keep", Integer.parseInt(msgKeep));
            refEdit.putInt("msg_update", Integer.parseInt(msgUpdate));
            String indexList = ini.getValue("BRANCH", "codeList");
            String indexCnt = ini.getValue("BRANCH", "codeCount");
            String indexUpdateDate = ini.getValue("BRANCH", "updateDate");
            // Here update_date takes the BRANCH updateDate, whereas syncUpdateInfo stores the
            // MSG_INFO update_date under the same key.
            refEdit.putString("update_date", indexUpdateDate);
            refEdit.commit();
            ContentValues insertValues = new ContentValues();

            insertValues.put("CD", indexList);
            insertValues.put("CN", indexCnt);
            insertValues.put("UDT", indexUpdateDate);

            // The branch table holds the code list, its count and its date. The row is inserted
            // when the table is empty. Otherwise every row is overwritten (null where clause), but
            // only when the INI date is non-null and differs from the stored UDT in column 2. A
            // matching date or a missing BRANCH updateDate leaves the table as it is.
            Cursor indexCor = db.rawQuery("SELECT CD , CN , UDT FROM branch", null);
            indexCor.moveToFirst();
            if (indexCor.getCount() == 0) {
                db.insert("branch", null, insertValues);
            } else if (indexUpdateDate != null) {
                if (indexCor.getCount() != 0) {
                    if (!TextUtils.equals(indexCor.getString(2), indexUpdateDate)) {
                        indexCor.moveToFirst();
                        db.update("branch", insertValues, null, null);
                    }
                }
            }
            indexCor.close();

            Log.d("ljjf1", "versionCheckINIParserVerSionCdUpdate codeList[" + indexList + "]");
            if (indexList != null) {

                // codeList is split on a literal "|", so "A|B" yields section names "A" and "B",
                // each read as its own INI section.
                List<String> sections = Arrays.asList(indexList.split("\\|"));
                String section = null;
                String code = null;
                String codeName = null;
                String poi = null;
                String mt = null;
                String st = null;
                String scnt = null;
                String r = null;
                String dURL = null;
                String iURL = null;
                String msg = null;
                String msd = null;
                String med = null;
                String ud = null;
                String sexInfo = null;
                String departDate = null;
                String takeOverProNm = null;
                for (int i = 0; i < sections.size(); i++) {
                    section = "" + sections.get(i);
                    code = ini.getValue(section, "code");
                    codeName = ini.getValue(section, "codeName");
                    poi = ini.getValue(section, "poi");
                    mt = ini.getValue(section, "messageType");
                    st = ini.getValue(section, "sendType");
                    scnt = ini.getValue(section, "sendCount");
                    r = ini.getValue(section, "radius");
                    dURL = ini.getValue(section, "directURL");
                    iURL = ini.getValue(section, "imageURL");
                    msg = ini.getValue(section, "message");
                    msd = ini.getValue(section, "messageStartDate");
                    med = ini.getValue(section, "messageEndDate");
                    ud = ini.getValue(section, "updateDate");
                    sexInfo = ini.getValue(section, "sexInfo");
                    departDate = ini.getValue(section, "departDate");
                    takeOverProNm = ini.getValue(section, "takeOverProNm");
                    // A missing or empty sendCount becomes "1". Missing URLs, sexInfo, departDate
                    // and takeOverProNm become "", so those columns get empty text rather than
                    // NULL. The other fields are stored as read, possibly null.
                    if (scnt == null || "".equals(scnt)) {
                        scnt = "1";
                    }
                    if (dURL == null) {
                        dURL = "";
                    }
                    if (iURL == null) {
                        iURL = "";
                    }
                    if (sexInfo == null) {
                        sexInfo = "";
                    }
                    if (departDate == null) {
                        departDate = "";
                    }
                    if (takeOverProNm == null) {
                        takeOverProNm = "";
                    }

                    insertValues = new ContentValues();

                    insertValues.put("CD", code);
                    insertValues.put("CDNM", codeName);
                    insertValues.put("POI", poi);
                    insertValues.put("MT", mt);
                    insertValues.put("ST", st);
                    insertValues.put("SCNT", scnt);
                    insertValues.put("R", r);
                    insertValues.put("DURL", dURL);
                    insertValues.put("IURL", iURL);
                    insertValues.put("MSG", msg);
                    insertValues.put("MSD", msd);
                    insertValues.put("MED", med);
                    insertValues.put("SEX", sexInfo);
                    insertValues.put("DDT", departDate);
                    insertValues.put("TOCD", takeOverProNm);
                    insertValues.put("UDT", ud);

                    // String.valueOf turns a null code into the text "null", which is then used as
                    // the lookup key.
                    Cursor cor = db.rawQuery("SELECT CD ,UDT FROM br_msg WHERE CD=?",
                            new String[] { String.valueOf(code) });

                    cor.moveToFirst();
                    // A code not yet in br_msg is inserted. An existing row is rewritten only when
                    // its stored UDT differs from this section's updateDate, so re-reading an
                    // unchanged file writes nothing.
                    if (cor.getCount() == 0) {
                        // if no data in sql database data add
                        cor.close();
                        db.insert("br_msg", null, insertValues);

                    } else if (cor.getCount() != 0) {
                        // match code update db
                        if ((!TextUtils.equals(cor.getString(1), ud))) {
                            cor.close();
                            db.update("br_msg", insertValues, "CD=?", new String[] { String.valueOf(code) });
                        }
                    }
                    cor.close();

                    // Type "02" images are queued whether or not the row changed; files already
                    // saved are skipped later by downloadImageAt.
                    if (mt != null && iURL != null) {
                        if (mt.equals("02")) {
                            imageUrls.add(iURL);
                        }
                    }
                }

                // Only the first download is started here; each later one is started from
                // ImageSaveCallback when the previous one finishes.
                if (imageUrls.size() != 0) {
                    downloadImageAt(imageUrls.get(0), 0, imageUrls.size());
                }
            }
            result = new DownloadResult();
            result.setStatus(1);
            result.setType(null);
            result.setDate(null);
            helper.close();
        } catch (Exception e) {
            result.setStatus(7);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 最終更新日を読み込む。
     * 
     * @param filepath 設定ファイル
     * @param context 呼び出し元コンテキスト
     * @return 更新情報
     */
    public DownloadResult readRecentUpdate(String filepath, Context context, String mode) {
        // Returns status 3 with the RECENT_UPDATE update_date as the result's date, or status 7 if
        // anything throws.
        DownloadResult result = new DownloadResult();
        this.context = context;
        String itemUpdateDate = null;
        try {
            IniParser ini = new IniParser(new File(filepath));
            itemUpdateDate = ini.getValue("RECENT_UPDATE", "update_date");
            result = new DownloadResult();
            result.setStatus(3);
            result.setType(null);
            result.setDate(itemUpdateDate);
        } catch (Exception e) {
            result.setStatus(7);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * アプリのバージョン確認を行う。
     * 
     * @param filepath 設定ファイル
     * @param context 呼び出し元コンテキスト
     * @return 更新情報
     */
    public DownloadResult checkSplashVersion(String filepath, Context context, String mode) {
        DownloadResult result = new DownloadResult();
        this.context = context;
        String updateVersion = null;
        String updateDate = null;
        String type = null;
        String message = null;
        try {
            IniParser ini = new IniParser(new File(filepath));
            updateVersion = ini.getValue("VERSION", "AND_CH_VERSION");
            updateDate = ini.getValue("VERSION", "AND_CH_UPDATEDATE");
            type = ini.getValue("VERSION", "AND_CH_TYPE");
            message = ini.getValue("VERSION", "AND_CH_MESSAGE");
            // Versions are compared as floats, so "1.2" against "1.3" counts as older, and "1.10"
            // parses as 1.1 and counts as older than "1.9". A name with two dots such as "1.2.3"
            // throws NumberFormatException, giving status 7. A missing type also throws when the
            // app is older, since equals is then called on null.
            if (Float.parseFloat(getAppVersionName(context)) < Float.parseFloat(updateVersion)) {
                // Status 0, with the type and the message in date, is returned only for an older
                // app, type MI or MA, and mode "splash". Every other outcome is -1.
                if (type.equals("MI") || type.equals("MA")) {
                    if (mode.equals("splash")) {
                        result.setStatus(0);
                        result.setType(type);
                        result.setDate(message);
                    } else {
                        result.setStatus(-1);
                    }
                } else {
                    result.setStatus(-1);
                }
            } else {
                result.setStatus(-1);
            }
        } catch (Exception e) {
            result.setStatus(7);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新日の確認、またはDBとバージョン情報の更新を行う。
     * 
     * @param filepath 設定ファイル
     * @param context 呼び出し元コンテキスト
     * @return 更新情報
     */
    public DownloadResult syncUpdateInfo(String filepath, Context context, String mode) {
        // With mode "updateCheck" this behaves like readRecentUpdate. Any other mode runs an
        // update like updateFromIni with stricter input. MSG_KEEP and MSG_UPDATE have no defaults,
        // so a missing one makes parseInt throw and yields status 7. Sections without an
        // updateDate are skipped. The version check comes only after the database work, so a
        // splash-mode prompt (status 0) still follows a completed update.
        this.context = context;
        DownloadResult result = new DownloadResult();
        String updateVersion = null;
        String updateDate = null;
        String itemUpdateDate = null;
        String type = null;
        String message = null;
        String msgKeep = null;
        String msgUpdate = null;
        String msgUpdateDate = null;
        imageUrls = new ArrayList<String>();
        try {
            IniParser ini = new IniParser(new File(filepath));
            if (mode.equals("updateCheck")) {
                itemUpdateDate = ini.getValue("RECENT_UPDATE", "update_date");
                result.setStatus(3);
                result.setType(null);
                result.setDate(itemUpdateDate);
            } else {
                DatabaseHelper helper = new DatabaseHelper(this.context, 3);
                SQLiteDatabase db = helper.getWritableDatabase();
                updateVersion = ini.getValue("VERSION", "AND_CH_VERSION");
                updateDate = ini.getValue("VERSION", "AND_CH_UPDATEDATE");
                type = ini.getValue("VERSION", "AND_CH_TYPE");
                message = ini.getValue("VERSION", "AND_CH_MESSAGE");
                msgKeep = ini.getValue("MSG_INFO", "MSG_KEEP");
                msgUpdate = ini.getValue("MSG_INFO", "MSG_UPDATE");
                msgUpdateDate = ini.getValue("MSG_INFO", "update_date");
                SharedPreferences pref = this.context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor refEdit = pref.edit();
                refEdit.putInt("msg_keep", Integer.parseInt(msgKeep));
                refEdit.putInt("msg_update", Integer.parseInt(msgUpdate));
                refEdit.putString("update_date", msgUpdateDate);
                refEdit.commit();
                String indexList = ini.getValue("BRANCH", "codeList");
                String indexCnt = ini.getValue("BRANCH", "codeCount");
                String indexUpdateDate = ini.getValue("BRANCH", "updateDate");
                ContentValues insertValues = new ContentValues();

                insertValues.put("CD", indexList);
                insertValues.put("CN", indexCnt);
                insertValues.put("UDT", indexUpdateDate);

                // Same branch rule as in updateFromIni: insert when the table is empty, otherwise
                // overwrite only on a new non-null date.
                Cursor indexCor = db.rawQuery("SELECT CD , CN , UDT FROM branch", null);
                indexCor.moveToFirst();
                if (indexCor.getCount() == 0) {
                    db.insert("branch", null, insertValues);
                } else if (indexUpdateDate != null) {
                    if (indexCor.getCount() != 0) {
                        if (!TextUtils.equals(indexCor.getString(2), indexUpdateDate)) {
                            db.update("branch", insertValues, null, null);
                        }
                    }
                }
                indexCor.close();

                if (indexList != null) {
                    List<String> sections = Arrays.asList(indexList.split("\\|"));
                    String section = null;
                    String code = null;
                    String codeName = null;
                    String poi = null;
                    String mt = null;
                    String st = null;
                    String scnt = null;
                    String r = null;
                    String dURL = null;
                    String iURL = null;
                    String msg = null;
                    String msd = null;
                    String med = null;
                    String ud = null;
                    String sexInfo = null;
                    String departDate = null;
                    String takeOverProNm = null;
                    for (int i = 0; i < sections.size(); i++) {
                        section = "" + sections.get(i);
                        code = ini.getValue(section, "code");
                        codeName = ini.getValue(section, "codeName");
                        poi = ini.getValue(section, "poi");
                        mt = ini.getValue(section, "messageType");
                        st = ini.getValue(section, "sendType");
                        scnt = ini.getValue(section, "sendCount");
                        r = ini.getValue(section, "radius");
                        dURL = ini.getValue(section, "directURL");
                        iURL = ini.getValue(section, "imageURL");
                        msg = ini.getValue(section, "message");
                        msd = ini.getValue(section, "messageStartDate");
                        med = ini.getValue(section, "messageEndDate");
                        ud = ini.getValue(section, "updateDate");
                        sexInfo = ini.getValue(section, "sexInfo");
                        departDate = ini.getValue(section, "departDate");
                        takeOverProNm = ini.getValue(section, "takeOverProNm");

                        // Unlike updateFromIni, no field is defaulted here, so absent keys are
                        // stored as NULL.
                        insertValues = new ContentValues();

                        insertValues.put("CD", code);
                        insertValues.put("CDNM", codeName);
                        insertValues.put("POI", poi);
                        insertValues.put("MT", mt);
                        insertValues.put("ST", st);
                        insertValues.put("SCNT", scnt);
                        insertValues.put("R", r);
                        insertValues.put("DURL", dURL);
                        insertValues.put("IURL", iURL);
                        insertValues.put("MSG", msg);
                        insertValues.put("MSD", msd);
                        insertValues.put("MED", med);
                        insertValues.put("SEX", sexInfo);
                        insertValues.put("DDT", departDate);
                        insertValues.put("TOCD", takeOverProNm);
                        insertValues.put("UDT", ud);

                        Cursor cor = db.rawQuery("SELECT CD ,UDT FROM br_msg WHERE CD=?",
                                new String[] { String.valueOf(code) });

                        cor.moveToFirst();
                        // A section with no updateDate is neither written to br_msg nor queued for
                        // an image download.
                        if (ud != null) {
                            if (cor.getCount() == 0) {
                                // if no data in sql database data add
                                db.insert("br_msg", null, insertValues);
                            } else if (cor.getCount() != 0) {
                                // match code update db
                                if ((!TextUtils.equals(cor.getString(1), ud))) {
                                    db.update("br_msg", insertValues, "CD=?", new String[] { String.valueOf(code) });
                                }
                            }

                            if (mt != null && iURL != null) {
                                if (mt.equals("02")) {
                                    imageUrls.add(iURL);
                                }
                            }
                        }
                        cor.close();
                    }
                    // Starts the same one-at-a-time image chain as updateFromIni.
                    if (imageUrls.size() != 0) {
                        downloadImageAt(imageUrls.get(0), 0, imageUrls.size());
                    }
                }
                helper.close();
                // A null or unparsable version name throws here after the database was already
                // updated, so the caller sees status 7 even though the changes were applied.
                if (Float.parseFloat(getAppVersionName(context)) < Float.parseFloat(updateVersion)) {
                    if (type.equals("MI") || type.equals("MA")) {
                        if (mode.equals("splash")) {
                            result = new DownloadResult();
                            result.setStatus(0);
                            result.setType(type);
                            result.setDate(message);
                            return result;
                        }
                    }
                }
                // Without a prompt, the result is status 1, or 2 when mode is "timer".
                result = new DownloadResult();
                result.setStatus(1);
                if (mode.equals("timer")) {
                    result.setStatus(2);
                }
                result.setType(null);
                result.setDate(null);
            }
        } catch (Exception e) {
            // Database writes are not wrapped in a transaction, so those made before the exception
            // remain.
            result.setStatus(7);
            e.printStackTrace();
        }
        return result;
    }
}
