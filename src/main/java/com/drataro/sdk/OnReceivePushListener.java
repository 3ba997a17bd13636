/*
 * Declares the single hook an app implements to inspect a push's extras Bundle with a Context at
 * hand.
 */
package com.drataro.sdk;

import android.content.Context;
import android.os.Bundle;

/**
 * Set on {@link PMS} by the app; PushReceiver hands every push to it and shows its own
 * notification only when it returns true.
 */
public interface OnReceivePushListener {
	boolean onReceive(Context context, Bundle bundle);
}
