package com.drataro.sdk.api.request;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.db.PMSDB;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for read reports sent as lists of user message ids and message ids.
 */
class ReadMsg$2
  implements APICallback
{
  final ReadMsg readMsg;
  private final JSONArray userMsgIds;
  private final JSONArray msgIds;
  private final APICallback apiCallback;

  ReadMsg$2(ReadMsg readMsg, JSONArray userMsgIds, JSONArray msgIds, APICallback apiCallback)
  {
    this.readMsg = readMsg;
    this.userMsgIds = userMsgIds;
    this.msgIds = msgIds;
    this.apiCallback = apiCallback;
  }

  @Override
  public void response(String code, JSONObject resultData)
  {
    int uUserMsgArrSize;
    int uMsgArrSize;
    int i;
    // Local rows are marked read only on "000"; the caller's callback runs for any code.
    if ("000".equals(code))
    {
      PMSDB db = PMSDB.getInstance(this.readMsg.mContext);
      uUserMsgArrSize = 0;
      uMsgArrSize = 0;

      // Either array may be null and then counts as empty.
      if (this.userMsgIds != null) {
        uUserMsgArrSize = this.userMsgIds.length();
      }
      if (this.msgIds != null) {
        uMsgArrSize = this.msgIds.length();
      }
      for (i = 0; i < uUserMsgArrSize; i++) {
        // A failing entry is logged and skipped, so the rest of the list is still applied.
        try {
          db.updateReadMsgWhereUserMsgId(this.userMsgIds.getString(i));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      for (i = 0; i < uMsgArrSize; i++) {
        try {
          db.updateReadMsgWhereMsgId(this.msgIds.getString(i));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Recounted once after both lists are applied.
      db.updateNewMsgCnt();

      this.readMsg.requiredResultProc(resultData);
    }
    if (this.apiCallback != null) {
      this.apiCallback.response(code, resultData);
    }
  }
}
