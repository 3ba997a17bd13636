/*
 * PushReceiver posts this runnable after acquiring its screen wake lock, so the lock ends after
 * the delay.
 */
package com.drataro.sdk.push;

//Releases the receiver's wake lock if it is still held
class WakeLockReleaser implements Runnable{
	final PushReceiver pushReceiver;

	public WakeLockReleaser(PushReceiver pushReceiver) {
		this.pushReceiver = pushReceiver;
	}

	public void run() {
		if (pushReceiver.wl != null && pushReceiver.wl.isHeld()) {
			pushReceiver.wl.release();
		}
	}
}
