package com.drataro.sdk.api.request;

import com.drataro.sdk.api.APIManager.APICallback;

import org.json.JSONObject;

class SessionErrorTest$1
  implements APICallback
{
  final SessionErrorTest sessionErrorTest;
  private final APICallback apiCallback;

  SessionErrorTest$1(SessionErrorTest sessionErrorTest, APICallback apiCallback)
  {
    this.sessionErrorTest = sessionErrorTest;
    this.apiCallback = apiCallback;
  }

  @Override
  public void response(String code, JSONObject resultData)
  {
    // Runs for every result code, not only "000", before the caller's callback, which may be null.
    this.sessionErrorTest.requiredResultProc(resultData);
    if (this.apiCallback != null)
      this.apiCallback.response(code, resultData);
  }
}
