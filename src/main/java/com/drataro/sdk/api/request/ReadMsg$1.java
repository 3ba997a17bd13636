package com.drataro.sdk.api.request;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.db.PMSDB;

import org.json.JSONObject;

/**
 * Callback for marking a group range read. It updates the range and recounts new messages for
 * every result code, not only "000".
 */
class ReadMsg$1
  implements APICallback
{
  final ReadMsg readMsg;
  private final String msgGrpCd;
  private final String firstUserMsgId;
  private final String lastUserMsgId;
  private final APICallback apiCallback;

  ReadMsg$1(ReadMsg readMsg, String msgGrpCd, String firstUserMsgId, String lastUserMsgId, APICallback apiCallback)
  {
    this.readMsg = readMsg;
    this.msgGrpCd = msgGrpCd;
    this.firstUserMsgId = firstUserMsgId;
    this.lastUserMsgId = lastUserMsgId;
    this.apiCallback = apiCallback;
  }

  @Override
  public void response(String code, JSONObject resultData)
  {
    PMSDB db = PMSDB.getInstance(this.readMsg.mContext);
    db.updateReadMsg(this.msgGrpCd, this.firstUserMsgId, this.lastUserMsgId);
    db.updateNewMsgCnt();

    // Runs before the caller's callback, which may be null.
    this.readMsg.requiredResultProc(resultData);
    if (this.apiCallback != null)
      this.apiCallback.response(code, resultData);
  }
}
